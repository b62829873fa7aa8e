/*
 * Renders a row of MaterialButton filters, one per StoreModel, and highlights the selected one.
 * checkedPosition starts at 0, so the first item appears selected before any click. A tap restyles
 * the tapped button, asks the previously selected row to rebind, records the new position and then
 * reports the model through onItemClick. submitList replaces the items and redraws every row.
 */
package com.dravitec.supplyapply.ui.deals

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.StoreModel

class DodFilterAdaptor : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // -1 means no item is selected
    private var checkedPosition = 0

    /**
     * Set by the caller to receive the StoreModel of the tapped button; when it is null, clicks
     * only change the highlight.
     */
    var onItemClick: ((StoreModel) -> Unit)? = null

    class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var items: List<StoreModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dodfilter_item, parent, false)
        return CategoryHolder(view)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CategoryHolder) {
            val model = items[position]

            // When checkedPosition is 2, row 2 gets the primary tint with background-coloured
            // text, and every other row gets the reverse; at -1, no row is highlighted.
            if (checkedPosition == -1){
                holder.itemView.findViewById<MaterialButton>(R.id.dodfilter_btn).backgroundTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.windowBackgroundSp)
                holder.itemView.findViewById<MaterialButton>(R.id.dodfilter_btn).setTextColor(ContextCompat.getColorStateList(holder.itemView.context, R.color.colorAccentsp))
            }else{
                if (checkedPosition == holder.adapterPosition) {
                    holder.itemView.findViewById<MaterialButton>(R.id.dodfilter_btn).backgroundTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.colorPrimarysp)
                    holder.itemView.findViewById<MaterialButton>(R.id.dodfilter_btn).setTextColor(ContextCompat.getColorStateList(holder.itemView.context, R.color.windowBackgroundSp))
                }else{
                    holder.itemView.findViewById<MaterialButton>(R.id.dodfilter_btn).backgroundTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.windowBackgroundSp)
                    holder.itemView.findViewById<MaterialButton>(R.id.dodfilter_btn).setTextColor(ContextCompat.getColorStateList(holder.itemView.context, R.color.colorAccentsp))
                }
            }

            holder.itemView.findViewById<MaterialButton>(R.id.dodfilter_btn).text = model.name

            // Styles the tapped button at once instead of waiting for a rebind. notifyItemChanged
            // on the old position redraws it as unselected. Tapping the row that is already
            // selected skips that step but still fires onItemClick.
            holder.itemView.findViewById<MaterialButton>(R.id.dodfilter_btn).setOnClickListener {
                holder.itemView.findViewById<MaterialButton>(R.id.dodfilter_btn).backgroundTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.colorPrimarysp)
                holder.itemView.findViewById<MaterialButton>(R.id.dodfilter_btn).setTextColor(ContextCompat.getColorStateList(holder.itemView.context, R.color.windowBackgroundSp))
                if (checkedPosition != holder.adapterPosition) {
                    notifyItemChanged(checkedPosition)
                    checkedPosition = holder.adapterPosition
                }
                onItemClick?.invoke(items[position])
            }


        }

    }



    /**
     * Throws IndexOutOfBoundsException for positions outside items.
     */
    fun getItem(position: Int): StoreModel {
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * notifyDataSetChanged rebinds all rows, and checkedPosition is left unchanged.
     */
    fun submitList(categories: List<StoreModel>) {
        items = categories
        notifyDataSetChanged()
    }


}
