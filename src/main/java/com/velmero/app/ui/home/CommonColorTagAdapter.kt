/*
 * Supplies one TextView per common color name for the common color flow layout, inflated from
 * item_color.
 */
package com.velmero.app.ui.home

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.velmero.app.R
import com.dalsazo.core.widget.flowlayout.FlowLayout
import com.dalsazo.core.widget.flowlayout.TagAdapter
import com.dalsazo.core.widget.flowlayout.TagFlowLayout

internal class CommonColorTagAdapter(private val selectColorView: HomeFragment.SelectColorView, private val inflater: LayoutInflater?, private val commonList: TagFlowLayout, datas: Array<String>) :
    TagAdapter<String>(datas) {
    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
        // commonList supplies layout params without attaching, since the flow layout adds the
        // returned view itself.
        val tv = inflater?.inflate(R.layout.item_color, commonList, false) as TextView
        tv.text = t
        return tv
    }
}
