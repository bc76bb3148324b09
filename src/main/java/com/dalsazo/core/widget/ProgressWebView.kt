/*
 * The bar is added as a child of the WebView itself at its top-left corner, using AbsoluteLayout
 * params because WebView lays out its children that way.
 */
package com.dalsazo.core.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

/**
 * A WebView with a thin progress bar along its top, shown while a page loads.
 */
class ProgressWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private val mProgressBar =
        ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        val height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics
        ).toInt()
        mProgressBar.max = 100
        addView(mProgressBar, AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0))
        // Assigning here replaces any earlier WebChromeClient, and a client set later replaces
        // this one along with the progress updates.
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mProgressBar.progress = newProgress
                // Progress runs from 0 to 100, matching max; the bar hides at 100 and shows again
                // when the next load reports less.
                mProgressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                super.onProgressChanged(view, newProgress)
            }
        }
    }
}
