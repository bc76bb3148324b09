/*
 * Before drawing, onDraw adds up the text width and each present left or right drawable with its
 * padding. It then forces start gravity and shifts the canvas right by half the space left over,
 * so the whole block lands centred.
 */
package com.dalsazo.core.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose text and left/right drawables are centred together as one block, instead of the
 * drawables sitting at the view's edges.
 */
class DrawableCenterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val left = compoundDrawables[0]
        val right = compoundDrawables[2]
        if (left != null || right != null) {
            var bodyWidth = paint.measureText(text.toString())
            left?.let { bodyWidth += it.bounds.width() + compoundDrawablePadding }
            right?.let { bodyWidth += it.bounds.width() + compoundDrawablePadding }
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            canvas.save()
            // E.g. width 300 with no padding, text 100 and one 24px drawable with padding 8: body
            // 132, shift (300 − 132) / 2 = 84.
            canvas.translate((width - paddingLeft - paddingRight - bodyWidth) / 2, 0f)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }
}
