/*
 * Pairs message text with the current customer's id and name, captured when the message is
 * created.
 */
package com.sollalio.pocketsalon.model

data class Message(val message: String) {
    val customerId: Long = Customer.current.id
    val customerName: String = Customer.current.fullName
}
