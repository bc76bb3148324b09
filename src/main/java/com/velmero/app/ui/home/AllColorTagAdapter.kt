/*
 * Supplies the tag views for a color flow layout: each string in datas becomes a TextView inflated
 * from the item_color layout.
 */
package com.velmero.app.ui.home

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.velmero.app.R
import com.dalsazo.core.widget.flowlayout.FlowLayout
import com.dalsazo.core.widget.flowlayout.TagAdapter
import com.dalsazo.core.widget.flowlayout.TagFlowLayout

internal class AllColorTagAdapter(private val inflater: LayoutInflater?, private val commonList: TagFlowLayout, private val allData: List<String>, datas: List<String>) : TagAdapter<String>(datas) {
    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
        // Inflated with commonList as parent but not attached, so it takes its layout params from
        // it while the flow layout adds the view itself.
        val tv = inflater?.inflate(R.layout.item_color, commonList, false) as TextView
        tv.text = t
        return tv
    }

}
