package com.velmero.app.ui.home

import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.flowlayout.TagFlowLayout
import kotlin.jvm.internal.Ref

internal class CommonColorSelectListener(private val selectColorView: HomeFragment.SelectColorView, private val commonKeWords: Ref.ObjectRef<String>) : TagFlowLayout.OnSelectListener {
    override fun onSelected(it: MutableSet<Int>?) {
        DDLog.e("commonList setOnSelectListener it:${it}")

        // Rebuilt on every change from mCommonColorList positions; a null or empty selection
        // leaves it empty. Indexes {0,2} give "a|c".
        commonKeWords.element = ""
        if (it?.isNotEmpty() == true)
            it.forEachIndexed { index, i ->
                commonKeWords.element += (if (index > 0) "|" else "") + selectColorView.homeFragment.mCommonColorList[i]
            }
    }
}
