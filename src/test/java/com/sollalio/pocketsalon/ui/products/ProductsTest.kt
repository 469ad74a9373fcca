/*
 * Robolectric UI tests of the Products tab. Before each test, the user signs in and MainActivity
 * opens on Products, waiting until a recent product shows. toCategory walks Shop the Catalog, a
 * department and a category, and keeps the DepartmentsFragment. backToDepartments later uses that
 * fragment to wait for its catalog to load again after navigating up. The add-product dialog is
 * reached through Robolectric's latest shown dialog, and the cart is the activity-scoped
 * CartViewModel.
 */
package com.sollalio.pocketsalon.ui.products

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.TestServer
import com.sollalio.pocketsalon.clickText
import com.sollalio.pocketsalon.idleUntil
import com.sollalio.pocketsalon.observers
import com.sollalio.pocketsalon.openMain
import com.sollalio.pocketsalon.screenTexts
import com.sollalio.pocketsalon.settle
import com.sollalio.pocketsalon.snackbarText
import com.sollalio.pocketsalon.ui.MainActivity
import com.sollalio.pocketsalon.viewWithText
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class ProductsTest {
    private lateinit var activity: MainActivity
    /**
     * Only toCategory assigns this, so calling backToDepartments before toCategory throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var departments: DepartmentsFragment
    /**
     * The cart is looked up on each read, so after activity is reassigned it belongs to the
     * current activity.
     */
    private val cart get() = ViewModelProviders.of(activity).get(CartViewModel::class.java)

    @After
    fun tearDown() = settle()

    @Before
    fun open() {
        TestServer.signIn()
        activity = openMain(R.id.action_products)
        idleUntil { viewWithText(activity, "Moisture Shampoo") != null }
    }

    private fun click(text: String) = clickText(activity, text)

    private fun dialog() = ShadowDialog.getLatestDialog()

    /** Back to the departments, once the catalog that they load again has come. */
    private fun backToDepartments() {
        // The catalog LiveData comes from the departments fragment's own ViewModel.
        val catalog = ViewModelProviders.of(departments).get(com.sollalio.pocketsalon.viewmodel.ProductsViewModel::class.java).departments
        // The value is taken before navigating up, so the wait below can tell the reload apart
        // from what was already there.
        val before = catalog.value
        activity.onSupportNavigateUp()
        // The check compares identity, not content, so a reload that brings the same departments
        // still ends the wait.
        idleUntil { catalog.value !== before }
    }

    /** Shop the Catalog, then a department and one of its categories. */
    private fun toCategory(department: String, category: String) {
        click("Shop the Catalog")
        // The primary navigation fragment hosts the current screen as its only child; single()
        // throws if there are none or several.
        departments = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single() as DepartmentsFragment
        click(department)
        click(category)
        // Waits first for navigation to reach the product list, then for a price text starting
        // with "$" to show that products have bound.
        idleUntil { Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id == R.id.productListFragment }
        idleUntil { screenTexts(activity).any { it.startsWith("$") } }
    }

    @Test
    fun theProductsScreenShowsRecentProductsAndTheCatalogSearchesByName() {
        assertTrue(screenTexts(activity).containsAll(listOf("Your recent products", "Moisture Shampoo")))
        click("Shop the Catalog")
        val departments = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
        val menu = MenuBuilder(activity)
        // The fragment's options menu is inflated into a standalone MenuBuilder to reach its
        // SearchView action view.
        departments.onCreateOptionsMenu(menu, activity.menuInflater)
        val search = menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("paste", false)
        val results = activity.findViewById<RecyclerView>(R.id.searchRecyclerView)
        // Results arrive after a wait: one row for "paste".
        idleUntil { results.adapter?.itemCount == 1 }
        assertEquals(1, results.adapter!!.itemCount)
        search.setQuery("pa", false)
        // A two-letter query empties the results at once, with no wait.
        assertEquals(0, results.adapter!!.itemCount)
    }

    @Test
    fun departmentsExpandToCategoriesAndShowOnceWhenComingBack() {
        // A salon that does not ship: its shampoo out of stock can't be bought.
        com.sollalio.pocketsalon.model.Store.current = TestServer.parse("""{"id":1,"comToken":"BELLA","name":"Bella Downtown","canShip":false}""")
        toCategory("Hair Care", "Shampoo")
        assertTrue(screenTexts(activity).containsAll(listOf("Moisture Shampoo", "Volume Shampoo")))
        assertEquals("Shampoo", activity.supportActionBar!!.title)
        // A row that noted a product as not for sale, bound again to one that is, as a recycled row is, drops the note.
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Only positions whose view holder is currently attached are looked at; the first one
        // whose note is not empty is taken.
        val noted = (0 until rows.adapter!!.itemCount).mapNotNull { rows.findViewHolderForAdapterPosition(it) }
            .first { it.itemView.findViewById<TextView>(R.id.textNote).text.isNotEmpty() }
        // Binds that holder to the first other position with a different holder.
        rows.adapter!!.bindViewHolder(noted, (0 until rows.adapter!!.itemCount).first { rows.findViewHolderForAdapterPosition(it) !== noted })
        assertEquals("", noted.itemView.findViewById<TextView>(R.id.textNote).text.toString())

        backToDepartments()
        // The department list is not doubled after coming back from a category.
        assertEquals(1, screenTexts(activity).count { it == "Hair Care" })
        // Only the shown screen observes the cart: the departments once, then the products screen once.
        assertEquals(1, observers(cart.productAdded))
        activity.onSupportNavigateUp()
        idleUntil { viewWithText(activity, "Your recent products") != null }
        // After going up to the products screen, the cart event still has exactly one observer.
        assertEquals(1, observers(cart.productAdded))
    }

    @Test
    fun theAddProductDialogShowsItsProductAgainWhenTheScreenIsMadeAgain() {
        // A fresh activity is built here, keeping its controller so the test can recreate it; the
        // activity from open() is replaced.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.action_products
        click("Moisture Shampoo")
        // Recreating the activity mimics a configuration change while the dialog is open.
        controller.recreate()
        activity = controller.get()
        // Idling the main looper lets the restored screen show its dialog again before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Moisture Shampoo", dialog().findViewById<TextView>(R.id.textName).text.toString())
    }

    @Test
    fun theAddProductDialogKeepsOneOrMoreAndPutsTheProductInTheCart() {
        toCategory("Hair Care", "Shampoo")
        click("Moisture Shampoo")
        val quantity = dialog().findViewById<TextView>(R.id.textQuantity)
        // Decrementing at a quantity of 1 leaves 1, so the quantity never drops below one.
        dialog().findViewById<ImageButton>(R.id.buttonDecrement).performClick()
        assertEquals("1", quantity.text.toString())
        dialog().findViewById<ImageButton>(R.id.buttonIncrement).performClick()
        assertEquals("2", quantity.text.toString())
        assertEquals(View.VISIBLE, dialog().findViewById<Button>(R.id.buttonShip).visibility)
        dialog().findViewById<Button>(R.id.buttonPickup).performClick()
        // The order is set on the cart after the pickup click; the test waits for it.
        idleUntil { cart.order != null }
        // The quantity of 2 set in the dialog reaches the cart.
        assertEquals(listOf("Moisture Shampoo" to 2), cart.order!!.products!!.map { it.name to it.quantity })
        assertEquals("Moisture Shampoo added to cart.", snackbarText(activity))
    }

    @Test
    fun aProductOutOfStockShipsAndOneThatDoesNotShipIsPickedUp() {
        toCategory("Hair Care", "Shampoo")
        click("Volume Shampoo")
        // This product offers only shipping, so pickup is hidden.
        assertEquals(View.GONE, dialog().findViewById<Button>(R.id.buttonPickup).visibility)
        dialog().findViewById<Button>(R.id.buttonShip).performClick()
        idleUntil { cart.order != null }
        // Choosing ship marks the cart line as shipToHome.
        assertTrue(cart.order!!.products!!.single().shipToHome)

        backToDepartments()
        click("Hair Care")
        click("Conditioner")
        click("Repair Conditioner")
        // The reverse case: this product can only be picked up.
        assertEquals(View.GONE, dialog().findViewById<Button>(R.id.buttonShip).visibility)
    }

    @Test
    fun aProductThatCannotBeBoughtOnlineIsRefused() {
        toCategory("Skin Care", "Cleansers")
        click("Gentle Cleanser")
        dialog().findViewById<Button>(R.id.buttonPickup).performClick()
        // The refusal shows as a snackbar.
        assertEquals("Gentle Cleanser can't be bought here.", snackbarText(activity))
    }
}
