/*
 * Service models one booked salon service, filled from a history entry, from the primary or
 * secondary half of a Scheduling, or from a ticket item, and every one of those constructors marks
 * it held. Its fields then feed two payloads: createServiceOrder builds an Order and createRebook
 * builds a Rebook. Both take customer and store values plus the company token from the arguments.
 */
package com.sollalio.pocketsalon.model

import com.sollalio.pocketsalon.extensions.fromAppointmentString
import com.sollalio.pocketsalon.extensions.fromTimeSlotString
import com.sollalio.pocketsalon.extensions.toAppointmentString
import java.util.Date

class Service {

    var expired: Boolean = false
    var id: Long = 0
    val itemId: Long? = null

    var name: String? = null
    var amount: Double = 0.0

    var staffId: Long = 0
    var staffName: String? = null

    var staff2Id: Long = 0
    var staff2Name: String? = null

    var date: String? = null
    var timeslot: String? = null
    var endTime: Int = 0
    var ticketId: Long? = null
    var rebookTicketId: Long? = null

    val storeNumber: Int = 0
    val storeName: String? = null

    val serviceName: String? = null
    val serviceId: Int = 0

    var adjustedAmount: Double = 0.0
    var held: Boolean = false

    val imageUrl: String? = null
    val owed: Double = 0.0

    val storeId: Int
        get() = storeNumber

    // The time slot takes precedence over the appointment date
    val dateDate: Date?
        get() = (if (timeslot != null) timeslot!!.fromTimeSlotString() else
            (if (date != null) date!!.fromAppointmentString() else null))

    val fullName: String
        get() = if (staff2Name != null) "$name with $staffName and $staff2Name" else "$name with $staffName"

    /**
     * Returns true only when neither held nor expired is set, so a Service built by any
     * constructor here reports false until held is cleared.
     */
    fun isOutOfDate(): Boolean {
        return !held && !expired
    }

    /**
     * Only id, name, staff name and date are copied, so staff ids and amounts stay 0. The date is
     * stored in appointment-string form, or null when the history has no date.
     */
    constructor(history : History.Service) {
        held = true
        id = history.getId()
        name = history.getServiceName()
        staffName = history.getStaffName()
        date = history.getDateDate()?.toAppointmentString()
    }

    /**
     * Index 0 reads the primary fields and any other index reads the secondary ones. Null ids and
     * durations become 0, and both branches share the same rebookTicketId.
     */
    constructor(scheduling : Scheduling, index : Int, ticketId : Long? = null) {
        held = true
        if (index == 0) {
            id = scheduling.primaryServiceId ?: 0
            name = scheduling.primaryServiceTitle
            staffId = scheduling.primaryStaffId ?: 0
            staffName = scheduling.primaryStaffName
            timeslot = scheduling.primaryServiceTime
            endTime = scheduling.primaryDuration ?: 0
            this.ticketId = ticketId
            rebookTicketId = scheduling.rebookTicketId
        }
        else {
            id = scheduling.secondaryServiceId ?: 0
            name = scheduling.secondaryServiceTitle
            staffId = scheduling.secondaryStaffId ?: 0
            staffName = scheduling.secondaryStaffName
            timeslot = scheduling.secondaryServiceTime
            endTime = scheduling.secondaryDuration ?: 0
            this.ticketId = ticketId
            rebookTicketId = scheduling.rebookTicketId
        }
    }

    /**
     * The retail price goes into amount and the discounted extended price into adjustedAmount,
     * which is the pair that hasAdjustedPrice compares.
     */
    constructor(ticketItem : Ticket.TicketItem) {
        held = true
        id = ticketItem.id
        name = ticketItem.itemName
        amount = ticketItem.retailPrice
        staffId = ticketItem.staff1.id
        staffName = ticketItem.staff1.name
        staff2Id = ticketItem.staff2.id
        staff2Name = ticketItem.staff2.name
        adjustedAmount = ticketItem.extendedPriceWithETD
    }

    data class Order(val comToken : String?, val customerId : Long?, val endTime : Int?,
                     val id : Long?, val itemId : Long?, val name : String?,
                     val staffId : Long, var staffName : String?,
                     val storeName: String?, val storeNumber : Long?,
                     val ticketId : Long?, var timeslot : String?)

    /**
     * The store number is taken from store.id, not from this object's storeNumber field.
     */
    fun createServiceOrder(customer: Customer, store : Store, company: Company) : Order {
        return Order(company.token, customer.id, endTime, id, itemId, name,
                staffId, staffName, store.name, store.id, ticketId, timeslot)
    }

    /**
     * A zero adjusted amount counts as no adjustment. For example, amount 40.0 with adjustedAmount
     * 35.0 gives true, while 0.0 or 40.0 gives false.
     */
    fun hasAdjustedPrice() : Boolean {
        return adjustedAmount != 0.0 && adjustedAmount != amount
    }

    data class Rebook(val comToken : String?, val customerId : Long?, val email : String?,
                      val orderId: Long?, var start1 : String?, var start2 : String?,
                      val rebookTicketId: Long?, val storeName: String?, val storeNumber: Long?,
                      val ticketId: Long?)

    /**
     * start1 is this service's time slot and start2 is the secondary's. A null secondary or order
     * leaves start2 or orderId null.
     */
    fun createRebook(order : com.sollalio.pocketsalon.model.Order?, secondary : Service?,
                     customer: Customer, store: Store,
                     company: Company) : Rebook {
        return Rebook(company.token, customer.id, customer.email,
                order?.id, timeslot, secondary?.timeslot, rebookTicketId,
                store.name, store.id, ticketId)
    }
}
