/*
 * Returns the popularServices list of Department.Service items from a response's value, or null
 * when the value or the list is null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Department

/**
 * extract popular services.
 */
internal object PopularServicesExtractor : (WebResponse<List<Department.Service>>) -> List<Department.Service>? {

    override fun invoke(response: WebResponse<List<Department.Service>>) =
        response.value?.popularServices

}
