/*
 * Shows similar products as cards, each with a title and a thumbnail loaded by Glide. Tapping a
 * card reopens the product screen with that product's id and name. similarList only swaps the list
 * reference and makes no notify call, so when a redraw happens depends on the caller.
 */
package com.dravitec.supplyapply.ui.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.SimilarProduct
import com.dravitec.supplyapply.stuff.GlideApp

class SimilarAdapter :
    RecyclerView.Adapter<SimilarAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount reports 0 until similarList is called.
     */
    private var similarlist: List<SimilarProduct> = emptyList()

    companion object {
        const val USERNAME_KEY = "userName"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.similar_product, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position comes from RecyclerView and stays below getItemCount, so it indexes the
        // current list.
        val product: SimilarProduct = similarlist[position]
        val name : AppCompatTextView = holder.item.findViewById(R.id.similartitle)
        name.text = product.name

        // The placeholder drawable is shown while the thumb loads and again if the load fails.
        GlideApp.with(holder.itemView.context)
            .load(
                product.thumb
            )
            .placeholder(R.drawable.ic_sp_placeholder)
            .error(R.drawable.ic_sp_placeholder)
            .centerCrop()
            .apply(RequestOptions.fitCenterTransform())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(holder.item.findViewById<AppCompatImageView>(R.id.similarimage))
        holder.item.findViewById<MaterialCardView>(R.id.similarcardview)
            .setOnClickListener {
            // Uses the same keys as ProductFragmentDirections, so the reopened screen reads
            // productId as finalcatid and name as finalcatname.
            val bundle = bundleOf("finalcatid" to product.productId,"finalcatname" to product.name)
                it.findNavController()
                    .navigate(R.id.action_nav_product_self, bundle)



        }
    }

    fun similarList(products: List<SimilarProduct>) {
        this.similarlist = products
    }

    override fun getItemCount(): Int {
        return similarlist.size
    }

   class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
}
