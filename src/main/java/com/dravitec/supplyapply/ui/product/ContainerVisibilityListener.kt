/*
 * Animator end callback that sets the product detail container's visibility once an animation
 * finishes; show true removes the container from layout, the reverse of the loading view's rule.
 */
package com.dravitec.supplyapply.ui.product

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.dravitec.supplyapply.R

class ContainerVisibilityListener(private val view:View,private val show: Boolean): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.findViewById<ConstraintLayout>(R.id.productdetailcontainer).visibility=if (show) View.GONE else View.VISIBLE
    }
}
