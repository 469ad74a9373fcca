/*
 * Shows one staff member's timeslots as list rows, or a single zero-state row when the staff is
 * null or has no available timeslots. Callers hand over the staff, a per-position selection count
 * list and the last selected index in one call, which redraws every row. Binding first writes the
 * time label from the slot's availability. It then lets configure colour the row and size an
 * overlay by how many units of the slot are selected. Row heights grow at 60 per unit of slot
 * length, and taps on available rows are reported through the selectedTimeslot callback.
 */
package com.sollalio.pocketsalon.ui.booking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Staff
import com.sollalio.pocketsalon.model.Timeslot
import timber.log.Timber

class ScheduleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Source of every row; its timeslots list is indexed directly by adapter position, and null
     * means the zero-state row.
     */
    var staff: Staff? = null
    /**
     * Selection count per adapter position; it is read with it[position], so it must be at least
     * as long as the timeslots list, and a null entry skips configure for that row.
     */
    var latestSelectionMap: List<Int?>? = null
    /**
     * Compared with the bound position; a fully selected row shows its cancel icon only when the
     * two match.
     */
    var lastSelectedIndex: Int = 0

    /**
     * Called only for taps on rows whose timeslot is Available, with the same position the row was
     * bound at.
     */
    var selectedTimeslot: ((timeslot: Timeslot, staff: Staff?, position: Int) -> Unit?)? = null

    /**
     * Ordinals of these values are the integer view types passed between getItemViewType and
     * onCreateViewHolder.
     */
    enum class ScheduleViewType {
        ZeroState,
        Normal,
    }

    inner class ZeroStateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val zeroState: TextView = itemView.findViewById(R.id.zero_state_label)

    }

    inner class ScheduleItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener {
                // Reads the tapped slot at click time rather than capturing it at bind, so it
                // follows the staff currently set on the adapter.
                val timeslot = staff?.timeslots?.get(adapterPosition)

                if (timeslot != null && timeslot.availability == Timeslot.Availability.Available) {
                    selectedTimeslot?.let {
                        it(timeslot, staff, adapterPosition)
                    }
                }
            }
        }
    }

    /**
     * getItemViewType ignores its position, so asking for 0 decides for the whole list; for
     * example, a staff with 5 timeslots but 0 available yields 1, and a staff with available slots
     * but null timeslots also yields 1 through the elvis.
     */
    override fun getItemCount(): Int {
        // With nothing to book, a count of 1 leaves room for the one zero-state row.
        return if (getItemViewType(0) == ScheduleViewType.ZeroState.ordinal) 1 else staff?.timeslots?.size ?: 1
    }

    /**
     * Inflates without attaching to the parent so RecyclerView can add the row itself, choosing
     * the layout by the view type ordinal.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder

        if (viewType == ScheduleViewType.ZeroState.ordinal) {

            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_book_zero_state, parent, false)

            holder = ZeroStateViewHolder(view)
        } else {

            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_schedule_item, parent, false)

            holder = ScheduleItemViewHolder(view)
        }

        return holder
    }

    /**
     * Every row gets the same type, decided by staff alone: availableTimeslots of 3 makes all rows
     * Normal, while 0 or a null staff makes them ZeroState.
     */
    override fun getItemViewType(position: Int): Int {
        return staff?.let {
            if (it.availableTimeslots > 0)
                ScheduleViewType.Normal.ordinal
            else
                ScheduleViewType.ZeroState.ordinal
        } ?: ScheduleViewType.ZeroState.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ScheduleItemViewHolder) {
            // Holders are recycled, so the overlay and cancel icon are hidden and the top line shown
            // first; configure changes them again only for selected or booked rows.
            holder.itemView.findViewById<View>(R.id.overlay_view).visibility = View.INVISIBLE
            holder.itemView.findViewById<View>(R.id.cancel_check).visibility = View.INVISIBLE
            holder.itemView.findViewById<View>(R.id.top_line).visibility = View.VISIBLE
            staff?.timeslots?.get(position)?.let { timeSlot ->

                holder.itemView.findViewById<TextView>(R.id.time_label)?.let {
                    it.text = timeSlot.value
                }

                // Available shows the bare time and hides the unavailable text.
                if (timeSlot.availability == Timeslot.Availability.Available) {
                    holder.itemView.findViewById<TextView>(R.id.time_label).text = timeSlot.value
                    holder.itemView.findViewById<TextView>(R.id.unavailable_text).visibility = View.GONE
                }
                else if (timeSlot.availability == Timeslot.Availability.Unavailable) {
                    // Unavailable slots append a suffix to the time and show the unavailable text.
                    holder.itemView.findViewById<TextView>(R.id.time_label).text = "${timeSlot.value} Unavailable"
                    holder.itemView.findViewById<TextView>(R.id.unavailable_text).visibility = View.VISIBLE
                }
                else {
                    // Any other availability, such as Booked, shows the bare time with the
                    // unavailable text hidden.
                    holder.itemView.findViewById<TextView>(R.id.time_label).text = "${timeSlot.value}"
                    holder.itemView.findViewById<TextView>(R.id.unavailable_text).visibility = View.GONE
                }

                // Colouring and overlay are applied only when the list exists and holds a non-null
                // count for this position.
                latestSelectionMap?.let {
                    it[position]?.let { selection ->
                        configure(holder, timeSlot, selection, position == lastSelectedIndex, staff)
                    }
                }

                // Row height grows with the slot length, never below 180
                timeSlot.length?.let {
                    // For example, a length of 2 gives 120, which is raised to 180, while a length
                    // of 4 gives 240.
                    val cellHeight = 60 * it.toInt()

                    val layoutParams = holder.itemView.layoutParams

                    if (cellHeight < 180) {
                        layoutParams?.height = 180
                    } else {
                        layoutParams?.height = cellHeight
                    }

                    // Assigning the params back makes the view request a new layout with the new
                    // height.
                    holder.itemView.layoutParams = layoutParams

                }
            }

        } else if (holder is ZeroStateViewHolder) {
            // Fixed message; the zero-state row has no data to bind.
            holder.zeroState.text = "We couldn\u2019t find any available times.\n\nEither try a different day, or select a different service provider."
        }

    }

    /**
     * Sets all three fields before the single full refresh, so no row is bound against a mix of
     * old and new state.
     */
    fun setStaffAndSelectionMapAndLastSelectedIndex(staff: Staff?, data: List<Int?>?, lastIndex: Int) {
        this.staff = staff
        this.lastSelectedIndex = lastIndex
        this.latestSelectionMap = data
        this.notifyDataSetChanged()
    }

    /**
     * Colours the row by availability first, then lets the selection count against the slot length
     * override the top line, text colour and overlay.
     */
    private fun configure(holder: RecyclerView.ViewHolder, timeSlot: Timeslot, selectionCount: Int, isLastSelected: Boolean, staff: Staff?) {
        when (timeSlot.availability) {
            Timeslot.Availability.Available -> {
                holder.itemView.findViewById<View>(R.id.top_line)?.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.top_line_available
                    )
                )

                holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.schedule_available
                    )
                )

                holder.itemView.findViewById<View>(R.id.bottom_line)?.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.bottom_line_available
                    )
                )

                holder.itemView.findViewById<TextView>(R.id.time_label).setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.white
                    )
                )
            }
            Timeslot.Availability.Unavailable -> {
                holder.itemView.findViewById<View>(R.id.top_line)?.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.colorBackground
                    )
                )

                holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.colorBackground
                    )
                )

                holder.itemView.findViewById<View>(R.id.bottom_line)?.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.bottom_line_unavailable
                    )
                )

                holder.itemView.findViewById<TextView>(R.id.time_label).setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.black
                    )
                )
            }
            Timeslot.Availability.Booked -> {
                Timber.d("booked slot")
                // Booked rows hide the top line; the bind shows it again for the other rows.
                holder.itemView.findViewById<View>(R.id.top_line).visibility = View.INVISIBLE
                holder.itemView.findViewById<View>(R.id.bottom_line).setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.booked_bottom_line
                    )
                )

                holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.booked_background
                    )
                )

                holder.itemView.findViewById<TextView>(R.id.time_label).setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.black
                    )
                )
            }
        }

        // With a null length the overlay step is skipped, so the overlay and cancel icon stay
        // hidden as bind left them.
        timeSlot.length?.let {
            val length: Long = it
            when {
                // Partial selection, from 1 to length minus 1 units; for example, a length of 3
                // with a count of 2 gives an overlay of 120 inside a row of 180.
                selectionCount > 0 && selectionCount < length.toInt() -> {
                    holder.itemView.findViewById<View>(R.id.overlay_view).visibility = View.VISIBLE

                    holder.itemView.findViewById<View>(R.id.top_line).setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.selected_top_line
                        )
                    )

                    holder.itemView.findViewById<TextView>(R.id.time_label).setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.black
                        )
                    )

                    val layoutParams = holder.itemView.findViewById<View>(R.id.overlay_view).layoutParams
                    // Uses the same 60 per unit as the row height, so the overlay covers exactly
                    // the selected units.
                    layoutParams.height = selectionCount * 60
                    // A partly selected row shows its cancel icon whether or not it is the last
                    // selected one.
                    holder.itemView.findViewById<ImageView>(R.id.cancel_check).visibility = View.VISIBLE
                }
                // The whole slot is selected: the overlay fills the row and the bottom line also
                // takes the selected colour.
                selectionCount == length.toInt() -> {
                    holder.itemView.findViewById<View>(R.id.overlay_view).visibility = View.VISIBLE

                    holder.itemView.findViewById<TextView>(R.id.time_label).setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.black
                        )
                    )

                    holder.itemView.findViewById<View>(R.id.top_line).setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.selected_top_line
                        )
                    )

                    holder.itemView.findViewById<View>(R.id.bottom_line).setBackgroundColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.selected_bottom_line
                        )
                    )

                    val layoutParams = holder.itemView.findViewById<View>(R.id.overlay_view).layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

                    // Of all fully selected rows, only the one at lastSelectedIndex shows the
                    // cancel icon.
                    if (isLastSelected) {
                        holder.itemView.findViewById<ImageView>(R.id.cancel_check).visibility = View.VISIBLE
                    }
                }
                else -> {
                    // A count of 0 or above the length hides the overlay and cancel icon.
                    holder.itemView.findViewById<View>(R.id.overlay_view).visibility = View.INVISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.cancel_check).visibility =
                        View.INVISIBLE
                }
            }
        }
    }

}
