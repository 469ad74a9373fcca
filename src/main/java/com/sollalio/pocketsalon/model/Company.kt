/*
 * Represents a company whose id may be null, in which case id and token fall back to an empty
 * string. The shared current instance starts with a null id, and name is read from
 * Store.current.comName.
 */
package com.sollalio.pocketsalon.model

class Company(id: String?) {
    companion object {
        var current : Company = Company(null)
    }

    private var originalId : String? = id
    val id : String
        get() = originalId ?: ""
    val token : String
        get() = id
    val name: String
        get() = Store.current.comName ?: ""
}
