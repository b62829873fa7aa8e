/*
 * Shows filter categories as cards with a name and a Glide-loaded thumbnail, highlighting the
 * selected ones. As with the colour filter, selection lives in each FilterCat's isCatSelected
 * flag, flipped by tapping the image, and in the shared Config.selcategory ids, which each bind
 * reads to restore earlier choices. submitCategories replaces the list without notifying, so the
 * caller must refresh the adapter.
 */
package com.dravitec.supplyapply.ui.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.FilterCat
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp

import kotlinx.android.synthetic.main.filter_cat_item.view.*

class FilterCatAdaptor : RecyclerView.Adapter<FilterCatAdaptor.ViewHolder>() {
    // Empty until submitCategories is called.
    private var categoryList:List<FilterCat> = listOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.filter_cat_item, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount(): Int {
        return categoryList.size
    }
    // Swaps the backing list only; rows already shown stay stale until the adapter is told to
    // refresh.
    fun submitCategories(categories:List<FilterCat>){
        categoryList = categories
    }
    // Throws IndexOutOfBoundsException for a position outside the current list.
    fun getItem(position: Int): FilterCat {
        return categoryList[position]
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cat = categoryList[position]
        holder.item.filtercattext.text = cat.name
            // Loading into the holder's image replaces any earlier Glide request for that view; if
            // the thumbnail fails to load, the app logo is shown.
            GlideApp.with(holder.item.context)
            .load(cat.thumb)
            .error(R.drawable.ic_logo)
            .into(holder.itemView.filtercatmage)
        // Only the image reacts to taps; the name and the rest of the card do not.
        holder.item.filtercatmage.setOnClickListener {
            // Tapping flips the category's flag and recolours the card at once; the list is not
            // rebound. A tapped category leaves Config.selcategory, so a rebind keeps the tap.
            cat.isCatSelected  = !cat.isCatSelected
            Config.selcategory?.remove(cat.categoryId)
            if(cat.isCatSelected) {
                holder.itemView.filtercatcardview.setCardBackgroundColor(ContextCompat.getColor(holder.item.context, R.color.colorPrimarysp))
            }else{
                holder.itemView.filtercatcardview.setCardBackgroundColor(ContextCompat.getColor(holder.item.context, R.color.colorcardbackground))
            }
        }
        // Set on every bind from the flag, so a recycled card loses any highlight left from the
        // category it showed before.
        holder.itemView.filtercatcardview.setCardBackgroundColor(ContextCompat.getColor(holder.item.context, if (cat.isCatSelected) R.color.colorPrimarysp else R.color.colorcardbackground))
        try{
            // A null selcategory throws and is swallowed, so only the flag's highlight shows.
            if(Config.selcategory!!.size > 0){
                for(optId in Config.selcategory!!){
                    // A category chosen at the last apply is selected again, flag and highlight.
                    if(optId == cat.categoryId){
                        cat.isCatSelected = true
                        holder.itemView.filtercatcardview.setCardBackgroundColor(ContextCompat.getColor(holder.item.context, R.color.colorPrimarysp))
                    }
                }
            }
        }catch (e:Exception){
            e.localizedMessage
        }
    }
    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
}
