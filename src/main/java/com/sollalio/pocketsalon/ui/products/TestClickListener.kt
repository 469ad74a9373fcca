/*
 * A click listener that shows a fixed test message through the given ProductsFragment's
 * showMessage.
 */
package com.sollalio.pocketsalon.ui.products

import android.view.View
import com.sollalio.pocketsalon.extensions.showMessage

internal class TestClickListener(val fragment: ProductsFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.showMessage("showMessage test is here...")
    }
}
