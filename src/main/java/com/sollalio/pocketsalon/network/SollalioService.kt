/*
 * Declares a separate Retrofit interface with two GET endpoints: a paged social feed, selected by
 * path and limit, and the shipping type list. Both return Calls that decode into the WebResponse
 * envelope.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.FacebookFeedItem
import com.sollalio.pocketsalon.model.ShippingDetails

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SollalioService {

    @GET("facebook")
    fun facebookFeed(@Query("path") id: String, @Query("limit") limit: Int): Call<WebResponse<List<FacebookFeedItem>>>

    @GET("shiplist")
    fun getShippingDetails(): Call<WebResponse<ShippingDetails.Type>>
}
