package com.sollalio.pocketsalon.ui

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.squareup.picasso.Picasso

/** A row showing the salon's picture, or the placeholder when it has none. */
class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val image: ImageView = view.findViewById(R.id.imageStore)

    fun bind(url: String?) {
        // Null or empty shows the placeholder and starts no load. Otherwise the placeholder stays
        // until Picasso fills in the image.
        if (url.isNullOrEmpty()) image.setImageResource(R.drawable.image_store_placeholder)
        else Picasso.with(itemView.context).load(url).placeholder(R.drawable.image_store_placeholder).into(image)
    }
}
