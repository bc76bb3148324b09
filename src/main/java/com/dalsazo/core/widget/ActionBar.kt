/*
 * All five children are built in code once, in init; the setters only change text, listeners and
 * visibility. The left slot holds either mIvBack or mTvLeft, and the right slot either mTvRight or
 * mIvRight. Both views of a slot are anchored to the same parent edge, so each setter hides the
 * other view of its slot to keep them from overlapping. Sizes are converted from dp through dp()
 * with the display metrics.
 */
package com.dalsazo.core.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.dalsazo.core.R

/**
 * Title bar: a back image (or a left text in its place) on the left, a centred title, and a right
 * text or icon. The back image finishes the hosting Activity.
 */
class ActionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val mIvBack = ImageView(context)
    private val mTvLeft = TextView(context)
    private val mTvCenter = TextView(context)
    private val mTvRight = TextView(context)
    private val mIvRight = ImageView(context)

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_181818))
        // 48dp matches the back and right icon squares, so the bar is at least as tall as they
        // are.
        minimumHeight = dp(48)
        val side = dp(12)

        mIvBack.setImageResource(R.drawable.core_ic_back)
        mIvBack.setPadding(side, side, side, side)
        // The view's context may be a ContextWrapper around the Activity, so findActivity unwraps
        // it; if no Activity is found, the click does nothing.
        mIvBack.setOnClickListener { findActivity(getContext())?.finish() }
        addView(mIvBack, LayoutParams(dp(48), dp(48)).apply {
            addRule(ALIGN_PARENT_LEFT)
            addRule(CENTER_VERTICAL)
        })

        mTvLeft.setTextColor(Color.WHITE)
        mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        mTvLeft.gravity = Gravity.CENTER_VERTICAL
        mTvLeft.setPadding(side, 0, side, 0)
        mTvLeft.visibility = View.GONE
        addView(mTvLeft, LayoutParams(LayoutParams.WRAP_CONTENT, dp(48)).apply {
            addRule(ALIGN_PARENT_LEFT)
            addRule(CENTER_VERTICAL)
        })

        mTvCenter.setTextColor(Color.WHITE)
        mTvCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        // maxLines keeps a long title to one line, but it is centred in the whole parent rather
        // than between the side views, so it can still run under them.
        mTvCenter.maxLines = 1
        mTvCenter.gravity = Gravity.CENTER
        addView(mTvCenter, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })

        mTvRight.setTextColor(Color.WHITE)
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        mTvRight.gravity = Gravity.CENTER_VERTICAL
        mTvRight.setPadding(side, 0, side, 0)
        mTvRight.visibility = View.GONE
        addView(mTvRight, LayoutParams(LayoutParams.WRAP_CONTENT, dp(48)).apply {
            addRule(ALIGN_PARENT_RIGHT)
            addRule(CENTER_VERTICAL)
        })

        mIvRight.setPadding(side, side, side, side)
        mIvRight.visibility = View.GONE
        addView(mIvRight, LayoutParams(dp(48), dp(48)).apply {
            addRule(ALIGN_PARENT_RIGHT)
            addRule(CENTER_VERTICAL)
        })
    }

    fun setCenterText(text: String?) {
        mTvCenter.text = text
    }

    /**
     * The left text takes the back image's place.
     */
    fun setLeftText(text: String?, listener: View.OnClickListener) {
        mIvBack.visibility = View.GONE
        mTvLeft.text = text
        mTvLeft.setOnClickListener(listener)
        mTvLeft.visibility = View.VISIBLE
    }

    fun setRightText(text: String?, listener: View.OnClickListener) {
        // Text and icon share the right edge, so whichever was set last is the only one shown.
        mIvRight.visibility = View.GONE
        mTvRight.text = text
        mTvRight.setOnClickListener(listener)
        mTvRight.visibility = View.VISIBLE
    }

    fun setRightIcon(@DrawableRes res: Int, listener: View.OnClickListener) {
        mTvRight.visibility = View.GONE
        mIvRight.setImageResource(res)
        mIvRight.setOnClickListener(listener)
        mIvRight.visibility = View.VISIBLE
    }

    /** Size in sp. */
    fun setRightTextSize(size: Int) {
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    /** Size in sp. */
    fun setLeftTextSize(size: Int) {
        mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun setRightTextColor(@ColorRes color: Int) {
        // color is a resource id, not a colour value; ContextCompat resolves it through the view's
        // context.
        mTvRight.setTextColor(ContextCompat.getColor(context, color))
    }

    fun showBackImg(show: Boolean) {
        mIvBack.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Shows or hides the whole left side: the back image and the left text.
     */
    fun setLeftVisibility(visible: Boolean) {
        mIvBack.visibility = if (visible) View.VISIBLE else View.GONE
        // Showing brings back the back image and leaves the left text's visibility as it was;
        // hiding hides both.
        if (!visible) {
            mTvLeft.visibility = View.GONE
        }
    }

    /**
     * Truncates the float from applyDimension, e.g. 12dp at density 1.5 is 18px and 48dp at
     * density 2.75 is 132px.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    /**
     * Walks the baseContext chain until an Activity turns up; a context that is neither an
     * Activity nor a wrapper ends the search with null.
     */
    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}
