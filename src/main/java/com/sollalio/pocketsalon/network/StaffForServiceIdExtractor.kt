/*
 * Returns the staff list from a response's value, or null when the value or its list is null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Staff

/**
 *  extract staff.
 */
internal object StaffForServiceIdExtractor : (WebResponse<List<Staff>>) -> List<Staff>? {

    override fun invoke(response: WebResponse<List<Staff>>) = response.value?.staff

}
