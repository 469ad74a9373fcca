/*
 * Supplies one collapsible section, headed Popular Services, to a sectioned RecyclerView adapter,
 * with one row per service name below the header. Tapping the header flips expanded, which decides
 * whether the section reports any rows, and then calls headerClicked. Tapping a row passes its
 * service to serviceSelected.
 */
package com.sollalio.pocketsalon.ui.booking

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Department
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class PopularServiceSection(val services: List<Department.Service>?) : StatelessSection(SectionParameters.builder()
    .headerResourceId(R.layout.recyclerview_service_header_item)
    .itemResourceId(R.layout.recyclerview_service_selection_item)
    .build()) {
    /**
     * Starts collapsed, so no service rows show until the header is first tapped.
     */
    var expanded = false
    var serviceSelected : ((Department.Service) -> Unit)? = null
    var headerClicked : (() -> Unit)? = null

    /**
     * A collapsed section reports zero rows. An expanded one reports one row per service, so 3
     * services give 3 rows, and a null list gives 0.
     */
    override fun getContentItemsTotal() = if (expanded) services?.size ?: 0 else 0

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder = DepartmentHeaderViewHolder(view!!)

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder = DepartmentSubItemViewHolder(view!!)

    /**
     * position counts rows within this section, so it indexes directly into services.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is DepartmentSubItemViewHolder) {
            val service = services?.get(position)
            service?.let {
                holder.departmentTitle.text = service.serviceName
            }
            // The listener captures the service bound here, so after a rebind a tap reports the
            // row's new service.
            holder.itemView.setOnClickListener {
                service?.let {
                    serviceSelected?.invoke(service)
                }
            }
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        super.onBindHeaderViewHolder(holder)
        val headerView = holder as DepartmentHeaderViewHolder
        headerView.departmentName.text = "Popular Services"
    }

    inner class DepartmentHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val departmentName = itemView.findViewById<TextView>(R.id.department_name)
        val chevron = itemView.findViewById<ImageView>(R.id.image_chevron)

        /**
         * The listener is set once per holder. It flips expanded before calling headerClicked, so
         * the callback already sees the new state. The chevron points down when the section is
         * expanded and up when it is collapsed.
         */
        init {
            itemView.setOnClickListener {
                expanded = !expanded
                headerClicked?.invoke()
                if (expanded) {
                    chevron.setBackgroundResource(R.drawable.ic_downchevron)
                } else {
                    chevron.setBackgroundResource(R.drawable.ic_upchevron)
                }
            }
        }
    }

    inner class DepartmentSubItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val departmentTitle = itemView.findViewById<TextView>(R.id.service_category_name)
    }

}
