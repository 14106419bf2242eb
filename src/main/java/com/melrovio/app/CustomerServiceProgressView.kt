/*
 * Draws a horizontal progress bar: a rectangle filled from the left edge across the given
 * percentage of the view's width, using colorPrimary by default. onSizeChanged caches the size,
 * setProgress stores the value and invalidates the view, and onDraw turns the two into the
 * rectangle's width.
 */
package com.melrovio.app

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zm.game.kxcy.R

class CustomerServiceProgressView : View {
    private var paint: Paint? = null
    private var progress: Int = 0
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint().apply {
            isDither = true
            isAntiAlias = true
            strokeWidth = 10f
            color = resources.getColor(R.color.colorPrimary)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Multiplying before dividing keeps integer precision: width 1080 and progress 40 give
        // 1080 * 40 / 100 = 432 px.
        canvas.drawRect(0F, 0F, (viewWidth * progress / 100).toFloat(), viewHeight.toFloat(), paint!!)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun setColor(color: Int) {
        paint!!.color = color
    }

    /**
     * The value is not clamped; 0 to 100 maps to an empty to a full bar.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

}
