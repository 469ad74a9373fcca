/*
 * Builds the Moshi-serializable sign-up request from an Account and stamps in the current store's
 * token and id.
 */
package com.sollalio.pocketsalon.ui.launch

import com.sollalio.pocketsalon.model.Store
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CreateAccount {
  companion object {

    fun from(account: Account): CreateAccount {
      val newAccount = CreateAccount()
      newAccount.email = account.email
      newAccount.password = account.password
      newAccount.firstName = account.firstName
      newAccount.lastName = account.lastName
      // The phone field is sent under the name mobile.
      newAccount.mobile = account.phone
      return newAccount
    }
  }

  var comToken: String? = null
  var storeNumber: Long = 0

  var email: String? = null
  var password: String? = null
  var firstName: String? = null
  var lastName: String? = null
  var mobile: String? = null

  /**
   * Runs on every construction, including inside from(), so the request captures whatever
   * Store.current holds at that moment.
   */
  init {
    comToken = Store.current.comToken
    storeNumber = Store.current.id
  }
}
