package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Store

/**
 * Same mapping as SearchStoresExtractor: null when the value or stores is missing.
 */
internal object SearchStoresExtractor2 : (WebResponse<List<Store>>) -> List<Store>? by
{ response -> response.value?.stores }
