/*
 * Shows product option colours as swatches in a RecyclerView and tracks one selected swatch with a
 * check mark. submitOptions replaces the list and redraws it. onBindViewHolder paints each swatch
 * from its hex code through getColor and sets the check mark from checkedPosition. A click toggles
 * the swatch's mark, moves checkedPosition to it after asking the adapter to rebind the previous
 * row, and passes the bound value to onItemClick.
 */
package com.dravitec.supplyapply.ui.product

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.ProductOptionValuedesc
import org.jetbrains.anko.find

class OptionsColorAdaptor : RecyclerView.Adapter<OptionsColorAdaptor.ViewHolder>() {

    private var data: List<ProductOptionValuedesc> = listOf()
    /**
     * Adapter position of the selected swatch, or -1 before any click; submitOptions does not
     * reset it.
     */
    private var checkedPosition = -1

    var onItemClick: ((optionDesc: ProductOptionValuedesc) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.filter_color_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Replaces the list wholesale and rebinds every row.
     */
    fun submitOptions(
        values: List<ProductOptionValuedesc>,
        type: String
    ) {
        data = values
        notifyDataSetChanged()
    }


    fun getItem(position: Int): ProductOptionValuedesc {
        return data[position]
    }


    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val optionsdata = data[position]

        val hexValue = optionsdata.hexCode
        /**
         * A null or empty hex shows white, as getColor does for a malformed one, so a recycled view
         * drops the previous item's colour.
         */
        if (!hexValue.isNullOrEmpty()) {
            holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view)
                .setBackgroundColor(getColor(hexValue))
        } else {
            holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view)
                .setBackgroundColor(Color.WHITE)
        }
        /**
         * Both branches clear the mark except on the selected row, because recycled views may
         * still carry an earlier check mark. For example, checkedPosition 2 checks only the row at
         * position 2.
         */
        if (checkedPosition == -1) {

            holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view)
                .checkMarkDrawable = null
            holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view).isChecked=false
        } else {
            if (checkedPosition == holder.adapterPosition) {
                holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view)
                    .setCheckMarkDrawable(R.drawable.ic_checkbox_selected)
                holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view).isChecked=true
            } else {

                holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view)
                    .checkMarkDrawable=null
                holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view).isChecked=false
            }
        }


        holder.itemView.find<AppCompatCheckedTextView>(R.id.filter_color_view)
            .setOnClickListener {

                // Clicking an already checked swatch unchecks it locally, yet checkedPosition still
                // points at it, so a later rebind shows it checked again.
                if (holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view).isChecked) {

                    holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view)
                        .setCheckMarkDrawable(null)
                    holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view).isChecked=false
                    // Re-applies the swatch colour after unchecking; getColor gives white for a
                    // hex it cannot parse.
                    holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view)
                        .setBackgroundColor(getColor(optionsdata.hexCode))


                } else {
                    holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view)
                        .setCheckMarkDrawable(R.drawable.ic_checkbox_selected)
                    holder.item.find<AppCompatCheckedTextView>(R.id.filter_color_view).isChecked=true

                }

                // Refresh the previously selected row before moving the selection here
                if (checkedPosition != holder.adapterPosition) {
                    notifyItemChanged(checkedPosition)
                    checkedPosition = holder.adapterPosition
                }


                onItemClick?.invoke(this@OptionsColorAdaptor.data[position])
            }


    }

    /**
     * Parses the hex string with Color.parseColor, so "#FF0000" gives opaque red. Any exception
     * from a string it cannot parse falls back to white rather than failing the bind.
     */
    private fun getColor(color: String?): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Color.WHITE
        }
    }


}
