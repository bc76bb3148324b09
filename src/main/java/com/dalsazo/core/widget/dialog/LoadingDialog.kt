/*
 * Content is built in code in onCreate: a rounded, translucent black box holding a default spinner
 * and the title text. mTvTitle is created along with the dialog, so setTitleText works both before
 * and after show.
 */
package com.dalsazo.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small modal box with a spinner and a line of text, shown while a request runs.
 */
class LoadingDialog(context: Context?) : Dialog(context!!) {

    private val mTvTitle = TextView(getContext()).apply { text = "加载中..." }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the rounded box visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val padding = dp(20)
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER
        box.setPadding(padding, padding, padding, padding)
        box.background = GradientDrawable().apply {
            // The alpha byte 0xCC is 204 of 255, about 80% opaque black.
            setColor(Color.parseColor("#CC000000"))
            cornerRadius = dp(8).toFloat()
        }
        box.addView(ProgressBar(context))
        mTvTitle.setTextColor(Color.WHITE)
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        mTvTitle.setPadding(0, dp(10), 0, 0)
        box.addView(mTvTitle)
        setContentView(box)
    }

    fun setTitleText(msg: String) {
        mTvTitle.text = msg
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()
}
