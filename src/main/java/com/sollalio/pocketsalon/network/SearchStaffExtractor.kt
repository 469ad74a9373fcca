/*
 * Reads the staff list from the response value, or returns null if there is no value.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Staff

internal object SearchStaffExtractor : (WebResponse<List<Staff>>) -> List<Staff>? by { response ->
    response.value?.staff
}
