/*
 * Shows colour options as checkable swatches in a RecyclerView and tracks which are picked.
 * Selection lives in two places: each ColorOption's isSelected flag, which taps toggle, and the
 * shared Config.selColor set of option ids, which every bind reads to re-select earlier choices.
 * submitColors only swaps the list, so the caller must refresh the adapter for new colours to
 * appear.
 */
package com.dravitec.supplyapply.ui.filter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.ColorOption
import com.dravitec.supplyapply.networking.Config

import kotlinx.android.synthetic.main.filter_color_item.view.*

class ColorAdaptor : RecyclerView.Adapter<ColorAdaptor.ViewHolder>() {
    // Empty until submitColors is called, so the adapter shows no rows at first.
    private var colorList:List<ColorOption> = listOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.filter_color_item, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount(): Int {
        return colorList.size
    }
    // No notify call is made here, and a RecyclerView that is already laid out keeps its old rows
    // until the caller refreshes it.
    fun submitColors(colors:List<ColorOption>){
        colorList = colors
    }
    // Throws IndexOutOfBoundsException for a position outside the current list.
    fun getItem(position: Int): ColorOption {
        return colorList[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val colordata = colorList[position]
        // A hex code that fails to parse paints the swatch white, by way of getColor.
        holder.item.filter_color_view.setBackgroundColor(getColor(colordata.hexCode))
        holder.item.filter_color_view.setOnClickListener {
            // The model flag and the checked state flip together; a bind sets both from the flag
            // and Config.selColor below, which a tapped colour leaves so a rebind keeps the tap.
            colordata.isSelected = !colordata.isSelected
            Config.selColor?.remove(colordata.optionValueId)
            // Branches on the view's checked state, not the flag. Unchecking also repaints the
            // swatch colour.
            if(holder.item.filter_color_view.isChecked) {
                holder.item.filter_color_view.checkMarkDrawable = null
                holder.item.filter_color_view.isChecked = false
                holder.item.filter_color_view.setBackgroundColor(getColor(colordata.hexCode))
            } else {
                holder.item.filter_color_view.setCheckMarkDrawable(R.drawable.ic_checkbox_selected)
                holder.item.filter_color_view.isChecked = true
            }
        }
        // Cleared first because a recycled holder may still carry the check mark of the item it
        // showed before.
        holder.item.filter_color_view.checkMarkDrawable = null
        holder.item.filter_color_view.isChecked = colordata.isSelected
        if (colordata.isSelected) holder.item.filter_color_view.setCheckMarkDrawable(R.drawable.ic_checkbox_selected)
        try{
            // A null selColor throws here and is swallowed, leaving only the flag's mark.
            if(Config.selColor!!.size > 0){
                for(optId in Config.selColor!!){
                    // A colour chosen at the last apply is selected again, flag and mark.
                    if(optId == colordata.optionValueId){
                        colordata.isSelected = true
                        holder.item.filter_color_view.setCheckMarkDrawable(R.drawable.ic_checkbox_selected)
                        holder.item.filter_color_view.isChecked = true
                    }
                }
            }
        }catch (e:Exception){
            e.localizedMessage
        }
    }
    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
    // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB". For example, "#FF0000" gives
    // red, while an unparseable string throws and white is used instead.
    private fun getColor(color:String): Int{
        return try {
            Color.parseColor(color)
        }catch (e:Exception) {
            Color.WHITE
        }
    }
}
