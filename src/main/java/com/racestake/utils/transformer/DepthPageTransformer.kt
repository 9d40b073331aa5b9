package com.racestake.utils.transformer

import android.support.v4.view.ViewPager
import android.view.View
import kotlin.math.abs

/**
 * The page leaving to the left stays put while the next one fades and grows in from behind it.
 */
class DepthPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        when {
            // Pages that are a full width or more away are hidden.
            position <= -1f || position > 1f -> view.alpha = 0f
            position <= 0f -> {
                view.alpha = 1f
                view.translationX = 0f
                view.scaleX = 1f
                view.scaleY = 1f
            }
            else -> {
                view.alpha = 1f - position
                // This cancels the page's own slide, so it stays behind the leaving page. For
                // example, at 0.5 the alpha is 0.5 and the scale is 0.75 + 0.25 × 0.5 = 0.875.
                view.translationX = view.width * -position
                val scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - abs(position))
                view.scaleX = scale
                view.scaleY = scale
            }
        }
    }

    companion object {
        private const val MIN_SCALE = 0.75f
    }
}
