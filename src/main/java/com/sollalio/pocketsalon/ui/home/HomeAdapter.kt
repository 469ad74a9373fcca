/*
 * Feeds the home screen's RecyclerView from a list of HomeViewModel.HomeView entries, where each
 * entry's type ordinal selects its row layout and view holder. updateFeed replaces the list and
 * redraws everything. getItemViewType reads the ordinal, onCreateViewHolder maps it to a holder,
 * and onBindViewHolder fills the holder when it matches the entry's class. Some holders read
 * shared store data (Store.current) instead of their entry. Taps are passed outward through the
 * nullable onMessageClicked and checkinClicked callbacks, so nothing happens while they are unset.
 */
package com.sollalio.pocketsalon.ui.home

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.fromAPIDateString
import com.sollalio.pocketsalon.extensions.sameDay
import com.sollalio.pocketsalon.extensions.toDisplayFormat
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.FacebookFeedItem
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.ui.ImageViewHolder
import com.sollalio.pocketsalon.ui.booking.AppointmentHeaderViewHolder
import com.sollalio.pocketsalon.ui.booking.AppointmentServiceViewHolder
import com.sollalio.pocketsalon.ui.booking.BookLandingAdapter
import com.sollalio.pocketsalon.ui.products.ProductCarouselViewHolder
import com.sollalio.pocketsalon.viewmodel.HomeViewModel
import com.squareup.picasso.Picasso
import java.util.Date
import kotlinx.android.synthetic.main.recyclerview_checkin.view.*
import kotlinx.android.synthetic.main.recyclerview_facebookfeed_item.view.*
import kotlinx.android.synthetic.main.recyclerview_salon_name_item.view.*
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

class HomeAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    /**
     * Null until updateFeed is called; while null, the item count is 0, so no rows are created or
     * bound.
     */
    var items: List<HomeViewModel.HomeView>? = null
    /**
     * Passed to each service row when it is bound, so a change here reaches only rows bound after
     * the change.
     */
    var onMessageClicked: ((String, Long) -> Unit)? = null
    var checkinClicked: ((Appointment) -> Unit)? = null

    /**
     * The salon name is set once, when the holder is created, and it is not set again when the
     * holder is reused for another position.
     */
    class SalonNameViewHolder(view: View): RecyclerView.ViewHolder(view) {
        init {
            itemView.salon_name.text = Store.current.name
        }
    }

    /**
     * Inner, so the click listener can read the adapter's current items and checkinClicked. It
     * looks up its entry when the tap happens, which keeps a reused holder correct.
     */
    inner class CheckinViewHolder(view: View): RecyclerView.ViewHolder(view) {
        init {
            itemView.checkin_button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (items != null) {
                        // adapterPosition can be NO_POSITION (-1) while an update is pending,
                        // which finds no item and so no check-in.
                        val homeItem = items!!.getOrNull(this@CheckinViewHolder.adapterPosition)
                        if (homeItem != null && homeItem is HomeViewModel.HomeView.CheckInItem) {
                            checkinClicked?.invoke(homeItem.appointment)
                        }
                    }
                }
            })
        }
    }

    class NextHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {

    }

    /**
     * Both images are loaded asynchronously by Picasso. The date line stays empty when createdAt
     * is null or cannot be parsed.
     */
    class FacebookFeedItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun setupForFeedItem(feedItem: FacebookFeedItem) {
            itemView.dateTextView.text = feedItem.createdAt?.fromAPIDateString()?.toDisplayFormat()
            itemView.mainTextView.text = feedItem.message

            Picasso.with(itemView.context)
                .load(feedItem.iconLink)
                .into(itemView.iconImageView)

            Picasso.with(itemView.context)
                .load(feedItem.imageLink)
                .into(itemView.mainImageView)
        }
    }

    /**
     * The page path comes from the current store when the tap happens. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work even if the view's context is not an Activity.
     */
    class FacebookFeedHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                val facebookFeedUrl = "https://www.facebook.com/" + Store.current.facebookPath
                val facebookIntent = Intent(Intent.ACTION_VIEW)
                facebookIntent.data = Uri.parse(facebookFeedUrl)
                facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                itemView.context.startActivity(facebookIntent)
            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Returns the entry's enum ordinal, so onCreateViewHolder compares against the same ordinals.
     * The value is -1 only when items is null, and then the item count is 0.
     */
    override fun getItemViewType(position: Int): Int {
        return items?.get(position)?.type?.ordinal ?: -1
    }

    /**
     * Only the ten listed HomeViewType values have layouts. Any other type reaches the throw
     * below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == HomeViewModel.HomeViewType.ProductsHeader.ordinal) {
            val view: View = inflater.inflate(R.layout.view_cart_carousel, parent, false)
            return ProductCarouselViewHolder(view.context, view)
        }
        if (viewType == HomeViewModel.HomeViewType.SalonName.ordinal) {
            val view: View = inflater.inflate(R.layout.recyclerview_salon_name_item, parent, false)
            return SalonNameViewHolder(view)
        }
        if (viewType == HomeViewModel.HomeViewType.SalonLogo.ordinal) {
            val view: View = inflater.inflate(R.layout.recyclerview_store_image, parent, false)
            return ImageViewHolder(view)
        }
        if (viewType == HomeViewModel.HomeViewType.NextAppointmentHeader.ordinal) {
            val view: View = inflater.inflate(R.layout.recyclerview_book_upcoming_header, parent, false)
            return NextHeaderViewHolder(view)
        }
        if (viewType == HomeViewModel.HomeViewType.FacebookFeedHeader.ordinal) {
            val view: View = inflater.inflate(R.layout.recyclerview_facebookfeed_header, parent, false)
            return FacebookFeedHeaderViewHolder(view)
        }
        if (viewType == HomeViewModel.HomeViewType.CheckIn.ordinal) {
            val view: View = inflater.inflate(R.layout.recyclerview_checkin, parent, false)
            return CheckinViewHolder(view)
        }
        if (viewType == HomeViewModel.HomeViewType.FacebookFeedItem.ordinal) {
            val view: View = inflater.inflate(R.layout.recyclerview_facebookfeed_item, parent, false)
            return FacebookFeedItemViewHolder(view)
        }
        if (viewType == HomeViewModel.HomeViewType.UpcomingTimer.ordinal) {
            val view: View = inflater.inflate(R.layout.recyclerview_upcoming_timer_item, parent, false)
            return BookLandingAdapter.UpcomingAppointmentTimerViewHolder(view)
        }
        if (viewType == HomeViewModel.HomeViewType.AppointmentHeader.ordinal) {
            val view: View = inflater.inflate(R.layout.recyclerview_upcoming_appt_header_item, parent, false)
            return AppointmentHeaderViewHolder(view)
        }
        if (viewType == HomeViewModel.HomeViewType.Service.ordinal) {
            val view: View = inflater.inflate(R.layout.recyclerview_upcoming_appt_service_item, parent, false)
            return AppointmentServiceViewHolder(view)
        }

        // Reached by any view type not matched above, so a new HomeViewType needs its own branch
        // here.
        throw Exception("Failed to get item type")
    }

    /**
     * The checks are independent ifs, not a chain. A holder is filled only when the entry has the
     * matching class. The store image holder and the product carousel are bound from shared data
     * whatever their entry holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val feedItem = items?.get(position) ?: return
        if (holder is ImageViewHolder) {
            holder.bind(Store.current.imageUrl)
        }
        if (holder is FacebookFeedItemViewHolder && feedItem is HomeViewModel.HomeView.FacebookHomeFeedItem) {
            holder.setupForFeedItem(feedItem.item)
        }
        if (holder is AppointmentHeaderViewHolder && feedItem is HomeViewModel.HomeView.AppointmentHeaderItem) {
            holder.setup(feedItem.appointment)
        }
        if (holder is AppointmentServiceViewHolder && feedItem is HomeViewModel.HomeView.ServiceItem) {
            holder.setupForHistory(feedItem.service, onMessageClicked)
        }
        // The branch is chosen by the two checks below. Take an appointment at 10:00 today. At
        // 10:03 the grace timer starts (10:05 is still ahead). At 10:07 the regular timer starts
        // (same day, already past the start, and grace is over). For an appointment at 14:00 seen
        // at 10:00, the grace timer starts, because 14:05 is after now.
        if (holder is BookLandingAdapter.UpcomingAppointmentTimerViewHolder && feedItem is HomeViewModel.HomeView.UpcomingTimerItem) {
            if (needsTimer(feedItem.appointment) && !needsGraceTimer(feedItem.appointment)) {
                holder.startTimer(feedItem.appointment)
            } else if (needsGraceTimer(feedItem.appointment)) {
                holder.startGracePeriodTimer(feedItem.appointment)
            }
        }
        if (holder is ProductCarouselViewHolder) {
            holder.bind()
        }
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item diffing.
     */
    fun updateFeed(feed: List<HomeViewModel.HomeView>) {
        this.items = feed
        this.notifyDataSetChanged()
    }

    /**
     * True only when the appointment is today and its start time is already past. A null date
     * gives false.
     */
    private fun needsTimer(appt: Appointment): Boolean {
        if (appt.appointmentDate == null) {
            return false
        }
        if (!appt.appointmentDate!!.sameDay(Date())) {
            return false
        }
        return appt.appointmentDate!!.before(Date())
    }

    /**
     * True whenever now is earlier than five minutes after the start. This covers future
     * appointments and the first five minutes after the start. A null date gives false.
     */
    private fun needsGraceTimer(appt: Appointment): Boolean {
        if (appt.appointmentDate == null) {
            return false
        }
        // Five-minute grace period after the appointment start
        val startTime = LocalDateTime.ofInstant(DateTimeUtils.toInstant(appt.appointmentDate!!),
            ZoneId.systemDefault()).plusMinutes(5L)
        return startTime.isAfter(LocalDateTime.now())
    }
}
