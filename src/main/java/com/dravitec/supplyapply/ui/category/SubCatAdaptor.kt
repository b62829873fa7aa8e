package com.dravitec.supplyapply.ui.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.SubCatModel

// RecyclerView Adapter for the sub category list
class SubCatAdaptor : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{

    //     List of items to display
    private var subcatlist: List<SubCatModel> = emptyList()

    //    Animation
    private var lastPosition = -1

    // Interface for click events
    interface OnItemClickListener {
        fun onItemClicked(position: Int, view: View)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.subcatsubitem,parent,false)
        return ViewHolder(view)
    }

    // number of items
    override fun getItemCount(): Int {
        return subcatlist.size
    }

    /**
     * Replaces the list without notifying the adapter; the caller must refresh it after this.
     */
    fun SetLowerList(subCategories: List<SubCatModel>){
        this.subcatlist =subCategories
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getItem(position: Int): SubCatModel
    {
        return subcatlist[position]
    }

    // Binding data
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val subCategory= subcatlist[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.subcategorysubtitle)
            .setText(subCategory.name)

        // Here you apply the animation when the view is bound
        val context: Context = holder.itemView.getContext()
        // Higher position than the last bind slides up from the bottom, otherwise slides down from
        // the top; starting at -1 means position 0 slides up.
        val animation: Animation = AnimationUtils.loadAnimation(context,
            if (position > lastPosition) R.anim.up_from_bottom else R.anim.down_from_top)
        holder.itemView.startAnimation(animation)
        // Stores the position just bound, so the next bind's direction compares against it.
        lastPosition = position
    }

    // Stop any running animation once the view leaves the window
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Clears any running animation so a recycled row does not start its next bind
        // mid-animation.
        holder.itemView.clearAnimation()
    }
}
