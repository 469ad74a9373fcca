/*
 * Passes the response's nullable success flag through unchanged.
 */
package com.sollalio.pocketsalon.network

internal object UnregisterSuccessExtractor : (WebResponse<String>) -> Boolean? by { response -> response.success }
