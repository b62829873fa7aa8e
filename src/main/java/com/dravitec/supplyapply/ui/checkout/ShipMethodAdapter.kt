/*
 * Renders shipping methods as RecyclerView rows built from the ship_method_item layout, each
 * showing the method's title, its text and a selection marker. Methods are appended one at a time
 * through SetShipList. Tapping a row shows its marker, rebinds the previously tapped row and
 * passes the method to onItemClick. On each bind, the marker's final visibility follows whether
 * the method's code equals Config.shipcode.
 */
package com.dravitec.supplyapply.ui.checkout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.ShipMethodModel
import com.dravitec.supplyapply.networking.Config
import kotlinx.android.synthetic.main.ship_method_item.view.*

class ShipMethodAdapter : RecyclerView.Adapter<ShipMethodAdapter.ShipMethodModelViewholder>(){
    // Adapter position of the last tapped row; stays -1 until a row is tapped.
    private var lastCheckedSM = -1

    // Set by the owner; receives the tapped method.
    var onItemClick: ((ShipMethodModel)->Unit)? = null
    private var data = ArrayList<ShipMethodModel>()
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShipMethodModelViewholder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ship_method_item, parent, false)
        return ShipMethodModelViewholder(view)
    }

    override fun onBindViewHolder(holder: ShipMethodModelViewholder, position: Int) {
        val method = data[position]
        holder.itemView.ship_method_options.text = method.title
        holder.itemView.ship_method_price.text = method.text

        if (lastCheckedSM == -1) {
            holder.itemView.ship_method_selection.visibility = View.GONE
        }else{
            if (lastCheckedSM == holder.adapterPosition) {
                holder.itemView.ship_method_selection.visibility = View.VISIBLE
            }else{
                holder.itemView.ship_method_selection.visibility = View.GONE
            }
        }

        holder.itemView.ship_method_card.setOnClickListener {
            holder.itemView.ship_method_selection.visibility = View.VISIBLE
            // Rebinding the earlier row recomputes its marker, and the tapped position is then
            // stored.
            if (lastCheckedSM !=holder.adapterPosition){
                notifyItemChanged(lastCheckedSM)
                lastCheckedSM = holder.adapterPosition
            }

            // position is the one captured at bind time.
            onItemClick?.invoke(data[position])
        }



        // The stored ship code decides the final selection state of this item
        if (Config.shipcode.isNullOrEmpty()) {
            // A null or empty code hides the marker on every row.
            holder.itemView.ship_method_selection.visibility = View.GONE
        }else {
            // A method with code "std" shows its marker when Config.shipcode is "std".
            if (method.code == Config.shipcode.toString()) {
                holder.itemView.ship_method_selection.visibility = View.VISIBLE
            } else {
                holder.itemView.ship_method_selection.visibility = View.GONE
            }
        }


    }


    // Adds one method to the end of the list; no notify call is made here.
    fun SetShipList(shipList: ShipMethodModel) {
        data.add(shipList)

    }

    class ShipMethodModelViewholder(view: View) : RecyclerView.ViewHolder(view)

    // Throws IndexOutOfBoundsException for a position outside 0 until itemCount.
    fun getItem(position: Int) : ShipMethodModel {
        return data[position]
    }

}
