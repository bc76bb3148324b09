/*
 * Hosts the seller's five bottom-navigation tabs as fragments in one container and switches them
 * by tag, in the same way as the buyer screen. initView builds the title-to-fragment map, reusing
 * fragments the manager restored, and shows the home tab. It also observes a shared view model
 * that can select another tab. Finally it asks SellerMainViewModel for the shop's after-sales list
 * and shows a confirm dialog when that list is not empty. Back press sends the app to the home
 * screen instead of finishing.
 */
package com.velmero.app.seller

import android.content.Intent
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.PermissionUtils
import com.velmero.app.R
import com.velmero.app.seller.goods.GoodsFragment
import com.velmero.app.seller.sorting.SortingFragment
import com.velmero.app.share.ShareViewModel
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.my.MyFragment
import com.velmero.app.ui.my.after.shop.ShopAfterSalesActivity
import com.velmero.app.ui.shopping.ShoppingCartFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.utils.DDLog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import kotlinx.android.synthetic.main.activity_seller_main.*

class SellerMainActivity : BaseActivity() {
    // Scoped to this activity by viewModels(), so it survives configuration changes and its
    // LiveData re-delivers the last result to the new observer.
    private val mSellerMainViewModel: SellerMainViewModel by viewModels()
    // The keys are the menu-title strings, and changeFragment uses them as fragment tags, so each
    // menu item's title must equal its key for the tab to be found.
    private val mFragmentMap = HashMap<String, BaseFragment>(5)
    override fun getLayoutId(): Int {
        return R.layout.activity_seller_main
    }

    override fun useMyActionBar(): Boolean {
        return false
    }

    override fun initView() {
        PermissionUtils.permission("android.permission-group.STORAGE").request()
        // Assigned before the listener exists, so no fragment switch happens here; changeFragment
        // is called directly for home below.
        nav_view.selectedItemId = nav_view.menu.getItem(0).itemId
        nav_view.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                changeFragment(item.title.toString())
                return true
            }
        })
        // After a recreation the manager has restored the tabs' fragments under their tags: the
        // map holds those, so switching tabs hides them.
        var menuHome = resources.getString(R.string.str_menu_home)
        mFragmentMap.put(menuHome, supportFragmentManager.findFragmentByTag(menuHome) as BaseFragment? ?: HomeFragment())
        var menuShopping = resources.getString(R.string.str_menu_shopping)
        mFragmentMap.put(menuShopping, supportFragmentManager.findFragmentByTag(menuShopping) as BaseFragment? ?: ShoppingCartFragment())
        var menuSorting = resources.getString(R.string.str_menu_sorting)
        mFragmentMap.put(menuSorting, supportFragmentManager.findFragmentByTag(menuSorting) as BaseFragment? ?: SortingFragment())
        var menuGoods = resources.getString(R.string.str_menu_goods)
        mFragmentMap.put(menuGoods, supportFragmentManager.findFragmentByTag(menuGoods) as BaseFragment? ?: GoodsFragment())
        var menuMe = resources.getString(R.string.str_menu_me)
        mFragmentMap.put(menuMe, supportFragmentManager.findFragmentByTag(menuMe) as BaseFragment? ?: MyFragment())
        changeFragment(resources.getString(R.string.str_menu_home))
        getAppViewModelProvider().get(ShareViewModel::class.java).getGotoMainUIValue().observe(this, Observer {
            DDLog.e("SellerMainActivity it:${it}")
            // Null is ignored. 0 selects the second menu item and 1 the third; setting
            // selectedItemId triggers the navigation listener, which calls changeFragment with
            // that item's title. Other values do nothing.
            it?.apply {
                if (it == 0) {
                    nav_view.selectedItemId =
                        nav_view.menu.getItem(1).itemId
                } else if (it == 1) {
                    nav_view.selectedItemId =
                        nav_view.menu.getItem(2).itemId
                }
            }
        })
        // Remind the seller of pending after-sales orders
        mSellerMainViewModel.afterSalesResultValue.observe(this, Observer {
            // A null or empty list shows nothing. Otherwise a confirm dialog opens, and only
            // confirming it starts ShopAfterSalesActivity.
            if (!it.isNullOrEmpty()) {
                XPopup.Builder(context).asConfirm(
                    "您有未处理的售后订单", "您有待处理或正在处理中的售后订单，敬请留意，注意及时跟进", object :
                        OnConfirmListener {
                        override fun onConfirm() {
                            startActivity(Intent(mContext,ShopAfterSalesActivity::class.java))
                        }
                    }).show()
            }
        })
        // The request asks for the first page (start 0) of at most 10 entries with status 1; its
        // result arrives through afterSalesResultValue, which is observed above.
        mSellerMainViewModel.getShopAfterSalesList(HashMap<String, String>().apply {
            put("status", 1.toString())
            put("order_id", "")
            put("start", 0.toString())
            put("num", 10.toString())
        })
    }

    // Move the app to the background instead of closing the main screen
    override fun onBackPressed() {
        // super is not called, so the activity is not destroyed; launching the home category with
        // a new-task flag just moves the user out of the app.
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    // The fragment already held under the tag is shown, or the mapped one is added under it.
    // Afterwards every mapped fragment is shown or hidden depending on whether its key equals the
    // tag. With five tabs, switching to goods leaves four hidden. An unknown tag logs an error and
    // hides all of them.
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
        // Allows the commit even after the activity's state was saved, accepting that this
        // transaction can be lost if the activity is then recreated.
        ft.commitAllowingStateLoss()
    }
}
