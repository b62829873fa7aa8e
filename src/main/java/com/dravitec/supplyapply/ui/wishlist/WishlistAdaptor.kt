/*
 * Shows each wishlist product's name and price, with the special price in place of the regular one
 * when it is non-empty. A tap opens the product screen with the product's id and name, and
 * submitList swaps in a whole new list.
 */
package com.dravitec.supplyapply.ui.wishlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.WishListModel

class WishlistAdaptor : RecyclerView.Adapter<WishlistAdaptor.ViewHolder>() {

    private var wishlist: List<WishListModel> = emptyList()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.wishlist_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = wishlist[position]
        holder.itemView.findViewById<TextView>(R.id.wishlist_name).text = item.name
        // An empty special means none, e.g. price "10.00" with special "" shows 10.00, while
        // special "8.00" shows 8.00.
        holder.itemView.findViewById<TextView>(R.id.wishlist_price).text = if (item.special.isEmpty()) item.price else item.special
        // A fresh listener on each bind captures this row's item, so a recycled view opens the
        // product it now shows.
        holder.itemView.setOnClickListener {
            // Finds the NavController from the tapped view and navigates by destination id.
            it.findNavController().navigate(R.id.nav_product, bundleOf("finalcatid" to item.productId, "finalcatname" to item.name))
        }
    }

    fun submitList(list: List<WishListModel>) {
        // Keeps the given list rather than a copy; notifyDataSetChanged rebinds every row.
        wishlist = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return wishlist.size
    }
}
