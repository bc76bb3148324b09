/*
 * Checks the minus and plus buttons of CountClickView, which are its first and third children with
 * the count text between them. With a minimum of 1 and a maximum of 3, minus at the minimum
 * reports onMin and leaves the count unchanged, and plus stops at the maximum. Each real change
 * reaches both onAfter and onAfterClick. The second test implements only onAfter, so the
 * listener's other callbacks must have defaults.
 */
package com.dalsazo.core.widget

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CountClickViewTest {

    /**
     * Custom getters are needed because view is initialised after these lines, and stored values
     * would read it while it is still null.
     */
    private val minus get() = view.getChildAt(0)
    private val plus get() = view.getChildAt(2)
    private val view = CountClickView(RuntimeEnvironment.getApplication())

    @Test
    fun staysWithinMinAndMaxAndReportsEachStep() {
        val after = mutableListOf<Int>()
        val afterClick = mutableListOf<Int>()
        var mins = 0
        view.setMinCount(1)
        view.maxCount = 3
        view.currCount = 1
        view.setAfterClickListener(object : CountClickView.OnClickAfterListener {
            override fun onAfter(value: Int) {
                after.add(value)
            }

            override fun onAfterClick(currCount: Int) {
                afterClick.add(currCount)
            }

            override fun onMin() {
                mins++
            }
        })

        minus.performClick()
        assertEquals(1, view.count)
        assertEquals(1, mins)

        plus.performClick()
        plus.performClick()
        plus.performClick()
        assertEquals(3, view.currCount)
        // The third plus at the maximum changes nothing, so each list holds only two entries.
        assertEquals(listOf(2, 3), after)
        assertEquals(listOf(2, 3), afterClick)

        minus.performClick()
        assertEquals(2, view.getCount())
        assertEquals(listOf(2, 3, 2), after)
        assertEquals("2", (view.getChildAt(1) as android.widget.TextView).text.toString())
    }

    @Test
    fun listenerWithOnlyOneCallbackAndMinimumOfZero() {
        var last = -1
        view.setMinCount(0)
        view.setCurrCount(1)
        view.setAfterClickListener(object : CountClickView.OnClickAfterListener {
            override fun onAfter(value: Int) {
                last = value
            }
        })
        minus.performClick()
        assertEquals(0, last)
        minus.performClick()
        // At a minimum of zero, a second minus leaves the count at zero.
        assertEquals(0, view.currCount)
    }
}
