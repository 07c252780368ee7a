/*
 * When the animation it listens to ends, it takes the loading overlay out of the layout with GONE
 * and sets the overlay's tag to null.
 */
package com.eltaza.schoenerfernsehen3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.RelativeLayout
import com.eltaza.SchoenerFernsehen3.R

class LoadingFadeOutListener(private val activity: Html5Activity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        activity.findViewById<RelativeLayout>(R.id.loadingOverlay).visibility = View.GONE
        // The tag is reset together with the visibility, so both end up in their cleared state at
        // the same time.
        activity.findViewById<RelativeLayout>(R.id.loadingOverlay).tag = null
    }
}
