/*
 * Binds payment methods into cards showing each method's title and code, plus a selection icon. A
 * click shows that card's icon, rebinds the previously clicked row, records the new position and
 * passes the method to onItemClick. SetPayList supplies the list, and Config.paycode decides which
 * icon is visible each time a row is bound.
 */
package com.dravitec.supplyapply.ui.checkout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.PaymentMethods
import com.dravitec.supplyapply.networking.Config

class PayMethodAdapter : RecyclerView.Adapter<PayMethodAdapter.PayMethodModelViewholder>() {

    private var data: List<PaymentMethods> = emptyList()

    /**
     * Adapter position of the last clicked card; -1 means no card has been clicked yet.
     */
    private var lastCheckedPM = -1

    var onItemClick: ((PaymentMethods) -> Unit)? = null

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayMethodModelViewholder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.payment_method_item, parent, false
        )
        return PayMethodModelViewholder(itemView)
    }

    override fun onBindViewHolder(holder: PayMethodModelViewholder, position: Int) {
        val item = data[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.pay_method_options).text =
            item.title
        holder.itemView.findViewById<AppCompatTextView>(R.id.pay_method_price).text = item.code
        if (lastCheckedPM == -1) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.pay_method_selection).visibility =
                View.GONE
        } else {
            if (lastCheckedPM == holder.adapterPosition) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.pay_method_selection).visibility =
                    View.VISIBLE
            } else
                holder.itemView.findViewById<AppCompatImageView>(R.id.pay_method_selection).visibility =
                    View.GONE
        }
        // The listener reads data[position] as captured at bind time, while the stored selection
        // uses adapterPosition read at click time.
        holder.itemView.findViewById<MaterialCardView>(R.id.pay_method_card).setOnClickListener {
            holder.itemView.findViewById<AppCompatImageView>(R.id.pay_method_selection).visibility =
                View.VISIBLE

            if (lastCheckedPM != holder.adapterPosition) {
                // Rebinding the old row lets its icon be recomputed.
                notifyItemChanged(lastCheckedPM)
                lastCheckedPM = holder.adapterPosition
            }
            onItemClick?.invoke(data[position])
        }

        // This check runs last, so it alone sets the icon after a bind: shown only when paycode is
        // non-empty and equals the item's code, e.g. paycode "x" shows it on the row whose code is
        // "x".
        if (!Config.paycode.isNullOrEmpty() && item.code == Config.paycode) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.pay_method_selection).visibility =
                View.VISIBLE
        }else{
            holder.itemView.findViewById<AppCompatImageView>(R.id.pay_method_selection).visibility =
                View.GONE
        }
    }

    /**
     * Replaces the list but makes no notify call itself.
     */
    fun SetPayList(methods: List<PaymentMethods>) {
        data = methods
    }

    fun getItem(position: Int): PaymentMethods {
        return data[position]
    }

    inner class PayMethodModelViewholder(containerView: View) :
        RecyclerView.ViewHolder(containerView)
}
