/*
 * Robolectric UI tests of this flavour's More tab. Before each test, open() signs a user into
 * TestServer and creates a one-product order through PocketSalonNetwork. It then requests that
 * order's checkout from the server and opens MainActivity on the More tab. Each test clicks
 * through by visible text and checks a snackbar or the texts on screen, and settle() runs after
 * each one.
 */
package com.sollalio.pocketsalon.ui.more

import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollalio.pocketsalon.BuildConfig
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.TestServer
import com.sollalio.pocketsalon.TestServer.parse
import com.sollalio.pocketsalon.call
import com.sollalio.pocketsalon.clickText
import com.sollalio.pocketsalon.idleUntil
import com.sollalio.pocketsalon.openMain
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.network.PocketSalonAPI
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import com.sollalio.pocketsalon.screenTexts
import com.sollalio.pocketsalon.settle
import com.sollalio.pocketsalon.snackbarText
import com.sollalio.pocketsalon.ui.MainActivity
import com.sollalio.pocketsalon.value
import com.sollalio.pocketsalon.viewWithText
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The thesalonproject flavour's More screens. Runs in the build of that flavour. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class TheSalonProjectMoreTest {
    private lateinit var activity: MainActivity

    @After
    fun tearDown() = settle()

    @Before
    fun open() {
        // Fails at once when the tests run in another flavour's build, before anything is set up.
        assertEquals("thesalonproject", BuildConfig.FLAVOR)
        val server = TestServer.signIn(102, 3, "TSPROJ")
        // The order's id is what the checkout request below is built from.
        val order = call<Order> { PocketSalonNetwork.createOrder(parse<Product>("""{"id":504,"quantity":1}"""), it) }.value()
        // Checkouts are set to pay before the checkout URL is requested. Redirects are not
        // followed, so the answer is the redirect itself, and reading its Location header is what
        // sends the request.
        server.payCheckouts(true)
        (URL("${PocketSalonAPI.instance.pocketsalonUrl}order/${order.id}/checkout?callbackProto=pocketsalon&callbackUrl=done").openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location")
        activity = openMain(R.id.action_more)
        // The Sign Out row is the sign that the More screen has rendered, so the tests start
        // clicking only after it shows.
        idleUntil { viewWithText(activity, "Sign Out") != null }
    }

    private fun click(text: String) = clickText(activity, text)

    @Test
    fun historySwitchesToReceiptsThatAreSentAgain() {
        click("My History")
        click("Receipts")
        click("Email Receipt")
        // The email request's result is read from the snackbar text.
        assertEquals("Your receipt has been sent, please check your email.", snackbarText(activity))
    }

    @Test
    fun changeSalonListsTheCompanysLocationsWithoutSigningOut() {
        click("Change Salon")
        // Waits for a location of the company to appear in the list that replaces the More screen.
        idleUntil { viewWithText(activity, "The Salon Project Lakeview") != null }
        // Sign Out being off screen shows that the salon list opened in place of the More screen.
        assertFalse(screenTexts(activity).contains("Sign Out"))
    }
}
