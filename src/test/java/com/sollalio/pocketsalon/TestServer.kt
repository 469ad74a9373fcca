package com.sollalio.pocketsalon

import android.os.Looper
import com.github.kittinunf.result.Result
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.network.PocketSalonAPI
import com.squareup.moshi.Moshi
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** The stand-in server, started once on this machine, with the app's API pointed at it. */
object TestServer {
    val moshi: Moshi = Moshi.Builder().build()

    /**
     * Lazy, so the server starts once and is shared by every test in the JVM.
     */
    val server: StubServer by lazy {
        StubServer().also {
            // The server picks the port. The property is set before updateBaseUrl, so the API
            // takes up the new host.
            System.setProperty("pocketsalon.host", "http://127.0.0.1:${it.start()}")
            PocketSalonAPI.instance.updateBaseUrl()
        }
    }

    /** Fresh server records, and the app's session set to a customer and store of the seed. */
    fun signIn(customerId: Long = 101, storeId: Long = 1, token: String = "BELLA"): StubServer {
        // The server is shared, so its records are wiped and each test starts from the seed.
        server.reset()
        Company.current = Company(token)
        Store.current = moshi.adapter(Store::class.java).fromJson("""{"id":$storeId,"comToken":"$token","name":"Bella Downtown","allowTips":true,"facebookPath":"bellasalons"}""")!!
        // Ids 101 and 102 share one email with different passwords. An id not in the map makes
        // getValue throw NoSuchElementException.
        val (email, password) = mapOf(101L to ("ann@example.com" to "secret1"), 102L to ("ann@example.com" to "secret2"), 103L to ("bob@example.com" to "secret3")).getValue(customerId)
        // The customer comes from a real login, so it holds exactly what the server returns.
        Customer.current = call<Customer> { com.sollalio.pocketsalon.network.PocketSalonNetwork.login(email, password, it) }.value()
        return server
    }

    inline fun <reified T> parse(json: String): T = moshi.adapter(T::class.java).fromJson(json)!!
}

/** Runs the main looper until the network call reports its result. */
fun idleUntil(done: () -> Boolean) {
    // Waits ten seconds at most. On timeout it returns without failing, and the caller checks what
    // it waited for.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets the network thread answer between passes.
        Thread.sleep(5)
    }
}

/**
 * Ends a test that opened screens: the calls still under way answer within it, and no snackbar stays current.
 * The app's HTTP client and Material's SnackbarManager outlive the test's looper, so a late answer would
 * lay out this test's views in the next one, and a snackbar whose timeout was dropped would hold back the next one's.
 */
fun settle() {
    // Waits for both conditions, so the callbacks posted by the last answer have also run.
    idleUntil { runningCalls() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
    // The static singleton is cleared, so the next test builds a fresh manager with no current
    // snackbar.
    Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)
}

/** How many of the app's HTTP calls are under way. */
fun runningCalls(): Int =
    (PocketSalonAPI::class.java.getDeclaredField("client").apply { isAccessible = true }.get(PocketSalonAPI.instance) as okhttp3.OkHttpClient).dispatcher().runningCallsCount()

fun <T : Any> call(block: ((Result<T, Exception>) -> Unit) -> Unit): Result<T, Exception> {
    var result: Result<T, Exception>? = null
    // The callback may run later on the main looper, and idleUntil pumps that looper until the
    // result is set.
    block { result = it }
    idleUntil { result != null }
    // The result is still null only if ten seconds passed with no answer.
    return result ?: throw AssertionError("no answer from the server")
}

/**
 * A failure becomes a test failure that carries the server's message.
 */
fun <T : Any> Result<T, Exception>.value(): T = when (this) {
    is Result.Success -> value
    is Result.Failure -> throw AssertionError("failed: ${error.message}")
}

/**
 * Null for a success, or for a failure without a message.
 */
fun <T : Any> Result<T, Exception>.message(): String? = (this as? Result.Failure)?.error?.message

/** The text of the snackbar that the activity shows, waiting until one is shown (it may wait for an earlier one to be dismissed). */
fun snackbarText(activity: android.app.Activity): String? {
    // Null while no snackbar is attached to the activity.
    fun text() = activity.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    // Gives up after ten seconds, and then returns null.
    idleUntil { text() != null }
    return text()
}

/** The texts that the activity's visible views show, in layout order. */
fun screenTexts(activity: android.app.Activity): List<String> {
    // Runs pending main-looper work first, so the texts reflect the latest state.
    shadowOf(Looper.getMainLooper()).idle()
    val texts = mutableListOf<String>()
    fun walk(view: android.view.View) {
        // A hidden view skips its whole subtree, and blank texts are left out.
        if (!view.isShown) return
        if (view is android.widget.TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(activity.window.decorView)
    return texts
}

/** The shown view whose text is the one given, searched from the activity's window. */
fun viewWithText(activity: android.app.Activity, text: String): android.widget.TextView? {
    shadowOf(Looper.getMainLooper()).idle()
    fun walk(view: android.view.View): android.widget.TextView? {
        if (!view.isShown) return null
        if (view is android.widget.TextView && view.text.toString() == text) return view
        // Depth first, so the first match in layout order wins.
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))?.let { return it }
        return null
    }
    return walk(activity.window.decorView)
}

/** Picks the item with the given text in the newest dialog's list. */
fun chooseInDialog(text: String) {
    val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    val list = dialog.listView
    // first throws NoSuchElementException when no item has the text.
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == text }
    // A null view is accepted because only the position and id reach the item click listener.
    list.performItemClick(null, position, position.toLong())
    shadowOf(Looper.getMainLooper()).idle()
}

/** Clicks the shown view with the text: a compound button itself, else it or its nearest parent that listens. */
fun clickText(activity: android.app.Activity, text: String) {
    // Waits up to ten seconds for the text, then fails with what the screen shows.
    idleUntil { viewWithText(activity, text) != null }
    var view: android.view.View = viewWithText(activity, text) ?: throw AssertionError("no '$text' in ${screenTexts(activity)}")
    // A label inside a row often has no listener, so the walk climbs to the nearest ancestor that
    // has one, stopping at the root.
    while (view !is android.widget.CompoundButton && !view.hasOnClickListeners() && view.parent is android.view.View) view = view.parent as android.view.View
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The menu that the activity's action bar shows. */
fun actionBarMenu(activity: android.app.Activity): android.view.Menu =
    activity.findViewById<androidx.appcompat.widget.Toolbar>(androidx.appcompat.R.id.action_bar).menu

/** MainActivity, started as after signing in, showing the tab given. */
fun openMain(tab: Int): com.sollalio.pocketsalon.ui.MainActivity {
    val activity = org.robolectric.Robolectric.buildActivity(com.sollalio.pocketsalon.ui.MainActivity::class.java).setup().get()
    // Setting the selected item navigates as a tap on the tab would.
    activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation).selectedItemId = tab
    return activity
}

/** How many observers the LiveData holds: a screen whose view is made again replaces its own, it adds none. */
fun observers(data: androidx.lifecycle.LiveData<*>): Int =
    (androidx.lifecycle.LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(data) as androidx.arch.core.internal.SafeIterableMap<*, *>).size()
