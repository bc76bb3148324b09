/*
 * Rebuilds totalKeywords from the tags selected in the all-colors layout, mapping each position
 * into the allData list it was given.
 */
package com.velmero.app.ui.home

import com.dalsazo.core.widget.flowlayout.TagFlowLayout
import kotlin.jvm.internal.Ref

internal class TotalColorSelectListener(private val totalKeywords: Ref.ObjectRef<String>, private val allData: List<String>) : TagFlowLayout.OnSelectListener {
    override fun onSelected(selectPosSet: MutableSet<Int>?) {
        // Cleared first, so an empty or null selection leaves it empty; the chosen names are
        // joined by a bar.
        totalKeywords.element = ""
        if (selectPosSet?.isNotEmpty() == true)
            selectPosSet.forEachIndexed { index, position ->
                totalKeywords.element += (if (index > 0) "|" else "") + allData[position]
            }
    }
}
