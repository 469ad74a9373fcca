/*
 * Shows a swipeable tour built from the items list, where each page is a TourPagerFragment made
 * from a drawable and a string resource, plus a start button that navigates to login.
 */
package com.sollalio.pocketsalon.ui.launch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.sollalio.pocketsalon.R

class TourFragment : Fragment() {

    /**
     * Holds resource ids: a drawable id in image and a string id in text.
     */
    data class TourItem(val image: Int, val text: Int)

    private val items = listOf(
        TourItem(R.drawable.image_tour1, R.string.text_tour1),
        TourItem(R.drawable.image_tour2, R.string.text_tour2),
        TourItem(R.drawable.image_tour3, R.string.text_tour3),
        TourItem(R.drawable.image_tour4, R.string.text_tour4),
        TourItem(R.drawable.image_tour5, R.string.text_tour5))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tour, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pages are this fragment's own children, so they go and come back with its view.
        childFragmentManager.let {
            requireView().findViewById<ViewPager>(R.id.viewPager).apply {
                // The childFragmentManager is used, so the pages belong to this fragment and
                // follow its lifecycle.
                adapter = TourPagerAdapter(it)
            }
        }

        requireView().findViewById<Button>(R.id.buttonStart).setOnClickListener {
            NavHostFragment.findNavController(this).navigate(R.id.action_to_login)
        }
    }

    /**
     * Inner class so it can read items; the page count equals items.size, and
     * FragmentStatePagerAdapter creates pages through getItem when needed and saves the state of
     * pages it removes.
     */
    inner class TourPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            return items[position].let {
                TourPagerFragment.newInstance(it.image, it.text)
            }
        }
    }
}
