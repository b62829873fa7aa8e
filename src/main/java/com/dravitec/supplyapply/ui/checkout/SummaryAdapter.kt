/*
 * Displays one order-summary row per SummaryProduct in a RecyclerView. SetSummaryList supplies the
 * list, getItemCount reports its size, and onBindViewHolder reads the row at each position. Each
 * row is inflated from order_summary_item, then filled with the product's name, model, price and
 * optional quantity. Its image is loaded from href through GlideApp.
 */
package com.dravitec.supplyapply.ui.checkout

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.SummaryProduct
import com.dravitec.supplyapply.stuff.GlideApp

/**
 * summaryData starts empty, so the list shows no rows until SetSummaryList is called.
 */
class SummaryAdapter: RecyclerView.Adapter<SummaryAdapter.SummaryHolder>() {
    private var summaryData : List<SummaryProduct> = emptyList()

    class SummaryHolder(val summary: View) :
        RecyclerView.ViewHolder(summary)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.order_summary_item, parent, false)
        return SummaryHolder(view)
    }

    override fun getItemCount(): Int {
        return summaryData.size
    }

    /**
     * Looks up each child view by id on every bind, because SummaryHolder stores only the root
     * view.
     */
    override fun onBindViewHolder(holder: SummaryHolder, position: Int) {
        val model = summaryData[position]
        holder.summary.findViewById<AppCompatTextView>(R.id.summary_product_title).apply {
            text = model.name
        }
        holder.summary.findViewById<AppCompatTextView>(R.id.summary_p_model).apply {
            text = model.model
        }
        holder.summary.findViewById<AppCompatTextView>(R.id.summary_total_price).apply {
            text = model.price
        }
        // TextUtils.isEmpty is true for null or "", so the Qty line is written only for a real
        // value; for example, quantity "3" becomes "Qty: 3".
        if (!TextUtils.isEmpty(model.quantity)){
            holder.summary.findViewById<AppCompatTextView>(R.id.summary_p_qty).apply {
                text = String.format("%s: %s","Qty",model.quantity)
            }
        }
        // The placeholder drawable shows while loading and on failure, and a 0.1-scale thumbnail
        // request is shown until the full image arrives.
        GlideApp.with(holder.summary.context)
            .load(model.href)
            .placeholder(R.drawable.ic_sp_placeholder)
            .error(R.drawable.ic_sp_placeholder)
            .thumbnail(0.1f)
            .centerCrop()
            .apply(RequestOptions.fitCenterTransform())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(holder.summary.findViewById<AppCompatImageView>(R.id.summary_product_image))
    }

    /**
     * Replaces the list that getItemCount and onBindViewHolder read from.
     */
    fun SetSummaryList(summList: List<SummaryProduct>){
        this.summaryData = summList
    }
}
