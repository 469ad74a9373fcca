/*
 * Shows sign-up as a list of six text-entry rows and turns a successful sign-up into a logged-in
 * session. Each row sends its edits to the activity-scoped CreateAccountViewModel, and its
 * isValidForSignUp value dims or enables the confirm button. Confirming checks
 * newAccount.validate() before createUser(). When customerCreated fires, the customer and store
 * become current and are saved, the customer is registered, and navigation returns to login and
 * goes on to the main screen. Errors from the view model appear as toasts.
 */
package com.sollalio.pocketsalon.ui.launch

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.doOnTextChanged
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.ui.TextInputViewHolder
import com.sollalio.pocketsalon.viewmodel.CustomerRepository
import com.sollalio.pocketsalon.viewmodel.LoginViewModel
import com.sollalio.pocketsalon.viewmodel.StoreRepository

class CreateAccountFragment : Fragment() {
  private val adapter: CreateAccountAdapter by lazy { CreateAccountAdapter() }
  private lateinit var viewModel: CreateAccountViewModel
  private lateinit var loginViewModel: LoginViewModel

  private val customerRepository = CustomerRepository()
  private val storeRepository = StoreRepository()

  /**
   * Both view models come from the host activity's provider, so they outlive this fragment and are
   * shared with other fragments of that activity. They are assigned only when the context is a
   * FragmentActivity.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is FragmentActivity) {
      viewModel = ViewModelProviders.of(context).get(CreateAccountViewModel::class.java)
      loginViewModel = ViewModelProviders.of(context).get(LoginViewModel::class.java)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_create_account, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    updateUI()

    viewModel.isValidForSignUp.observe(this, Observer { isValid ->
      if (isValid) {
        requireView().findViewById<Button>(R.id.confirm_button).alpha = 1F
        requireView().findViewById<Button>(R.id.confirm_button).isClickable = true
      } else {
        requireView().findViewById<Button>(R.id.confirm_button).alpha = .5F
        requireView().findViewById<Button>(R.id.confirm_button).isClickable = false
      }
    })

    requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener { NavHostFragment.findNavController(this).popBackStack() }
    // The click rechecks newAccount.validate() on its own, so createUser() is never called for a
    // form that fails the Account rules, whatever the button shows.
    requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
      if (viewModel.newAccount.validate()) {
        viewModel.createUser()
      }
    }

    viewModel.errorMessage.observe(this, Observer { message ->
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    })

    // On success the company is rebuilt from the current store's token, and the customer and store
    // are saved before register() is called.
    viewModel.customerCreated.observe(this, Observer { customer ->

      Company.current = Company(Store.current.comToken)
      Customer.current = customer
      customerRepository.saveCustomer(Customer.current)
      storeRepository.saveStore(Store.current)

      viewModel.register(customer)
      // Popping to loginFragment while keeping it on the stack makes login the current
      // destination. The login-to-main action is resolved from there, and the sign-up screen
      // leaves the back stack.
      NavHostFragment.findNavController(this).popBackStack(
        R.id.loginFragment,
        false
      )
      NavHostFragment.findNavController(this).navigate(R.id.action_login_to_main)
    })
  }

  // SECTION RecyclerView
  enum class CreateAccountViewType {
    Email,
    FirstName,
    LastName,
    PhoneNumber,
    Password,
    PasswordConfirm,
  }

  /**
   * Each row pairs a hint label with the type passed to onTextChanged. values() fixes the row
   * order, so Email is row 0 and PasswordConfirm is row 5.
   */
  sealed class AccountItem(val label: String, val type: CreateAccountViewType) {
    object Email : AccountItem("Email", CreateAccountViewType.Email)
    object FirstName : AccountItem("First Name", CreateAccountViewType.FirstName)
    object LastName : AccountItem("Last Name", CreateAccountViewType.LastName)
    object PhoneNumber : AccountItem("Phone Number", CreateAccountViewType.PhoneNumber)
    object Password : AccountItem("Password", CreateAccountViewType.Password)
    object PasswordConfirm : AccountItem("Verify Password", CreateAccountViewType.PasswordConfirm)

    companion object {
      /**
       * Builds a new list on each call. The adapter uses it for the count, the view type and
       * binding, so all three follow the same order.
       */
      fun values(): List<AccountItem> {
        return listOf(Email, FirstName, LastName, PhoneNumber, Password, PasswordConfirm)
      }
    }
  }

  /**
   * Needs the inflated view, so it runs from onViewCreated.
   */
  private fun updateUI() {
    requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
  }


  inner class CreateAccountAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
      return AccountItem.values().size
    }

    /**
     * The enum ordinal is the view type, so PhoneNumber gives 3. onCreateViewHolder still inflates
     * the same layout for every type.
     */
    override fun getItemViewType(position: Int): Int {
      return AccountItem.values()[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.recyclerview_more_my_details_text_item, parent, false)
      return TextInputViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

      (holder as? TextInputViewHolder)?.let {
        val item = AccountItem.values()[position]
        it.setHint(item.label)
        // Each edit is passed on with this row's type, for example Password, so the view model can
        // tell which field changed.
        holder.itemView.findViewById<TextInputLayout>(R.id.textEntry).editText?.doOnTextChanged { text ->

          viewModel.onTextChanged(text, item.type)

        }

        // The email row is prefilled with whatever email the shared login view model holds.
        if (item.type == CreateAccountViewType.Email) {
          val email = loginViewModel.email.value
          holder.itemView.findViewById<TextInputEditText>(R.id.textInput).setText(email)
        }

        // Both password rows hide their text and get a visibility toggle.
        if (item.type == CreateAccountViewType.PasswordConfirm || item.type == CreateAccountViewType.Password) {
          holder.itemView.findViewById<TextInputLayout>(R.id.textEntry).editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
          holder.itemView.findViewById<TextInputLayout>(R.id.textEntry).isPasswordVisibilityToggleEnabled = true
        }
      }
    }
  }
}
