/*
 * Pages more than one width from centre are hidden; nearer pages shrink to at least 85% and fade
 * toward half opacity.
 */
package com.dravitec.supplyapply.stuff.image_stuff

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Pages shrink and fade as they leave the centre.
 */
class ZoomOutPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        if (position < -1 || position > 1) {
            page.alpha = 0f
            return
        }
        // For position 0.1 the scale is 0.9, so alpha = 0.5 + 0.05/0.15 × 0.5 ≈ 0.667; from
        // |position| 0.15 to 1 the scale holds at 0.85 and the alpha at 0.5.
        val scale = Math.max(0.85f, 1 - Math.abs(position))
        page.scaleX = scale
        page.scaleY = scale
        // Moves a shrunk page back toward centre by half the width it lost.
        page.translationX = page.width * (1 - scale) / 2 * (if (position < 0) 1 else -1)
        page.alpha = 0.5f + (scale - 0.85f) / 0.15f * 0.5f
    }
}
