/*
 * Checks the launch flow of the thesalonproject build flavour, where the company is fixed. The
 * Find button is hidden, the company token is already set, and the store search lists that
 * company's locations without any text typed. The start method asserts the flavour, resets the
 * server, store and customer, builds the activity and moves past the tour to login, so each test
 * begins there. Company.current is not reset here.
 */
package com.sollalio.pocketsalon.ui.launch

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.sollalio.pocketsalon.BuildConfig
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.TestServer
import com.sollalio.pocketsalon.idleUntil
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.settle
import com.sollalio.pocketsalon.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The thesalonproject flavour's launch: its company is fixed. Runs in the build of that flavour. */
@RunWith(RobolectricTestRunner::class)
class TheSalonProjectLaunchTest {

    private lateinit var activity: LaunchActivity

    @After
    fun tearDown() = settle()

    @Before
    fun start() {
        // Failing on the flavour first stops the rest from running in another build.
        assertEquals("thesalonproject", BuildConfig.FLAVOR)
        TestServer.server.reset()
        Store.current = Store()
        Customer.current = Customer()
        activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        view<Button>(R.id.buttonStart).performClick()
    }

    private fun <T : View> view(id: Int): T {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(id)!!
    }

    @Test
    fun signInUsesTheCompanyOfTheFlavour() {
        // The company is preset, so no salon lookup by email is offered.
        assertEquals(View.GONE, view<Button>(R.id.buttonFind).visibility)
        assertEquals("TSPROJ", Company.current.token)
        view<TextInputLayout>(R.id.text_input_email).editText!!.setText("ann@example.com")
        view<TextInputLayout>(R.id.text_input_password).editText!!.setText("secret2")
        view<Button>(R.id.buttonLogin).performClick()
        idleUntil { Customer.current.id != 0L }
        // This password signs in a different customer than the other flavour's tests, and the
        // store comes from the sign-in answer.
        assertEquals(102L, Customer.current.id)
        assertEquals("The Salon Project Lakeview", Store.current.name)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun storeSearchListsTheLocationsOfTheCompany() {
        view<Button>(R.id.buttonNewAccount).performClick()
        val list = view<RecyclerView>(R.id.recyclerView)
        // The list fills without a query, with the single location of the preset company.
        idleUntil { list.adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, view<TextView>(R.id.textHeader).visibility)
        assertEquals(1, list.adapter!!.itemCount)
    }
}
