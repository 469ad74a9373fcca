/*
 * Models a store read from JSON with Moshi, giving booking, contact and shipping settings, and
 * derives display strings from the raw fields. A shared companion instance holds the store
 * currently in use, and it starts as an empty Store until something assigns it.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.Json

class Store {

    /**
     * Moshi fills this backing field from the JSON key "canShip", and canShip reads it.
     */
    @field:Json(name = "canShip") val _canShip: Boolean? = null
    val accentColor: String? = null
    val address1: String? = null
    val address2: String? = null
    val allowRebook: Boolean? = null
    val allowTips: Boolean = true
    val allowWebBooking: Boolean? = null
    val allowWebRequests: Boolean? = null
    val city: String? = null
    val close: String? = null
    val comName: String? = null
    val comToken: String? = null
    val contact: String? = null
    val defaultWeeks: Long = 0
    val description: String? = null
    val displayServiceDescription: Boolean? = null
    val distance: String? = null
    val email: String? = null
    val facebookPath: String? = null
    val giftCardSettings: GiftCardSettings? = null
    val hours: String? = null
    val id: Long = 0
    val image: String? = null
    val latitude: String? = null
    val longitude: String? = null
    val mainColor: String? = null
    val name: String? = null
    val open: String? = null
    val overrideBookOnline: Boolean? = null
    val privacyPolicyUrl: String? = null
    val requireStaffOkToCheckout: Boolean? = null
    val returnPolicyUrl: String? = null
    val showBookLanding: Boolean? = null
    val state: String? = null
    val telephone: String? = null
    val todayOk: Boolean = true
    val web: String? = null
    val weeksOut: Long = 0
    val welcome: String? = null
    val zip: String? = null

    /**
     * A missing or null canShip value counts as false.
     */
    val canShip: Boolean
        get() {
            return _canShip ?: false
        }

    val imageUrl get() = image?.replace("http://", "https://")
    /**
     * Kotlin string templates print null fields as "null", so a store with no zip code ends with
     * "null".
     */
    val twoLineAddress get() = "$address1\n$city, $state $zip"
    /**
     * Uses hours when it is set. If not, and open and close are both non-empty, it joins them, so
     * "9am" and "5pm" give "9am - 5pm". Otherwise it gives the fallback text.
     */
    val hoursString get() = if (!hours.isNullOrEmpty()) hours else if (!open.isNullOrEmpty() && !close.isNullOrEmpty()) open + " - " + close else "No Store Hours Available"


    companion object {
        /**
         * Mutable global state that any code can replace, and readers see whichever store was
         * assigned last.
         */
        var current: Store = Store()
    }


    data class GiftCardSettings(
            val incrementAmount: Int?,
            val maskSerialNumber: Boolean?,
            val maxPurchaseCount: Int?,
            val minimumPurchaseAmount: Double?,
            val shipGiftCards: Boolean?
    )

}
