/*
 * Feeds a RecyclerView with products and, when a title is set, one header row in front of them.
 * While a title is present every product position is shifted by one, so getItemCount,
 * getItemViewType and onBindViewHolder all test title the same way; updateItems replaces list and
 * title together and redraws every row.
 */
package com.sollalio.pocketsalon.ui.products

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.ui.HeaderViewHolder

class ProductListAdapter(
    var products: List<Product>,
    val context: Context?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var clickListener: ((Product) -> Unit)? = null

    private var title: String? = null
    private val ViewTypeTitle = 1
    private val ViewTypeProduct = 2

    override fun getItemCount(): Int {
        // An empty list shows nothing, not even the title. With a title and 3 products the count
        // is 4: position 0 is the header and positions 1 to 3 map to products 0 to 2.
        return if (products.size == 0) 0
        else if (title == null) products.size else products.size+1
    }

    override fun getItemViewType(position: Int): Int {
        return if (title != null && position == 0) ViewTypeTitle else ViewTypeProduct
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Any view type other than ViewTypeTitle gets a product row.
        when (viewType) {
            ViewTypeTitle -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.recyclerview_more_my_details_header_item,
                    parent,
                    false
                )
                holder = HeaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.view_product_item,
                    parent,
                    false
                )
                holder = SimpleProductViewHolder(view)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (title != null && position == 0) {
            val header = holder as HeaderViewHolder
            header.setText(title!!)
        } else {
            val item = if (title != null) products[position - 1] else products[position]
            (holder as SimpleProductViewHolder).bind(item, clickListener)
        }
    }

    fun updateItems(products: List<Product>, title: String? = null) {
        // Leaving out title clears any header set by an earlier call.
        this.title = title
        this.products = products
        notifyDataSetChanged()
    }

    fun setOnProductClickListener(clickListener: ((Product) -> Unit)?) {
        // The listener is handed to each row when it is bound, so rows already on screen keep the
        // earlier one until they are bound again.
        this.clickListener = clickListener
    }
}
