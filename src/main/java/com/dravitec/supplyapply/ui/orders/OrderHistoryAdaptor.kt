/*
 * Binds order history entries into expandable rows. Each row shows the order id, the status, text
 * columns of products and totals, and a detail section that is visible only for the row at
 * expandedPosition. Tapping the order id moves the expansion to that row by redrawing the old and
 * new rows. The list is set with SetOrderList and read by index through getItem.
 */
package com.dravitec.supplyapply.ui.orders

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.HistoryOrder

class OrderHistoryAdaptor : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var orderhislist: List<HistoryOrder> = ArrayList()
    /**
     * -1 means no row is expanded; otherwise it holds the adapter position of the one open row.
     */
    private var expandedPosition = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.order_history_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return orderhislist.size
    }

    /**
     * Only replaces the reference; rows on screen change when the adapter is next notified or
     * rebound.
     */
    fun SetOrderList(orders: List<HistoryOrder>) {
        this.orderhislist = orders
    }

    fun getItem(position: Int): HistoryOrder {
        return orderhislist[position]
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val order: HistoryOrder = orderhislist[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.orderhistoryIds).text =
            "Orders #" + order.orderId
        // Each product adds one entry to Titles, Qty and Prices, each entry followed by "\n" and a
        // line separator. Entries therefore sit a blank line apart and the three columns stay
        // aligned: products A and B give A, blank, B, blank, with their quantities on the matching
        // lines.
        val Titles = StringBuilder()
        val Qty = StringBuilder()
        val Prices = StringBuilder()
        for (product in order.orderInfo.products) {
            Titles.append(product.name)
            Titles.append("\n")
            Titles.appendln()
            Qty.append(product.quantity)
            Qty.append("\n")
            Qty.appendln()
            Prices.append(product.total)
            Prices.append("\n")
            Prices.appendln()

        }
        holder.itemView.findViewById<TextView>(R.id.orderhistoryTitle).text =
            Titles.toString()
        holder.itemView.findViewById<TextView>(R.id.orderhistoryQty).text = Qty.toString()
        holder.itemView.findViewById<TextView>(R.id.orderhistoryPrice).text =
            Prices.toString()
        val TotalTitles = StringBuilder()
        val Amount = StringBuilder()
        // Same layout for the totals, so each title sits on the same line as its text.
        for (total in order.orderInfo.totals) {
            TotalTitles.append(total.title)
            TotalTitles.append("\n")
            TotalTitles.appendln()
            Amount.append(total.text)
            Amount.append("\n")
            Amount.appendln()
        }
        holder.itemView.findViewById<TextView>(R.id.orderhistoryOther).text =
            TotalTitles.toString()
        holder.itemView.findViewById<TextView>(R.id.orderhistoryOtherPrice).text =
            Amount.toString()
        holder.itemView.findViewById<TextView>(R.id.orderhistoryStatus).text = order.status
        if (position == expandedPosition) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.order_expend).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ConstraintLayout>(R.id.order_expend).visibility = View.GONE
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.orderhistoryIds)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    order.isSelected = !order.isSelected

                    // Redraws the previously open row so its binding hides the detail section;
                    // tapping the open row again sets expandedPosition to the same value, so it
                    // stays open.
                    if (expandedPosition >= 0) {
                        notifyItemChanged(expandedPosition)
                    }
                    // adapterPosition is read at tap time instead of the position captured at bind
                    // time, which can be stale once items move.
                    expandedPosition = holder.adapterPosition
                    notifyItemChanged(expandedPosition)
                }
            })
        holder.itemView.findViewById<TextView>(R.id.orderhistoryTrack).visibility =View.GONE
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        /**
         * Clears any running animation so a recycled row does not carry it into its next binding.
         */
        holder.itemView.clearAnimation()
    }
}
