/*
 * Tests TagFlowLayout selection with string tags shown as plain TextViews. Setting an adapter adds
 * one child per item. Clicking a child toggles its selected state and reports the whole set of
 * selected positions to onSelectListener. The second test calls setSelectedList on an adapter that
 * is already attached, which selects those positions and notifies the listener as well.
 */
package com.dalsazo.core.widget

import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.dalsazo.core.widget.flowlayout.FlowLayout
import com.dalsazo.core.widget.flowlayout.TagAdapter
import com.dalsazo.core.widget.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TagFlowLayoutTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds the adapter from a list; the second test uses the array constructor instead.
     */
    private fun adapter(colors: List<String>) = object : TagAdapter<String>(colors) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View =
            TextView(context).apply { text = t }
    }

    @Test
    fun tappingTagsTogglesTheSelectionAndReportsIt() {
        val layout = TagFlowLayout(context)
        var selected: Set<Int>? = null
        layout.onSelectListener = TagFlowLayout.OnSelectListener { selected = it }
        layout.adapter = adapter(listOf("红", "黄", "白"))
        assertEquals(3, layout.childCount)

        layout.getChildAt(2).performClick()
        layout.getChildAt(0).performClick()
        // Set equality ignores order, so clicking 2 before 0 still matches setOf(0, 2).
        assertEquals(setOf(0, 2), selected)
        assertTrue(layout.getChildAt(2).isSelected)

        // Clicking a selected tag again deselects it and drops it from the reported set.
        layout.getChildAt(2).performClick()
        assertEquals(setOf(0), selected)
        assertFalse(layout.getChildAt(2).isSelected)
    }

    @Test
    fun setSelectedListSelectsInAdvance() {
        val layout = TagFlowLayout(context)
        var selected: Set<Int>? = null
        layout.onSelectListener = TagFlowLayout.OnSelectListener { selected = it }
        layout.adapter = object : TagAdapter<String>(arrayOf("红", "黄", "白")) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View =
                TextView(context).apply { text = t }
        }
        layout.adapter.setSelectedList(setOf(1))
        // The listener fires for a preset selection too, not only for clicks.
        assertEquals(setOf(1), selected)
        assertTrue(layout.getChildAt(1).isSelected)
        assertFalse(layout.getChildAt(0).isSelected)
    }
}
