package com.velmero.app.ui.home

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.velmero.app.R
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.flowlayout.FlowLayout
import com.dalsazo.core.widget.flowlayout.TagAdapter
import com.dalsazo.core.widget.flowlayout.TagFlowLayout

internal class SearchColorEditorActionListener(private val allData: List<String>, private val allList: TagFlowLayout, private val inflater: LayoutInflater?, private val commonList: TagFlowLayout) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Acts only when a key event is attached, so an IME call with a null event leaves the
            // list unchanged.
            if (event != null) {
                DDLog.e("onSearch:${v.text}")
                var tempList = ArrayList< String>()

                // Substring match over allData; an empty query matches every entry.
                for (it in allData) {
                    if (it.contains(v.text))
                        tempList.add(it)
                }
                // distinct() keeps each name once before it becomes a tag.
                allList.adapter = object : TagAdapter<String>(tempList.distinct()) {
                    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                        val tv = inflater?.inflate(R.layout.item_color, commonList, false) as TextView
                        tv.text = t
                        return tv
                    }
                }
            }
        }
        // Returning false lets the default editor action run as well.
        return false
    }
}
