/*
 * Shows the title and model on two lines above a pager holding one page per image URL.
 */
package com.dravitec.supplyapply.stuff.image_stuff

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.dravitec.supplyapply.R

/**
 * The product's images full size, one a page; extras imagelist (popup URLs), ptitle, pmodel.
 */
class ImageFullView : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_full_view)
        // A missing ptitle or pmodel prints as the text null through String.format.
        findViewById<TextView>(R.id.fullview_title).text =
            String.format("%s\n%s", intent.getStringExtra("ptitle"), intent.getStringExtra("pmodel"))
        // The imagelist extra is required; without it the !! throws as the activity starts.
        findViewById<ViewPager>(R.id.fullview_pager).adapter =
            ImagePageAdaptor(this, intent.getStringArrayListExtra("imagelist")!!)
    }
}
