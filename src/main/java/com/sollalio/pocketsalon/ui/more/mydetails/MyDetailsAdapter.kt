/*
 * Shows an edit form for customer details as a RecyclerView list, with one row for each
 * MoreMyDetailsViewModel.MyDetailsViewType constant, so a row's position, view type and enum
 * ordinal are the same number. onCreateViewHolder picks a holder kind from that number, and
 * onBindViewHolder fills the holder from viewModel.updatedCustomer. Edits flow back the other way.
 * Text rows report each change with their position to viewModel.onTextChanged, the birthday row
 * writes the picked date onto updatedCustomer, and the save row calls viewModel.onRequestSave. The
 * order of the enum constants therefore sets the order of the rows on screen.
 */
package com.sollalio.pocketsalon.ui.more.mydetails

import android.app.DatePickerDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.doOnTextChanged
import com.sollalio.pocketsalon.extensions.toDisplayFormat
import com.sollalio.pocketsalon.ui.HeaderViewHolder
import com.sollalio.pocketsalon.ui.more.mydetails.MoreMyDetailsViewModel.MyDetailsViewType.*
import java.util.Calendar
import java.util.Date

/**
 * The adapter keeps no form data of its own; it reads and writes viewModel.updatedCustomer.
 */
class MyDetailsAdapter(
    private var viewModel: MoreMyDetailsViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The row count is the number of enum constants, so adding a constant adds a row. A constant
     * with no branch below gets a text-field row and is never bound.
     */
    override fun getItemCount() = MoreMyDetailsViewModel.MyDetailsViewType.values().size

    /**
     * Since viewType equals position, viewType is also the enum ordinal. Both header rows share
     * one layout and differ only in the text set at bind time, and every ordinal not named here
     * gets the text-field layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            PersonalInformation.ordinal -> HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_more_my_details_header_item, parent, false)
            )
            ShippingAddress.ordinal -> HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_more_my_details_header_item, parent, false)
            )
            Birthday.ordinal ->  ButtonFieldViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_more_my_details_button_item, parent, false)
            )
            Save.ordinal -> SaveDetailsViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_more_my_details_save, parent, false)
            )
            else -> TextFieldViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_more_my_details_text_item, parent, false)
            )
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast holds because onCreateViewHolder built the matching holder kind for the same
        // ordinal. The Save row needs no binding and so has no branch.
        when (holder.adapterPosition) {
            PersonalInformation.ordinal -> (holder as HeaderViewHolder).setText("Personal Information")
            ShippingAddress.ordinal -> (holder as HeaderViewHolder).setText("Shipping Information")
            First.ordinal -> (holder as TextFieldViewHolder).apply {
                textInput.hint = "First Name"
                // orEmpty turns a null field into an empty string, so the field shows as blank and
                // no null reaches setText.
                textView.setText(viewModel.updatedCustomer.firstName.orEmpty())
            }
            Last.ordinal -> (holder as TextFieldViewHolder).apply {
                textInput.hint = "Last Name"
                textView.setText(viewModel.updatedCustomer.lastName.orEmpty())
            }
            Email.ordinal -> (holder as TextFieldViewHolder).apply {
                textInput.hint = "Email"
                textView.setText(viewModel.updatedCustomer.email.orEmpty())
            }
            Mobile.ordinal -> (holder as TextFieldViewHolder).apply {
                textInput.hint = "Mobile"
                textView.setText(viewModel.updatedCustomer.mobile.orEmpty())
            }
            Birthday.ordinal -> (holder as ButtonFieldViewHolder).apply {
                textTitle.text = "Birthday (optional)"
                // A null birthday shows as an empty button label.
                buttonInput.text = viewModel.updatedCustomer.birthday?.toDisplayFormat() ?: ""
            }
            Address1.ordinal -> (holder as TextFieldViewHolder).apply {
                textInput.hint = "Address 1"
                textView.setText(viewModel.updatedCustomer.address1.orEmpty())
            }
            Address2.ordinal -> (holder as TextFieldViewHolder).apply {
                textInput.hint = "Address 2"
                textView.setText(viewModel.updatedCustomer.address2.orEmpty())
            }
            City.ordinal -> (holder as TextFieldViewHolder).apply {
                textInput.hint = "City"
                textView.setText(viewModel.updatedCustomer.city.orEmpty())
            }
            State.ordinal -> (holder as TextFieldViewHolder).apply {
                textInput.hint = "State"
                textView.setText(viewModel.updatedCustomer.state.orEmpty())
            }
            Zip.ordinal -> (holder as TextFieldViewHolder).apply {
                textInput.hint = "Zip Code"
                textView.setText(viewModel.updatedCustomer.zip.orEmpty())
            }
        }
    }

    // Every row has its own view type, matching its MyDetailsViewType ordinal
    override fun getItemViewType(position: Int): Int = position

    /**
     * Declared inner so its listener can reach the adapter's viewModel.
     */
    inner class TextFieldViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textInput: TextInputLayout = itemView.findViewById(R.id.textEntry)
        val textView: TextInputEditText = itemView.findViewById(R.id.textInput)
        init {
            // The listener is added once, when the holder is created. adapterPosition is read at
            // each change, so the view model gets the row's current ordinal and can tell which
            // field was edited.
            itemView.findViewById<TextInputEditText>(R.id.textInput)
                .doOnTextChanged { viewModel.onTextChanged(it, adapterPosition) }
        }
    }

    inner class ButtonFieldViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textTitle: TextView = itemView.findViewById(R.id.textTitle)
        val buttonInput: Button = itemView.findViewById(R.id.buttonEntry)
        init {
            buttonInput.setOnClickListener {
                // The picker opens on the stored birthday, or on today's date when none is set.
                val birthday = Calendar.getInstance()
                birthday.time = viewModel.updatedCustomer.birthday ?: Date()
                DatePickerDialog(
                    itemView.context,
                    DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                        val newCalendar = Calendar.getInstance()
                        // Calendar and the picker both count months from zero, so month passes
                        // through unchanged: picking March gives 2, and MONTH is set to 2.
                        // newCalendar starts at the current moment, so its time-of-day fields keep
                        // the time of the pick.
                        newCalendar.set(Calendar.YEAR, year)
                        newCalendar.set(Calendar.MONTH, month)
                        newCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        // The date is stored straight onto the view model's customer, without
                        // going through onTextChanged, and the button label is refreshed from that
                        // stored value.
                        viewModel.updatedCustomer.birthday = newCalendar.time
                        buttonInput.text = viewModel.updatedCustomer.birthday?.toDisplayFormat()
                    },
                    birthday.get(Calendar.YEAR),
                    birthday.get(Calendar.MONTH),
                    birthday.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        }
    }

    inner class SaveDetailsViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        init {
            // The row only forwards the tap; any checking or storing of the details is done in
            // onRequestSave.
            itemView.findViewById<Button>(R.id.saveDetails)
                .setOnClickListener { viewModel.onRequestSave() }
        }
    }
}
