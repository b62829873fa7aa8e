/*
 * Feeds each touch to a GestureDetector and, on a single tap over a row, calls the listener with
 * the RecyclerView, the row view and its adapter position. It never consumes a touch.
 */
package com.dravitec.supplyapply.stuff

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Reports a tap on a row of a RecyclerView, with the row's adapter position. */
class RecyclerItemClickListener(context: Context?, private val listener: OnRecyclerViewItemClickListener) :
    RecyclerView.SimpleOnItemTouchListener() {

    interface OnRecyclerViewItemClickListener {
        fun onItemClick(parentView: View?, childView: View?, position: Int)
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Only a single tap-up returns true, so scrolls, flings and long presses produce no click.
        override fun onSingleTapUp(e: MotionEvent) = true
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        // For a row being removed the position can be RecyclerView.NO_POSITION (-1), and the
        // listener receives that value.
        if (detector.onTouchEvent(e) && child != null) listener.onItemClick(rv, child, rv.getChildAdapterPosition(child))
        // false lets the RecyclerView keep scrolling and the row views keep their own touch
        // handling.
        return false
    }
}
