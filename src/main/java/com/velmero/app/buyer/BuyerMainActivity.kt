/*
 * Hosts the buyer's three bottom-navigation tabs as fragments in one container and switches
 * between them by showing one and hiding the rest. initView fills a map from menu-title strings to
 * fragments, reusing any the fragment manager restored, then shows the home tab. Each navigation
 * selection passes the item's title to changeFragment as the tag. A shared view model can push a
 * value that selects another tab, and back press sends the app to the home screen.
 */
package com.velmero.app.buyer

import android.content.Intent
import android.view.MenuItem
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.PermissionUtils
import com.velmero.app.R
import com.velmero.app.share.ShareViewModel
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.my.MyFragment
import com.velmero.app.ui.shopping.ShoppingCartFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.utils.DDLog
import kotlinx.android.synthetic.main.activity_buyer_main.*

class BuyerMainActivity : BaseActivity() {
    // Keyed by the menu-title string resources, which changeFragment also uses as fragment tags,
    // so a tab is found only when the menu item's title equals one of these keys.
    private val mFragmentMap = HashMap<String, BaseFragment>(3)
    override fun getLayoutId(): Int {
        return R.layout.activity_buyer_main
    }

    override fun useMyActionBar(): Boolean {
        return false
    }

    override fun initView() {
        PermissionUtils.permission("android.permission-group.STORAGE").request()
        // This is set before the listener is attached, so it only marks the first item and does
        // not call changeFragment; the home fragment is shown explicitly below.
        nav_view.selectedItemId = nav_view.menu.getItem(0).itemId
        nav_view.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                changeFragment(item.title.toString())
                return true
            }
        })
        // After a recreation the manager has restored the tabs under their tags; those are kept.
        var menuHome = resources.getString(R.string.str_menu_home)
        mFragmentMap.put(menuHome, supportFragmentManager.findFragmentByTag(menuHome) as? BaseFragment ?: HomeFragment())
        var menuShopping = resources.getString(R.string.str_menu_shopping)
        mFragmentMap.put(menuShopping, supportFragmentManager.findFragmentByTag(menuShopping) as? BaseFragment ?: ShoppingCartFragment())
        var menuMe = resources.getString(R.string.str_menu_me)
        mFragmentMap.put(menuMe, supportFragmentManager.findFragmentByTag(menuMe) as? BaseFragment ?: MyFragment())
        changeFragment(resources.getString(R.string.str_menu_home))
        getAppViewModelProvider().get(ShareViewModel::class.java).getGotoMainUIValue().observe(this, Observer {
            DDLog.e("SellerMainActivity it:${it}")
            // A null value is skipped. FAVORITE_UI selects the second menu item and SORTING_UI the
            // third, and setting selectedItemId fires the listener above, which switches the
            // fragment; any other value changes nothing.
            it?.apply {
                if (it == ShareViewModel.FAVORITE_UI) {
                    nav_view.selectedItemId =
                        nav_view.menu.getItem(1).itemId
                } else if (it == ShareViewModel.SORTING_UI) {
                    nav_view.selectedItemId =
                        nav_view.menu.getItem(2).itemId
                }
            }
        })
    }

    // Move the app to the background instead of closing the main screen
    override fun onBackPressed() {
        // super is not called, so the activity is not finished and stays at the top of its task.
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    // A fragment the manager already holds under the tag is shown; otherwise the map's fragment is
    // added under that tag. Then every other mapped fragment is hidden, so a tag matching no key
    // logs an error and leaves all tabs hidden.
    private fun changeFragment(tag: String) {
        var currentFragment = supportFragmentManager.findFragmentByTag(tag);
        var ft = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            ft.show(currentFragment)
        } else {
            var fragment = mFragmentMap.get(tag)
            if (fragment != null) {
                ft.add(R.id.fl_fragment_container, fragment, tag)
            } else {
                DDLog.e("StaffMainActivity changeFragment tag:${tag} error......")
            }
        }
        mFragmentMap.forEach {
            if (it.key == tag) {
                ft.show(it.value)
            } else {
                ft.hide(it.value)
            }
        }
        ft.commitAllowingStateLoss()
    }
}
