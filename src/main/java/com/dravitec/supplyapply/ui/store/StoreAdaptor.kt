/*
 * Binds each StoreModel to a row showing its name and a Glide-loaded thumbnail, with the error
 * drawable if the image fails. submitList replaces the whole list and redraws every row.
 */
package com.dravitec.supplyapply.ui.store

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.StoreModel
import com.dravitec.supplyapply.stuff.GlideApp

// RecyclerView Adapter for the store categories of Home
class StoreAdaptor : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so the list shows nothing before submitList.
     */
    private var storelist: MutableList<StoreModel> = mutableListOf()

    interface OnItemClickListener {
        fun onItemClicked(position: Int, view: View)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.store_item, parent, false))
    }

    override fun getItemCount(): Int = storelist.size

    /**
     * Keeps the caller's list itself, not a copy; notifyDataSetChanged rebinds every row.
     */
    fun submitList(list: MutableList<StoreModel>) {
        storelist = list
        notifyDataSetChanged()
    }

    /**
     * Lets a click handler map a position back to its store; an out-of-range position throws.
     */
    fun getItem(position: Int): StoreModel = storelist[position]

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val store = storelist[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.storename).text = store.name
        // Glide cancels any earlier load into the same view, so a recycled row never receives the
        // previous store's image; a failed or null thumb shows the error drawable.
        GlideApp.with(holder.itemView.context).load(store.thumb).error(R.drawable.ic_sp_placeholder)
            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.storeimage))
    }
}
