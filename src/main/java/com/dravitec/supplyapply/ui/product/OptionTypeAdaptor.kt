/*
 * Shows product option values as cards in a RecyclerView and tracks one selected card, whose
 * selection view is made visible. SetOptionsType replaces the whole list and redraws it.
 * onBindViewHolder sets each card's name and shows its marker only when checkedPosition matches
 * the card. A click moves checkedPosition to that card, asks the adapter to rebind the previous
 * one, and passes the clicked value to onItemClick.
 */
package com.dravitec.supplyapply.ui.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.ProductOptionValuedesc
import kotlinx.android.synthetic.main.options_item.view.*

class OptionTypeAdaptor : RecyclerView.Adapter<OptionTypeAdaptor.OptionsViewholder>() {


    private var data: List<ProductOptionValuedesc> = listOf()
    // Adapter position of the selected card, or -1 before any click; SetOptionsType leaves it
    // unchanged when the list is swapped.
    private var checkedPosition = -1
    var onItemClick: ((optionDesc: ProductOptionValuedesc) -> Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionsViewholder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.options_item, parent, false)
        return OptionsViewholder(view)
    }

    override fun getItemCount(): Int = data.size

    fun SetOptionsType(values: List<ProductOptionValuedesc>) {
        data = values
        notifyDataSetChanged()

    }

    fun getItem(position: Int): ProductOptionValuedesc {
        return data[position]
    }

    class OptionsViewholder(containerView: View) : RecyclerView.ViewHolder(containerView) {

    }

    override fun onBindViewHolder(holder: OptionsViewholder, position: Int) {
        val data = data[position]


        with(holder.itemView) {

            options_type.text = data.name

            if (checkedPosition == -1) {
                options_selection.isVisible = false
            } else {
                if (checkedPosition == holder.adapterPosition) {
                    options_selection.isVisible = true
                } else {
                    options_selection.isVisible = false
                }
            }

            options_card.setOnClickListener(View.OnClickListener {

                // The marker shows at once on the clicked card; the old card's marker clears only
                // when notifyItemChanged rebinds it, by which time checkedPosition has moved here.
                options_selection.isVisible = true

                // Refresh the previously selected row before moving the selection here
                if (checkedPosition != holder.adapterPosition) {
                    notifyItemChanged(checkedPosition)
                    checkedPosition = holder.adapterPosition
                }

                // Uses the position captured when this view was bound, so the callback gets the
                // item shown on the clicked card.
                onItemClick?.invoke(this@OptionTypeAdaptor.data[position])

            })

        }


    }


}
