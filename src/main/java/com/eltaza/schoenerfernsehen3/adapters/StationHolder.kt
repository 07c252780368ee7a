/*
 * Row holder that also keeps the countdown animator, which StationAdapter cancels and replaces on
 * each bind.
 */
package com.eltaza.schoenerfernsehen3.adapters

import android.animation.ValueAnimator
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class StationHolder(view: View) : RecyclerView.ViewHolder(view) {
    var progressAnimation: ValueAnimator? = null
}
