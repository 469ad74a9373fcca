/*
 * Returns the data list of feed items from a response's value, or null when the value or its data
 * is null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.FacebookFeedItem

/**
 * Extract response to list of [FacebookFeedItem]
 */
internal object FacebookFeedExtractor : (WebResponse<List<FacebookFeedItem>>) -> List<FacebookFeedItem>? {

    override fun invoke(response: WebResponse<List<FacebookFeedItem>>) = response.value?.data

}
