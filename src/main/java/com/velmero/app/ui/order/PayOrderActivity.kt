/*
 * Shows a placed order's summary and lets the user pay for it with WeChat or with the account
 * balance. initView reads the order code, address, logistics type and price strings from Intent
 * extras, and closes the screen when no goods were passed. initParams groups the goods by shop
 * into the list adapter, builds the count and weight label, and subscribes to the
 * PayOrderViewModel results. A balance payment needs three steps in order: fetch the account info,
 * ask for a password in PayActivity, then send payByBalance with mPayReq. A WeChat payment goes
 * straight to payByWX and then opens WXPayEntryActivity with the result.
 */
package com.velmero.app.ui.order

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.pay.PayActivity
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.ObserverButton
import com.dalsazo.entity.net.req.PayByBalanceReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.GroupGoods
import com.welrirex.app.wxapi.WXPayEntryActivity
import java.math.BigDecimal

class PayOrderActivity:BaseActivity(), View.OnClickListener {
    /**
     * Callers use these keys to put the extras. REQUEST_CODE marks the password request so that
     * onActivityResult can tell it apart from request 2, the details screen.
     */
    companion object {
        const val INTENT_KEY = "INTENT_KEY"
        const val TOTAL_PRICE_KEY = "TOTAL_PRICE_KEY"
        const val COMMISSION_PRICE_KEY = "COMMISSION_PRICE_KEY"
        const val PACKAGE_PRICE_KEY = "PACKAGE_PRICE_KEY"
        const val FREIGHT_PRICE_KEY = "FREIGHT_PRICE_KEY"
        const val ORDER_CODE_KEY = "ORDER_CODE_KEY"
        const val ADDRESS_KEY = "ADDRESS_KEY"
        const val LOGISTICS_TYPE_KEY = "LOGISTICS_TYPE_KEY"
        const val REQUEST_CODE = 259
    }

    private val mPayOrderViewModel: PayOrderViewModel by viewModels()
    /**
     * Starts with no values. initView sets id from the order code, and onActivityResult sets
     * pay_code just before the request is sent.
     */
    private val mPayReq: PayByBalanceReq = PayByBalanceReq(null, null)
    /**
     * The three counters start at zero and only initParams adds to them, as it walks the grouped
     * goods.
     */
    private var mGoodsTypeCount: Int = 0
    private var mGoodsUnitTotalCount: Int = 0
    private var mGoodsUnitTotalWeight: Double = 0.00
    private var mOrderCode: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_order
    }

    override fun initView() {
        mActionbar?.setCenterText("付款")
        val selectList = intent?.getParcelableArrayListExtra<GoodsRes>(INTENT_KEY)
        // With no goods there is nothing to group or pay, so the screen closes before any other
        // extra is read.
        if (selectList.isNullOrEmpty()) {
            finish()
            return
        }

        mOrderCode = intent?.getStringExtra(ORDER_CODE_KEY) ?: ""
        findViewById<TextView>(R.id.tv_order_code).text = "订单号:$mOrderCode"
        // The same order code string is parsed again in onClick for the WeChat payment.
        mPayReq.id = mOrderCode.toLong()

        findViewById<TextView>(R.id.tv_address).text =
            intent?.getStringExtra(ADDRESS_KEY)

        val tvLogisticsType = findViewById<TextView>(R.id.tv_logistics_type)
        tvLogisticsType.text = intent?.getStringExtra(LOGISTICS_TYPE_KEY)
        // For this one logistics label the package and freight rows are hidden, so their extras
        // are never read. Any other label shows both prices.
        if (tvLogisticsType.text == "自提") {
            findViewById<LinearLayout>(R.id.ll_package_price).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.ll_freight_price).visibility =
                View.GONE
        } else {
            findViewById<TextView>(R.id.tv_package_price).text =
                intent?.getStringExtra(PACKAGE_PRICE_KEY)
            findViewById<TextView>(R.id.tv_freight_price).text =
                intent?.getStringExtra(FREIGHT_PRICE_KEY)
        }

        findViewById<TextView>(R.id.tv_commission_price).text =
            intent?.getStringExtra(COMMISSION_PRICE_KEY)
        findViewById<TextView>(R.id.tv_total_price).text =
            intent?.getStringExtra(TOTAL_PRICE_KEY)

        initParams(selectList)
    }

    override fun onClick(v: View?) {
        // Each branch matches the clicked view by identity against the button found by its id.
        when (v) {
            findViewById<ObserverButton>(R.id.obt_wx_pay) -> {
                // The loading shown here is dismissed in the matching LiveData observer, whether
                // or not the result is null.
                showLoading()
                mPayOrderViewModel.payByWX(mOrderCode.toLong())
            }
            findViewById<ObserverButton>(R.id.obt_balance_pay) -> {
                showLoading()
                mPayOrderViewModel.getUserAccountInfo()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets canPress back to true on both buttons each time the screen comes to the front, for
        // example after returning from the payment screens.
        findViewById<ObserverButton>(R.id.obt_wx_pay).canPress = true
        findViewById<ObserverButton>(R.id.obt_balance_pay).canPress = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            // If the password screen returns no "value" extra, the method returns before showing
            // loading or sending anything.
            val payPasswordValue = data?.getStringExtra("value") ?: return
            showLoading()
            mPayReq.pay_code = payPasswordValue
            mPayOrderViewModel.payByBalance(mPayReq)
        } else if (requestCode == 2 && resultCode == 123) {
            setResult(resultCode)
            finish()
        }
    }

    private fun initParams(selectList: ArrayList<GoodsRes>) {
        findViewById<ObserverButton>(R.id.obt_wx_pay).setOnClickListener(this)
        findViewById<ObserverButton>(R.id.obt_balance_pay).setOnClickListener(
            this
        )

        // toSet keeps the shop ids in the order they first appear, so the groups follow the order
        // of the selected goods.
        val shopIdList = selectList.map { it.shop_id }.toSet()
        val groupList = mutableListOf<GroupGoods>()
        shopIdList.forEach {
            // Adds one per distinct shop, so the "kinds" figure in the label equals the number of
            // shops.
            mGoodsTypeCount++
            val goodsList = selectList.filter { goodsRes ->
                goodsRes.shop_id == it
            }.toMutableList()

            // Each group takes its icon and name from its first item. The filter can't be empty,
            // because every shop id came from that same list.
            groupList.add(
                GroupGoods(
                    shopId = it,
                    icon = goodsList[0].icon,
                    groupName = goodsList[0].store_name,
                    goodsList = goodsList
                )
            )

            goodsList.forEach { item ->
                mGoodsUnitTotalCount += item.shoppingCartCount
                // Weight is multiplied by the cart count, so two items of weight 300 with counts 2
                // and 1 add 900.
                mGoodsUnitTotalWeight += item.weight * item.shoppingCartCount
            }
        }



        // The sum of each item's weight times its count, divided by 1000 for the Kg label and
        // rounded up to two decimals, e.g. a sum of 1234 gives 1.234, shown as 1.24.
        val totalWeight =
            BigDecimal(mGoodsUnitTotalWeight)
                .divide(
                    BigDecimal(1000)
                )
                .setScale(2, BigDecimal.ROUND_UP)
                .toDouble()
        // The label combines the shop count, the total cart units and the rounded weight from
        // above.
        findViewById<TextView>(R.id.tv_select_value).text =
            "选择了${mGoodsTypeCount}种商品," + "共${mGoodsUnitTotalCount}扎，" + "估重${totalWeight}Kg"

        findViewById<RecyclerView>(R.id.rcv_confirm_order_list).layoutManager = LinearLayoutManager(mContext)
        val confirmOrderAdapter = ConfirmOrderAdapter()
        findViewById<RecyclerView>(R.id.rcv_confirm_order_list).apply {
            adapter = confirmOrderAdapter
        }
        // The groups are added only once, after the adapter is attached, so the list is filled in
        // a single pass.
        confirmOrderAdapter.addData(groupList)

        // The observers are tied to this activity's lifecycle, so results that arrive after it is
        // destroyed are not delivered.
        mPayOrderViewModel.apply {
            getTipValue().observe(this@PayOrderActivity, {
                onTip(it)
            })

            getUserAccountInfoValue().observe(this@PayOrderActivity, {
                dismissLoading()
                // A null value still dismisses the loading but opens no password screen. A
                // non-null one opens PayActivity with REQUEST_CODE, so its answer comes back in
                // onActivityResult.
                if (it != null) {
                    val tvTotalPrice = findViewById<TextView>(R.id.tv_total_price)
                    PayActivity.inputPassword(
                        this@PayOrderActivity, REQUEST_CODE, 6, "请输入支付密码",
                        tvTotalPrice.text.toString(), "余额",
                        "￥" + BigDecimal(it.balance).divide(
                            BigDecimal(100)
                        ).setScale(
                            2, BigDecimal.ROUND_DOWN
                        )
                    )
                }
            })
            getPayByWXResValue().observe(this@PayOrderActivity, {
                dismissLoading()
                if (it != null) {
                    startActivity(
                        Intent(
                            this@PayOrderActivity,
                            WXPayEntryActivity::class.java
                        ).apply {
                            // The WeChat payment result is handed on whole under INTENT_KEY.
                            putExtra(INTENT_KEY, it)
                        })
                }
            })
            getPayByBalanceResValue().observe(this@PayOrderActivity, {
                dismissLoading()
                if (it != null) {
                    // The balance result is stamped with this screen's order code before it goes
                    // to the details screen. Request code 2 matches the branch in
                    // onActivityResult.
                    it.orderCode = mOrderCode
                    startActivityForResult(Intent(mContext, PayOrderDetailsActivity::class.java).apply {
                        putExtra(INTENT_KEY, it)
                    }, 2)
                }
            })
        }
    }

    /**
     * It is an inner class so that it can use the activity's mContext for Glide and for inflating
     * views.
     */
    inner class ConfirmOrderAdapter :
        BaseQuickAdapter<GroupGoods, BaseViewHolder>(R.layout.item_confirm_order) {

        init {
            addChildClickViewIds(R.id.tv_seller_name)
        }

        override fun convert(helper: BaseViewHolder, item: GroupGoods) {
            DDLog.i("ShoppingCartAdapter convert item.selected:${item.selected}")
            Glide.with(mContext).load(item.icon).error(R.mipmap.icon_default_head)
                .into(helper.getView(R.id.iv_seller_icon))

            // Builds a per-shop subtotal from each item's (price + premium_price) × count / 100.
            // Dividing by a power of ten always ends, so divide without a scale can't hit a
            // repeating decimal.
            var payTotalPrice = 0.0
            var totalGoodsCount = 0
            item.goodsList.forEach {
                // Example: price 1000, premium 250 and count 3 give 1250 × 3 = 3750, then 37.5.
                payTotalPrice += (BigDecimal(it.price + it.premium_price).multiply(
                    BigDecimal(
                        it.shoppingCartCount
                    )
                ).divide(BigDecimal(100))).toDouble()

                totalGoodsCount += it.shoppingCartCount
            }

            val payTotalPriceWithFormat =
                BigDecimal(payTotalPrice).setScale(2, BigDecimal.ROUND_HALF_DOWN).toDouble()
            helper.setText(R.id.tv_seller_name, item.groupName)
                .setText(R.id.tv_count_tip, "共${totalGoodsCount}件商品")
                .setText(R.id.tv_total_price, payTotalPriceWithFormat.toString())

            val dynamicLayout = helper.getView<LinearLayout>(R.id.ll_dynamic)
            // Recycled holders still hold the rows of their previous group, so they are cleared
            // before this group's goods are inflated.
            dynamicLayout.removeAllViews()
            item.goodsList.forEach {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.dynamic_confirm_order_item, null)
                val childList = it.cate_ids.childList
                // The colour is the name of the first grandchild of cate_ids. If either level is
                // null or empty, a fixed fallback text is used.
                val color = if (childList.isNullOrEmpty()) {
                    "未知"
                } else {
                    val subChildList = childList[0].childList
                    if (subChildList.isNullOrEmpty()) {
                        "未知"
                    } else {
                        subChildList[0].name
                    }
                }

                Glide.with(mContext)
                    .load(it.images[0].img_url)
                    .error(R.mipmap.icon_flower_default)
                    .into(view.findViewById<ImageView>(R.id.iv_flower))
                view.findViewById<TextView>(R.id.tv_flower_name).text = it.title
                view.findViewById<TextView>(R.id.tv_flower_color).text = color
                // The grade, spec and maturity names come from HomeFragment.mCategoryAttrsList,
                // matched by id. The first matching entry wins.
                view.findViewById<TextView>(R.id.tv_grade).text =
                    "等级:${HomeFragment.mCategoryAttrsList.firstOrNull { attr ->
                        it.grade_id == attr.id
                    }?.name}"
                view.findViewById<TextView>(R.id.tv_flower_unit).text =
                    "规格:${HomeFragment.mCategoryAttrsList.firstOrNull { attr ->
                        it.spec_id == attr.id
                    }?.name}"
                view.findViewById<TextView>(R.id.tv_flower_mature).text =
                    HomeFragment.mCategoryAttrsList.firstOrNull { attr ->
                        it.maturity_id == attr.id
                    }?.name

                view.findViewById<TextView>(R.id.tv_price).text =
                    "￥" + BigDecimal(it.price + it.premium_price).divide(BigDecimal(100)).toDouble()
                view.findViewById<TextView>(R.id.tv_count).text = "x${it.shoppingCartCount}"

                dynamicLayout.addView(view)
            }
        }
    }
}
