package com.dravitec.supplyapply.stuff

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls hide() once the list has scrolled down past a threshold and show() once it has scrolled
 * back up past it; subclasses add their paging in onScrolled.
 */
abstract class ABHIRecyclerScroll : RecyclerView.OnScrollListener() {
    private var scrolledDistance = 0
    private var controlsVisible = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Checked before dy is added, so the switch comes on the scroll after the threshold is
        // crossed.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            hide()
            controlsVisible = false
            scrolledDistance = 0
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            show()
            controlsVisible = true
            scrolledDistance = 0
        }
        // Only motion toward the next switch counts: down while shown, up while hidden.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy
        }
    }

    abstract fun show()

    abstract fun hide()

    companion object {
        // Pixels; more than 20 of downward scroll hides the controls.
        private const val HIDE_THRESHOLD = 20
    }
}
