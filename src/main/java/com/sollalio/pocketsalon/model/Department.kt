/*
 * Models a department as categories that each hold services, with Department and Category both
 * exposing their name through NameProtocol. Service asks Moshi for a generated adapter that maps
 * the webBook, webView and start JSON keys onto its flags. allDepartmentServices flattens every
 * category's services into one list.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

data class Department(val id: Int? = null, override val name: String? = null, val categories: List<Category>?) : NameProtocol{
    data class Category(val id: Int? = null, override val name: String? = null, val services: List<Service>? = null): NameProtocol, Serializable

    @JsonClass(generateAdapter = true)
    data class Service(val id: Long? = 0, val serviceName: String? = null, val description: String? = null, @Json(name = "webBook") val isWebBookable: Boolean = false, @Json(name = "webView") val isWebViewable: Boolean = false, @Json(name = "start") val startingAt: Boolean = false, val popular: Boolean = false): Serializable

    // Always rebuilt from the services of every category; the stored value is not read back.
    var allDepartmentServices: List<Service>? = null
        get() {
            val list = mutableListOf<Service>()
            if (categories != null) {
                for(category in this.categories) {
                    // A category with null services adds nothing, so null or empty categories give
                    // an empty list rather than null.
                    category.services?.let { list.addAll(it) }
                }
            }
            return list
        }

}
