/*
 * Inflates an image view for each page, loads its URL with Glide, showing the placeholder while
 * loading and on failure, and uses the view itself as the page key.
 */
package com.dravitec.supplyapply.stuff.image_stuff

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.stuff.GlideApp

/**
 * One page per image URL.
 */
class ImagePageAdaptor(private val context: Context?, private val urls: ArrayList<String>) : PagerAdapter() {

    override fun getCount(): Int = urls.size

    /**
     * Pages are keyed by their own view, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The image_page layout's root must be an AppCompatImageView, or this cast throws.
        val page = LayoutInflater.from(context).inflate(R.layout.image_page, container, false) as AppCompatImageView
        // Glide is tied to the container's context, so loads follow that screen's lifecycle.
        GlideApp.with(container.context)
            .load(urls[position])
            .placeholder(R.drawable.ic_sp_placeholder)
            .error(R.drawable.ic_sp_placeholder)
            .into(page)
        // The page must be added to the container here; destroyItem removes the same view.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
