/*
 * Opens the seller's shop page when a shop header in the order list is tapped. The tap handler
 * builds a ShopInfo from the shop's id, icon and name plus the city name from the enclosing
 * group's order info. It puts that on an Intent for SellerShopActivity and starts it through the
 * adapter's context.
 */
package com.velmero.app.ui.my.order.adapter

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.velmero.app.ui.home.shop.SellerShopActivity
import com.dalsazo.entity.normal.GroupOrders
import com.dalsazo.entity.normal.ShopData
import com.dalsazo.entity.normal.ShopInfo
import kotlin.jvm.internal.Ref

/**
 * 店铺信息点击监听类
 * 用于处理商家店铺详情跳转
 *
 * @param shopDataItem 门店数据项
 * @param adapter 订单列表适配器
 * @param typeCount 类型计数引用
 * @param totalGoodsCount 总商品数计数引用
 * @param item 订单分组数据
 * @param llDynamicLayout LinearLayout
 */
class ShopInfoClickListener(
    private val shopDataItem: ShopData,
    private val adapter: OrderListAdapter,
    private val typeCount: Ref.IntRef,
    private val totalGoodsCount: Ref.IntRef,
    private val item: GroupOrders,
    private val llDynamicLayout: LinearLayout
) : View.OnClickListener {
    
    /**
     * 处理店铺信息点击事件
     * 跳转到商家店铺详情页面
     *
     * @param v 视图
     */
    override fun onClick(v: View?) {
        val activityContext = adapter.mContext
        
        // 跳转到商家店铺详情页面
        val intent = Intent(adapter.context, SellerShopActivity::class.java)
        // putExtra only accepts the ShopInfo if it is Parcelable or Serializable, and the
        // receiving screen must read it back under the same "intent_key" key.
        intent.putExtra(
            "intent_key",
            ShopInfo(
                shopDataItem.shopId,
                shopDataItem.icon,
                shopDataItem.shopName,
                item.orderInfo.city_name
            )
        )
        activityContext.startActivity(intent)
    }
}
