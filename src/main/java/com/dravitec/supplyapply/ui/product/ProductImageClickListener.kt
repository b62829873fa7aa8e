/*
 * Opens the full-screen image viewer when a pager image is tapped, passing the image list plus the
 * product's name and model, with a shared-element transition from the pdesc_images view.
 */
package com.dravitec.supplyapply.ui.product

import android.app.ActivityOptions
import android.content.Intent
import android.view.View

import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.stuff.image_stuff.Customviewpager
import com.dravitec.supplyapply.stuff.image_stuff.ImageFullView

class ProductImageClickListener(private val listener:ProductResponseListener,private val imgpopup:ArrayList<String>): Customviewpager.OnItemClickListener{
    /**
     * The tapped position is not used; the viewer gets the whole list each time.
     */
    override fun onItemClick(position: Int) {
        val  view=listener.root.findViewById<View>(R.id.pdesc_images)
        // product must already be loaded before a click, since name and model are read with a
        // non-null assertion.
        val i = Intent(listener.fragment.requireContext(), ImageFullView::class.java)
        i.putStringArrayListExtra("imagelist", imgpopup )
        i.putExtra("ptitle",listener.fragment.product!!.name)
        i.putExtra("pmodel",listener.fragment.product!!.model)

        // The transition name robotdeal has to match the one on the target activity's shared view
        // for the animation to link the two.
        listener.fragment.startActivity(i,ActivityOptions.makeSceneTransitionAnimation(listener.fragment.requireActivity(),view,"robotdeal").toBundle())




    }
}
