/*
 * Runs the login screen. The user's email goes into the activity-scoped LoginViewModel, which
 * looks up customers and then their stores; the fragment lists those stores in a spinner and a
 * chip group. Picking a store sets Store.current and Company.current from the store's token. A
 * customer result with a positive id saves the customer and store, registers, and navigates to the
 * main screen. Observers and click listeners are attached in onResume and the observers are
 * removed in onPause; in builds whose flavor is not "pocketsalon", the company token comes from a
 * per-environment string resource and the matching store is chosen automatically.
 */
package com.sollalio.pocketsalon.ui.launch

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.github.nisrulz.sensey.Sensey
import com.github.nisrulz.sensey.TouchTypeDetector
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import com.sollalio.pocketsalon.BuildConfig
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.doOnTextChanged
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.showAlert
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Environment
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.viewmodel.CustomerRepository
import com.sollalio.pocketsalon.viewmodel.LoginViewModel
import com.sollalio.pocketsalon.viewmodel.StoreRepository

class LoginFragment : Fragment()
{
    /**
     * Assigned only in onAttach, and only when the host is a FragmentActivity; every later use
     * assumes that assignment happened.
     */
    private lateinit var viewModel: LoginViewModel
    private val customerRepository = CustomerRepository()
    private val storeRepository = StoreRepository()
    /**
     * Holds the last matched step of the swipe sequence (0, 5, 7 or 8), so only one counter is
     * needed to track progress.
     */
    private var environmentSwitchCounter = 0

    /**
     * Uses the string resource only when Environment.current is Test and the production one
     * otherwise. It calls getString, so the fragment must be attached.
     */
    fun getStaticCompanyToken(): String
    {
        return when {
            Environment.current == Environment.Test -> getString(R.string.company_token_test)
            else -> getString(R.string.company_token_production)
        }
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)

        if (context is FragmentActivity)
        {
            // Scoping to the activity means other fragments of the same activity that ask for
            // LoginViewModel get this same instance and its data.
            viewModel = ViewModelProviders.of(context).get(LoginViewModel::class.java)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View?
    {
        val view = inflater.inflate(R.layout.fragment_login, container, false)

        // Added once with the view, unlike the observers that each resume adds again.
        view.findViewById<TextInputLayout>(R.id.text_input_email).editText?.doOnTextChanged {
            viewModel.setEmail(it)
        }

        setupSensey()

        return view
    }

    override fun onPause()
    {
        // Runs before super.onPause. onResume registers a fresh anonymous observer on each
        // LiveData, so skipping this would stack copies and, for example, navigate or save several
        // times per result.
        tearDownViewModel()

        super.onPause()
    }

    override fun onResume()
    {
        super.onResume()
        // setupViewModel runs first. updateEmail writes the saved email into the field, which
        // fires the text watcher and so viewModel.setEmail, and the email observer then enables
        // Find.
        setupViewModel()
        updateEmail()
        updateVersion()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()

        // Pairs with setupSensey in onCreateView; the listener calls updateEmail and
        // updateVersion, which read the view through requireView.
        Sensey.getInstance().stopTouchTypeDetection()
    }

    private fun setupViewModel()
    {
        viewModel.email.observe(viewLifecycleOwner, object : Observer<String>
        {
            override fun onChanged(email: String?)
            {
                // A null or empty email disables Find, so a lookup never starts without an
                // address.
                val enabled = email.isNullOrEmpty() == false

                requireView().findViewById<Button>(R.id.buttonFind).isEnabled = enabled
            }
        })

        viewModel.customers.observe(viewLifecycleOwner, object : Observer<List<Customer>>
        {
            override fun onChanged(customers: List<Customer>?)
            {
                hideProgress()
                // Stores the email used for this lookup so updateEmail can restore it on the next
                // resume. Loading stores then leads to the stores observer.
                customerRepository.saveEmail(viewModel.email.value)
                viewModel.loadStoresOfCustomers()
            }
        })

        viewModel.stores.observe(viewLifecycleOwner, object : Observer<List<Store>>
        {
            override fun onChanged(stores: List<Store>?)
            {
                hideProgress()

                // Each stores result rebuilds both pickers from scratch and, for non-"pocketsalon"
                // flavors, may pick a store and log in at once.
                updateSpinner(stores!!)

                updateChipGroup(stores)

                updateWhiteLabeled(stores)
            }
        })

        viewModel.customer.observe(viewLifecycleOwner, object : Observer<Customer>
        {
            override fun onChanged(customer: Customer?)
            {
                // Only a customer with id above zero counts as a login. A null customer or an id
                // of 0 or below leaves the screen as it is.
                if (customer != null && customer.id > 0)
                {
                    // The company token comes from whichever store the spinner, a chip or
                    // updateWhiteLabeled last put in Store.current.
                    Company.current = Company(Store.current.comToken)
                    Customer.current = customer

                    customerRepository.saveCustomer(Customer.current)
                    storeRepository.saveStore(Store.current)

                    viewModel.register()

                    // Clears the password before navigating so it is not still filled in when the
                    // user comes back to this screen.
                    requireView().findViewById<TextInputLayout>(R.id.text_input_password)
                            .editText
                            ?.setText("")

                    findNavController().navigate(R.id.action_login_to_main)
                }
            }
        })

        viewModel.error.observe(viewLifecycleOwner, object : Observer<String>
        {
            override fun onChanged(t: String?)
            {
                hideProgress()

                // For example, an error "timeout" shows "Error: timeout."; a null error only hides
                // the progress indicator.
                if (t != null) showMessage("Error: " + t + ".")
            }
        })

        requireView().findViewById<ImageButton>(R.id.buttonHint).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                // The OK button has an empty handler, so it only closes the dialog.
                AlertDialog.Builder(context!!).let {
                    it.setTitle("Hint")
                    it.setMessage(R.string.login_hint)
                    it.setPositiveButton("OK") { dialog, which ->

                    }
                    it
                }.create().show()
            }
        })

        requireView().findViewById<Button>(R.id.buttonFind).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                showProgress()
                viewModel.lookupCustomer()
            }
        })

        requireView().findViewById<Button>(R.id.buttonLogin).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                // Flavors other than "pocketsalon" call lookupCustomer here; only the
                // "pocketsalon" flavor sends the typed password to login.
                if (BuildConfig.FLAVOR != "pocketsalon")
                {
                    viewModel.lookupCustomer()
                }
                else
                {
                    val password =
                            requireView().findViewById<TextInputLayout>(R.id.text_input_password)
                                    .editText?.text.toString()

                    viewModel.login(password)
                }
            }
        })

        requireView().findViewById<TextView>(R.id.buttonForgot).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                val email:String =
                        requireView().findViewById<TextInputLayout>(R.id.text_input_email)
                                .editText?.text.toString()

                // Non-"pocketsalon" builds use the static per-environment token; the "pocketsalon"
                // build needs a store to have been picked first, which sets Company.current.
                val token:String = if (BuildConfig.FLAVOR != "pocketsalon") getStaticCompanyToken() else Company.current.token

                // An empty token means no location has been picked yet, so the user gets an alert
                // instead of a reset request.
                if (token.isNotEmpty())
                {
                    // This observer is tied to the view, and a new LiveData is observed on each tap.
                    viewModel.passwordReminder(email, token).observe(viewLifecycleOwner, object : Observer<Boolean>
                    {
                        override fun onChanged(result: Boolean)
                        {
                            if (result) showMessage("Check your email for password reset instructions.")
                            else  showMessage("Error resetting password. Try again later.")
                        }
                    })
                }
                else
                {
                    showAlert("Please select a location first.")
                }
            }
        })

        requireView().findViewById<Button>(R.id.buttonNewAccount).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                findNavController().navigate(R.id.action_to_store_search)
            }
        })

        // Starts hidden; updateVersion, called right after this in onResume, shows it in the Test
        // environment only.
        requireView().findViewById<TextView>(R.id.textVersion).visibility = View.INVISIBLE

        if (BuildConfig.FLAVOR != "pocketsalon")
        {
            // whitelabel only login with email and password, no company auto lookup
            requireView().findViewById<Button>(R.id.buttonFind).visibility = View.GONE

            requireView().findViewById<ConstraintLayout>(R.id.locationGroup).visibility = View.GONE

            // Sets the company up front from the static token, because the location pickers that
            // would otherwise set it are hidden.
            Company.current = Company(getStaticCompanyToken())
        }
    }

    private fun tearDownViewModel()
    {
        viewModel.customer.removeObservers(viewLifecycleOwner)
        viewModel.customers.removeObservers(viewLifecycleOwner)
        viewModel.email.removeObservers(viewLifecycleOwner)
        viewModel.error.removeObservers(viewLifecycleOwner)
        viewModel.stores.removeObservers(viewLifecycleOwner)
    }

    private fun setupSensey()
    {
        Sensey.getInstance().startTouchTypeDetection(context, object : TouchTypeDetector.TouchTypListener
        {
            override fun onThreeFingerSingleTap()
            {
            }

            override fun onDoubleTap()
            {
            }

            override fun onScroll(scrollDirection: Int)
            {
            }

            override fun onSingleTap()
            {
                // A single tap drops any progress through the swipe sequence.
                environmentSwitchCounter = 0
            }

            // the swipe sequence 5, 7, 8, 6 switches to the next environment
            override fun onSwipe(direction: Int)
            {
                // Traced: 5, 7, 8, 6 moves the counter 5→7→8 and then switches. 5, 8 resets to 0
                // at the 8. A 5 always restarts at step 5. Other directions fall into the empty
                // else branch and leave the counter unchanged.
                when (direction)
                {
                    5 ->
                    {
                        environmentSwitchCounter = 5
                    }
                    7 ->
                    {
                        environmentSwitchCounter = if (environmentSwitchCounter == 5) 7 else 0
                    }
                    8 ->
                    {
                        environmentSwitchCounter = if (environmentSwitchCounter == 7) 8 else 0
                    }
                    6 ->
                    {
                        if (environmentSwitchCounter == 8)
                        {
                            // After the environment changes, the version label's text and
                            // visibility are refreshed because both read Environment.current; the
                            // saved email is also reloaded.
                            Environment.next()

                            updateEmail()

                            updateVersion()
                        }

                        environmentSwitchCounter = 0
                    }
                    else ->
                    {

                    }
                }
            }

            override fun onLongPress()
            {
            }

            override fun onTwoFingerSingleTap()
            {
            }
        })
    }

    private fun updateEmail()
    {
        // Reads the email that the customers observer saved after the last lookup.
        val email = customerRepository.loadEmail()

        requireView().findViewById<TextInputLayout>(R.id.text_input_email).editText?.setText(email)
    }

    private fun updateVersion()
    {
        // Combines the app name with the current environment's name through the info_app format
        // string.
        requireView().findViewById<TextView>(R.id.textVersion).text = getString(R.string.info_app, getString(R.string.app_name), Environment.current.name + " v1.0.44")
        requireView().findViewById<TextView>(R.id.textVersion).visibility = if (Environment.current == Environment.Test) View.VISIBLE else View.INVISIBLE
    }

    private fun updateChipGroup(stores: List<Store>)
    {
        // Clearing first keeps repeated store results from adding duplicate chips.
        requireView().findViewById<ChipGroup>(R.id.groupStores).removeAllViews()

        for (store in stores)
        {
            val chip = Chip(context)
            chip.text = store.name
            // Giving each chip its store's id lets the check listener find the store again from
            // checkedId.
            chip.id = store.id.toInt()
            chip.isCheckable = true
            requireView().findViewById<ChipGroup>(R.id.groupStores).addView(chip)
        }

        // If checkedId matches no store, Store.current and Company.current are left unchanged.
        requireView().findViewById<ChipGroup>(R.id.groupStores).setOnCheckedChangeListener { group, checkedId ->

            val store = stores.firstOrNull { s -> s.id == checkedId.toLong() }

            if (store != null)
            {
                Store.current = store
                Company.current = Company(store.comToken)
            }
        }
    }

    private fun updateSpinner(stores: List<Store>)
    {
        // Names are mapped in list order, so a spinner position is also the index into stores used
        // by onItemSelected.
        val items = stores.map { s -> s.name }

        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        requireView().findViewById<Spinner>(R.id.spinner).adapter = adapter

        requireView().findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener
        {
            override fun onNothingSelected(parent: AdapterView<*>?)
            {
                // Resets the store to a default Store() but leaves Company.current as it was.
                Store.current = Store()
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
            {
                Store.current = stores.get(position)
                Company.current = Company(Store.current.comToken)
            }
        }
    }

    /**
     * Only for non-"pocketsalon" flavors: it picks the store whose token matches the static
     * company token and, if a password is already typed, logs in right away.
     */
    private fun updateWhiteLabeled(stores: List<Store>)
    {
        if (BuildConfig.FLAVOR != "pocketsalon")
        {
            // If no store carries that token, nothing is picked and no automatic login happens.
            val store = stores.firstOrNull { s -> s.comToken == getStaticCompanyToken() }

            if (store != null)
            {
                Store.current = store

                Company.current = Company(Store.current.comToken)

                val password =
                        requireView().findViewById<TextInputLayout>(R.id.text_input_password)
                                .editText?.text.toString()

                if (password.isNotEmpty())
                {
                    viewModel.login(password)
                }
            }
        }
    }
}
