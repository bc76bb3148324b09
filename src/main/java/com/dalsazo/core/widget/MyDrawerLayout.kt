package com.dalsazo.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

/**
 * A DrawerLayout that can sit in a parent which measures it without exact sizes (DrawerLayout
 * itself demands MeasureSpec.EXACTLY): it then takes the size it is offered.
 */
class MyDrawerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DrawerLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            exactly(widthMeasureSpec),
            exactly(heightMeasureSpec)
        )
    }

    private fun exactly(spec: Int): Int =
        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(spec), View.MeasureSpec.EXACTLY)
}
