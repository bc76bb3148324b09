/*
 * Filters the full color list by the typed text when the user submits a search, then makes the
 * all-colors flow layout show only the matches. It installs a new adapter and a new
 * TotalColorSelectListener together, so selected positions and the names they map to come from the
 * same found list. Selections still write into the shared totalKeywords.
 */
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
import kotlin.jvm.internal.Ref

internal class SearchColorEditorActionListener(private val allData: List<String>, private val allList: TagFlowLayout, private val inflater: LayoutInflater?, private val commonList: TagFlowLayout, private val totalKeywords: Ref.ObjectRef<String>) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Acts on a key event and on the keyboard's search action, which comes with no event.
            if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                DDLog.e("onSearch:${v.text}")
                var tempList = ArrayList< String>()

                // The substring match is case-sensitive, and empty text matches every entry, which
                // brings back the full list.
                for (it in allData) {
                    if (it.contains(v.text))
                        tempList.add(it)
                }
                // distinct keeps the first of each name, so [red, blue, red] gives [red, blue] and
                // duplicates show once.
                val foundList = tempList.distinct()
                allList.adapter = object : TagAdapter<String>(foundList) {
                    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                        val tv = inflater?.inflate(R.layout.item_color, commonList, false) as TextView
                        tv.text = t
                        return tv
                    }
                }
                // Selected positions now index the found list, so the listener reads that list.
                allList.onSelectListener = TotalColorSelectListener(totalKeywords, foundList)
            }
        }
        // Returning false leaves the action unconsumed, so the editor still runs its own handling.
        return false
    }
}
