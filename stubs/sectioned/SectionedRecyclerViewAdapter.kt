// Stand-in for the sectioned RecyclerView adapter library (io.github.luizgrp, not served here): a
// list made of sections, each a header row and its item rows, with the members that the app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

class SectionParameters private constructor(val headerResourceId: Int?, val itemResourceId: Int) {

    class Builder {
        private var header: Int? = null
        private var item: Int = 0

        fun headerResourceId(@LayoutRes id: Int) = apply { header = id }
        fun itemResourceId(@LayoutRes id: Int) = apply { item = id }
        fun build() = SectionParameters(header, item)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

/** A section whose rows are a header (when it has a header layout) and getContentItemsTotal() items. */
abstract class StatelessSection(val sectionParameters: SectionParameters) {

    abstract fun getContentItemsTotal(): Int

    open fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view!!) {}

    abstract fun getItemViewHolder(view: View?): RecyclerView.ViewHolder

    /** The position counts from the section's first item. */
    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int)

    open fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {}

    internal val hasHeader get() = sectionParameters.headerResourceId != null
    internal val rowCount get() = (if (hasHeader) 1 else 0) + getContentItemsTotal()
}

class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val sections = mutableListOf<StatelessSection>()
    // Each section added gets view types of its own, so rows are never shared between sections.
    private val viewTypes = mutableMapOf<StatelessSection, Int>()
    private var nextViewType = 0

    fun addSection(section: StatelessSection): String {
        sections.add(section)
        viewTypes[section] = nextViewType
        nextViewType += 2
        // Returns the section count as the tag, unlike the library's random tag. After
        // removeAllSections the same tags come back.
        return sections.size.toString()
    }

    fun removeAllSections() {
        sections.clear()
        viewTypes.clear()
    }

    override fun getItemCount() = sections.sumOf { it.rowCount }

    /** The section of a list position, and the row inside it (-1 for its header). */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        sections.forEachIndexed { index, section ->
            if (position < start + section.rowCount) {
                val row = position - start
                return index to if (section.hasHeader) row - 1 else row
            }
            start += section.rowCount
        }
        throw IndexOutOfBoundsException("No row at $position")
    }

    // Two view types a section: an even one for its header, the next for its items.
    override fun getItemViewType(position: Int): Int {
        val (section, row) = locate(position)
        return viewTypes.getValue(sections[section]) + if (row < 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val section = sections.first { viewTypes[it] == viewType - viewType % 2 }
        val header = viewType % 2 == 0
        val layout = if (header) section.sectionParameters.headerResourceId!! else section.sectionParameters.itemResourceId
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return if (header) section.getHeaderViewHolder(view) else section.getItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, row) = locate(position)
        if (row < 0) sections[section].onBindHeaderViewHolder(holder) else sections[section].onBindItemViewHolder(holder, row)
    }
}
