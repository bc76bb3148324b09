/*
 * The constructor builds four rows of three keys, and each key's click sends its label to onKey.
 * onKey either hides this view or forwards the key to the CodeView attached with setCodeView.
 * Until a CodeView is attached, the digit and delete keys do nothing.
 */
package com.dalsazo.core.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A numeric keypad for a [CodeView]: the digit keys append to it, "删除" removes its last digit and
 * "收起" hides the keypad until [show] is called.
 */
class KeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var mCodeView: CodeView? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#e5e5e5"))
        val rows = arrayOf(
            arrayOf("1", "2", "3"),
            arrayOf("4", "5", "6"),
            arrayOf("7", "8", "9"),
            arrayOf(KEY_HIDE, "0", KEY_DELETE)
        )
        for (row in rows) {
            val line = LinearLayout(context)
            line.orientation = HORIZONTAL
            for (key in row) {
                val tv = TextView(context)
                tv.text = key
                tv.gravity = Gravity.CENTER
                tv.setTextColor(Color.parseColor("#181818"))
                // Digit labels are one character long; the two-character action labels get the
                // smaller size.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (key.length == 1) 22f else 16f)
                tv.setBackgroundColor(Color.WHITE)
                tv.setOnClickListener { onKey(key) }
                // Width 0 with weight 1 splits each row into three equal keys; the 1px margins let
                // the grey background show between them as grid lines.
                line.addView(tv, LayoutParams(0, dp(52), 1f).apply { setMargins(1, 1, 1, 1) })
            }
            addView(line, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setCodeView(codeView: CodeView) {
        mCodeView = codeView
    }

    fun show() {
        visibility = View.VISIBLE
    }

    private fun onKey(key: String) {
        when (key) {
            // GONE makes the keypad give up its space until show() sets it VISIBLE again.
            KEY_HIDE -> visibility = View.GONE
            KEY_DELETE -> mCodeView?.delete()
            else -> mCodeView?.input(key)
        }
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    companion object {
        private const val KEY_HIDE = "收起"
        private const val KEY_DELETE = "删除"
    }
}
