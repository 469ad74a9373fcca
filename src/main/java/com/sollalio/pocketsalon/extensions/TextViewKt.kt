/*
 * Adds TextView extensions for showing HTML-rendered text and for getting each text edit as a
 * plain string.
 */
package com.sollalio.pocketsalon.extensions

import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.widget.TextView

/**
 * Reading returns the displayed plain text, not the markup that was set.
 */
var TextView.html: String
	get() = text.toString()
	set(it) {
		text = Html.fromHtml(it)
	}

fun TextView.doOnTextChanged(callback: (String) -> (Unit)) {
	addTextChangedListener(object : TextWatcher {
		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			callback(s.toString())
		}

		override fun afterTextChanged(s: Editable?) = Unit

		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

	})
}
