/*
 * Shows the current salon's logo and name and lists the locations the user can switch to, plus a
 * sign-out section in the pocketsalon build flavor. onAttach takes the activity-scoped appointment
 * and cart view models. onViewCreated sets up the header views and the list, asks
 * MoreChangeSalonViewModel for locations, and rebuilds the sections through onDataSet on each
 * emission of currentStores. Choosing a store makes it the current company and store, persists it,
 * reloads appointments, empties the cart and pops back. Choosing sign-out hands off to
 * MainActivity.
 */
package com.sollalio.pocketsalon.ui.more

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.BuildConfig
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.html
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.ui.MainActivity
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.sollalio.pocketsalon.viewmodel.StoreRepository
import com.squareup.picasso.Picasso

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class MoreChangeSalonFragment : Fragment() {

    /**
     * This is created directly rather than through ViewModelProviders, so each fragment instance
     * gets its own.
     */
    val viewModel = MoreChangeSalonViewModel()
    /**
     * These are set only in onAttach, and only when the context is a FragmentActivity;
     * switchToStore reads both.
     */
    private lateinit var appointmentViewModel: AppointmentsViewModel
    private lateinit var cartViewModel: CartViewModel

    private var currentSalons: List<Store>  = emptyList()
    /**
     * Created on first access in onViewCreated and kept for the fragment's lifetime, so every call
     * to onDataSet adds sections to this same adapter.
     */
    private val adapter: SectionedRecyclerViewAdapter by lazy { SectionedRecyclerViewAdapter() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            appointmentViewModel =
                ViewModelProviders.of(context).get(AppointmentsViewModel::class.java)
            cartViewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_more_change_salon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null URL leaves the logo as the layout defines it, while an empty URL shows the
        // placeholder image.
        Store.current.imageUrl?.let {
            val logoImageView = view.findViewById<ImageView>(R.id.logoImage)
            if (it.isNotEmpty()) {
                Picasso.with(context).load(it).into(logoImageView)
            } else {
                logoImageView.setImageResource(R.drawable.image_store_placeholder)
            }
        }
        Store.current.name?.let {
            val currentSalonText = requireView().findViewById<TextView>(R.id.currentSalonText)
            currentSalonText.html = "You are currently logged in to:\n<b>$it</b>"
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The request starts before the observer is attached, but LiveData delivers any value it
        // already holds when an observer registers.
        viewModel.getLocationList()
        // The fragment is the lifecycle owner, so updates stop when it is destroyed.
        viewModel.currentStores.observe(this, Observer{ salons ->
            currentSalons = salons.toList()
            onDataSet()
        })

    }

    private fun onDataSet(){
        val section = ChangeSalonAdapter(currentSalons)
        section.storeSelected = ::switchToStore
        adapter.addSection(section)

        val logOutSection = ChangeSalonAdapter(null)
        logOutSection.signoutSelected = ::requestLogout
        // The sign-out section is built every time but added only for this flavor, so other
        // flavors list stores only.
        if(BuildConfig.FLAVOR=="pocketsalon"){
            adapter.addSection(logOutSection)
        }
        // Redraws the whole list once the sections have been added.
        adapter.notifyDataSetChanged()
    }

    private fun switchToStore(store: Store){
        // The company is rebuilt from the chosen store's comToken, so company and store stay
        // paired.
        Company.current = Company(store.comToken)
        Store.current = store
        // The stored value is cleared before the new store is saved, and then appointments are
        // reloaded and the cart emptied under the new current store.
        StoreRepository().clearStore()
        StoreRepository().saveStore(store)
        appointmentViewModel.reloadAllData()
        cartViewModel.clearAll()
        // Returns to the previous screen once the switch is done.
        NavHostFragment.findNavController(this).popBackStack()
    }

    private fun requestLogout(){
        (activity as? MainActivity)?.requestLogout()
    }
}
