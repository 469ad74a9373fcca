/*
 * Renders one department as a collapsible section of a sectioned RecyclerView: a header row with
 * the department name and a chevron, followed by one row per category while expanded. Tapping the
 * header flips expanded, swaps the chevron and calls headerClicked. The rows change only when the
 * list next asks getContentItemsTotal, since nothing here notifies it. Tapping a category row
 * passes that category to categoryClicked.
 */
package com.sollalio.pocketsalon.ui.products

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Department
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class DepartmentAdapter(
    val department: Department
) : StatelessSection(
    SectionParameters.builder()
        .headerResourceId(R.layout.recyclerview_service_header_item)
        .itemResourceId(R.layout.recyclerview_service_selection_item)
        .build()
) {
    /**
     * Starts false, so a new section shows only its header.
     */
    var expanded: Boolean = false
    var headerClicked: (() -> Unit)? = null
    var categoryClicked: ((Department.Category) -> Unit)? = null

    override fun getContentItemsTotal(): Int {
        return when (expanded) {
            // Expanded with null categories gives 0 rows; with three categories it gives 3, and
            // positions 0 to 2 index them in onBindItemViewHolder.
            true -> department.categories?.size ?: 0
            false -> 0
        }
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        return DepartmentSubItemViewHolder(view!!)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is DepartmentSubItemViewHolder) {
            // Position is relative to this section's content, not the whole list.
            department.categories?.get(position)?.let { category ->
                holder.departmentTitle.text = category.name

                holder.itemView.setOnClickListener {
                    categoryClicked?.invoke(category)
                }
            }
        }
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder {
        return DepartmentHeaderViewHolder(view!!)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        super.onBindHeaderViewHolder(holder)
        (holder as DepartmentHeaderViewHolder).departmentName.text = department.name
    }

    inner class DepartmentHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val departmentName: TextView
        val chevron: ImageView

        init {
            departmentName = itemView.findViewById(R.id.department_name)
            chevron = itemView.findViewById(R.id.image_chevron)

            itemView.setOnClickListener {
                expanded = !expanded
                headerClicked?.invoke()
                // The state is read after the toggle, so opening shows the down chevron and
                // closing shows the up one.
                if (expanded) {
                    chevron.setBackgroundResource(R.drawable.ic_downchevron)
                } else {
                    chevron.setBackgroundResource(R.drawable.ic_upchevron)
                }
            }
        }
    }

    inner class DepartmentSubItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val departmentTitle: TextView

        init {
            departmentTitle = itemView.findViewById(R.id.service_category_name)
        }
    }
}
