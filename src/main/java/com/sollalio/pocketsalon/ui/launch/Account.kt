/*
 * Holds the typed sign-up fields and checks them before submission.
 */
package com.sollalio.pocketsalon.ui.launch

class Account {
  var email: String = ""
  var firstName: String = ""
  var lastName: String = ""
  var phone: String = ""

  var password: String = ""
  var passwordVerify: String = ""

  /**
   * Needs two or more characters in every field and two equal passwords.
   */
  fun validate(): Boolean {
    return email.length > 1 &&
      firstName.length > 1 &&
      lastName.length > 1 &&
      phone.length > 1 &&
      password.length > 1 && passwordVerify.length > 1
      && password == passwordVerify

  }
}
