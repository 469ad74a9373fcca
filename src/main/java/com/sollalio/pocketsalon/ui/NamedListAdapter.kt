/*
 * Shows a list of items by name, one inflated row each, and reports a tapped row by its position
 * through a single optional listener.
 */
package com.sollalio.pocketsalon.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.NameProtocol

/** A list of names; a tap reports the position of the row. */
class NamedListAdapter(private var items: List<NameProtocol>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClick: ((Int) -> Unit)? = null

    fun updateItems(items: List<NameProtocol>) {
        this.items = items
        // Rebinds every row, since the new list is not compared with the old one.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_name, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.textName).text = items[position].name
        // The position is read at tap time, so it stays right after rows move; a row being removed
        // gives RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.adapterPosition) }
    }
}
