package com.dalsazo.core.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of boxes showing a code being typed on a [KeyboardView]: an SMS code (show type 1, digits
 * shown) or a password (show type 2, each digit masked). Once the set length is reached,
 * [Listener.onComplete] gets the code.
 */
class CodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onComplete(code: String)
        fun onValueChanged(code: String)
    }

    private val mCode = StringBuilder()
    private var mShowType = 1
    private var mLength = 6
    private var mListener: Listener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        buildBoxes()
    }

    /** 1: SMS code, digits shown; 2: password, digits masked. */
    fun setShowType(showType: Int) {
        mShowType = showType
        refresh()
    }

    fun setLength(length: Int) {
        mLength = length
        buildBoxes()
    }

    fun setListener(listener: Listener?) {
        mListener = listener
    }

    /** Appends a digit; ignored once the code is complete. */
    fun input(number: String) {
        if (mCode.length >= mLength) return
        mCode.append(number)
        refresh()
        mListener?.onValueChanged(mCode.toString())
        if (mCode.length == mLength) {
            mListener?.onComplete(mCode.toString())
        }
    }

    /** Removes the last digit. */
    fun delete() {
        if (mCode.isEmpty()) return
        mCode.deleteCharAt(mCode.length - 1)
        refresh()
        mListener?.onValueChanged(mCode.toString())
    }

    private fun buildBoxes() {
        removeAllViews()
        val size = dp(44)
        for (i in 0 until mLength) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.setTextColor(Color.parseColor("#181818"))
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            box.background = GradientDrawable().apply {
                setColor(Color.WHITE)
                setStroke(1, Color.parseColor("#cccccc"))
            }
            addView(box, LayoutParams(size, size).apply { setMargins(dp(3), 0, dp(3), 0) })
        }
        refresh()
    }

    private fun refresh() {
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).text = when {
                i >= mCode.length -> ""
                mShowType == 2 -> "●"
                else -> mCode[i].toString()
            }
        }
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
