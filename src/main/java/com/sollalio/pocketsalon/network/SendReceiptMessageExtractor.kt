/*
 * Hands back the response's nullable message text without changing it.
 */
package com.sollalio.pocketsalon.network

internal object SendReceiptMessageExtractor :
    (WebResponse<String>) -> String? by { response -> response.message }
