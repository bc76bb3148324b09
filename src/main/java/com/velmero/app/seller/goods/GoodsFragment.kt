/*
 * Builds the seller's goods screen: an action bar that opens the add-goods and add-category
 * screens, a search box, four sort buttons and a two-tab pager of GoodsStatusListFragment pages,
 * one per goods status. A search or sort tap stores the keyword, sort field and direction here and
 * pushes them into every page with setParams. It then calls refreshData on the visible page only.
 * The other page reloads when it is selected, and mCurrentPosition must stay in step with the
 * pager.
 */
package com.velmero.app.seller.goods

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.velmero.app.R
import com.velmero.app.seller.goods.ope.AddCategoryActivity
import com.velmero.app.seller.goods.ope.OpeGoodsActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.base.ViewPagerAdapter
import com.dalsazo.entity.normal.GoodsStatus
import com.dalsazo.entity.normal.SortType
import kotlinx.android.synthetic.main.fragment_goods.*

class GoodsFragment : BaseFragment(), View.OnClickListener, ViewPager.OnPageChangeListener {

    // Sort direction sent to the pages. All four sort buttons share this one flag and each sort
    // tap flips it, so switching buttons carries on from the current direction instead of
    // restarting.
    private var mSortAcs=true
    private var mSortAttr=SortType.SORT_TYPE_OF_PRICE
    private var mKeywords:String =""

    /**
     * 商品状态列表页
     */
    private val mFragmentList= arrayListOf<BaseFragment>()
    // Starts at 1 to match the tab the pager is moved to in initView, so a search before any swipe
    // refreshes that tab.
    private var mCurrentPosition=1


    override fun initView() {
        action_bar.setLeftText("新增商品") {
            startActivity(Intent(mContext, OpeGoodsActivity::class.java))
        }
        action_bar.setRightText("新增种类"){
            startActivity(Intent(mContext, AddCategoryActivity::class.java))
        }
        action_bar.setCenterText("商品")

        tv_search.setOnClickListener(this)
        tv_price_sort.setOnClickListener(this)
        tv_sales_sort.setOnClickListener(this)
        tv_grade_sort.setOnClickListener(this)
        tv_stock_sort.setOnClickListener(this)
        // Titles follow the order of mFragmentList, so index 0 is the not-upper page and index 1
        // is the upper page.
        val tabList = arrayListOf<String>(getString(R.string.str_after_not_upper),getString(R.string.str_after_upper))
        mFragmentList.add(getStatusTypeFragment(GoodsStatus.GOODS_STATUS_TYPE_OF_NOT_UPPER))
        mFragmentList.add(getStatusTypeFragment(GoodsStatus.GOODS_STATUS_TYPE_OF_UPPER))
        // With two pages and a limit of 1, both list fragments stay alive, so parameters set on
        // the hidden one are still there when it is shown.
        vp_list.offscreenPageLimit = 1
        vp_list.adapter = ViewPagerAdapter(childFragmentManager, mFragmentList, tabList)
        // Posted, so the move to index 1 runs after initView returns. By then the listener below
        // is registered, and the change from index 0 reaches onPageSelected, which refreshes that
        // page.
        vp_list.post {
            vp_list.currentItem=1
        }
        vp_list.addOnPageChangeListener(this)
        tb_container.setupWithViewPager(vp_list)

    }

    private fun getStatusTypeFragment(status: Int): GoodsStatusListFragment {
        val statusTypeFragment = GoodsStatusListFragment()
        val bundle = Bundle()
        // Each page reads its goods status from this argument key.
        bundle.putInt("status_key",status)
        statusTypeFragment.arguments=bundle
        return statusTypeFragment
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_goods
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    // Records the visible index used by search and sort, then reloads the newly shown page so it
    // picks up parameters set while it was hidden.
    override fun onPageSelected(position: Int) {
        mCurrentPosition=position
        
        (mFragmentList[position] as GoodsStatusListFragment).refreshData()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Reads the keyword at tap time; it may be empty. The keyword goes with the current
            // sort field and direction to both pages, and only the visible page reloads.
            R.id.tv_search -> {
                mKeywords = et_search_content.text.toString()
                mFragmentList.forEach {
                    (it as GoodsStatusListFragment).setParams(mSortAcs,mSortAttr,mKeywords)
                }
                (mFragmentList[mCurrentPosition] as GoodsStatusListFragment).refreshData()
            }
            R.id.tv_price_sort -> handleSort(SortType.SORT_TYPE_OF_PRICE)
            R.id.tv_sales_sort -> handleSort(SortType.SORT_TYPE_OF_SALES)
            R.id.tv_grade_sort -> handleSort(SortType.SORT_TYPE_OF_GRADE)
            R.id.tv_stock_sort -> handleSort(SortType.SORT_TYPE_OF_STOCK)
        }
    }

    /**
     * 1 价格 2 销量 3 库存 4 等级
     */
    private fun handleSort(sortType: Int) {
        // Each block below either highlights its button with an arrow for the current direction
        // and flips mSortAcs, or resets the button to the neutral icon. Only the block whose type
        // equals sortType flips the flag. Example: mSortAcs starts true, so a first tap on price
        // shows the descending arrow and sends false; a second tap shows the ascending arrow and
        // sends true.
        mSortAttr=sortType
        if (sortType == SortType.SORT_TYPE_OF_PRICE) {
            tv_price_sort.setTextColor(ContextCompat.getColor(mContext!!,R.color.color_FF6602))
            val drawable= ContextCompat.getDrawable(mContext!!,if (!mSortAcs)R.mipmap.home_list_sort_ascending_select
            else R.mipmap.home_list_sort_descending_select)
            // setCompoundDrawables draws within the drawable's own bounds, so the bounds are set
            // to its minimum size first; left unset, the icon would have no size.
            drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            tv_price_sort.setCompoundDrawables(drawable,null,null,null)
            mSortAcs=!mSortAcs
        }else{
            tv_price_sort.setTextColor(ContextCompat.getColor(mContext!!,R.color.color_101010))
            val drawable= ContextCompat.getDrawable(mContext!!,R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            tv_price_sort.setCompoundDrawables(drawable,null,null,null)
        }
        if (sortType == SortType.SORT_TYPE_OF_SALES) {
            tv_sales_sort.setTextColor(ContextCompat.getColor(mContext!!,R.color.color_FF6602))
            val drawable=ContextCompat.getDrawable(mContext!!,if (!mSortAcs)R.mipmap.home_list_sort_ascending_select
            else R.mipmap.home_list_sort_descending_select)
            drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            tv_sales_sort.setCompoundDrawables(drawable,null,null,null)
            mSortAcs=!mSortAcs
        }else{
            tv_sales_sort.setTextColor(ContextCompat.getColor(mContext!!,R.color.color_101010))
            val drawable= ContextCompat.getDrawable(mContext!!,R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            tv_sales_sort.setCompoundDrawables(drawable,null,null,null)
        }
        if (sortType == SortType.SORT_TYPE_OF_STOCK) {
            tv_stock_sort.setTextColor(ContextCompat.getColor(mContext!!,R.color.color_FF6602))
            val drawable= ContextCompat.getDrawable(mContext!!,if (!mSortAcs)R.mipmap.home_list_sort_ascending_select
            else R.mipmap.home_list_sort_descending_select)
            drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            tv_stock_sort.setCompoundDrawables(drawable,null,null,null)
            mSortAcs=!mSortAcs
        }else{
            tv_stock_sort.setTextColor(ContextCompat.getColor(mContext!!,R.color.color_101010))
            val drawable= ContextCompat.getDrawable(mContext!!,R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            tv_stock_sort.setCompoundDrawables(drawable,null,null,null)
        }
        if (sortType == SortType.SORT_TYPE_OF_GRADE) {
            tv_grade_sort.setTextColor(ContextCompat.getColor(mContext!!,R.color.color_FF6602))
            // The test is inverted compared with the other blocks, but it picks the same arrow for
            // the same mSortAcs value.
            val drawable= ContextCompat.getDrawable(mContext!!,if (mSortAcs)R.mipmap.home_list_sort_descending_select
            else R.mipmap.home_list_sort_ascending_select)
            drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            tv_grade_sort.setCompoundDrawables(drawable,null,null,null)
            mSortAcs=!mSortAcs
        }else{
            tv_grade_sort.setTextColor(ContextCompat.getColor(mContext!!,R.color.color_101010))
            val drawable= ContextCompat.getDrawable(mContext!!,R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            tv_grade_sort.setCompoundDrawables(drawable,null,null,null)
        }
        // mSortAcs already holds the flipped value here, so the arrow just shown and the direction
        // sent to the pages agree.
        mFragmentList.forEach {
            (it as GoodsStatusListFragment).setParams(mSortAcs,sortType,mKeywords)
        }
        (mFragmentList[mCurrentPosition] as GoodsStatusListFragment).refreshData()
    }
}
