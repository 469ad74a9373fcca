package com.sollalio.pocketsalon.ui

import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.html

/** A title row of a list, as plain text, HTML or a styled text. */
class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.textTitle)

    fun setText(text: String) {
        title.text = text
    }

    /**
     * Sets the title through the project's html extension, for text that holds markup. setText
     * shows the string as given.
     */
    fun setHtml(html: String) {
        title.html = html
    }

    /**
     * Keeps the spans of text that is already styled.
     */
    fun setSpanned(spanned: Spanned) {
        title.text = spanned
    }
}
