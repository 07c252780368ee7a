/*
 * Stores a color as an int preference, picked in a dialog from a hue ring and a transparency bar
 * drawn by an inner view. A default from XML arrives as a string through onGetDefaultValue and is
 * parsed in onSetInitialValue, which also restores a persisted value into defaultValue.
 * onPrepareDialogBuilder hands that value to a new ColorPickerView. Touches on the view update its
 * working color, and on ACTION_UP the view copies it into color, which onDialogClosed persists
 * when the dialog is confirmed. The ring position is kept under the preference key plus ".unit",
 * so the picker reopens at the same hue.
 */
package com.eltaza.schoenerfernsehen3.preferences

import android.app.AlertDialog
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.preference.DialogPreference
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.eltaza.schoenerfernsehen3.utils.PrefUtils

import kotlin.math.PI
import kotlin.math.atan2

/**
 * Preference that lets the user pick a color in a dialog.
 */
class ColorDialogPreference : DialogPreference {
    var dialogColorChangedListener: OnColorChangedListener? = null
    /**
     * Starting color for the picker: the persisted value or the parsed default, set in
     * onSetInitialValue before any dialog opens.
     */
    var defaultValue:Int = 0
    /**
     * Last color picked, written by the picker on ACTION_UP; 0 means there is nothing to save.
     */
    var color = 0
    constructor(context:Context?, attrs:AttributeSet?) :
            super(context, attrs)

    override fun onPrepareDialogBuilder(builder:AlertDialog.Builder) {
        dialogColorChangedListener = object : OnColorChangedListener {
           }
        if (dialogColorChangedListener != null) {
            // A new view is built each time the dialog opens, seeded with defaultValue rather than
            // color.
            val cpv = ColorPickerView(context, dialogColorChangedListener!!, defaultValue)
            builder.setView(cpv)
        }
        super.onPrepareDialogBuilder(builder)
    }

    // this is necessary in order to initialize the properties correctly
    override fun onSetInitialValue(restore:Boolean, defaultValueCheck:Any?) {
        // Restoring reads the stored int and falls back to -0x1000000 if none is stored; otherwise
        // the default may be an Int or a String.
        if (restore) defaultValue = getPersistedInt(-0x1000000) else if (defaultValueCheck is Int) defaultValue =
            defaultValueCheck else if (defaultValueCheck is String) {
            // A string of only digits and minus signs is parsed as a decimal int. Anything else is
            // read as a two-character prefix followed by AARRGGBB hex, so "0x80FF0000" gives alpha
            // 128, red 255, green 0 and blue 0.
            if (defaultValueCheck.matches("[0-9-]+".toRegex())) defaultValue =
                defaultValueCheck.toInt() else {
                val colorvals = defaultValueCheck.substring(2)
                val alpha = colorvals.substring(0, 2)
                val r = colorvals.substring(2, 4)
                val g = colorvals.substring(4, 6)
                val b = colorvals.substring(6, 8)
                defaultValue = Color.argb(alpha.toInt(16), r.toInt(16), g.toInt(16), b.toInt(16))
            }
        }
        super.onSetInitialValue(restore, defaultValueCheck)
    }

    override fun onDialogClosed(success:Boolean) {
        // A picked color of 0 is treated as no pick and nothing is stored; cancelling also leaves
        // the stored value as it was.
        if (success && color != 0) {
            persistInt(color)
        }
        super.onDialogClosed(success)
    }

    override fun onGetDefaultValue(a:TypedArray?, index:Int):Any? {
  // Returned as a string so that onSetInitialValue can parse both decimal and hex defaults.
  return a!!.getString(index)
    }

    interface OnColorChangedListener

   /**
    * Draws the hue ring with the current color in its middle, a transparency bar to its right and
    * the A/R/G/B values to its left, and turns touches into a new color.
    */
   private inner class ColorPickerView :
            View {
        private var paint:Paint? = null
        private var centerPaint:Paint? = null
        private var transparencyPaint:Paint? = null
        private var transparencyStrokePaint:Paint? = null
        private var infoTextPaint:Paint? = null
        private var radius = 0f
        private val colors:IntArray
        private var centerX = 100
        private var centerY = 100
        private var centerRadius = 32
        private var scale = 1f
        /**
         * Position on the ring in [0, 1), measured from the right of center in the direction of
         * increasing screen y; 0 means no hue has been chosen yet.
         */
        private var workingUnit = 0f
        private var alpha = 0
        private var red = 0
        private var green = 0
        private var blue = 0
        private var infoText = ""
        private val listener: OnColorChangedListener
        private var trackingCenter = false

        constructor(context1:Context, l:OnColorChangedListener, color:Int) : super(
            context1
        ) {
            // Seven stops with the first repeated as the last, so the sweep gradient meets itself
            // without a seam.
            colors = intArrayOf(
                -0x10000, -0xff01, -0xffff01, -0xff0001, -0xff0100, -0x100, -0x10000
            )

            listener = l
            scale = context1.resources.displayMetrics.density
            // Sizes are in dp. With density 2, centerX and centerY are 120, centerRadius is 32,
            // the ring stroke is 60 and radius is 120 - 30 = 90.
            centerX = (60 * scale).toInt()
            centerY = (60 * scale).toInt()
            centerRadius = (16 * scale).toInt()
            // make the color picker
            paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint!!.shader = SweepGradient(0f, 0f, colors, null)
            paint!!.style = Paint.Style.STROKE
            paint!!.strokeWidth = (30 * scale).toInt().toFloat()
            radius = centerX - paint!!.strokeWidth * 0.5f
            // make the center picker
            centerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            centerPaint!!.color = color
            centerPaint!!.strokeWidth = (16 * scale).toInt().toFloat()
            // initialize the colors
            workingUnit = PrefUtils.load(context, key + ".unit", workingUnit)
            // The channels must be taken from color before interpColor runs, because it returns
            // them unchanged when the saved unit is 0.
            alpha = Color.alpha(color)
            red = Color.red(color)
            green = Color.green(color)
            blue = Color.blue(color)
            centerPaint!!.color = interpColor(colors, workingUnit)
            interpExtras()
            // make the transparency picker
            transparencyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            // Runs from fully transparent white at the top of the ring to opaque white at the
            // bottom, matching the alpha that a touch at that height selects.
            transparencyPaint!!.shader = LinearGradient(
                0f,
                -radius,
                0f,
                radius,
                0xFFFFFF,
                0xFFFFFFFF.toInt(),
                Shader.TileMode.MIRROR)
            transparencyPaint!!.style = Paint.Style.FILL
            transparencyPaint!!.strokeWidth = (1 * scale).toInt().toFloat()
            // transparency stroke
            transparencyStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            transparencyStrokePaint!!.color = Color.BLACK
            transparencyStrokePaint!!.style = Paint.Style.STROKE
            transparencyStrokePaint!!.strokeWidth = (1 * scale).toInt().toFloat()
            // make the info text
            infoTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            infoTextPaint!!.textAlign = Paint.Align.RIGHT
            infoTextPaint!!.textSize = (10 * scale).toInt().toFloat()
            infoTextPaint!!.setColor(Color.WHITE)
        }

        private fun ave(s:Int, d:Int, p:Float):Int {
            // Linear blend rounded to the nearest int: s = 255, d = 0, p = 0.5 gives round(-127.5)
            // = -127, plus 255 = 128.
            return Math.round(p * (d - s)) + s
        }

        /**
         * Maps unit in [0, 1] around the wheel. With seven entries, 0.25 gives p = 1.5, a halfway
         * blend of entries 1 and 2. At 0 (no hue picked) the current color keeps its red, green
         * and blue with the current alpha; at 1 the end entry is returned.
         */
        private fun interpColor(colors:IntArray, unit:Float):Int {
            if (unit <= 0) {
                return Color.argb(alpha, red, green, blue)
            }
            if (unit >= 1) {
                return colors[colors.size - 1]
            }
            val p = unit * (colors.size - 1)
            val i = p.toInt()
            var p2 = p - i
            // now p2 is just the fractional part [0...1) and i is the index
            val c0 = colors[i]
            val c1 = colors[i + 1]
            // The blended channels are also stored in red, green and blue, so the info text built
            // by interpExtras shows them.
            red = ave(Color.red(c0), Color.red(c1), p2)
            green = ave(Color.green(c0), Color.green(c1), p2)
            blue = ave(Color.blue(c0), Color.blue(c1), p2)
            interpExtras()
            return Color.argb(alpha, red, green, blue)
        }

        private fun interpExtras() {
            // Every stop is rewritten in place with the current alpha and the ring shader is
            // rebuilt, so the ring previews the chosen transparency.
            for (ix in colors.indices) {
                val r = Color.red(colors[ix])
                val g = Color.green(colors[ix])
                val b = Color.blue(colors[ix])
                colors[ix] = Color.argb(alpha, r, g, b)
            }
            paint!!.shader = SweepGradient(0f, 0f, colors, null)
            // One line per channel; onDraw splits the text on these newlines.
            val sb = StringBuilder()
            sb.append("A: ").append(alpha).append('\n').append("R: ").append(red).append('\n')
                .append("G: ").append(green).append('\n').append("B: ").append(blue)
                .append('\n')
            infoText = sb.toString()
        }

        override fun onDraw(canvas:Canvas) {
            // The origin moves to the horizontal middle of the root view, shifted left by half the
            // stroke, and down to centerY; every shape below is drawn around it.
            val translateX = rootView.width / 2 - (paint!!.strokeWidth / 2).toInt()
            val translateY = centerY
            val colorPickerOffset = centerX - paint!!.strokeWidth * 0.5f
            canvas.translate(translateX.toFloat(), translateY.toFloat())
            canvas.drawOval(RectF(
                -colorPickerOffset,
                -colorPickerOffset,
                colorPickerOffset,
                colorPickerOffset
            ), paint!!)
            canvas.drawCircle(0f, 0f, centerRadius.toFloat(), centerPaint!!)
            val rectWidth = 60f
            // The bar spans from 40 to 60 px right of the ring's outer edge and covers the full
            // ring height.
            val transRect = RectF(
                40 + colorPickerOffset,
                -colorPickerOffset,
                colorPickerOffset + rectWidth,
                colorPickerOffset
            )
            canvas.drawRect(transRect, transparencyPaint!!)
            canvas.drawRect(transRect, transparencyStrokePaint!!)
            var lineHeight = -colorPickerOffset;
            // The trailing newline leaves an empty last entry, which dropLastWhile removes.
            val lines = infoText.split("\n".toRegex()).dropLastWhile {it.isEmpty()}
            for (line in lines) {
                // Text starts 15 px below the ring's top, one line per step, right-aligned 60 px
                // left of the ring.
                lineHeight += 15
                canvas.drawText(line, -colorPickerOffset -rectWidth,lineHeight , infoTextPaint!!)
            }
            // Draw the trackingCenter
            if (trackingCenter) {
                val c = centerPaint!!.color
                centerPaint!!.style = Paint.Style.STROKE
                centerPaint!!.alpha = 128
                canvas.drawCircle(
                    0f,
                    0f,
                    centerRadius + centerPaint!!.strokeWidth,
                    centerPaint!!
                )
                centerPaint!!.style = Paint.Style.FILL
                // Setting alpha changed the paint's color, so the saved color is restored after
                // the halo is drawn.
                centerPaint!!.color = c
            }
        }

        override fun onMeasure(widthMeasureSpec:Int, heightMeasureSpec:Int) {
            var w = rootView.width
            // Before layout the root width is 0, so the fallback width fits the ring plus 50 px.
            if (w == 0) w = centerX * 2 + 50
            setMeasuredDimension(w, centerY * 2)
        }

        override fun onTouchEvent(ev:MotionEvent):Boolean {
            // Coordinates are taken relative to the horizontal middle of the root view and to
            // centerY.
            val x = ev.x - rootView.width / 2
            val y = ev.y - centerY
            val leftOfRing = x < -centerX
            when (ev.action) {
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN -> if (leftOfRing) {
                } else if (x > centerX) {
                    // CHANGE TRANSPARENCY
                    alpha = (255 * ((y + radius) / (2f * radius))).toInt()
                    // Alpha grows linearly down the bar: y = -radius gives 0, y = 0 gives 127 and
                    // y = radius gives 255, with values beyond the bar clamped.
                    if (alpha < 0) alpha = 0
                    if (alpha > 255) alpha = 255
                    centerPaint!!.color = interpColor(colors, workingUnit)
                    invalidate()
                } else  // CHANGE COLORS
                {
                    // The angle becomes a fraction of a turn. A touch straight below center gives
                    // (pi/2) / (2pi) = 0.25, and one straight above gives -0.25, which the next
                    // step wraps to 0.75.
                    workingUnit = atan2(y.toDouble(), x.toDouble()).toFloat().toDouble().div(
                        2 * PI).toFloat()
                    if (workingUnit < 0) workingUnit += 1f
                    centerPaint!!.color = interpColor(colors, workingUnit)
                    invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    // The ring position is stored for the next dialog, and the shown color is
                    // handed to onDialogClosed through color.
                    PrefUtils.save(context, key + ".unit", workingUnit)
                    color = centerPaint!!.color
                }
            }
            // Returning true, including for ACTION_DOWN, keeps the later move and up events of the
            // gesture coming to this view.
            return true
        }
    }
}
