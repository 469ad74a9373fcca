/*
 * Copies the current customer's details and the current company token when the object is
 * constructed. The fields are mutable, and matchesCurrent compares them against Customer.current
 * again.
 */
package com.sollalio.pocketsalon.ui.more.mydetails

import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer

import java.util.Date

class CustomerUpdate {
    /**
     * Copied but never compared by matchesCurrent, so a change to the token alone does not make
     * the result false.
     */
    var comToken = Company.current.token
    /**
     * Compared ignoring case, so "ann" still matches a current first name of "Ann".
     */
    var firstName = Customer.current.firstName
    var lastName = Customer.current.lastName
    var email = Customer.current.email
    var mobile = Customer.current.mobile
    /**
     * A null birthday makes matchesCurrent false, even when the current customer also has no birth
     * date.
     */
    var birthday: Date? = Customer.current.birthDate
    var address1 = Customer.current.address1
    var address2 = Customer.current.address2
    var city = Customer.current.city
    var state = Customer.current.state
    var zip = Customer.current.zip

    // address1 is compared case-sensitively
    fun matchesCurrent(): Boolean = firstName.equals(Customer.current.firstName, true) &&
            lastName.equals(Customer.current.lastName, true) &&
            email.equals(Customer.current.email, true) &&
            mobile.equals(Customer.current.mobile, true) &&
            birthday != null &&
            birthday == Customer.current.birthDate &&
            address1.equals(Customer.current.address1, false) &&
            address2.equals(Customer.current.address2, true) &&
            city.equals(Customer.current.city, true) &&
            state.equals(Customer.current.state, true) &&
            zip.equals(Customer.current.zip, true)

}
