/*
 * Shows one order for choosing goods to send to after-sales, reading the order from the static
 * mGroupOrders, which must be set before this screen opens. initView fills the order header, then
 * inflates one row per goods item, grouped by shop, with prices, attribute names looked up in
 * HomeFragment's static lists, and status tips. For an order with status 4, goods whose
 * after_status is 0 get a checkbox that adds or removes them in mSelectedOrderGoodsItemList. The
 * action bar's confirm button passes the first selected item to AfterSalesOpeActivity through that
 * activity's static list. Goods already in after-sales get a link that opens AfterSalesOpeActivity
 * with the goods id as an extra.
 */
package com.velmero.app.ui.my.after.apply

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.my.after.ope.AfterSalesOpeActivity
import com.velmero.app.utils.getOrderStatusName
import com.google.gson.Gson
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.utils.GlideEngine
import com.dalsazo.entity.net.res.GoodAttr
import com.dalsazo.entity.net.res.OrderGoodsItem
import com.dalsazo.entity.normal.GroupOrders
import java.math.BigDecimal

/**
 * desc   : 申请售后
 */
class ApplyAfterSalesActivity : BaseActivity() {
    companion object {
        /**
         * Static and shared across instances, so it keeps its value after this screen closes; when
         * it is null, initView only sets up the action bar and the rows stay empty.
         */
        var mGroupOrders: GroupOrders? = null
    }

    private val mApplyAfterViewModel: ApplyAfterViewModel by viewModels()
    /**
     * Filled only by the checkbox listeners of goods with after_status 0, in the order they were
     * ticked; an unticked item is removed by equality.
     */
    val mSelectedOrderGoodsItemList=ArrayList<OrderGoodsItem>()
    override fun getLayoutId(): Int {
        return R.layout.activity_apply_after_sales
    }

    override fun initView() {
        onTip("请选择您需要申请售后的商品")
        mActionbar?.setCenterText("申请售后")
        // Registered before the null check, so the confirm button works even when no order was
        // given; with nothing ticked it only repeats the prompt tip.
        mActionbar?.setRightText("确定",object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (mSelectedOrderGoodsItemList.isEmpty()){
                    onTip("请选择您需要申请售后的商品")
                }else{
                    // Only the first ticked item is forwarded, even when several are ticked. The
                    // hand-off goes through the target's static field, which is set before the
                    // activity starts.
                    AfterSalesOpeActivity.mSelectedOrderGoodsItemList= arrayListOf(mSelectedOrderGoodsItemList.first())
                    startActivity(Intent(getContext(), AfterSalesOpeActivity::class.java))
                }
            }
        })
        // Without an order, the tip observer, header and rows are all skipped.
        if (null == mGroupOrders) {
            return
        }
        // Forwards every tip text the view model emits to onTip for as long as this activity is
        // alive.
        mApplyAfterViewModel.getTipValue().observe(this@ApplyAfterSalesActivity, object : Observer<String> {
            override fun onChanged(t: String) {
                onTip(t)
            }
        })


        // order_status must be non-null here: the !! throws when it or the order info is missing.
        findViewById<TextView>(R.id.tv_order_status).setText(
            mGroupOrders?.orderInfo?.order_status!!.getOrderStatusName()
        )
        findViewById<TextView>(R.id.tv_order_time).setText(
            mGroupOrders?.orderInfo?.create_time
        )
        findViewById<TextView>(R.id.tv_order_id).setText(
            "订单号:${mGroupOrders?.orderInfo?.id}"
        )
        findViewById<TextView>(R.id.tv_buyer_id).setText(
            "买家:${mGroupOrders?.orderInfo?.user_id}"
        )

        findViewById<TextView>(R.id.tv_buyer_location).setText(
            "地区:${mGroupOrders?.orderInfo?.province_name}${mGroupOrders?.orderInfo?.city_name}"
        )

        val llDynamic = findViewById<LinearLayout>(R.id.ll_dynamic)
        // Clears old rows so that running initView again does not add the same rows twice.
        llDynamic.removeAllViews()

        // Rows are added shop by shop, in list order. A shop with a null goodsList adds no rows,
        // and the goods index restarts at 0 for each shop.
        mGroupOrders?.shopDataItem?.forEach { shopDataItem ->
            shopDataItem.goodsList?.forEachIndexed { goodsIndex, goods ->
                val itemView =
                    LayoutInflater.from(mContext).inflate(R.layout.dynamic_order_item, null)
                val ivSellerIcon = itemView.findViewById<ImageView>(R.id.iv_seller_icon)
                val tvSellerName = itemView.findViewById<TextView>(R.id.tv_seller_name)

                // Only the first goods item of a shop shows the seller header
                if (goodsIndex == 0) {
                    ivSellerIcon.visibility = View.VISIBLE
                    tvSellerName.visibility = View.VISIBLE
                    Glide.with(mContext).load(shopDataItem.icon).error(R.mipmap.icon_default_head)
                        .into(ivSellerIcon)
                    tvSellerName.text = shopDataItem.shopName
                } else {
                    ivSellerIcon.visibility = View.GONE
                    tvSellerName.visibility = View.GONE
                }

                // Takes the first SKU image, so every goods item must have at least one image; an
                // empty list throws here.
                val imgUrl: String = goods.sku_images[0].img_url
                GlideEngine.createGlideEngine()
                    .loadImage(mContext, imgUrl, itemView.findViewById(R.id.iv_flower_icon))
                itemView.findViewById<TextView>(R.id.tv_flower_name).text =
                    goods.goods_title
                itemView.findViewById<TextView>(R.id.tv_flower_price).text =
                    "￥${
                        BigDecimal(goods.price + goods.premium_price)
                            .divide(BigDecimal(100)).toDouble()
                    }"

                // sku_cate_str is comma-separated, and its third entry is the category id used for
                // the colour. For example, "3,17,42" looks up id 42. A non-numeric third entry
                // makes toInt throw.
                val split = goods.sku_cate_str.split(",")
                if (split.size >= 3){
                    val category = HomeFragment.mCategoryTreeList.firstOrNull {
                        it.id == split[2].toInt()
                    }
                    var name=category?.name
                    // A missing category, or one with a null name, shows "未知".
                    if (name == null){
                        name="未知"
                    }
                    itemView.findViewById<TextView>(R.id.tv_flower_color).text ="颜色:${name}"
                }else{
                    itemView.findViewById<TextView>(R.id.tv_flower_color).text ="颜色:未知"
                }

                DDLog.e("OrderAdapter convert shopDataItem.goods_attrs:${goods.goods_attrs}")

                // goods_attrs is a JSON string parsed into GoodAttr, and its ids are resolved
                // below against mCategoryAttrsList.
                val attr = Gson().fromJson(
                    goods.goods_attrs,
                    GoodAttr::class.java
                )

                // No matching attribute gives a null name, which the string template prints as the
                // text "null"; the same holds for the spec, maturity and branch lookups below.
                val gradeName =
                    HomeFragment.mCategoryAttrsList.firstOrNull { it.id == attr.grade_id }?.name
                itemView.findViewById<TextView>(R.id.tv_grade).text = "等级:${gradeName}"

                val specsName =
                    HomeFragment.mCategoryAttrsList.firstOrNull { it.id == attr.spec_id }?.name
                itemView.findViewById<TextView>(R.id.tv_flower_specs).text =
                    "规格:${specsName}"

                val matureName =
                    HomeFragment.mCategoryAttrsList.firstOrNull { it.id == attr.maturity_id }?.name
                itemView.findViewById<TextView>(R.id.tv_flower_mature).text =
                    "成熟度:${matureName}"

                val branchName =
                    HomeFragment.mCategoryAttrsList.firstOrNull { it.id == attr.branch_id }?.name
                itemView.findViewById<TextView>(R.id.tv_flower_branch_len).text =
                    "长度:${branchName}"

                // Shows the quantity times the spec name, for example "3*<spec name>".
                itemView.findViewById<TextView>(R.id.tv_flower_count_details).text =
                    "${goods.quantity}*${specsName}"

                // Line total is quantity times (price + premium_price), divided by 100 and cut to
                // two decimals. For example, 3 × (1333 + 0) = 3999, which shows as 39.99. Even
                // though the variable is named singlePrice, the value includes the quantity.
                val totalPrice = BigDecimal(goods.quantity)
                    .multiply(BigDecimal(goods.price + goods.premium_price))
                var singlePrice = totalPrice.divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_DOWN)
                    .toDouble()

                itemView.findViewById<TextView>(R.id.tv_single_note).text = "￥${singlePrice}"

                // Statuses not listed here keep the tip views as the layout defines them.
                when (mGroupOrders?.orderInfo?.order_status) {
                    -1 -> {
                        // For cancelled (-1) and unpaid (1) orders, only the first tip is shown;
                        // the other three are hidden but still take up space, since they are set
                        // to INVISIBLE.
                        itemView.findViewById<TextView>(R.id.tv_status_tip01).text = "已取消"
                        itemView.findViewById<TextView>(R.id.tv_status_tip02).visibility =
                            View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                            View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                            View.INVISIBLE
                    }
                    1 -> {
                        itemView.findViewById<TextView>(R.id.tv_status_tip01).text = "待付款"
                        itemView.findViewById<TextView>(R.id.tv_status_tip02).visibility =
                            View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                            View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                            View.INVISIBLE
                    }
                    2 -> {
                        // Status 2 shows "paid" and "awaiting shipment"; the last two tips are
                        // hidden.
                        itemView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                        itemView.findViewById<TextView>(R.id.tv_status_tip02).text = "待发货"
                        itemView.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                            View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                            View.INVISIBLE

                    }
                    3 -> {
                        // Status 3 shows "paid" and "shipped"; the last two tips are hidden.
                        itemView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                        itemView.findViewById<TextView>(R.id.tv_status_tip02).text = "已发货"
                        itemView.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                            View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                            View.INVISIBLE
                    }
                    4 -> {
                        // Only status 4 fills three tips and lets the goods' own after_status
                        // decide the fourth tip and the after-sales controls.
                        itemView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                        itemView.findViewById<TextView>(R.id.tv_status_tip02).text = "已发货"
                        itemView.findViewById<TextView>(R.id.tv_status_tip03).text = "已完成"

                        when (goods.after_status) {
                            -1->{
                                // A cancelled after-sales request shows only the tip, with no
                                // checkbox and no link.
                                itemView.findViewById<TextView>(R.id.tv_status_tip04).text = "取消售后"
                            }
                            // after_status 0 is the only case in which goods can be ticked for a
                            // new request; the fourth tip is hidden, although its background is
                            // still set.
                            0 -> {
                                itemView.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                                    View.INVISIBLE

                                itemView.findViewById<TextView>(R.id.tv_status_tip04).setBackgroundColor(Color.parseColor("#C7C7CC"))
                                itemView.findViewById<CheckBox>(R.id.check_box_all).visibility=View.VISIBLE
                                val checkBoxAll = itemView.findViewById<CheckBox>(R.id.check_box_all)
                                checkBoxAll.setOnClickListener(object :View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        // Selection is tracked with isSelected, which starts false
                                        // and flips on each click. The list therefore gains the
                                        // goods on odd clicks and loses them on even clicks.
                                        checkBoxAll.isSelected= !checkBoxAll.isSelected
                                        if (checkBoxAll.isSelected){
                                            mSelectedOrderGoodsItemList.add(goods)
                                        }else{
                                            mSelectedOrderGoodsItemList.remove(goods)
                                        }
                                    }
                                })

                            }
                            // A pending request shows a red tip and a link. The link passes
                            // goods.id under "after_sales_id_key" instead of going through the
                            // static list that the confirm button uses.
                            1 -> {
                                itemView.findViewById<TextView>(R.id.tv_status_tip04).text = "待售后"
                                itemView.findViewById<TextView>(R.id.tv_status_tip04)
                                    .setBackgroundColor(Color.RED)

                                itemView.findViewById<View>(R.id.tv_look_after_sales).visibility =View.VISIBLE

                                itemView.findViewById<TextView>(R.id.tv_look_after_sales)
                                    .setOnClickListener {
                                        mContext.startActivity(
                                            Intent(
                                                getContext(),
                                                AfterSalesOpeActivity::class.java
                                            )
                                                .apply {
                                                    putExtra(
                                                        "after_sales_id_key",
                                                        goods.id
                                                    )
                                                })
                                    }
                            }
                            // A finished request shows a green tip and the same link, which passes
                            // goods.id under "after_sales_id_key".
                            2 -> {
                                itemView.findViewById<TextView>(R.id.tv_status_tip04).text =
                                    "完成售后"
                                itemView.findViewById<TextView>(R.id.tv_status_tip04)
                                    .setBackgroundColor(Color.parseColor("#34C758"))
                                itemView.findViewById<View>(R.id.tv_look_after_sales).visibility = View.VISIBLE

                                itemView.findViewById<TextView>(R.id.tv_look_after_sales)
                                    .setOnClickListener {
                                        mContext.startActivity(
                                            Intent(
                                                getContext(),
                                                AfterSalesOpeActivity::class.java
                                            )
                                                .apply {
                                                    putExtra(
                                                        "after_sales_id_key",
                                                        goods.id
                                                    )
                                                })
                                    }
                            }
                        }
                    }
                }

                // Each row is added once it is fully set up, so rows appear in shop order and then
                // goods order.
                llDynamic.addView(itemView)

            }
        }


    }
}
