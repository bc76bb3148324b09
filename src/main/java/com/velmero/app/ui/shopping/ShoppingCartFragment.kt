/*
 * Hosts the cart screen as two pager pages, the shopping list first and favorites second, with the
 * tab layout bound to the pager. It also observes a shared view model for as long as the
 * fragment's lifecycle allows. Whenever that view model emits the favorites marker, it switches
 * the pager to the favorites page.
 */
package com.velmero.app.ui.shopping

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.velmero.app.R
import com.velmero.app.share.ShareViewModel
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.base.ViewPagerAdapter
import com.dalsazo.core.utils.DDLog
import kotlinx.android.synthetic.main.fragment_shopping_cart.*

/**
 * 描述：购物车
 */
class ShoppingCartFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_shopping_cart

    override fun initView() {
        val tabs = listOf(
            getString(R.string.str_shopping_list),
            getString(R.string.str_favorite)
        )
        val fragments = ArrayList<Fragment>()
        fragments.add(ShoppingCartListFragment())
        fragments.add(FavoriteListFragment())
        vp_list.adapter = ViewPagerAdapter(childFragmentManager, fragments, tabs)
        tb_shopping.setupWithViewPager(vp_list)
        val shareViewModel = getAppViewModelProvider()[ShareViewModel::class.java]
        shareViewModel.getGotoMainUIValue()
            .observe(this, Observer { it ->
                DDLog.e("ShoppingCartFragment it:${it}")
                if (it != null && it == ShareViewModel.FAVORITE_UI) {
                    // Index 1 is the FavoriteListFragment, added second to the fragments list.
                    vp_list.setCurrentItem(1)
                }
            })
    }

}
