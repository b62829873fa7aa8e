/*
 * Shows a list of CategoryListModel names in a RecyclerView, inflating one row layout per item and
 * setting its title text. Callers hand over the data with SetSubList and read back the model for a
 * position with getItem. Each bind plays a slide animation chosen by comparing the row's position
 * with the last bound position. Detaching a row clears that animation.
 */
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
import com.dravitec.supplyapply.model.CategoryListModel

class CategoryListAdaptor : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //     List of items to display
    private var subcatlist: List<CategoryListModel> = emptyList()

    //    Animation
    var lastPosition = -1

    // Interface for click events
    interface OnItemClickListener {
        fun onItemClicked(position: Int, view: View)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * The row is inflated with attachToRoot false because RecyclerView attaches it to the
         * parent itself.
         */
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.subcategoryitem,parent,false)

        return ViewHolder(view);
    }

    override fun getItemCount(): Int {
        return subcatlist.size
    }

    fun SetSubList(categories: List<CategoryListModel>){
        this.subcatlist =categories
    }

    /**
     * Throws IndexOutOfBoundsException when position lies outside the current list.
     */
    fun getItem(position: Int): CategoryListModel {
        return subcatlist[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category= subcatlist[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.subcategorytitle)
            .setText(category.name)
        // Here you apply the animation when the view is bound
        val context: Context = holder.itemView.getContext()
        // A forward bind, e.g. position 5 after lastPosition 4, picks up_from_bottom. A position
        // at or below lastPosition, such as 3 after 4, picks down_from_top.
        val animation: Animation = AnimationUtils.loadAnimation(context,
            if (position > lastPosition) R.anim.up_from_bottom else R.anim.down_from_top)
        holder.itemView.startAnimation(animation)
        // Recorded after the choice so the next bind compares against this row.
        lastPosition = position
    }


    // Stop any running animation once the view leaves the window
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Stops an animation still running on a row that has left the screen, so the recycled view
        // does not carry it into its next bind.
        holder.itemView.clearAnimation()
    }

}
