/*
 * Hands back the response's message text as is, which may be null.
 */
package com.sollalio.pocketsalon.network

internal object SendMessageExtractor : (WebResponse<String>) -> String? by { response -> response.message }
