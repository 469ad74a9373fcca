/*
 * Shows a dialog where the user types a message to one staff member and passes it to the
 * activity-scoped AppointmentsViewModel. create stores the staff name and id in the fragment
 * arguments and shows the dialog. onAttach fetches the view model. onViewCreated reads the
 * arguments back to set the title, and on send passes the typed text and the id to viewModel.send.
 */
package com.sollalio.pocketsalon.ui.booking

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.doOnTextChanged
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel

class MessageStaffDialog : AppCompatDialogFragment() {
    /**
     * Holds the latest text from the input's change callback. It stays null until that callback
     * first fires, and is sent as it is.
     */
    var message: String? = null
    private lateinit var viewModel: AppointmentsViewModel

    companion object {
        fun create(staffName: String?, staffId: Long?, fragmentManager: FragmentManager) {
            val messageDialog = MessageStaffDialog()
            messageDialog.arguments = bundleOf("staffName" to staffName, "staffId" to staffId)
            messageDialog.show(fragmentManager, "staff")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            // Scoped to the host activity, so this dialog shares one AppointmentsViewModel
            // instance with other fragments of that activity.
            viewModel = ViewModelProviders.of(context).get(AppointmentsViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.dialog_message_staff, container, false)



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a staffName argument the title keeps the layout's own text.
        arguments?.getString("staffName")?.let { name ->
            requireView().findViewById<TextView>(R.id.textTitle).apply {
                text = "Send a message to $name"
            }
        }

        requireView().findViewById<EditText>(R.id.message_input).doOnTextChanged {
            message = it
        }

        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.send_button).setOnClickListener {
            // getLong returns a primitive, so this block runs on every tap, and a missing staffId
            // reads as 0.
            arguments?.getLong("staffId")?.let {id ->
                dismiss()
                viewModel.send(message, id)
            }
        }
    }

}
