/*
 * Calls the supplied callback when an animation ends, and then passes the end event on to the
 * adapter's default handling.
 */
package com.eltaza.schoenerfernsehen3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class GoFullscreenAnimatorListener(private val doRun: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        doRun()
        super.onAnimationEnd(animation)
    }
}
