/*
 * Builds bold HTML from a service name and up to two staff names, then turns it into styled text.
 */
package com.sollalio.pocketsalon.extensions

import android.text.Html
import android.text.Spanned
import com.sollalio.pocketsalon.model.Service

public fun Service.title() : Spanned {
    var string = "<b>" + name + "</b>"
    if (staffName != null) {
        string += " with <b>" +  staffName + "</b>"
    }

    if (staff2Name != null) {
        string += " and <b>" +  staff2Name + "</b>"
    }

    return Html.fromHtml(string)
}
