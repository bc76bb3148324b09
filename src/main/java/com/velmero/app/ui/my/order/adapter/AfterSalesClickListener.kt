package com.velmero.app.ui.my.order.adapter

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.velmero.app.ui.my.after.ope.AfterSalesOpeActivity
import com.dalsazo.entity.net.res.OrderGoodsItem
import com.dalsazo.entity.normal.GroupOrders
import com.dalsazo.entity.normal.ShopData
import kotlin.jvm.internal.Ref

/**
 * 售后点击监听类
 * 用于处理售后申请跳转
 *
 * @param orderGoodsItem 订单商品项
 * @param shopDataItem 门店数据项
 * @param adapter 订单列表适配器
 * @param typeCount 类型计数引用
 * @param totalGoodsCount 总商品数计数引用
 * @param item 订单分组数据
 * @param llDynamicLayout LinearLayout
 */
class AfterSalesClickListener(
    private val orderGoodsItem: OrderGoodsItem,
    private val shopDataItem: ShopData,
    private val adapter: OrderListAdapter,
    private val typeCount: Ref.IntRef,
    private val totalGoodsCount: Ref.IntRef,
    private val item: GroupOrders,
    private val llDynamicLayout: LinearLayout
) : View.OnClickListener {
    
    /**
     * 处理售后申请点击事件
     * 跳转到售后操作页面
     *
     * @param v 视图
     */
    override fun onClick(v: View?) {
        // The activity is started from mContext, while the Intent below is built with
        // adapter.context.
        val activityContext = adapter.mContext
        
        // 跳转到售后操作页面
        val intent = Intent(adapter.context, AfterSalesOpeActivity::class.java)
        // Only the goods item's id is passed. The after-sales screen gets it under
        // "after_sales_id_key", so that key must match on both sides.
        intent.putExtra("after_sales_id_key", orderGoodsItem.id)
        activityContext.startActivity(intent)
    }
}
