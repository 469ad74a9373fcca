/*
 * Models a customer and turns it into request payloads. Identity fields are mutable, while profile
 * fields are read-only and default to zero or null. An Oracle record wraps each value in a
 * Variant, and the secondary constructor copies four of its values into a new Customer. toCreate
 * and toVerify replace null fields with empty strings. The companion keeps one shared, replaceable
 * Customer.
 */
package com.sollalio.pocketsalon.model

import com.sollalio.pocketsalon.extensions.fromPurchaseString
import java.util.Date

class Customer {
    var id: Long = 0
    var email: String? = null
    var companyId: String? = null
    var storeId: Long = 0

    val customerId: Long = 0
    val memberId: Int = 0
    val firstName: String? = null
    val lastName: String? = null
    val mobile: String? = null
    val address: String? = null
    val address1: String? = null
    val address2: String? = null
    val city: String? = null
    val state: String? = null
    val zip: String? = null
    val rewardPoints: Int = 0
    val birthday: String? = null
    val emailOk: String? = null
    val textMsgOk: String? = null
    val balance: Double = 0.0
    /**
     * Null names appear as the text "null", so firstName "Ana" with a null lastName gives "Ana
     * null".
     */
    val fullName: String
            get() = "$firstName $lastName"

    /**
     * Returns null for a null or empty birthday, so fromPurchaseString only receives a non-empty
     * string.
     */
    val birthDate: Date?
        get() = if (birthday.isNullOrEmpty()) null else birthday.fromPurchaseString()

    constructor() {}

    /**
     * Only id, email, companyId and storeId are set, and Oracle's getters turn missing values into
     * 0 or null.
     */
    constructor(oracle: Oracle) {
        this.companyId = oracle.companyId
        this.storeId = oracle.storeId
        this.id = oracle.id
        this.email = oracle.email
    }

    /**
     * The storeId argument, not the field, becomes storeNumber.
     */
    fun toCreate(comToken: String, storeId: Long, password: String): Create {
        return Create(
            comToken,
            storeId,
            email ?: "",
            password,
            firstName ?: "",
            lastName ?: "",
            address ?: "",
            city ?: "",
            state ?: "",
            zip ?: "",
            mobile ?: ""
        )
    }

    /**
     * companyId is sent as the comToken.
     */
    fun toVerify(password: String) = Verify(companyId ?: "", email ?: "", password)

    data class Verify(
        val comToken: String,
        val email: String,
        val password: String
    )

    data class Create(
        var comToken: String,
        var storeNumber: Long,
        var email: String,
        var password: String,
        var firstName: String,
        var lastName: String,
        var address: String,
        var city: String,
        var state: String,
        var zip: String,
        var mobile: String
    )

    data class Oracle(
        val comToken: Variant?,
        val cusId: Variant?,
        val cusEmail: Variant?,
        val haStoreNumber: Variant?,
        val locName: Variant?,
        val dateUpdated: Variant?
    ) {
        val id: Long
                get() = cusId?.asLong() ?: 0

        val email: String?
                get() = cusEmail?.asString()

        val companyId: String?
                get() = comToken?.asString()

        val storeId: Long
                get() = haStoreNumber?.asLong() ?: 0

        val storeName: String?
                get() = locName?.asString()

        val updated: String?
                get() = dateUpdated?.asString()
    }

    companion object {
        /**
         * Starts as an empty Customer with id 0 and null email until it is reassigned.
         */
        var current: Customer = Customer()
    }
}
