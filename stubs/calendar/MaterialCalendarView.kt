// Stand-in for the material-calendarview 2.x widget (only 1.4.3, with another API, is served
// here): a calendar showing a week or a month of days, with single selection between a minimum and
// a maximum date, and a header with the month that moves back and forth.
package com.prolificinteractive.materialcalendarview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.TemporalAdjusters

enum class CalendarMode { MONTHS, WEEKS }

class CalendarDay private constructor(val date: LocalDate) {
    override fun equals(other: Any?) = other is CalendarDay && other.date == date
    override fun hashCode() = date.hashCode()

    companion object {
        @JvmStatic
        fun from(date: LocalDate) = CalendarDay(date)
    }
}

fun interface OnDateSelectedListener {
    fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean)
}

class MaterialCalendarView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    inner class State(val mode: CalendarMode, val minimumDate: LocalDate?, val maximumDate: LocalDate?) {
        fun edit() = StateBuilder(this)
    }

    inner class StateBuilder(state: State) {
        private var mode = state.mode
        private var minimum = state.minimumDate
        private var maximum = state.maximumDate

        fun setCalendarDisplayMode(mode: CalendarMode) = apply { this.mode = mode }
        fun setMinimumDate(date: LocalDate?) = apply { minimum = date }
        fun setMaximumDate(date: LocalDate?) = apply { maximum = date }
        fun commit() {
            state = State(mode, minimum, maximum)
            render()
        }
    }

    private var state = State(CalendarMode.MONTHS, null, null)
    private var shown: LocalDate = LocalDate.now()
    private var listener: OnDateSelectedListener? = null
    private val header = TextView(context)
    private val days = LinearLayout(context)

    var selectedDate: CalendarDay? = null
        private set

    init {
        orientation = VERTICAL
        val bar = LinearLayout(context)
        bar.addView(Button(context).apply { text = "<"; setOnClickListener { move(-1) } })
        bar.addView(header, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(Button(context).apply { text = ">"; setOnClickListener { move(1) } })
        header.gravity = Gravity.CENTER
        addView(bar)
        days.orientation = VERTICAL
        addView(days)
        render()
    }

    fun state() = state

    fun setHeaderTextAppearance(resId: Int) = header.setTextAppearance(resId)

    fun setOnDateChangedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    fun setDateSelected(day: CalendarDay?, selected: Boolean) {
        selectedDate = if (selected) day else if (day == selectedDate) null else selectedDate
        // Selecting a day in this stub also moves the shown month or week to it, unlike the
        // library's setDateSelected, which leaves the current page where it is.
        day?.let { if (selected) shown = it.date }
        render()
    }

    /** The shown week or month, one step back (-1) or forward (1). */
    private fun move(step: Long) {
        shown = if (state.mode == CalendarMode.WEEKS) shown.plusWeeks(step) else shown.plusMonths(step)
        render()
    }

    private fun selectable(date: LocalDate) =
        state.minimumDate?.let { !date.isBefore(it) } ?: true && state.maximumDate?.let { !date.isAfter(it) } ?: true

    private fun render() {
        header.text = shown.format(DateTimeFormatter.ofPattern("MMMM yyyy"))
        days.removeAllViews()
        // Weeks always start on Sunday in this stub, while the library by default takes the first
        // day of the week from the device locale.
        val first = (if (state.mode == CalendarMode.WEEKS) shown else shown.withDayOfMonth(1))
            .with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
        val last = if (state.mode == CalendarMode.WEEKS) first.plusDays(6)
            else shown.with(TemporalAdjusters.lastDayOfMonth()).with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY))
        var day = first
        while (!day.isAfter(last)) {
            val week = LinearLayout(context)
            repeat(7) {
                val date = day
                week.addView(TextView(context).apply {
                    text = date.dayOfMonth.toString()
                    gravity = Gravity.CENTER
                    isEnabled = selectable(date)
                    setTextColor(if (isEnabled) Color.BLACK else Color.LTGRAY)
                    if (CalendarDay.from(date) == selectedDate) setBackgroundColor(Color.rgb(0, 121, 107)).also { setTextColor(Color.WHITE) }
                    setOnClickListener {
                        setDateSelected(CalendarDay.from(date), true)
                        listener?.onDateSelected(this@MaterialCalendarView, CalendarDay.from(date), true)
                    }
                }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                day = day.plusDays(1)
            }
            days.addView(week)
        }
    }
}
