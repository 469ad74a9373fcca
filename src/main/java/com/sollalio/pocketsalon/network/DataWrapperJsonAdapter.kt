/*
 * Converts JSON objects to and from DataWrapper<T> with Moshi, where T is supplied at runtime
 * through the types array. The constructor builds one child adapter per value shape: Balance,
 * boxed Int, T, List<T>, appointment list, ServiceCatalog, service list, Repeat and string list.
 * Several JSON keys share one child adapter. fromJson matches each key against a fixed table of 25
 * names, records the value with a presence flag, then copies only the present keys onto a default
 * DataWrapper. toJson writes those same 25 names, capitalized Count, SpannedCount and Items
 * included, so both directions agree on the key spelling.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.Balance
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.Repeat
import com.sollalio.pocketsalon.model.ServiceCatalog
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * types[0] is the argument used for every T and List<T> adapter below. An empty array fails while
 * the properties are initialized, and any extra elements are ignored.
 */
class DataWrapperJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<DataWrapper<T>>() {
    /**
     * selectName returns a position in this table, so the when branches in fromJson depend on this
     * exact order. Inserting or reordering a name shifts every branch after it. Matching is exact
     * and case-sensitive: a lower-case "count" key is treated as unknown and skipped.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("balances", "Count", "SpannedCount", "Items", "locations", "products", "stores", "customer", "recommended", "history", "popular", "departments", "data", "order", "ticket", "tickets", "orders", "future", "serviceCatalog", "popularServices", "repeatServices", "staff", "days", "ranges", "types")
    /**
     * The trailing name argument on each adapter lookup does not pick a JSON key. Keys are chosen
     * only by the options table and the names written in toJson.
     */
    private val nullableBalanceAdapter: JsonAdapter<Balance?> =
        moshi.adapter<Balance?>(Balance::class.java, emptySet(), "balances")
    /**
     * javaObjectType gives the boxed Integer adapter, so a JSON null reads as null instead of
     * failing as a primitive int would. Count and SpannedCount both use it.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "count")
    /**
     * Builds List<T> from types[0]. Items, recommended, history, popular and types all share this
     * adapter.
     */
    private val nullableListOfTNullableAnyAdapter: JsonAdapter<List<T>?> =
        moshi.adapter<List<T>?>(
            Types.newParameterizedType(
                    List::class.java,
                    types[0]
                ),
            emptySet(), "items"
        )
    /**
     * One T adapter serves twelve keys: locations, products, stores, customer, departments, data,
     * order, ticket, tickets, orders, staff and days. Each of those properties must therefore hold
     * the same type T.
     */
    private val nullableTNullableAnyAdapter: JsonAdapter<T?> =
        moshi.adapter<T?>(types[0], emptySet(), "locations")
    private val nullableListOfAppointmentAdapter: JsonAdapter<List<Appointment>?> =
        moshi.adapter<List<Appointment>?>(
            Types.newParameterizedType(List::class.java, Appointment::class.java),
            emptySet(), "future"
        )
    private val nullableServiceCatalogAdapter: JsonAdapter<ServiceCatalog?> =
        moshi.adapter<ServiceCatalog?>(
            ServiceCatalog::class.java,
            emptySet(), "serviceCatalog"
        )
    private val nullableListOfServiceAdapter: JsonAdapter<List<Department.Service>?> =
        moshi.adapter<List<Department.Service>?>(
            Types.newParameterizedType(
                    List::class.java,
                    Department.Service::class.java
                ),
            emptySet(), "popularServices"
        )
    private val nullableRepeatAdapter: JsonAdapter<Repeat?> =
        moshi.adapter<Repeat?>(Repeat::class.java, emptySet(), "repeatServices")
    /**
     * Only the ranges key uses this adapter.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter<List<String>?>(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "ranges"
        )

    override fun toString(): String = "GeneratedJsonAdapter(DataWrapper)"

    /**
     * Every property has a local value plus a Set flag. A key present with JSON null therefore
     * still overrides the default, while an absent key leaves the default untouched.
     */
    override fun fromJson(reader: JsonReader): DataWrapper<T> {
        var balances: Balance? = null
        var balancesSet = false
        var count: Int? = null
        var countSet = false
        var spannedCount: Int? = null
        var spannedCountSet = false
        var _items: List<T>? = null
        var itemsSet = false
        var locations: T? = null
        var locationsSet = false
        var products: T? = null
        var productsSet = false
        var stores: T? = null
        var storesSet = false
        var customer: T? = null
        var customerSet = false
        var recommended: List<T>? = null
        var recommendedSet = false
        var history: List<T>? = null
        var historySet = false
        var popular: List<T>? = null
        var popularSet = false
        var departments: T? = null
        var departmentsSet = false
        var data: T? = null
        var dataSet = false
        var order: T? = null
        var orderSet = false
        var ticket: T? = null
        var ticketSet = false
        var tickets: T? = null
        var ticketsSet = false
        var _orders: T? = null
        var ordersSet = false
        var future: List<Appointment>? = null
        var futureSet = false
        var serviceCatalog: ServiceCatalog? = null
        var serviceCatalogSet = false
        var popularServices: List<Department.Service>? = null
        var popularServicesSet = false
        var repeatServices: Repeat? = null
        var repeatServicesSet = false
        var staff: T? = null
        var staffSet = false
        var days: T? = null
        var daysSet = false
        var ranges: List<String>? = null
        var rangesSet = false
        var types: List<T>? = null
        var typesSet = false
        // The input must be a JSON object. The adapter is not null-safe, so a top-level null or an
        // array makes beginObject throw.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes a matched name and returns its table index. It returns -1
            // without consuming anything when the name is not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // The unmatched name must be consumed before its value can be skipped. Nested
                    // unknown objects or arrays are skipped whole.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If a key appears twice, the later value overwrites the earlier one, and the
                    // flag stays true.
                    balances = nullableBalanceAdapter.fromJson(reader)
                    balancesSet = true
                }
                1 -> {
                    count = nullableIntAdapter.fromJson(reader)
                    countSet = true
                }
                2 -> {
                    // SpannedCount reads into spannedCount, which is later stored in the property
                    // named spanned.
                    spannedCount = nullableIntAdapter.fromJson(reader)
                    spannedCountSet = true
                }
                3 -> {
                    _items = nullableListOfTNullableAnyAdapter.fromJson(reader)
                    itemsSet = true
                }
                4 -> {
                    locations = nullableTNullableAnyAdapter.fromJson(reader)
                    locationsSet = true
                }
                5 -> {
                    products = nullableTNullableAnyAdapter.fromJson(reader)
                    productsSet = true
                }
                6 -> {
                    stores = nullableTNullableAnyAdapter.fromJson(reader)
                    storesSet = true
                }
                7 -> {
                    customer = nullableTNullableAnyAdapter.fromJson(reader)
                    customerSet = true
                }
                8 -> {
                    recommended = nullableListOfTNullableAnyAdapter.fromJson(reader)
                    recommendedSet = true
                }
                9 -> {
                    history = nullableListOfTNullableAnyAdapter.fromJson(reader)
                    historySet = true
                }
                10 -> {
                    popular = nullableListOfTNullableAnyAdapter.fromJson(reader)
                    popularSet = true
                }
                11 -> {
                    departments = nullableTNullableAnyAdapter.fromJson(reader)
                    departmentsSet = true
                }
                12 -> {
                    data = nullableTNullableAnyAdapter.fromJson(reader)
                    dataSet = true
                }
                13 -> {
                    order = nullableTNullableAnyAdapter.fromJson(reader)
                    orderSet = true
                }
                14 -> {
                    ticket = nullableTNullableAnyAdapter.fromJson(reader)
                    ticketSet = true
                }
                15 -> {
                    tickets = nullableTNullableAnyAdapter.fromJson(reader)
                    ticketsSet = true
                }
                16 -> {
                    _orders = nullableTNullableAnyAdapter.fromJson(reader)
                    ordersSet = true
                }
                17 -> {
                    future = nullableListOfAppointmentAdapter.fromJson(reader)
                    futureSet = true
                }
                18 -> {
                    serviceCatalog = nullableServiceCatalogAdapter.fromJson(reader)
                    serviceCatalogSet = true
                }
                19 -> {
                    popularServices = nullableListOfServiceAdapter.fromJson(reader)
                    popularServicesSet = true
                }
                20 -> {
                    repeatServices = nullableRepeatAdapter.fromJson(reader)
                    repeatServicesSet = true
                }
                21 -> {
                    staff = nullableTNullableAnyAdapter.fromJson(reader)
                    staffSet = true
                }
                22 -> {
                    // The JSON key is "days", but the value ends up in the property named
                    // schedule.
                    days = nullableTNullableAnyAdapter.fromJson(reader)
                    daysSet = true
                }
                23 -> {
                    ranges = nullableListOfStringAdapter.fromJson(reader)
                    rangesSet = true
                }
                24 -> {
                    // This local list shadows the constructor's types array inside fromJson. It
                    // holds the parsed "types" key, not the Type arguments.
                    types = nullableListOfTNullableAnyAdapter.fromJson(reader)
                    typesSet = true
                }
            }
        }
        // The object is closed only after every name has been read. A truncated object fails here
        // or in the loop above, not later.
        reader.endObject()
        // The no-argument DataWrapper supplies the defaults for every key that did not appear in
        // the JSON.
        val result = DataWrapper<T>()
        // Each property takes the parsed value only when its flag is set. For {"Count": null,
        // "Items": []}, count becomes null and items becomes an empty list even if the defaults
        // differ, and every other property keeps its value from result.
        return result.copy(
            balances = if (balancesSet) balances else result.balances,
            count = if (countSet) count else result.count,
            spanned = if (spannedCountSet) spannedCount else result.spanned,
            items = if (itemsSet) _items else result.items,
            locations = if (locationsSet) locations else result.locations,
            products = if (productsSet) products else result.products,
            stores = if (storesSet) stores else result.stores,
            customer = if (customerSet) customer else result.customer,
            recommended = if (recommendedSet) recommended else result.recommended,
            history = if (historySet) history else result.history,
            popular = if (popularSet) popular else result.popular,
            departments = if (departmentsSet) departments else result.departments,
            data = if (dataSet) data else result.data,
            order = if (orderSet) order else result.order,
            ticket = if (ticketSet) ticket else result.ticket,
            tickets = if (ticketsSet) tickets else result.tickets,
            orders = if (ordersSet) _orders else result.orders,
            future = if (futureSet) future else result.future,
            serviceCatalog = if (serviceCatalogSet) serviceCatalog else result.serviceCatalog,
            popularServices = if (popularServicesSet) popularServices else result.popularServices,
            repeatServices = if (repeatServicesSet) repeatServices else result.repeatServices,
            staff = if (staffSet) staff else result.staff,
            schedule = if (daysSet) days else result.schedule,
            ranges = if (rangesSet) ranges else result.ranges,
            types = if (typesSet) types else result.types
        )
    }

    /**
     * Writes all 25 keys on every call, in the same order as the options table, each through the
     * same child adapter used for reading.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: DataWrapper<T>?
    ) {
        // A null wrapper is rejected here. Callers that need null support must wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are still passed to the writer as name plus null. Whether they appear in
        // the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("balances")
        nullableBalanceAdapter.toJson(writer, value_.balances)
        writer.name("Count")
        nullableIntAdapter.toJson(writer, value_.count)
        // The spanned property is written under SpannedCount, matching the name fromJson reads.
        writer.name("SpannedCount")
        nullableIntAdapter.toJson(writer, value_.spanned)
        writer.name("Items")
        nullableListOfTNullableAnyAdapter.toJson(writer, value_.items)
        writer.name("locations")
        nullableTNullableAnyAdapter.toJson(writer, value_.locations)
        writer.name("products")
        nullableTNullableAnyAdapter.toJson(writer, value_.products)
        writer.name("stores")
        nullableTNullableAnyAdapter.toJson(writer, value_.stores)
        writer.name("customer")
        nullableTNullableAnyAdapter.toJson(writer, value_.customer)
        writer.name("recommended")
        nullableListOfTNullableAnyAdapter.toJson(writer, value_.recommended)
        writer.name("history")
        nullableListOfTNullableAnyAdapter.toJson(writer, value_.history)
        writer.name("popular")
        nullableListOfTNullableAnyAdapter.toJson(writer, value_.popular)
        writer.name("departments")
        nullableTNullableAnyAdapter.toJson(writer, value_.departments)
        writer.name("data")
        nullableTNullableAnyAdapter.toJson(writer, value_.data)
        writer.name("order")
        nullableTNullableAnyAdapter.toJson(writer, value_.order)
        writer.name("ticket")
        nullableTNullableAnyAdapter.toJson(writer, value_.ticket)
        writer.name("tickets")
        nullableTNullableAnyAdapter.toJson(writer, value_.tickets)
        writer.name("orders")
        nullableTNullableAnyAdapter.toJson(writer, value_.orders)
        writer.name("future")
        nullableListOfAppointmentAdapter.toJson(writer, value_.future)
        writer.name("serviceCatalog")
        nullableServiceCatalogAdapter.toJson(writer, value_.serviceCatalog)
        writer.name("popularServices")
        nullableListOfServiceAdapter.toJson(writer, value_.popularServices)
        writer.name("repeatServices")
        nullableRepeatAdapter.toJson(writer, value_.repeatServices)
        writer.name("staff")
        nullableTNullableAnyAdapter.toJson(writer, value_.staff)
        // The schedule property is written under the key "days", the same key fromJson maps back
        // into schedule.
        writer.name("days")
        nullableTNullableAnyAdapter.toJson(writer, value_.schedule)
        writer.name("ranges")
        nullableListOfStringAdapter.toJson(writer, value_.ranges)
        writer.name("types")
        nullableListOfTNullableAnyAdapter.toJson(writer, value_.types)
        // Closing the object here completes one wrapper. Nothing is buffered between calls, so
        // each call writes one self-contained object.
        writer.endObject()
    }
}
