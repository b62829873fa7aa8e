/*
 * Runs every touch through a GestureDetector before the ViewPager handles it, so swipes still
 * change pages while a single tap reports the current page index to the listener given to
 * setOnItemClickListener.
 */
package com.dravitec.supplyapply.stuff.image_stuff

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that reports a tap (not a swipe) on its current page.
 */
class Customviewpager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Reports currentItem, the page shown, not where the tap fell; with no listener set
            // the tap is ignored.
            onItemClickListener?.onItemClick(currentItem)
            return true
        }
    })

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector's result is ignored, so paging and child touch handling go on unchanged.
        tapDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}
