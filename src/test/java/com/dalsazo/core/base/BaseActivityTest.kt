/*
 * Drives BaseActivity and BaseFragment under Robolectric through minimal subclasses. The activity
 * test builds a screen and shows the empty view. It then taps that view, which counts a refresh
 * and hides it, shows an error text in the same view, and closes the screen from the action bar.
 * The fragment test detaches and reattaches a fragment so that its view is destroyed and rebuilt,
 * then checks that onError still finds and fills the empty text view.
 */
package com.dalsazo.core.base

import android.view.View
import android.widget.TextView
import com.dalsazo.core.R
import androidx.fragment.app.FragmentActivity
import com.dalsazo.core.widget.ActionBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseActivityTest {

    /**
     * Minimal host: it borrows an existing library layout as content, sets a center title in
     * initView, exposes onEmpty publicly and counts onRefreshClick calls.
     */
    class EmptyHostActivity : BaseActivity() {
        var refreshes = 0

        override fun getLayoutId(): Int = R.layout.drop_down_menu_item

        override fun initView() {
            mActionbar?.setCenterText("host")
        }

        fun empty() = onEmpty()

        /**
         * Widened to public and counted, but super still runs, and the test expects that call to
         * hide ll_empty.
         */
        public override fun onRefreshClick() {
            refreshes++
            super.onRefreshClick()
        }
    }

    @Test
    fun emptyAndErrorViewsAndTheRefreshClick() {
        val activity = Robolectric.buildActivity(EmptyHostActivity::class.java).setup().get()
        // The screen's own layout sits in fl_content under the action bar.
        assertEquals(1, activity.findViewById<android.view.ViewGroup>(R.id.fl_content).childCount)

        activity.empty()
        val tip = activity.findViewById<TextView>(R.id.tv_empty)
        assertEquals(activity.getString(R.string.str_no_data), tip.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_empty).visibility)

        // The empty container itself carries the click listener that leads to onRefreshClick.
        activity.findViewById<View>(R.id.ll_empty).performClick()
        assertEquals(1, activity.refreshes)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_empty).visibility)

        activity.onError("网络异常")
        assertEquals("网络异常", activity.findViewById<TextView>(R.id.tv_empty).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_empty).visibility)

        // The action bar's back image closes the screen.
        activity.findViewById<ActionBar>(R.id.actionbar).getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
    }

    class EmptyFragment : BaseFragment() {
        override fun getLayoutId(): Int = R.layout.drop_down_menu_item
        override fun initView() {}
    }

    @Test
    fun aFragmentShowsTheEmptyViewAgainAfterItsViewIsRecreated() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = EmptyFragment()
        val fragments = activity.supportFragmentManager
        // commitNow runs each transaction synchronously, so the view exists before onEmpty and has
        // been rebuilt before onError.
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.onEmpty()
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()

        fragment.onError("网络异常")
        assertEquals("网络异常", fragment.requireView().findViewById<TextView>(R.id.tv_empty).text.toString())
    }
}
