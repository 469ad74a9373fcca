/*
 * Passes through the response's nullable success flag without changing it.
 */
package com.sollalio.pocketsalon.network

internal object RegisterSuccessExtractor : (WebResponse<String>) -> Boolean? by { response -> response.success }
