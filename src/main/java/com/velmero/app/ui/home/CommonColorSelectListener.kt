/*
 * Rebuilds the shared commonKeywords string from the tags selected in the common color layout,
 * reading the names from HomeFragment's common color list.
 */
package com.velmero.app.ui.home

import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.flowlayout.TagFlowLayout
import kotlin.jvm.internal.Ref

internal class CommonColorSelectListener(private val selectColorView: HomeFragment.SelectColorView, private val commonKeywords: Ref.ObjectRef<String>) : TagFlowLayout.OnSelectListener {
    override fun onSelected(selectPosSet: MutableSet<Int>?) {
        DDLog.e("commonList setOnSelectListener it:${selectPosSet}")

        // Reset first, so deselecting everything leaves it empty; positions {2, 0} give the names
        // at 2 and 0 joined by a bar, in set iteration order.
        commonKeywords.element = ""
        if (selectPosSet?.isNotEmpty() == true)
            selectPosSet.forEachIndexed { index, position ->
                commonKeywords.element += (if (index > 0) "|" else "") + selectColorView.homeFragment.mCommonColorList[position]
            }
    }
}
