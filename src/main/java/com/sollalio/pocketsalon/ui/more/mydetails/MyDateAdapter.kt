/*
 * Lets Moshi write Date values as strings with toPurchaseString and read them back with
 * fromPurchaseString.
 */
package com.sollalio.pocketsalon.ui.more.mydetails

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import com.sollalio.pocketsalon.extensions.fromPurchaseString
import com.sollalio.pocketsalon.extensions.toPurchaseString
import java.util.Date

class MyDateAdapter {
	@ToJson fun toJson(date: Date): String {
		return date.toPurchaseString()
	}

	@FromJson fun fromJson(value: String): Date {
		return value.fromPurchaseString()
	}
}
