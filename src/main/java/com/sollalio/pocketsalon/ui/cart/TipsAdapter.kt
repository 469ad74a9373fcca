/*
 * Builds the cart's tip screen as a RecyclerView list of four row kinds: one header, one staff row
 * per tip in the CartViewModel, an add-provider row and a total row. bind() fills the items list
 * from viewModel.tipCount, and the list stays empty until it is called. The adapter uses each
 * item's enum ordinal as its view type, inflates the matching holder, and hands it the view model
 * when binding. Staff rows send rate, amount and removal changes to the view model and then redraw
 * themselves. The header and total rows observe watchTipTotals through their own lifecycle, which
 * the adapter starts and stops as views attach and detach.
 */
package com.sollalio.pocketsalon.ui.cart

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Ticket
import com.sollalio.pocketsalon.ui.LifecycledViewHolder
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.sollalio.pocketsalon.viewmodel.ViewHolderLifecycle

class TipsAdapter(
    var viewModel: CartViewModel,
    val context: Context?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The ordinal of each constant serves as the RecyclerView view type int. getItemViewType and
     * onCreateViewHolder both go through ordinal, so the two sides stay matched if the constants
     * are reordered.
     */
    enum class TipViewType() {
        Header,
        Staff,
        AddProvider,
        Total
    }

    /**
     * Layout order is Header, one Staff per tip, AddProvider, Total. For example, tipCount 2 gives
     * five rows: position 0 is the header, 1 and 2 are staff, 3 is add-provider and 4 is total.
     */
    val items = mutableListOf<TipViewType>()

    override fun getItemViewType(position: Int): Int {
        return items[position].ordinal
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each branch inflates with attachToRoot false, because the RecyclerView attaches the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TipViewType.Header.ordinal ->
                TipHeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        TipHeaderViewHolder.ResourceId,
                        parent,
                        false
                    )
                )
            TipViewType.Staff.ordinal ->
                TipStaffViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        TipStaffViewHolder.ResourceId,
                        parent,
                        false
                    )
                )
            TipViewType.AddProvider.ordinal ->
                TipAddProviderViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        TipAddProviderViewHolder.ResourceId,
                        parent,
                        false
                    )
                )
            TipViewType.Total.ordinal ->
                TipTotalViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        TipTotalViewHolder.ResourceId,
                        parent,
                        false
                    )
                )
            else -> throw Exception("unhandled type")
        }
    }

    /**
     * The holder's runtime type, chosen earlier from the view type, decides how it is bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TipHeaderViewHolder -> holder.bind(viewModel)
            is TipStaffViewHolder -> {
                // Staff rows come right after the single header row
                viewModel.tipAt(position - 1)?.let {
                    // If tipAt returns null for this index, the holder is not rebound and keeps
                    // whatever it showed before.
                    holder.bind(it, viewModel)
                }
            }
            is TipAddProviderViewHolder -> holder.bind(viewModel)
            is TipTotalViewHolder -> {
                holder.bind(viewModel)
            }
            else -> throw Exception("unhandled type")
        }
    }

    /**
     * Attach and detach start and stop the lifecycle of holders that implement
     * ViewHolderLifecycle, so their LiveData observers are active only while on screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is ViewHolderLifecycle)
            holder.OnAppear()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is ViewHolderLifecycle)
            holder.OnDisappear()
    }

    /**
     * Rebuilds the list from scratch. When tipCount is zero or negative, the staff loop is skipped
     * and only three rows remain.
     */
    fun bind() {
        items.clear()
        items.add(TipViewType.Header)
        val tipCount = viewModel.tipCount
        if (tipCount > 0) {
            // The loop runs tipCount times, once for each staff row, with positions 1 to tipCount
            // matching tip indexes 0 to tipCount-1.
            for (index in 1..tipCount) {
                items.add(TipViewType.Staff)
            }
        }
        items.add(TipViewType.AddProvider)
        items.add(TipViewType.Total)
    }

    /**
     * Shows the services subtotal, the tips total and their sum, and keeps the last two current
     * while the tip totals change.
     */
    class TipHeaderViewHolder(view: View): LifecycledViewHolder(view) {
        companion object {
            const val ResourceId = R.layout.view_tips_header
        }

        fun bind(viewModel: CartViewModel) {
            val ticket = viewModel.ticket
            // With no ticket, both figures fall back to 0.0, so all three lines show a zero price.
            val services = ticket?.salesSubtotal ?: 0.0
            val tips = viewModel.ticket?.getTipsTotal() ?: 0.0
            val total = services + tips
            itemView.findViewById<TextView>(R.id.textServices).text = services.toPrice()
            itemView.findViewById<TextView>(R.id.textTips).text = tips.toPrice()
            itemView.findViewById<TextView>(R.id.textTotal).text = total.toPrice()

            // The observer is bound to this holder's lifecycle, so updates stop once it
            // disappears. The tips and total lines change on updates.
            viewModel.watchTipTotals().observe(this, Observer { tipTotal ->
                itemView.findViewById<TextView>(R.id.textTips).text = tipTotal.toPrice()
                // services is captured at bind time, so only a change in the tip total moves this
                // sum. For example, 40.0 services plus an update of 8.0 shows 48.0.
                itemView.findViewById<TextView>(R.id.textTotal).text = (services + tipTotal).toPrice()
            })
        }
    }

    /**
     * A row for one tip, with preset rate buttons, a custom amount option and a remove button.
     */
    class TipStaffViewHolder(view: View): RecyclerView.ViewHolder(view) {
        companion object {
            const val ResourceId = R.layout.view_tip_staff
        }

        fun bind(tip: Ticket.TipItem, viewModel: CartViewModel) {
            // The listener of an earlier bind is dropped and the new one attached after the first
            // updateUI, so the initial programmatic check calls no setTipRate.
            itemView.findViewById<RadioGroup>(R.id.percentageGroup).setOnCheckedChangeListener(null)
            updateUI(tip, viewModel)

            itemView.findViewById<RadioGroup>(R.id.percentageGroup).setOnCheckedChangeListener { radioGroup, checkedId ->
                when (checkedId) {
                    // Custom has no fixed rate, so the amount comes from a dialog rather than from
                    // setTipRate.
                    R.id.buttonCustomTip -> {
                        val button = radioGroup.findViewById<RadioButton>(checkedId)
                        // Only react to a user tap, not to programmatic checks from updateUI
                        if (button.isPressed) {
                            showCustomTipDialog(tip, viewModel)
                        }
                    }
                    R.id.buttonNoTip -> {
                        // Each preset stores its rate in the view model, then redraws the row so
                        // the amount text shows the new value.
                        viewModel.setTipRate(tip, Ticket.TipRate.None)
                        updateUI(tip, viewModel)
                    }
                    R.id.buttonLowTip -> {
                        viewModel.setTipRate(tip, Ticket.TipRate.Low)
                        updateUI(tip, viewModel)
                    }
                    R.id.buttonMediumTip -> {
                        viewModel.setTipRate(tip, Ticket.TipRate.Medium)
                        updateUI(tip, viewModel)
                    }
                    R.id.buttonHighTip -> {
                        viewModel.setTipRate(tip, Ticket.TipRate.High)
                        updateUI(tip, viewModel)
                    }
                }
            }

            // After removal the same tip object is redrawn. This row is not taken out of the
            // adapter's items here.
            itemView.findViewById<ImageButton>(R.id.buttonRemove).setOnClickListener {
                viewModel.removeTip(tip)
                updateUI(tip, viewModel)
            }
        }

        /**
         * Redraws the row from the tip and the view model, and is called after every change the
         * row makes.
         */
        private fun updateUI(tip: Ticket.TipItem, viewModel: CartViewModel) {
            itemView.findViewById<TextView>(R.id.textStylist).text = tip.staffName
            itemView.findViewById<TextView>(R.id.textService).text = viewModel.getTipTitle(tip)
            itemView.findViewById<TextView>(R.id.textTipAmount).text = tip.amount.toPrice()
            // The primary staff tip cannot be removed, so its remove button is hidden but still
            // takes up its space.
            itemView.findViewById<ImageButton>(R.id.buttonRemove).visibility = if (viewModel.isPrimaryStaff(tip)) View.INVISIBLE else View.VISIBLE

            // Any rate other than the four presets selects the Custom button.
            when (viewModel.getTipRate(tip)) {
                Ticket.TipRate.None -> itemView.findViewById<RadioGroup>(R.id.percentageGroup).check(R.id.buttonNoTip)
                Ticket.TipRate.Low -> itemView.findViewById<RadioGroup>(R.id.percentageGroup).check(R.id.buttonLowTip)
                Ticket.TipRate.Medium -> itemView.findViewById<RadioGroup>(R.id.percentageGroup).check(R.id.buttonMediumTip)
                Ticket.TipRate.High -> itemView.findViewById<RadioGroup>(R.id.percentageGroup).check(R.id.buttonHighTip)
                else -> itemView.findViewById<RadioGroup>(R.id.percentageGroup).check(R.id.buttonCustomTip)
            }

            // Low, Medium and High can only be picked for the primary staff. Other providers can
            // use only No Tip or Custom.
            itemView.findViewById<RadioButton>(R.id.buttonLowTip).isEnabled = viewModel.isPrimaryStaff(tip)
            itemView.findViewById<RadioButton>(R.id.buttonMediumTip).isEnabled = viewModel.isPrimaryStaff(tip)
            itemView.findViewById<RadioButton>(R.id.buttonHighTip).isEnabled = viewModel.isPrimaryStaff(tip)
        }

        /**
         * Asks for a custom amount. Either button closes the dialog and redraws the row, so the
         * radio group goes back to the stored rate if nothing was applied.
         */
        private fun showCustomTipDialog(tip: Ticket.TipItem, viewModel: CartViewModel) {
            val builder = AlertDialog.Builder(itemView.context)
            builder.setTitle("Custom Tip Amount")
            builder.setMessage("Enter the tip amount")
            val input = EditText(itemView.context)
            // TYPE_CLASS_NUMBER gives a digits-only keyboard, so "15" parses to 15.0.
            input.inputType = InputType.TYPE_CLASS_NUMBER
            builder.setView(input)
            // If the text does not parse as a number, for example when it is empty, nothing is
            // stored and the row is not redrawn, so Custom stays checked.
            builder.setPositiveButton("Apply") { dialog, which ->
                input.text.toString().toDoubleOrNull()?.let { amount ->
                    viewModel.setTipAmount(tip, amount)
                    updateUI(tip, viewModel)
                }
            }
            builder.setNegativeButton("Cancel") { dialog, which ->
                updateUI(tip, viewModel)
            }
            builder.create().show()

       }
    }

    /**
     * Its only job is to forward the add-provider tap to viewModel.showStaffSearch.
     */
    class TipAddProviderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        companion object {
            const val ResourceId = R.layout.view_tips_add_provider
        }

        fun bind(viewModel: CartViewModel) {
            itemView.findViewById<Button>(R.id.buttonAddProvider).setOnClickListener {
                viewModel.showStaffSearch()
            }
        }
    }

    /**
     * Shows the running tips total, updated through watchTipTotals while attached, and a button
     * that calls saveTips.
     */
    class TipTotalViewHolder(view: View): LifecycledViewHolder(view) {
        companion object {
            const val ResourceId = R.layout.view_tips_apply
        }

        fun bind(viewModel: CartViewModel) {
            val ticket = viewModel.ticket
            // With no ticket the total starts at 0.0 until the observer delivers a value.
            val tipsTotal = ticket?.getTipsTotal() ?: 0.0
            itemView.findViewById<TextView>(R.id.textTipsTotal).setText(tipsTotal.toPrice())

            viewModel.watchTipTotals().observe(this, Observer { tips ->
                itemView.findViewById<TextView>(R.id.textTipsTotal).setText(tips.toPrice())
            })

            itemView.findViewById<Button>(R.id.buttonComplete).setOnClickListener {
                viewModel.saveTips()
            }
        }
    }
}
