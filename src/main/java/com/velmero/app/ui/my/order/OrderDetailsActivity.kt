/*
 * Shows one order's full details: the buyer header, one row per ordered goods item grouped by
 * shop, the price totals, and the receiver and payment fields. initView reads the order id and the
 * seller flag from the launching Intent, observes the view model, and then asks it for the order.
 * When a non-null GroupOrders arrives, initUI fills the static views and inflates a row for each
 * goods item into ll_dynamic. Attribute names such as colour, grade and spec come from the lists
 * held in HomeFragment's companion, so those lists must be filled before this screen opens. The
 * seller flag decides whether prices include the premium and whether the fee rows are shown.
 */
package com.velmero.app.ui.my.order

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.bumptech.glide.Glide
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.home.shop.SellerShopActivity
import com.velmero.app.utils.getOrderStatusName
import com.velmero.app.utils.getPayWayName
import com.google.gson.Gson
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.entity.net.res.GoodAttr
import com.dalsazo.entity.normal.GroupOrders
import com.dalsazo.entity.normal.ShopInfo
import java.math.BigDecimal
import java.math.RoundingMode

class OrderDetailsActivity : BaseActivity() {

    /**
     * Extra keys that a caller sets on the Intent that starts this screen.
     */
    companion object {
        const val ORDER_ID_KEY = "order_id_key"
        const val FROM_SELLER_KEY = "from_seller_key"
    }

    /**
     * Set once in initView from FROM_SELLER_KEY and read again for each row in initUI; true shows
     * base prices only, false adds the premium and the fee breakdown.
     */
    private var mFromSeller = false
    private val mOrderDetailsViewModel by viewModels<OrderDetailsViewModel>()

    /**
     * A missing or zero order id finishes the screen without a request, because getLongExtra falls
     * back to 0 when the extra is absent.
     */
    override fun initView() {
        mActionbar?.setCenterText("订单详情")
        val orderId = intent?.getLongExtra(ORDER_ID_KEY, 0)
        if (orderId != null && orderId != 0L) {
            val fromSeller = intent.getBooleanExtra(FROM_SELLER_KEY, false)
            mFromSeller = fromSeller
            // Both observers are registered before getOrderDetails is called, so the first tip or
            // result the view model posts reaches this screen.
            mOrderDetailsViewModel.tipValue.observe(this) {
                onTip(it)
            }
            mOrderDetailsViewModel.orderResultValue.observe(this) {
                dismissLoading()
                // A null result still dismisses the loading dialog but leaves every field empty.
                it?.let {
                    initUI(it)
                }
            }
            showLoading()
            mOrderDetailsViewModel.getOrderDetails(orderId, fromSeller)
        } else {
            finish()
        }
    }

    /**
     * Builds the whole screen from one result, so it is assumed to run once per screen; a second
     * call would append another full set of rows to ll_dynamic.
     */
    private fun initUI(groupOrders: GroupOrders) {
        findViewById<TextView>(R.id.tv_container_num).text = "货柜号:" + groupOrders.orderInfo.container_id
        findViewById<TextView>(R.id.tv_order_time).text = groupOrders.orderInfo.create_time
        findViewById<TextView>(R.id.tv_order_id).text = "订单号:" + groupOrders.orderInfo.id
        findViewById<TextView>(R.id.tv_buyer_id).text = "买家:" + groupOrders.orderInfo.user_id
        // logistics_id 1 is treated as self-pickup, which shows no region, and any other value
        // shows province plus city.
        if (groupOrders.orderInfo.logistics_id == 1) {
            //自提
            findViewById<TextView>(R.id.tv_user_location).text = "自提"

        } else {
            findViewById<TextView>(R.id.tv_user_location).text =
                "地区:" + groupOrders.orderInfo.province_name + groupOrders.orderInfo.city_name
        }


        // These counters run across all shops: orderTypeCount counts goods rows and
        // orderGoodsCount adds up their quantities, so 2 rows of quantity 3 and 5 give 2 kinds and
        // 8 pieces.
        var orderTypeCount = 0
        var orderGoodsCount = 0
        var totalSellerMoney = BigDecimal.ZERO

        // Rows for each shop are added in list order, and a null goodsList adds no rows for that
        // shop.
        groupOrders.shopDataItem.forEach { shopDataItem ->
            val goodsList = shopDataItem.goodsList
            goodsList?.forEachIndexed { index, goodsItem ->
                orderTypeCount += 1
                orderGoodsCount += goodsItem.quantity
                // The row is inflated without a parent and only attached at the end of the
                // iteration, so nothing shows until addView runs.
                val inflateView =
                    LayoutInflater.from(mContext).inflate(R.layout.dynamic_order_item, null)

                val ivSellerIcon = inflateView.findViewById<ImageView>(R.id.iv_seller_icon)
                val tvSellerName = inflateView.findViewById<TextView>(R.id.tv_seller_name)
                // The shop icon and name appear only on the first goods row of each shop, so that
                // shop's later rows sit under one header. A shop without an icon shows the default
                // head.
                if (index == 0) {
                    ivSellerIcon.visibility = View.VISIBLE
                    tvSellerName.visibility = View.VISIBLE
                    Glide.with(mContext).load(shopDataItem.icon).error(R.mipmap.icon_default_head)
                        .into(ivSellerIcon)
                    tvSellerName.text = shopDataItem.shopName

                } else {
                    ivSellerIcon.visibility = View.GONE
                    tvSellerName.visibility = View.GONE
                }

                // The listener is set on every row, but only the first row of a shop has a visible
                // name, so only that name can be tapped; it opens the shop with the order's city.
                tvSellerName.setOnClickListener {
                    mContext.startActivity(Intent(context, SellerShopActivity::class.java).apply {
                        putExtra(
                            "intent_key",
                            ShopInfo(
                                shopDataItem.shopId,
                                shopDataItem.icon,
                                shopDataItem.shopName,
                                groupOrders.orderInfo.city_name
                            )
                        )
                    })
                }

                //显示
                // Every goods item must carry at least one sku image; an empty list throws here.
                Glide.with(mContext).load(goodsItem.sku_images[0].img_url)
                    .error(R.mipmap.icon_flower_default)
                    .into(inflateView.findViewById<ImageView>(R.id.iv_flower_icon))
                inflateView.findViewById<TextView>(R.id.tv_flower_name).text =
                    goodsItem.goods_title
                // Prices are in hundredths: a buyer seeing price 1250 with premium 150 gets (1250
                // + 150) / 100, shown as ￥14.0, and a seller sees ￥12.5.
                inflateView.findViewById<TextView>(R.id.tv_flower_price).text =
                    "￥${BigDecimal(if (mFromSeller) goodsItem.price else goodsItem.price + goodsItem.premium_price).divide(
                        BigDecimal(100)
                    ).toDouble()}"
                //fill in data color
                val splitCateArr = goodsItem.sku_cate_str.split(",")
                // The colour id is the third comma-separated entry of sku_cate_str, so "1,5,9"
                // looks up category id 9; fewer than three entries, or no match in the category
                // tree, shows "未知".
                val colorStr = if (splitCateArr.size < 3) {
                    "未知"
                } else {
                    HomeFragment.mCategoryTreeList.firstOrNull { it.id == splitCateArr[2].toInt() }?.name
                        ?: "未知"
                }
                inflateView.findViewById<TextView>(R.id.tv_flower_color).text = "颜色:$colorStr"

                val goodsAttrStr = goodsItem.goods_attrs
                // goods_attrs holds a JSON object whose grade, spec, maturity and branch ids are
                // each looked up in mCategoryAttrsList below.
                val goodAttr: GoodAttr = Gson().fromJson(goodsAttrStr, GoodAttr::class.java)

                //filling
                val gradeStr =
                    HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.grade_id }?.name
                inflateView.findViewById<TextView>(R.id.tv_grade).text = "等级:$gradeStr"
                val specStr =
                    HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.spec_id }?.name
                inflateView.findViewById<TextView>(R.id.tv_flower_specs).text = "规格:$specStr"
                val matureStr =
                    HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.maturity_id }?.name
                inflateView.findViewById<TextView>(R.id.tv_flower_mature).text = "成熟度:$matureStr"
                val branchStr =
                    HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.branch_id }?.name
                inflateView.findViewById<TextView>(R.id.tv_flower_branch_len).text =
                    "长度:$branchStr"
                // The count line reuses the spec name, for example 3 items of spec "A" read "3*A".
                inflateView.findViewById<TextView>(R.id.tv_flower_count_details).text =
                    "${goodsItem.quantity}*$specStr"

                // Line total before the division: quantity 3 at a buyer price of 1250 + 150 gives
                // 4200, which the next step turns into 42.00 and shows as ￥42.0.
                val itemAllPrice = BigDecimal(goodsItem.quantity).multiply(
                    BigDecimal(
                        if (mFromSeller) goodsItem.price else goodsItem.price + goodsItem.premium_price
                    )
                )

                val singlePrice =
                    itemAllPrice.divide(BigDecimal(100)).setScale(2, RoundingMode.DOWN).toDouble()
                // The truncated line totals are added up; only the seller view shows this sum,
                // while the buyer view shows the server's total_money.
                totalSellerMoney += singlePrice.toBigDecimal()
                inflateView.findViewById<TextView>(R.id.tv_single_note).text = "￥$singlePrice"

                // A status not listed leaves the layout's default tips.
                when (groupOrders.orderInfo.order_status) {
                    -1 -> {
                        //订单状态
                        inflateView.findViewById<TextView>(R.id.tv_status_tip01).text = "已取消"
                        inflateView.findViewById<TextView>(R.id.tv_status_tip02).visibility =
                            View.INVISIBLE
                        inflateView.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                            View.INVISIBLE
                        inflateView.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                            View.INVISIBLE
                    }
                    1 -> {
                        inflateView.findViewById<TextView>(R.id.tv_status_tip01).text = "待付款"
                        inflateView.findViewById<TextView>(R.id.tv_status_tip02).visibility =
                            View.INVISIBLE
                        inflateView.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                            View.INVISIBLE
                        inflateView.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                            View.INVISIBLE
                    }
                    2 -> {
                        inflateView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                        inflateView.findViewById<TextView>(R.id.tv_status_tip02).text = "待发货"
                        inflateView.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                            View.INVISIBLE
                        inflateView.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                            View.INVISIBLE
                    }
                    3 -> {
                        inflateView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                        inflateView.findViewById<TextView>(R.id.tv_status_tip02).text = "已发货"
                        inflateView.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                            View.INVISIBLE
                        inflateView.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                            View.INVISIBLE
                    }
                    4 -> {
                        inflateView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                        inflateView.findViewById<TextView>(R.id.tv_status_tip02).text = "已发货"
                        inflateView.findViewById<TextView>(R.id.tv_status_tip03).text = "已完成"

                        //售后状态

                        when (goodsItem.after_status) {
                            -1 -> {
                                inflateView.findViewById<TextView>(R.id.tv_status_tip04).text =
                                    "取消售后"
                            }
                            // Status 0 hides the fourth tip; the background colour set after that
                            // only shows if the view is made visible again.
                            0 -> {
                                inflateView.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                                    View.INVISIBLE
                                inflateView.findViewById<TextView>(R.id.tv_status_tip04)
                                    .setBackgroundColor(Color.parseColor("#C7C7CC"))

                            }
                            1 -> {
                                inflateView.findViewById<TextView>(R.id.tv_status_tip04).text =
                                    "待售后"
                                inflateView.findViewById<TextView>(R.id.tv_status_tip04)
                                    .setBackgroundColor(Color.RED)
                            }
                            2 -> {
                                inflateView.findViewById<TextView>(R.id.tv_status_tip04).text =
                                    "完成售后"
                                inflateView.findViewById<TextView>(R.id.tv_status_tip04)
                                    .setBackgroundColor(Color.parseColor("#34C758"))
                                // The after-sales link gets a listener only for status 2, and that
                                // listener does nothing.
                                inflateView.findViewById<TextView>(R.id.tv_look_after_sales)
                                    .setOnClickListener { }
                            }
                        }
                    }
                }

                // The row is attached under the container here, after all of its fields have been
                // filled.
                findViewById<LinearLayout>(R.id.ll_dynamic).addView(inflateView)
            }
            // This block sits inside the shop loop, so it is rewritten after each shop; the text
            // left on screen is the one written after the last shop, with the counts and sums of
            // every shop.
            findViewById<TextView>(R.id.tv_order_type_count).text = "共${orderTypeCount}种${orderGoodsCount}件"//种类数量
            // The discount is always shown as 0.0.
            findViewById<TextView>(R.id.tv_seller_discount).text = 0.0.toString()

            // The seller total is the sum of the truncated line totals; the buyer branch shows the
            // packaging, logistics and commission rows and takes each amount from the order in
            // hundredths.
            if (mFromSeller) { // 总额订单
                findViewById<TextView>(R.id.tv_total_price).text =
                    totalSellerMoney.toDouble().toString()
            } else {
                findViewById<LinearLayout>(R.id.ll_package_price).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_logistic_price).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_commission_price).visibility = View.VISIBLE

                // Each fee is divided by 100 for display, so a pre_packaging_fee of 350 reads 3.5.
                findViewById<TextView>(R.id.tv_package_price).text =
                    (BigDecimal(groupOrders.orderInfo.pre_packaging_fee).divide(
                        BigDecimal(100)
                    ).toDouble()).toString()
                findViewById<TextView>(R.id.tv_logistics_price).text =
                    (BigDecimal(groupOrders.orderInfo.pre_logistics_fee).divide(
                        BigDecimal(100)
                    ).toDouble()).toString()
                findViewById<TextView>(R.id.tv_commission_price).text =
                    (BigDecimal(groupOrders.orderInfo.total_shoper_charge).divide(
                        BigDecimal(100)
                    ).toDouble()).toString()
                // The buyer total is the server's total_money, not the sum of the lines, so it
                // already includes whatever the server charged on top.
                findViewById<TextView>(R.id.tv_total_price).text =
                    (BigDecimal(groupOrders.orderInfo.total_money).divide(BigDecimal(100))
                        .toDouble()).toString()
            }

        }
        // The receiver and payment block is outside the shop loop and is filled exactly once, even
        // when the order has no shops.
        findViewById<TextView>(R.id.tv_user_name_tip).text = groupOrders.orderInfo.name
        // For self-pickup the location shown is the param_value of the attach param whose id is 3,
        // or empty text when no such entry is loaded.
        if (groupOrders.orderInfo.logistics_id == 1) {
            //自提
            findViewById<TextView>(R.id.tv_user_location_tip).text =
                HomeFragment.mAttachParamsList.firstOrNull { it.id == 3 }?.param_value

        } else {
            findViewById<TextView>(R.id.tv_user_location_tip).text =
                groupOrders.orderInfo.province_name + " " + groupOrders.orderInfo.city_name + " " + groupOrders.orderInfo.district_name
        }
        // The order and user ids are written here as bare numbers, while the header above shows
        // them with labels.
        findViewById<TextView>(R.id.tv_order_id_tip).text = groupOrders.orderInfo.id.toString()
        findViewById<TextView>(R.id.tv_order_time_tip).text = groupOrders.orderInfo.create_time
        findViewById<TextView>(R.id.tv_order_transaction_tip).text =
            groupOrders.orderInfo.update_time
        findViewById<TextView>(R.id.tv_order_user_id_tip).text =
            groupOrders.orderInfo.user_id.toString()
        // The pay channel and order status codes are turned into display names by extension
        // functions in utils.
        findViewById<TextView>(R.id.tv_order_pay_way_tip).text =
            groupOrders.orderInfo.pay_channel.getPayWayName()
        findViewById<TextView>(R.id.tv_order_status_tip).text =
            groupOrders.orderInfo.order_status.getOrderStatusName()
        findViewById<TextView>(R.id.tv_order_pay_time_tip).text =
            groupOrders.orderInfo.pay_time
        findViewById<TextView>(R.id.tv_order_pay_serial_tip).text =
            groupOrders.orderInfo.plat_pay_sn
        findViewById<TextView>(R.id.tv_container_num_tip).text =
            groupOrders.orderInfo.container_id.toString()



    }


    /**
     * BaseActivity inflates this layout, and every view id looked up in initUI must exist in it.
     */
    override fun getLayoutId(): Int = R.layout.activity_order_details
}
