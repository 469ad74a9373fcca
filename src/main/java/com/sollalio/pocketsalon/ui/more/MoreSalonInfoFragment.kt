/*
 * Shows salon information rows and turns taps on them into outgoing intents. The adapter reports a
 * clicked position, and that position is compared with SalonInfoViewType ordinals, so a tap
 * reaches the right handler only while each row's position equals its enum ordinal. Each handler
 * reads one field of Store.current, returns silently if it is null, and otherwise opens a browser,
 * dialer or email intent. Web addresses have "http:" rewritten to "https:" before they are opened.
 */
package com.sollalio.pocketsalon.ui.more

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.model.Store
import kotlinx.android.synthetic.main.fragment_more_salon_info.*

class MoreSalonInfoFragment : Fragment() {
    private val adapter by lazy {
        SalonInfoAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_more_salon_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // A position that matches none of the listed ordinals is ignored.
        adapter.onPositionClicked = {
            when (it) {
                SalonInfoAdapter.SalonInfoViewType.Website.ordinal -> onWebsiteClicked()
                SalonInfoAdapter.SalonInfoViewType.Phone.ordinal -> onPhoneClicked()
                SalonInfoAdapter.SalonInfoViewType.Email.ordinal -> onEmailClicked()
                SalonInfoAdapter.SalonInfoViewType.PrivacyPolicy.ordinal -> onPrivacyPolicyClicked()
                SalonInfoAdapter.SalonInfoViewType.ReturnPolicy.ordinal -> onReturnPolicyClicked()
            }
        }
    }

    private fun onWebsiteClicked() {
        // When no website is set, the tap does nothing.
        val web = Store.current.web ?: return
        val url = web.replace("http:", "https:")
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            // NEW_TASK opens the viewer in its own task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            startActivity(it)
        }
    }

    private fun onPhoneClicked() {
        val telephone = Store.current.telephone ?: return
        Intent(Intent.ACTION_DIAL).apply {
            // ACTION_DIAL only pre-fills the dialer; it does not place the call and needs no call
            // permission.
            data = Uri.parse("tel:$telephone")
        }.also {
            startActivity(it)
        }
    }

    private fun onEmailClicked() {
        val email = Store.current.email ?: return
        // SENDTO with a mailto URI targets apps that handle email addresses.
        Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:$email")
        }.also {
            // A device with no email app says so instead of failing.
            try { startActivity(it) } catch (e: ActivityNotFoundException) { showMessage("No email app was found to write to $email.") }
        }
    }

    private fun onPrivacyPolicyClicked() {
        val privacyPolicyUrl = Store.current.privacyPolicyUrl ?: return
        // This uses the same https rewrite as the website link.
        val url = privacyPolicyUrl.replace("http:", "https:")
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            startActivity(it)
        }
    }

    private fun onReturnPolicyClicked() {
        val returnPolicyUrl = Store.current.returnPolicyUrl ?: return
        // This uses the same https rewrite as the website link.
        val url = returnPolicyUrl.replace("http:", "https:")
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            startActivity(it)
        }
    }
}
