/*
 * Formats a double as US currency, marking NaN with a symbol.
 */
package com.sollalio.pocketsalon.extensions

import java.text.NumberFormat
import java.util.Locale

public fun Double.toPrice(): String = if (this.isNaN()) "⛔️" else NumberFormat.getCurrencyInstance(Locale.US).format(this)
