/*
 * Shows Note items in a RecyclerView, one card per note with its title, its description followed
 * by the formatted creation date, and a background colour picked by isStatus. A null list counts
 * as zero rows. addTasks compares the old and new lists with NoteDiffUtil, swaps in the new list,
 * then dispatches the diff so only changed rows are updated.
 */
package com.dravitec.supplyapply.fcm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.dravitec.supplyapply.ApplicationContext
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.room.AppUtils
import com.dravitec.supplyapply.room.Note
import com.dravitec.supplyapply.room.NoteDiffUtil

/**
 * The list may be null, and getItemCount then reports 0, so rows are bound only while a list is
 * present.
 */
class NotificationAdaptor(
    private var notes : MutableList<Note>?
) : RecyclerView.Adapter<NotificationAdaptor.NotifyHolder>(){
    inner class NotifyHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        val title : TextView = itemView.findViewById(R.id.item_title)
        val desc : TextView = itemView.findViewById(R.id.item_desc)
        val mcardview : MaterialCardView = itemView.findViewById(R.id.notify_cardview)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotifyHolder {
        return NotifyHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.notify_item,parent,false
        ))
    }

    override fun getItemCount(): Int {
        return notes?.size ?: 0
    }

    override fun onBindViewHolder(holder: NotifyHolder, position: Int) {
        val current : Note = getItem(position)
        holder.title.text = current.title
        // A description "Order shipped" shows as "Order shipped on " plus the date from AppUtils.
        holder.desc.text = current.description+" on "+AppUtils.getFormattedDateString(current.createdAt)

        // Both branches set a colour because holders are recycled, and a reused card would
        // otherwise keep the previous note's colour.
        if(current.isStatus){
            holder.mcardview.setCardBackgroundColor(ContextCompat.getColor(ApplicationContext.get(), R.color.colorcardbackground))
        }else{
            holder.mcardview.setCardBackgroundColor(ContextCompat.getColor(ApplicationContext.get(), R.color.colorAccentspSecondry))
        }
    }

    fun getItem(position: Int) : Note = notes!![position]

    fun addTasks(newNotes: MutableList<Note>?){
        // The diff is computed synchronously on the calling thread, and it must run before the old
        // list is emptied, or it would compare against an empty list.
        val result = DiffUtil.calculateDiff(NoteDiffUtil(this.notes,newNotes))
        // Empties the old list object too, so any other holder of that list sees it emptied.
        this.notes?.clear()
        this.notes = newNotes
        // Dispatching after the new list is assigned lets the callbacks read the new items.
        result.dispatchUpdatesTo(this)
    }
}
