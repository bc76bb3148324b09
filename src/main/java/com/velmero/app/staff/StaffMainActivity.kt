/*
 * Staff home screen with a bottom navigation bar over two tabs, the cabinet-number query and
 * customer service. initView colours the tabs, fills the fragment map and shows the cabinet tab.
 * Each tab tap passes the item's title to changeFragment, which shows or adds the matching
 * fragment and hides the other in one transaction.
 */
package com.velmero.app.staff

import android.content.Intent
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.PermissionUtils
import com.velmero.app.R
import com.velmero.app.staff.cabinet.CabinetNumFragment
import com.velmero.app.staff.customer.CustomerServiceFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.utils.DDLog

class StaffMainActivity : BaseActivity() {

    /**
     * Fragment 容器
     */
    private val mFragmentMap = HashMap<String, BaseFragment>(2)

    override fun getLayoutId(): Int {
        return R.layout.activity_staff_main
    }

    override fun useMyActionBar(): Boolean {
        return false
    }

    override fun initView() {
        PermissionUtils.permission("android.permission-group.STORAGE").request()
        // 设置状态选择颜色
        val colors = intArrayOf(
            // 选中
            ContextCompat.getColor(getContext(),
                R.color.color_FF6602),
            // 默认
            ContextCompat.getColor(getContext(),
                R.color.color_8c8c8c))
        // ColorStateList takes the first state set that matches, so the selected set comes first
        // and the empty set, which matches any state, gives the default: a selected tab gets
        // color_FF6602, the others color_8c8c8c.
        val states = arrayOf(intArrayOf(android.R.attr.state_selected,
            android.R.attr.state_selected), intArrayOf())
        findViewById<BottomNavigationView>(R.id.nav_view).
        itemTextColor = ColorStateList(states, colors)
        findViewById<BottomNavigationView>(R.id.nav_view).
        itemIconTintList = ColorStateList(states, colors)
        // This runs before the listener below is set, so this selection does not call
        // changeFragment; the first fragment is shown by the explicit call at the end of initView.
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId =
            findViewById<BottomNavigationView>(R.id.nav_view).menu.getItem(0).itemId
        findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemSelectedListener {
            // The item's title is the lookup key, so menu titles must equal
            // str_menu_cabinet_number and str_menu_customer_service; returning true marks the item
            // as selected.
            changeFragment(it.title.toString())
            true
        }

        // After a recreation the manager has restored the tabs' fragments under their tags: the
        // map holds those, so switching tabs hides them.
        // 默认加载查询界面
        mFragmentMap[resources.getString(R.string.str_menu_cabinet_number)] =
            supportFragmentManager.findFragmentByTag(resources.getString(R.string.str_menu_cabinet_number)) as BaseFragment? ?: CabinetNumFragment()
        // 添加客服界面
        mFragmentMap[resources.getString(R.string.str_menu_customer_service)] =
            supportFragmentManager.findFragmentByTag(resources.getString(R.string.str_menu_customer_service)) as BaseFragment? ?: CustomerServiceFragment()
        // Called only after both fragments are in the map; on a first start the manager has no
        // fragment with the tag, so it is added from the map.
        changeFragment(resources.getString(R.string.str_menu_cabinet_number))
    }

    /**
     * Does not call super: instead of finishing, it starts the home screen in a new task, so this
     * activity stays alive behind it.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    /**
     * 切换Fragment
     *
     * @param tag Fragment 标签
     */
    private fun changeFragment(tag: String?) {
        // Lookup order: a fragment the manager already holds under the tag is shown; otherwise the
        // map's instance is added to the container under that tag; if neither exists, only an
        // error is logged.
        val currentFragment = supportFragmentManager.findFragmentByTag(tag)
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.run {
            transaction.show(this)
        } ?: mFragmentMap[tag]?.run {
            transaction.add(R.id.fl_fragment_container, this, tag)
        } ?: run {
            DDLog.e("StaffMainActivity changeFragment tag:$tag error......")
        }

        // Every map entry other than the tag is hidden, so switching to customer service shows
        // that fragment and hides the cabinet fragment in the same transaction.
        mFragmentMap.forEach {
            if (it.key == tag) {
                transaction.show(it.value)
            } else {
                transaction.hide(it.value)
            }
        }
        transaction.commit()
    }
}
