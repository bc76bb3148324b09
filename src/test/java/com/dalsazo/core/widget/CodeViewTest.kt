/*
 * Exercises CodeView together with the KeyboardView bound to it. Keys are pressed by finding the
 * keyboard TextView with a given label and clicking it. The listener keeps only the latest changed
 * and completed codes, and boxes joins every child's text to show what the view displays. One test
 * uses showType 1 with a deletion in the middle; the other uses showType 2, which masks the
 * digits, and then hides and reshows the keyboard.
 */
package com.dalsazo.core.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CodeViewTest {

    private val context = RuntimeEnvironment.getApplication()
    private val codeView = CodeView(context)
    private val keyboard = KeyboardView(context)
    private var completed: String? = null
    private var changed: String? = null

    /**
     * Runs for each test instance, so every test starts with a fresh six-box view, a bound
     * keyboard and null recorded codes.
     */
    init {
        codeView.setLength(6)
        keyboard.setCodeView(codeView)
        codeView.setListener(object : CodeView.Listener {
            override fun onComplete(code: String) {
                completed = code
            }

            override fun onValueChanged(code: String) {
                changed = code
            }
        })
    }

    private fun press(key: String) {
        // Depth-first search of the keyboard's view tree for the first TextView whose text equals
        // the label; the !! fails the test if no key has that label.
        fun find(group: ViewGroup): View? {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is TextView && child.text == key) return child
                if (child is ViewGroup) find(child)?.let { return it }
            }
            return null
        }
        find(keyboard)!!.performClick()
    }

    private fun boxes() = (0 until codeView.childCount).joinToString("") {
        (codeView.getChildAt(it) as TextView).text
    }

    @Test
    fun keypadCompletesASixDigitSmsCode() {
        codeView.setShowType(1)
        "12345".forEach { press(it.toString()) }
        press("删除")
        assertEquals("1234", changed)
        // Five digits minus one leaves four boxes filled, so completion has not fired yet.
        assertNull(completed)
        press("9")
        press("0")
        assertEquals("123490", completed)
        assertEquals("123490", boxes())
        // Further keys are ignored once complete.
        press("7")
        assertEquals("123490", boxes())
    }

    @Test
    fun passwordDigitsAreMaskedAndKeypadHidesAndShows() {
        codeView.setShowType(2)
        "654321".forEach { press(it.toString()) }
        assertEquals("654321", completed)
        assertEquals("●●●●●●", boxes())

        press("收起")
        assertEquals(View.GONE, keyboard.visibility)
        keyboard.show()
        assertEquals(View.VISIBLE, keyboard.visibility)
    }
}
