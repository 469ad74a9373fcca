/*
 * Builds a fixed list of salon detail rows for a RecyclerView and renders each row from
 * Store.current: text rows with a label and a value, an image row for the logo, a map row and two
 * policy buttons. Each row's enum ordinal doubles as its view type, so onCreateViewHolder picks a
 * holder class from it and onBindViewHolder fills that holder according to the row's enum value.
 * Taps on phone, email, website and the policy buttons are reported through onPositionClicked with
 * the row's ordinal, and whoever sets the callback decides what to do.
 */
package com.sollalio.pocketsalon.ui.more

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MarkerOptions
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.getLocation
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.ui.ImageViewHolder

class SalonInfoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the tapped row's enum ordinal, not its adapter position; while the callback is
     * null, taps do nothing.
     */
    var onPositionClicked: ((Int) -> Unit)? = null

    /**
     * Order here is display order and differs from the enum's declaration order, where CompanyLogo
     * comes before CompanyName.
     */
    var items: MutableList<SalonInfoViewType> = mutableListOf(
            SalonInfoViewType.CompanyName,
            SalonInfoViewType.CompanyLogo,
            SalonInfoViewType.LocationName,
            SalonInfoViewType.Address,
            SalonInfoViewType.Hours,
            SalonInfoViewType.Map,
            SalonInfoViewType.Phone,
            SalonInfoViewType.Email,
            SalonInfoViewType.Website,
            SalonInfoViewType.PrivacyPolicy,
            SalonInfoViewType.ReturnPolicy
    )

    /**
     * Ordinals serve as both view types and click identifiers, so reordering or inserting
     * constants changes the numbers delivered to onPositionClicked.
     */
    enum class SalonInfoViewType {
        CompanyLogo,
        CompanyName,
        LocationName,
        Address,
        Hours,
        Map,
        Phone,
        Email,
        Website,
        PrivacyPolicy,
        ReturnPolicy;
    }

    /**
     * Store.current is read once, at construction; the map row is dropped when no location is
     * available and is not added back later.
     */
    init {
        if (Store.current.getLocation() == null) {
            items.remove(SalonInfoViewType.Map)
        }
    }

    override fun getItemCount() = items.size

    /**
     * Example: with Map removed, position 5 holds Phone, so the view type is 6, which
     * onCreateViewHolder sends to the else branch and a TextViewHolder.
     */
    override fun getItemViewType(position: Int) = items[position].ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                SalonInfoViewType.CompanyLogo.ordinal -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_store_image, parent, false)
                    ImageViewHolder(view)
                }

                SalonInfoViewType.Map.ordinal -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_salon_info_map, parent, false)
                    MapViewHolder(view)
                }

                // Both policy rows share one layout and holder; the string passed to bind is what
                // tells them apart.
                SalonInfoViewType.PrivacyPolicy.ordinal, SalonInfoViewType.ReturnPolicy.ordinal -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_salon_privacy_policy_item, parent, false)
                    ButtonViewHolder(view)
                }

                else -> {
                    // Every other ordinal, meaning the seven text rows, uses the shared
                    // label-and-value layout.
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_more_salon_info_text_view, parent, false)
                    TextViewHolder(view)
                }
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TextViewHolder) {
            holder.itemView.findViewById<TextView>(R.id.sectionLabel)
                    .text = when (items[position]) {
                SalonInfoViewType.CompanyName -> "Company Name"
                SalonInfoViewType.LocationName -> "Location Name"
                SalonInfoViewType.Address -> "Address"
                SalonInfoViewType.Hours -> "Hours"
                SalonInfoViewType.Phone -> "Phone"
                SalonInfoViewType.Email -> "Email"
                SalonInfoViewType.Website -> "Website"
                else -> ""
            }

            holder.itemView.findViewById<TextView>(R.id.contentLabel)
                    .text = when (items[position]) {
                // Values are read from Store.current at bind time, so a row rebound after the
                // store changes shows the new value.
                SalonInfoViewType.CompanyName -> Store.current.comName
                SalonInfoViewType.LocationName -> Store.current.name
                SalonInfoViewType.Address -> Store.current.twoLineAddress
                SalonInfoViewType.Hours -> Store.current.hoursString
                SalonInfoViewType.Phone -> Store.current.telephone
                SalonInfoViewType.Email -> Store.current.email
                SalonInfoViewType.Website -> Store.current.web
                else -> ""
            }

            // Only the three contact rows get highlighted text and respond to taps.
            when (items[position]) {
                SalonInfoViewType.Phone,
                SalonInfoViewType.Email,
                SalonInfoViewType.Website -> {
                    // The enum ordinal is passed, not the adapter position, so onPositionClicked
                    // receives an ordinal that stays the same even when Map is removed.
                    holder.bind(true, items[position].ordinal)
                }
                else -> {
                    holder.bind(false, items[position].ordinal)
                }
            }
        }

        // The holder classes are distinct, so at most one of these three checks matches; a
        // MapViewHolder matches none, since its map is set up entirely when it is created.
        if (holder is ImageViewHolder) {
            holder.bind(Store.current.imageUrl)
        }

        if (holder is ButtonViewHolder) {
            when (items[position]) {
                SalonInfoViewType.PrivacyPolicy -> {
                    holder.bind(R.string.more_privacy_policy, items[position].ordinal)
                }

                SalonInfoViewType.ReturnPolicy -> {
                    holder.bind(R.string.more_return_policy, items[position].ordinal)
                }

                else -> {}
            }
        }
    }

    inner class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(isClickable: Boolean, ordinal: Int) {
            if (isClickable) {
                itemView.findViewById<TextView>(R.id.contentLabel)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.highlightBlue))
            }
            // The listener is set on every row; setOnClickListener makes the view clickable, so
            // isClickable is set after it and a non-clickable row stays so.
            itemView.findViewById<TextView>(R.id.contentLabel).setOnClickListener { onPositionClicked?.invoke(ordinal) }
            itemView.findViewById<TextView>(R.id.contentLabel).isClickable = isClickable
        }
    }

    inner class MapViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // If the layout has no view with this id, the safe call skips all map setup.
            val mapView = itemView.findViewById<MapView>(R.id.mapView)
            mapView?.apply {
                // A MapView needs lifecycle calls forwarded to it; here onCreate, with no saved
                // state, and onResume are each called once when the holder is created.
                onCreate(null)
                // The map arrives asynchronously, so the location is read from Store.current only
                // when it is ready; a null location leaves the camera and marker unset.
                getMapAsync(OnMapReadyCallback { googleMap ->
                    Store.current.getLocation()?.let { location ->
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13f))
                        googleMap.addMarker(MarkerOptions().position(location))
                    }
                    // Scroll gestures are turned off, so dragging over the map does not pan it.
                    googleMap.uiSettings.isScrollGesturesEnabled = false

                })

                onResume()
            }
        }


    }

    /**
     * The button text comes from the given string resource, and a tap reports the ordinal: 9 for
     * PrivacyPolicy or 10 for ReturnPolicy.
     */
    inner class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(stringId: Int, ordinal: Int) {
            itemView.findViewById<Button>(R.id.policyButton).text = itemView.context.getString(stringId)
            itemView.findViewById<Button>(R.id.policyButton).setOnClickListener { onPositionClicked?.invoke(ordinal) }
        }
    }

}
