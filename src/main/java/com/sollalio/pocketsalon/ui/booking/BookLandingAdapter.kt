/*
 * Shows the booking landing screen as one list built from a flat list of AppointmentView items,
 * where each item's type ordinal picks the row layout and holder. The view model side fills the
 * list through setData, onBindViewHolder matches each holder to the item's subclass, and clicks go
 * out through nullable callback properties set by the host. The upcoming-appointment row counts
 * down to the first service's start time, then runs a five-minute grace period, then sets
 * AppointmentsViewModel.needsUpdate so the screen fetches and redraws. Inner holders read the
 * callbacks at click time, so callbacks set after binding still take effect.
 */
package com.sollalio.pocketsalon.ui.booking

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.getCountdownString
import com.sollalio.pocketsalon.extensions.html
import com.sollalio.pocketsalon.extensions.toDisplayFormat
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.History
import com.sollalio.pocketsalon.viewmodel.AppointmentView
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel.AppointmentViewType
import java.util.Date
import timber.log.Timber

class BookLandingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read on every count, type lookup and bind; setData replaces it. A null list shows an empty
     * screen.
     */
    var items: List<AppointmentView>? = null

    /**
     * Each click callback is optional: while one is null, its button does nothing.
     */
    var onRebookClicked: ((History) -> Unit?)? = null
    var onHistoryClicked: ((History.Service) -> Unit?)? = null
    var onBookNewClicked: (() -> Unit?)? = null
    var bookPopular: ((Department.Service) -> Unit?)? = null
    var onMessageClicked: ((staffName: String, staffId: Long) -> Unit)? = null
    var checkinClicked: ((Appointment) -> Unit?)? = null
    var phoneClicked: (() -> Unit)? = null

    override fun getItemCount() = items?.size ?: 0

    /**
     * The view type is the ordinal of the item's AppointmentViewType, and onCreateViewHolder
     * reverses it. With no list, the rebook header type is returned.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items?.get(position)
        return item?.type?.ordinal ?: AppointmentViewType.RebookHeader.ordinal
    }

    /**
     * Each ordinal gets its own layout and holder, and any ordinal not listed gets a rebook
     * header. Next-appointment header and unable-to-rebook rows only inflate and get no binding.
     * Check-in rows also get no binding, since their holder reads the item when clicked.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            AppointmentViewType.NextAppointmentHeader.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_book_upcoming_header, parent, false)
                NextAppointmentHeaderViewHolder(view)
            }
            AppointmentViewType.UpcomingTimer.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_upcoming_timer_item, parent, false)
                UpcomingAppointmentTimerViewHolder(view)
            }
            AppointmentViewType.AppointmentHeader.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_upcoming_appt_header_item, parent, false)
                AppointmentHeaderViewHolder(view)
            }
            AppointmentViewType.AppointmentService.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_upcoming_appt_service_item, parent, false)
                AppointmentServiceViewHolder(view)
            }
            AppointmentViewType.Checkin.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_checkin, parent, false)
                CheckinViewHolder(view)
            }
            AppointmentViewType.RebookHeader.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_rebook_header_item, parent, false)
                RebookHeaderViewHolder(view)
            }
            AppointmentViewType.ServiceHistoryHeader.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_service_history_header_item, parent, false)
                ServiceHistoryHeaderViewHolder(view)
            }
            AppointmentViewType.ServiceHistoryItem.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_service_history_item, parent, false)
                ServiceHistoryItemViewHolder(view)
            }
            AppointmentViewType.UnableToRebook.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_unable_to_rebook_item, parent, false)
                UnableToRebookItemViewHolder(view)
            }
            // Popular services reuse the service-history row layout, so PopularServiceViewHolder
            // finds its service_name and book_button ids there.
            AppointmentViewType.PopularService.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_service_history_item, parent, false)
                PopularServiceViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_rebook_header_item, parent, false)
                RebookHeaderViewHolder(view)
            }
        }
    }

    /**
     * Each branch checks the item's subclass as well as the holder class. A holder whose item is
     * of another subclass keeps whatever it last showed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RebookHeaderViewHolder -> {
                val item = items?.get(position)
                if (item is AppointmentsViewModel.RebookHeaderItem) {
                    holder.headerTextView.text = item.headerMessage
                    holder.footerTextView.text = item.footerMessage
                }
            }
            is ServiceHistoryItemViewHolder -> {
                val item = items?.get(position)
                if (item is AppointmentsViewModel.ServiceHistoryItem) {
                    // An available service shows the book button and hides the call button, and an
                    // unavailable one does the reverse. INVISIBLE keeps both buttons' space, so
                    // the row layout does not shift.
                    if (item.service.getAvailable()) {
                        holder.bookButton.visibility = View.VISIBLE
                        holder.callButton.visibility = View.INVISIBLE
                    } else {
                        holder.bookButton.visibility = View.INVISIBLE
                        holder.callButton.visibility = View.VISIBLE
                    }
                    holder.run {
                        // The name and staff are put into a string resource and set through the
                        // html extension, so markup in that resource shows as styled text.
                        serviceName.html = itemView.context.getString(R.string.service_name_with_staff, item.service.getServiceName(), item.service.getStaffName())
                    }
                    // Listeners are set on every bind, replacing the recycled holder's old ones,
                    // so each click sends this row's service.
                    holder.bookButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            onHistoryClicked?.invoke(item.service)
                        }

                    })
                    holder.callButton.setOnClickListener { phoneClicked?.invoke() }
                }
            }
            is ServiceHistoryHeaderViewHolder -> {
                val item = items?.get(position)
                if (item is AppointmentsViewModel.ServiceHistoryHeader) {
                    // The rebook listener and visibility are set first; the date is written after.
                    holder.setupHistory(item.history)
                    // A null date empties dateLabel, so a recycled holder shows no previous row's date.
                    holder.dateLabel.text = item.history.getDateOfServices()?.toDisplayFormat()
                }
            }
            is AppointmentHeaderViewHolder -> {
                val item = items?.get(position)
                if (item is AppointmentsViewModel.AppointmentHeaderItem) {
                    holder.setup(item.appointment)
                }
            }
            is AppointmentServiceViewHolder -> {
                val item = items?.get(position)
                if (item is AppointmentsViewModel.AppointmentServiceItem) {
                    // The adapter's message callback is handed to the holder at bind time, so a
                    // later change to onMessageClicked reaches only rows bound after it.
                    holder.setupForHistory(item.service, onMessageClicked)
                }
            }
            is UpcomingAppointmentTimerViewHolder -> {
                val item = items?.get(position)
                if (item is AppointmentsViewModel.UpcomingAppointmentTimerItem) {
                    // Each bind restarts the countdown from the current time, so a rebind never
                    // continues a stale count.
                    holder.startTimer(item.appointment)
                }
            }
            is PopularServiceViewHolder -> {
                val item = items?.get(position)
                if (item is AppointmentsViewModel.PopularServiceItem) {
                    holder.setup(item.service)
                }
            }
        }
    }

    /**
     * Swaps the whole list and redraws every row; there are no item-level change notifications.
     */
    fun setData(list: List<AppointmentView>?) {
        items = list
        notifyDataSetChanged()
    }

    class NextAppointmentHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * Owns one CountDownTimer at a time. startTimer runs the countdown, and its onFinish hands
     * over to the grace-period timer in the same field, so a detach cancels whichever timer is
     * active.
     */
    class UpcomingAppointmentTimerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val countdownText: TextView = itemView.findViewById(R.id.countdown_text)
        // The one timer of this row, countdown or grace period, and the appointment it counts to.
        private var timer: CountDownTimer? = null
        private var appointment: Appointment? = null

        init {
            // The timer stops while the row is off the window, as when the screen is left, and
            // starts again when the row is back.
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                // Reattaching restarts from the stored appointment, so the text is correct again
                // after a stop.
                override fun onViewAttachedToWindow(view: View) { appointment?.let { startTimer(it) } }
                override fun onViewDetachedFromWindow(view: View) { timer?.cancel() }
            })
        }

        /**
         * Each bind cancels the row's earlier timer before it starts a new one, so a rebound or
         * recycled holder has one timer writing to countdownText.
         */
        fun startTimer(appointment: Appointment) {
            this.appointment = appointment
            timer?.cancel()
            // Only the first service's start time drives the countdown; a null or empty services
            // list leaves the timer text unset.
            val startDate = appointment.services?.firstOrNull()?.startDate
            startDate?.let {
                // The time left is in milliseconds from now. For example, a start 90 seconds away
                // gives 90,000 and about 90 ticks. A start already past gives zero or less, which
                // CountDownTimer finishes at once, going straight to the grace period.
                val diff = it.time - Date().time
                timer = object : CountDownTimer(diff, 1000) {
                    override fun onFinish() {
                        startGracePeriodTimer(appointment)
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // The text is rebuilt from the current clock and startDate on each tick,
                        // not from millisUntilFinished.
                        countdownText.text = Date().getCountdownString(startDate)
                    }
                }
                timer?.start()
            }
        }

        /**
         * Runs after the countdown ends and replaces the finished timer in the same field, so
         * detach and rebind still cancel it.
         */
        fun startGracePeriodTimer(appointment: Appointment) {
            // 5 × 60 × 1000 = 300,000 ms, five minutes after the start time, ticking each second
            // with only a debug log.
            timer = object : CountDownTimer(5 * 60 * 1000L, 1000) {
                // needsUpdate is a static value on AppointmentsViewModel, so whoever observes it
                // refreshes, not this adapter.
                override fun onFinish() {
                    // Update the state to fetch and redraw
                    AppointmentsViewModel.needsUpdate.value = true
                }

                override fun onTick(millisUntilFinished: Long) {
                    Timber.d("tick")
                }
            }
            timer?.start()
        }
    }

    /**
     * The listener is attached once in init, not per bind, so it must find the item from the
     * holder's position when clicked.
     */
    inner class CheckinViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<Button>(R.id.checkin_button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is looked up at click time, not at bind time, so the click
                    // follows the row's current position. The type check ignores a position whose
                    // item is no longer a check-in, and -1 while the list updates finds no item.
                    val item = items?.getOrNull(adapterPosition)
                    if (item is AppointmentsViewModel.CheckinItem) {
                        checkinClicked?.invoke(item.appointment)
                    }
                }

            })

        }
    }

    /**
     * Header and footer text are filled in onBindViewHolder. The book-new listener is set once,
     * since it needs no per-row data.
     */
    inner class RebookHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headerTextView: TextView = itemView.findViewById(R.id.header_text)
        val footerTextView: TextView = itemView.findViewById(R.id.footer_text)
        private val bookNewButton: Button = itemView.findViewById(R.id.book_new_button)

        init {
            bookNewButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onBookNewClicked?.invoke()
                }
            })
        }

    }

    /**
     * Rebooking a whole visit is shown only when every rule in setupHistory passes.
     */
    inner class ServiceHistoryHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateLabel: TextView = itemView.findViewById(R.id.dateTextView)
        private val rebookButton: Button = itemView.findViewById(R.id.rebook_visit_button)

        /**
         * The listener captures this bind's history, so a recycled holder sends the row it now
         * shows.
         */
        fun setupHistory(history: History) {
            rebookButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onRebookClicked?.invoke(history)
                }

            })
            // Visible only if rebooking is allowed, there is more than one service, fewer than
            // three providers, and each service and its staff is available. For example, three
            // services with two providers, all available, show the button. One unavailable staff
            // member, a single service, or three providers hide it.
            history.getServices()?.let { services ->
                if (history.getAllowsRebook() && services.size > 1 && history.getTotalServiceProviders() < 3) {
                    for (service in services) {
                        if (!service.getAvailable() || !service.getStaffAvailable()) {
                            rebookButton.visibility = View.INVISIBLE
                            // Leaving the let block on the first unavailable service skips the
                            // VISIBLE below.
                            return@let
                        }
                    }
                    rebookButton.visibility = View.VISIBLE
                } else {
                    rebookButton.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * A plain view holder; the adapter sets text, visibility and both listeners in
     * onBindViewHolder.
     */
    inner class ServiceHistoryItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val serviceName: TextView = itemView.findViewById(R.id.service_name)
        val bookButton: Button = itemView.findViewById(R.id.book_button)
        val callButton: Button = itemView.findViewById(R.id.call_button)
    }

    inner class UnableToRebookItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    inner class PopularServiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val serviceName: TextView = itemView.findViewById(R.id.service_name)
        private val bookButton: Button = itemView.findViewById(R.id.book_button)

        /**
         * Sets the name as plain text, unlike history rows, and captures this bind's service for
         * the book click.
         */
        fun setup(service: Department.Service) {
            serviceName.text = service.serviceName
            bookButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    bookPopular?.invoke(service)
                }

            })
        }


    }
}
