/*
 * Loads a web checkout page for a ticket or an order in a WebView, using the ids the cart fragment
 * passed as arguments. When both are set, the ticket id takes precedence. A WebViewClient catches
 * navigation to the pocketsalon scheme and sends it to processUrl. processUrl shows a result
 * message, returns to the cart and reports the success flag to the activity-scoped CartViewModel
 * it shares with the cart.
 */
package com.sollalio.pocketsalon.ui.cart

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.setTitle
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.network.PocketSalonAPI
import com.sollalio.pocketsalon.viewmodel.CartViewModel

import kotlinx.android.synthetic.main.fragment_checkout.*

import timber.log.Timber

class CheckoutFragment : Fragment() {
    /**
     * These stay null only when there are no arguments; otherwise getLong gives 0L for a missing
     * or null id.
     */
    private var orderId: Long? = null
    private var ticketId: Long? = null
    private lateinit var viewModel: CartViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)

        setTitle("Checkout")

        if (context is FragmentActivity) {
            viewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_checkout, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            orderId = it.getLong("orderId")
        }

        arguments?.let {
            ticketId = it.getLong("ticketId")
        }

        webView.settings.javaScriptEnabled = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the web content is turned on only for debuggable builds.
            val debuggable = (view.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            WebView.setWebContentsDebuggingEnabled(debuggable)
        }

        // Ticket first: ticketId 5 with orderId 3 loads the ticket URL, ticketId 0 with orderId 3
        // loads the order URL, and both 0 leaves the WebView empty.
        if (ticketId == null || ticketId == 0L) {
            if (orderId == null || orderId == 0L) {
                // nothing to load
            } else {
                val url = "${PocketSalonAPI.instance.pocketsalonUrl}order/${orderId}/checkout?callbackProto=pocketsalon&callbackUrl=checkoutCallback"
                webView.loadUrl(url)
            }
        } else {
            // The ticket URL also needs the current company token and customer id.
            val url =
                "${PocketSalonAPI.instance.pocketsalonUrl}store/${Company.current.token}/ticket/${ticketId}/checkout?customerId=${Customer.current.id}&callbackProtocol=pocketsalon&callbackUrl=checkoutCallback"
            webView.loadUrl(url)
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Timber.d("shouldOverrideUrlLoading(request: $request)")

                // On older versions the request form falls back to the default handling, and the
                // String overload below covers those URLs.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    processUrl(request?.url)
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                Timber.d("shouldOverrideUrlLoading(url: $url)")

                return processUrl(Uri.parse(url))
            }
        }
    }

    /**
     * Returning false lets the WebView load the URL as usual, and true means the URL was handled
     * here.
     */
    fun processUrl(url: Uri?): Boolean {
        if (url == null || url.scheme != "pocketsalon") {
            return false
        }

        val success = url.getBooleanQueryParameter("success", false)
        val message = url.getQueryParameter("message")
        // Without a message the text follows the flag.
        showMessage(message ?: if (success) "Your transaction is complete. Please check your email for confirmation." else "Your transaction was not completed.")
        // Returns to the cart, where returningFromCheckout can skip the automatic reload. The pop is
        // posted, so the flag is set before the cart shows again, and the cart is back before the
        // order's reload answers.
        findNavController().navigateUp()
        // Passes the result to the shared view model, which the cart observes once it is back.
        viewModel.markAsComplete(success)

        // Keeps the WebView from trying to load the pocketsalon URL itself.
        return true
    }
}
