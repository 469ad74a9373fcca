/*
 * Holds the sign-up form state for the create-account screen and reports changes through LiveData.
 * Each text edit is routed into newAccount by field type, and validation runs again, so
 * isValidForSignUp always reflects the latest input. createUser sends a CreateAccount built from
 * newAccount and publishes either the returned Customer or the error's message.
 */
package com.sollalio.pocketsalon.ui.launch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.PocketSalonMessagingService
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import com.sollalio.pocketsalon.ui.launch.CreateAccountFragment.CreateAccountViewType

class CreateAccountViewModel : ViewModel() {
    val newAccount = Account()
    val isValidForSignUp = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val customerCreated = MutableLiveData<Customer>()

    init {
        // Starts as false, so observers see an invalid form until the first edit arrives.
        isValidForSignUp.value = false
    }

    fun onTextChanged(text: String, type: CreateAccountViewType) {
        when (type) {
            CreateAccountViewType.Email -> newAccount.email = text
            CreateAccountViewType.FirstName -> newAccount.firstName = text
            CreateAccountViewType.LastName -> newAccount.lastName = text
            CreateAccountViewType.PhoneNumber -> newAccount.phone = text
            CreateAccountViewType.Password -> newAccount.password = text
            CreateAccountViewType.PasswordConfirm -> newAccount.passwordVerify = text
            else -> {
                // Other view types don't change the account
            }
        }

        // Validation runs after every call, even for view types that changed nothing.
        isValidForSignUp.value = newAccount.validate()
    }

    fun createUser() {
        // The request snapshots newAccount at the time of the call; later edits don't affect a
        // request already sent.
        PocketSalonNetwork.create(CreateAccount.from(newAccount)) { result ->
            result.success {
                // Assigning value directly is only allowed on the main thread, so this callback
                // has to run there.
                customerCreated.value = it
            }
            result.failure {
                errorMessage.value = it.localizedMessage
            }
        }
    }

    fun register(customer: Customer) {
        // Sends whatever token the messaging service currently holds, together with the customer's
        // id.
        val token = PocketSalonMessagingService.currentToken
        PocketSalonNetwork.register(customer.id, token) { result ->
            result.success {
            }
            result.failure {
            }
        }
    }

}
