/*
 * Animator end callback that, once the animation finishes, shows the product loading view when
 * show is true and removes it from layout otherwise.
 */
package com.dravitec.supplyapply.ui.product

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.dravitec.supplyapply.R

class LoadingVisibilityListener(private val view:View,private val show: Boolean): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.findViewById<View>(R.id.productdetailloading).visibility=if(show) View.VISIBLE else View.GONE
    }
}
