/*
 * Collects edits to the customer's details into a CustomerUpdate and sends them to the server on
 * save. The view reports each text change with an integer matching a MyDetailsViewType ordinal.
 * onRequestSave posts the gathered update, sets isLoading around the request, and reports the
 * outcome through the two optional callbacks, which must be set before saving to be heard.
 */
package com.sollalio.pocketsalon.ui.more.mydetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import com.sollalio.pocketsalon.viewmodel.CustomerRepository

class MoreMyDetailsViewModel: ViewModel() {

	/**
	 * The ordinals double as view type integers, so reordering entries changes which field
	 * onTextChanged writes.
	 */
	enum class MyDetailsViewType {
		PersonalInformation,
		First,
		Last,
		Email,
		Mobile,
		Birthday,
		ShippingAddress,
		Address1,
		Address2,
		City,
		State,
		Zip,
		Save
	}

	var updatedCustomer = CustomerUpdate()

	var isLoading = MutableLiveData<Boolean>()

	var successfullyUpdatedCustomerInfo: (() -> Unit)? = null
	var failedToUpdateCustomerInfo: ((String) -> Unit)? = null

	/**
	 * Types with no branch (PersonalInformation, Birthday, ShippingAddress, Save) are ignored; for
	 * example, viewType 4 (Mobile) sets mobile.
	 */
	fun onTextChanged(text: String, viewType: Int) {
		when (viewType) {
			MyDetailsViewType.First.ordinal -> updatedCustomer.firstName = text
			MyDetailsViewType.Last.ordinal -> updatedCustomer.lastName = text
			MyDetailsViewType.Email.ordinal -> updatedCustomer.email = text
			MyDetailsViewType.Mobile.ordinal -> updatedCustomer.mobile = text
			MyDetailsViewType.Address1.ordinal -> updatedCustomer.address1 = text
			MyDetailsViewType.Address2.ordinal -> updatedCustomer.address2 = text
			MyDetailsViewType.City.ordinal -> updatedCustomer.city = text
			MyDetailsViewType.State.ordinal -> updatedCustomer.state = text
			MyDetailsViewType.Zip.ordinal -> updatedCustomer.zip = text
		}
	}

	fun onRequestSave() {
		// Skips the network call when matchesCurrent reports no change, so neither callback
		// fires and loading is never shown.
		if (!updatedCustomer.matchesCurrent()) {
			isLoading.value = true
			PocketSalonNetwork.updateCustomer(updatedCustomer) { result ->
				result.success { customer ->
					isLoading.value = false
					// Customer.current is replaced before the success callback runs, so the
					// handler already sees the updated customer.
					Customer.current = customer
					successfullyUpdatedCustomerInfo?.invoke()
					CustomerRepository().saveCustomer(customer)
				}
				result.failure { error ->
					isLoading.value = false
					failedToUpdateCustomerInfo?.invoke(error.localizedMessage)
				}
			}
		}
	}

}
