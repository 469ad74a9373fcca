/*
 * Drives the launch activity through its navigation graph: the splash and tour, sign-in with a
 * salon picked from a spinner or a chip, forgotten password, a hidden swipe gesture, and the store
 * search and account-creation form. Before each test, the stub server and the shared current
 * company, store and customer are reset, because these values persist between tests in the same
 * process. The helpers build on one another: view idles the main looper before every lookup, type
 * and findAndPick use view, and toLogin brings the activity to the login screen that most tests
 * start from. Results are checked through the current navigation destination, the shared current
 * objects, the saved repositories and the next started activity.
 */
package com.sollalio.pocketsalon.ui.launch

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.TestServer
import com.sollalio.pocketsalon.clickText
import com.sollalio.pocketsalon.idleUntil
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Environment
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.settle
import com.sollalio.pocketsalon.snackbarText
import com.sollalio.pocketsalon.ui.MainActivity
import com.sollalio.pocketsalon.viewmodel.CustomerRepository
import com.sollalio.pocketsalon.viewmodel.StoreRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private lateinit var activity: LaunchActivity

    @After
    fun tearDown() = settle()

    @Before
    fun start() {
        TestServer.server.reset()
        Company.current = Company(null)
        Store.current = Store()
        Customer.current = Customer()
    }

    private fun launch() {
        activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    }

    /**
     * Gives the id of the navigation controller's current destination, or null when there is none.
     */
    private fun destination() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    /**
     * The looper is idled first so posted navigation and layout have run. The !! then fails the
     * test at once if the view is not present.
     */
    private fun <T : View> view(id: Int): T {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(id)!!
    }

    private fun type(layout: Int, text: String) = view<TextInputLayout>(layout).editText!!.setText(text)

    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    private fun startedActivity() = shadowOf(activity).nextStartedActivity?.component?.className

    /** From the splash, through the tour, to the login screen. */
    private fun toLogin() {
        launch()
        view<Button>(R.id.buttonStart).performClick()
        assertEquals(R.id.loginFragment, destination())
        // Looked up only to fail early if the login button is missing.
        view<Button>(R.id.buttonLogin)
    }

    /** Finds the salons of the email and picks one by name in the spinner. */
    private fun findAndPick(email: String, salon: String) {
        type(R.id.text_input_email, email)
        view<Button>(R.id.buttonFind).performClick()
        val spinner = view<Spinner>(R.id.spinner)
        // The stub returns two salons for this email, so the spinner is ready once its adapter
        // holds two entries.
        idleUntil { (spinner.adapter?.count ?: 0) == 2 }
        // Selects the index whose item equals the salon name, and first() throws if no entry
        // matches.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == salon })
        // The selection reaches the current store only after the listener runs, so the test waits
        // for the store's name to change.
        idleUntil { Store.current.name == salon }
    }

    @Test
    fun withoutASessionTheSplashShowsTheTourAndStartLeadsToLogin() {
        launch()
        assertEquals(R.id.tourFragment, destination())
        // The tour has five pages, and the first page's text is checked below.
        assertEquals(5, view<ViewPager>(R.id.viewPager).adapter!!.count)
        assertEquals("Find your salon.", view<TextView>(R.id.textView).text.toString())
        view<Button>(R.id.buttonStart).performClick()
        assertEquals(R.id.loginFragment, destination())
        // Back at the tour, its pages show again, and they are the tour's own, not the navigation's.
        activity.onBackPressed()
        assertEquals(R.id.tourFragment, destination())
        assertTrue(view<ViewPager>(R.id.viewPager).findViewById<TextView>(R.id.textView)?.isShown == true)
        // single() also requires the tour fragment to be the host's only child.
        assertTrue(activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single() is TourFragment)
    }

    @Test
    fun aSavedSessionGoesStraightToMain() {
        // Saving a customer and a store before launch stands for a session kept from an earlier
        // run, so the launch skips the tour.
        CustomerRepository().saveCustomer(TestServer.parse("""{"id":101,"email":"ann@example.com"}"""))
        StoreRepository().saveStore(TestServer.parse("""{"id":1,"comToken":"BELLA","name":"Bella Downtown"}"""))
        launch()
        assertEquals(MainActivity::class.java.name, startedActivity())
        // The current company's token comes from the saved store's comToken.
        assertEquals("BELLA", Company.current.token)
    }

    @Test
    fun signInFindsTheSalonsOfAnEmailAndOpensMainForTheSalonOfAChip() {
        toLogin()
        // Picking the second salon in the spinner sets its company token. Clicking the other
        // salon's chip then switches both the store and the company back, and the email is saved
        // along the way.
        findAndPick("ann@example.com", "The Salon Project Lakeview")
        assertEquals("TSPROJ", Company.current.token)
        clickText(activity, "Bella Downtown")
        assertEquals("Bella Downtown", Store.current.name)
        assertEquals("BELLA", Company.current.token)
        assertEquals("ann@example.com", CustomerRepository().loadEmail())

        type(R.id.text_input_password, "wrong")
        view<Button>(R.id.buttonLogin).performClick()
        assertEquals("Error: The email or password is incorrect..", snackbarText(activity))

        type(R.id.text_input_password, "secret1")
        view<Button>(R.id.buttonLogin).performClick()
        // The id stays 0 until the sign-in answer arrives. The reset in start uses 0 for a
        // customer who is not signed in.
        idleUntil { Customer.current.id != 0L }
        assertEquals(101L, Customer.current.id)
        assertEquals(MainActivity::class.java.name, startedActivity())
        assertEquals(101L, CustomerRepository().loadCustomer()!!.id)
        assertEquals("Bella Downtown", StoreRepository().loadStore()!!.name)
        // The device is registered after sign-in, on its own request. The server's device map must
        // then hold exactly one entry, with the customer's id as its value.
        idleUntil { TestServer.server.devices.isNotEmpty() }
        assertEquals(101L, TestServer.server.devices.values.single())
    }

    @Test
    fun forgottenPasswordNeedsALocationFirst() {
        toLogin()
        type(R.id.text_input_email, "ann@example.com")
        view<TextView>(R.id.buttonForgot).performClick()
        // Without a picked salon, the forgot link shows a dialog instead of calling the server.
        assertEquals("Please select a location first.", dialogMessage())

        findAndPick("ann@example.com", "Bella Downtown")
        view<TextView>(R.id.buttonForgot).performClick()
        idleUntil { snackbarText(activity)?.startsWith("Check") == true }
        assertEquals("Check your email for password reset instructions.", snackbarText(activity))

        view<ImageButton>(R.id.buttonHint).performClick()
        assertEquals(activity.getString(R.string.login_hint), dialogMessage())
    }

    @Test
    fun theSwipeSequenceSwitchesTheEnvironment() {
        toLogin()
        // Every synthetic event time is offset from this base, so the four swipes fall one second
        // apart.
        val time = SystemClock.uptimeMillis()
        // Each swipe sends DOWN at the start, MOVE halfway and UP at the end, 20 ms apart. For
        // example, swipe(0, -300, t) moves from (400, 600) through (400, 450) to (400, 300), an
        // upward swipe.
        fun swipe(dx: Float, dy: Float, at: Long) {
            listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 1f).forEachIndexed { i, (action, f) ->
                activity.dispatchTouchEvent(MotionEvent.obtain(at, at + i * 20, action, 400 + dx * f, 600 + dy * f, 0))
            }
        }
        // The order is up, down, left, right. After the fourth swipe the environment must be Test
        // and the version label shown.
        swipe(0f, -300f, time)
        swipe(0f, 300f, time + 1000)
        swipe(-300f, 0f, time + 2000)
        swipe(300f, 0f, time + 3000)
        assertEquals(Environment.Test, Environment.current)
        assertEquals(View.VISIBLE, view<TextView>(R.id.textVersion).visibility)
        // The environment is shared state, so it is put back to Production for the tests that
        // follow.
        Environment.current = Environment.Production
    }

    @Test
    fun storeSearchByNameAndLocationThenCreateAnAccount() {
        toLogin()
        type(R.id.text_input_email, "cat@example.com")
        // The email typed here must reappear in the first row of the account form.
        view<Button>(R.id.buttonNewAccount).performClick()
        assertEquals(R.id.storeSearchFragment, destination())

        view<EditText>(R.id.editText).setText("ch")
        // Two characters are below the minimum, so only the snackbar appears and no search is
        // made.
        assertEquals("Minimum of 3 characters needed for search.", snackbarText(activity))
        val list = view<RecyclerView>(R.id.recyclerView)
        view<EditText>(R.id.editText).setText("bella")
        idleUntil { list.adapter?.itemCount == 2 }
        assertEquals(2, list.adapter!!.itemCount)

        // The permission is granted, the network provider enabled and a fix injected, so the
        // location button's search has a position to use. It must return three stores.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 41.94; longitude = -87.65; time = System.currentTimeMillis() })
        view<ImageButton>(R.id.buttonLocation).performClick()
        idleUntil { list.adapter?.itemCount == 3 }
        assertEquals("The Salon Project Lakeview", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textName).text.toString())

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(R.id.createAccountFragment, destination())
        val form = view<RecyclerView>(R.id.recyclerView)
        // The form is a RecyclerView that binds only rows in view. Each row is scrolled to and the
        // looper idled before its view holder is read; otherwise the lookup returns null.
        fun row(i: Int) = form.also { it.scrollToPosition(i); shadowOf(Looper.getMainLooper()).idle() }.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextInputLayout>(R.id.textEntry).editText!!
        assertEquals("cat@example.com", row(0).text.toString())
        val confirm = view<Button>(R.id.confirm_button)
        // Rows 1 to 4 are filled in. The confirm button's alpha stays 0.5 while row 5 is empty and
        // becomes 1 once row 5 gets the same text as row 4.
        listOf("Cat", "Ng", "555-0100", "pw12").forEachIndexed { i, text -> row(i + 1).setText(text) }
        assertEquals(0.5f, confirm.alpha)
        row(5).setText("pw12")
        assertEquals(1f, confirm.alpha)
        confirm.performClick()
        idleUntil { Customer.current.id != 0L }
        assertEquals("cat@example.com", Customer.current.email)
        // The new account takes the company token of the store picked from the search list.
        assertEquals("TSPROJ", Company.current.token)
        // The launch activity stays on the login destination while the main activity is started
        // over it.
        assertEquals(R.id.loginFragment, destination())
        assertEquals(MainActivity::class.java.name, startedActivity())
    }
}
