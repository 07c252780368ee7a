package com.eltaza.schoenerfernsehen3.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.eltaza.SchoenerFernsehen3.R

/**
 * A ring that shows progress from 0 (empty) to 10000 (full circle), drawn clockwise from the top.
 * Values outside that range are clamped.
 */
class CircleProgress(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * context.resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.colorPrimaryAccent)
    }
    private val oval = RectF()

    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, 10000)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring sits inside the view, so half the stroke is inset from each edge.
        val inset = paint.strokeWidth / 2
        oval.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        canvas.drawArc(oval, -90f, 360f * progress / 10000, false, paint)
    }
}
