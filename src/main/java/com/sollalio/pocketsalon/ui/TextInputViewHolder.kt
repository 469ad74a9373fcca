/*
 * Binds a form row: the hint goes on the outer TextInputLayout and the text on the edit field
 * inside it, each found by id on every call.
 */
package com.sollalio.pocketsalon.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sollalio.pocketsalon.R

/** A form row: a text input with its hint. */
class TextInputViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setHint(hint: String) {
        itemView.findViewById<TextInputLayout>(R.id.textEntry).hint = hint
    }

    fun setText(text: String) {
        itemView.findViewById<TextInputEditText>(R.id.textInput).setText(text)
    }
}
