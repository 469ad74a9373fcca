/*
 * Ticket models a salon sale: header fields with private setters, lists of line items grouped by
 * kind, and the payments taken. Totals are computed on demand by folding those lists, with
 * store-credit payments (type value 3) kept apart from every other payment type. Tips work in
 * order: initTips builds one zero-amount TipItem per distinct staff member found on the ticket's
 * items, and getTipsTotal then sums whatever amounts callers have set on those entries. TipRate
 * applies a preset or custom fraction to a total, and createPayment builds a store-credit
 * PaymentAdd for this ticket's store and customer.
 */
package com.sollalio.pocketsalon.model

class Ticket {

        /**
         * Only id can be assigned from outside the class; every other header field has a private
         * setter.
         */
        var id: Long = 0
        var ticketNumber: Int = 0
                private set
        var open: Boolean = false
                private set
        var date: String? = null
                private set
        var status: String? = null //Todo make enum?
                private set
        var changeAmount: Double = 0.0
                private set
        var tipAmount: Double = 0.0
                private set
        var storeNumber: Long = 0
                private set
        var staffId: Long = 0
                private set
        var note: String? = null
                private set
        var salesSubtotal: Double = 0.0
                private set
        var salesTotal: Double = 0.0
                private set
        var serviceTotal: Double = 0.0
                private set
        var productTotal: Double = 0.0
                private set
        var taxTotal: Double = 0.0
                private set
        var discountTotal: Double = 0.0
                private set
        var otherTotal: Double = 0.0
                private set
        var customer: Customer? = null
                private set


        /**
         * These lists are read-only vals that start empty, and every total and tip method below
         * reads only what they hold.
         */
        val productItems: List<TicketItem> = listOf()
        val serviceItems: List<TicketItem> = listOf()
        val miscellaneousItems: List<TicketItem> = listOf()
        val packageItems: List<TicketItem> = listOf()
        val giftcardItems: List<TicketItem> = listOf()
        val serviceChargeItems: List<TicketItem> = listOf()
        val membershipItems: List<TicketItem> = listOf()
        val payments: List<Payment> = listOf()


    /**
     * extendedPriceWithETD is the amount that the product, service and service-charge totals add
     * up, while totalsForStaff adds extendedPrice instead.
     */
    data class TicketItem(
            val id: Long,
            val dataType: Int,
            val quantity: Int,
            val retailPrice: Double,
            val extendedPrice: Double,
            val extendedPriceWithETD: Double,
            val discount: Discount,
            val staff1: StaffItem,
            val staff2: StaffItem,
            val taxable: Boolean,
            val serviceChargeId: Int,
            val itemId: Long,
            val quickId: String,
            val itemName: String,
            val lineNumber: Int,
            val apDataId: Int

    ) {
        data class Discount(
                val id: Long,
                val amount: Double,
                val name: String?,
                val quickId: String?
        )
    }

    data class StaffItem(
            val id: Long,
            val name: String? = null
    )

    /**
     * value is the number compared against Payment.paymentTypeId, and StoreCredit's 3 is the value
     * the payment totals split on.
     */
    enum class PaymentType(val value: Int) {
        Cash(1),
        StoreCredit(3),
        GiftCard(5)
    }

    data class Payment(
            val id: Long,
            val amount: Double,
            val referenceNumber: String,
            val adjusted: Boolean,
            val paymentNumber: String,
            val paymentTypeName: String,
            val paymentTypeId: Int
    )

    /**
     * createPayment fills this, with payId set to a payment type value and refId set to the
     * customer id.
     */
    data class PaymentAdd(
            val storeNumber: Long,
            val payId: Int,
            val refId: Long,
            val amount: Double
    )

    data class Customer(
            val id: Long,
            val balance: Double,
            val purePrivilegeId: String,
            val purePrivilege: PurePrivilege,
            val email: String,
            val name: String,
            val isNew: Boolean,
            val balances: Balance

    ) {
        data class Balance(
                val gift: Double,
                val promo: Int,
                val series: Double,
                val rewards: Double,
                val rewardPoints: Int

        )
    }

    data class PurePrivilege(
            val siteNumber: Int,
            val staffId: Long,
            val httpUrl: String,
            val emailAddress: String,
            val httpPath: String,
            val programId: Int,
            val comId: Int,
            val programKey: String,
            val amount: Double,
            val cardNumber: String,
            val programNumber: String,
            val gmt: Int
    )

    /**
     * Always uses the StoreCredit type, and refId becomes 0 when there is no customer; store 12,
     * customer 77 and amount 10.0 give PaymentAdd(12, 3, 77, 10.0).
     */
    fun createPayment(amount: Double) = PaymentAdd(storeNumber, Ticket.PaymentType.StoreCredit.value, customer?.id ?: 0, amount)

    fun getProducts(): List<Product> {
        return productItems.map { i ->
            Product(i)
        }
    }

    /**
     * The fold starts at 0.0, so an empty list gives 0.0, and items of 5.0 and 7.5 give 12.5.
     */
    fun getProductsTotal() = productItems.fold(0.0) { acc, ticketItem ->
        acc + ticketItem.extendedPriceWithETD
    }

    fun getServices(): List<Service> {
        return serviceItems.map { i ->
            Service(i)
        }
    }

    fun getServicesTotal() = serviceItems.fold(0.0) { acc, ticketItem ->
        acc + ticketItem.extendedPriceWithETD
    }

    /**
     * Only charges with serviceChargeId 0 count, so items (id 0, 4.0) and (id 2, 6.0) total 4.0.
     */
    fun getServiceChargeTotal() = serviceChargeItems.fold(0.0) { acc, serviceCharge ->
        acc + if (serviceCharge.serviceChargeId == 0) serviceCharge.extendedPriceWithETD else 0.0
    }


    /**
     * With getStoreCreditTotal this splits payments in two: 20.0 cash plus 5.0 store credit gives
     * 20.0 here, 5.0 there and 25.0 from getAllPaymentsTotal.
     */
    fun getPaymentsTotal() = payments.fold(0.0) { acc, payment -> acc + if (payment.paymentTypeId != Ticket.PaymentType.StoreCredit.value) payment.amount else 0.0 }

    fun getStoreCreditTotal() = payments.fold(0.0) { acc, payment -> acc + if (payment.paymentTypeId == Ticket.PaymentType.StoreCredit.value) payment.amount else 0.0 }


    /**
     * tips stays empty until initTips runs or tips is assigned, so this returns 0.0 before then.
     */
    fun getTipsTotal() = tips.fold(0.0) { acc, item -> acc + item.amount }

    fun getAllPaymentsTotal() = payments.fold(0.0) { acc, payment -> acc + payment.amount }


    /**
     * True only when the store-credit sum is above zero.
     */
    fun getHasStoreCreditApplied() = getStoreCreditTotal() > 0

    /**
     * Returns the first store-credit payment in list order, or null when there is none.
     */
    fun getCreditPayment() = payments.firstOrNull {
        it.paymentTypeId == Ticket.PaymentType.StoreCredit.value }

    fun getAvailableBalance() = customer?.balance ?: 0.0


    /**
     * Credits each service item's extendedPrice to staff1 only; staff2 and product items add
     * nothing.
     */
    fun totalsForStaff(staffId: Long) = serviceItems.fold(0.0) { acc, ticket ->
        acc + if (ticket.staff1.id == staffId) ticket.extendedPrice else 0.0

    }

    var tips: MutableList<TipItem> = mutableListOf()
    /**
     * Returns early once tips has entries, so amounts already set on them are kept.
     */
    fun initTips() {
        if (tips.count() > 0) {return}
        val staffTips = mutableListOf<TipItem>()

        // Services are scanned before products and staff1 before staff2, so entries follow first
        // appearance, id 0 is skipped, no id is added twice, and a missing name becomes "error";
        // services with staff (4,0) and (4,9) plus a product with (9,2) give entries for 4, 9 and
        // 2.
        serviceItems.forEach { serviceItem ->
            if (!staffTips.any { it.staffId == serviceItem.staff1.id } && serviceItem.staff1.id != 0L) { staffTips.add(TipItem(0, 0.0,0, false, serviceItem.staff1.id, serviceItem.staff1.name?: "error")) }
            if (!staffTips.any { it.staffId == serviceItem.staff2.id } && serviceItem.staff2.id != 0L) { staffTips.add(TipItem(0, 0.0,0 , false, serviceItem.staff2.id, serviceItem.staff2.name?: "error")) }
        }

        productItems.forEach { productItem ->
            if (!staffTips.any { it.staffId == productItem.staff1.id } && productItem.staff1.id != 0L) { staffTips.add(TipItem(0, 0.0,0,  false,productItem.staff1.id, productItem.staff1.name?: "error")) }
            if (!staffTips.any { it.staffId == productItem.staff2.id } && productItem.staff2.id != 0L) { staffTips.add(TipItem(0, 0.0,0,  false,productItem.staff2.id, productItem.staff2.name?: "error")) }
        }

        // tips is replaced in one assignment only after the list is complete.
        tips = staffTips
    }
    /**
     * amount is a var so a caller can set each staff member's tip after initTips creates the entry
     * at 0.0.
     */
    data class TipItem (
            val id: Long,
            var amount: Double,
            val status: Int,
            val split: Boolean,
            val staffId: Long,
            val staffName: String
    )

    /**
     * rate is a fraction of the total, not a percentage.
     */
    sealed class TipRate(val rate: Double) {
        object None: TipRate(0.0)
        object Low: TipRate(0.15)
        object Medium: TipRate(0.20)
        object High: TipRate(0.25)
        data class Custom(val value: Double): TipRate(value)

        /**
         * Medium on 80.0 gives 16.0, Custom(0.1) on 50.0 gives 5.0, and None always gives 0.0.
         */
        fun calculate(total: Double) = total * rate
    }

}
