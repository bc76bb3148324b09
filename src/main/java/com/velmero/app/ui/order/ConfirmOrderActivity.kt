/*
 * Shows a checkout screen for the goods passed in the launching intent: it groups them by shop,
 * works out totals and fees, and builds one ConfirmOrderReq that is sent through
 * ConfirmOrderViewModel. initView requests the platform parameter list, and only when a non-empty
 * list arrives does initParams read the seller, buyer and packaging percentages, attach click
 * listeners, register the remaining observers and fill the list and price labels. Choosing an
 * address, toggling pickup and picking a logistics option each write into mConfirmOrderReq and the
 * total label, and submit checks that label before calling createOrder. A created order opens
 * PayOrderActivity, and when that screen returns result code 123, this screen passes 123 on and
 * closes.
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
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.my.address.AddressListActivity
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.req.ConfirmOrderReq
import com.dalsazo.entity.net.req.OrderItem
import com.dalsazo.entity.net.res.AddressRes
import com.dalsazo.entity.net.res.AttachParamsRes
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.GroupGoods
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_confirm_order.*
import java.math.BigDecimal

class ConfirmOrderActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val INTENT_KEY = "intent_key"
        const val REQUEST_ADDRESS_CODE = 1
        const val REQUEST_PAY_CODE = 2
    }

    /**
     * One request object, changed in place by updateAddress, initParams, calculationPrice,
     * updateFreightUI, the logistics picker and submit; its money fields are stored in hundredths.
     */
    val mConfirmOrderReq = ConfirmOrderReq()

    /**
     * Assigned only when the attach params arrive non-empty, so initParams and calculationPrice
     * must not run before that observer fires.
     */
    private lateinit var mAttachParamsList: List<AttachParamsRes>
    /**
     * Param value divided by 100, so a value of "3" gives 0.03; the buyer scale below is derived
     * the same way.
     */
    private var mSellerScale = 0.0
    private var mBuyerScale = 0.0
    /**
     * Incremented once per distinct shop id, not once per item.
     */
    private var mGoodsTypeCount = 0
    private var mGoodsUnitTotalCount = 0
    /**
     * Sum of weight times cart count; it is divided by 1000 for the Kg label but sent to the
     * server undivided.
     */
    private var mGoodsUnitTotalWeight = 0.0
    /**
     * Built with += in calculationPrice, so that method must run only once per screen.
     */
    private var mTotalNetMoney = 0.0//总成本价
    var mTotalPriceWithPremium = 0.0//含加价总价
    var mBuyerCommissionPrice = 0.0//采购方佣金
    var mFreightPrice = 0.0//物流费用
    var mPackagePrice = 0.0//包装费用
    /**
     * Fraction from param id 7, applied to the premium total plus the buyer commission.
     */
    private var mPackageScale = 0.0

    private val mViewModel: ConfirmOrderViewModel by viewModels()


    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_order
    }

    override fun initView() {
        mActionbar?.setCenterText("确认订单")

        // With no goods there is nothing to confirm, so the screen closes before any request is
        // made.
        val list = intent?.getParcelableArrayListExtra<GoodsRes>(INTENT_KEY)
        if (list.isNullOrEmpty()) {
            finish()
            return
        }

        // The loading dialog shown below is dismissed here; an empty parameter list also closes
        // the screen, since no fee can be computed without it.
        mViewModel.attachParamsResValue.observe(this) {
            dismissLoading()
            if (it.isNullOrEmpty()) {
                finish()
                return@observe
            }

            mAttachParamsList = it
            initParams(list)
        }

        // A null default address leaves the address label empty, and submit then asks the user to
        // pick one.
        mViewModel.defaultAddressValue.observe(this) {
            if(it == null) return@observe
            updateAddress(it)
        }
        // Both requests run at once, so the default address may arrive before or after the
        // parameters.
        showLoading()
        mViewModel.getUserAddressList()
        mViewModel.getPltAttachParams()

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the address list and the pay screen must answer with result code 123; any other
        // code is ignored.
        if (requestCode == REQUEST_ADDRESS_CODE && resultCode == 123) {//选择地址返回
            val addressRes = data?.getParcelableExtra<AddressRes>(INTENT_KEY)
            if (addressRes == null) {
                onTip("选择地址有误，请重新选择")
                return
            }
            updateAddress(addressRes)
        } else if (requestCode == REQUEST_PAY_CODE && resultCode == 123) {
            // Passes the same 123 back to whoever launched this screen.
            setResult(resultCode)
            finish()
        }
    }


    /**
     * Handlers are found by view identity; listeners are attached only in initParams, so nothing
     * here runs until the parameters have loaded.
     */
    override fun onClick(v: View?) {
        if (v == tv_address || v == tv_address_tip) {//选择地址
            val intent = Intent(mContext, AddressListActivity::class.java)
            // The address list sends the chosen AddressRes back under this same INTENT_KEY.
            intent.putExtra(INTENT_KEY, true)
            startActivityForResult(intent, REQUEST_ADDRESS_CODE)
        } else if (v == check_box_diy) {//勾选自提

            check_box_diy.isSelected = !check_box_diy.isSelected
            updateFreightUI(check_box_diy.isSelected)

            // With pickup on, the total is the premium total plus commission, rounded up to 2
            // decimals, with no freight or packaging; e.g. 100.00 + 1.234 gives 101.24. Turning it
            // off resets the total to 0, so submit blocks until a logistics option is picked.
            val money = if (check_box_diy.isSelected) {
                BigDecimal(mTotalPriceWithPremium + mBuyerCommissionPrice).setScale(2, BigDecimal.ROUND_UP).toDouble()
            } else {
                0.0
            }
            updateTotalPriceUI(BigDecimal(money).setScale(2, BigDecimal.ROUND_UP).toDouble())

        } else if (v == tv_logistics_type_tip || v == tv_logistics_type) {//选择物流

            showLoading()
            // The reply arrives through the logisticsValue observer, which also dismisses the
            // loading dialog.
            mViewModel.getLogisticsList()

        } else if (v == tv_other_remark_select) {

            XPopup.Builder(context)
                .asBottomList(
                    "等级不符合时", arrayOf("无特殊要求", "等级不符合，降级补偿", "等级不符合，取消订单")
                ) { _, text ->
                    tv_other_remark_select.text = text
                }
                .show()

        } else if (v == tv_submit) {
            // tv_address is only filled by updateAddress.
            if (tv_address.text.isEmpty()) {
                onTip("请选择收货地址")
                return
            }

            // The label starts at "0" and goes back to 0 when pickup is turned off, so zero means
            // neither pickup nor a logistics option is in effect.
            if (tv_total_price.text.toString().toDouble() == 0.0) {
                onTip("请选择物流")
                return
            }

            showLoading()
            // When the second label is empty, remark is that empty text; otherwise it is
            // tv_remark_select's text, a newline, then the second label's text.
            var remark = tv_other_remark_select.text.toString()
            if (tv_other_remark_select.text.isNotEmpty()) {
                remark = tv_remark_select.text.toString() + "\n" + tv_other_remark_select.text.toString()
            }

            mConfirmOrderReq.remark = remark

            // The loading dialog is dismissed by the createOrderValue observer.
            mViewModel.createOrder(mConfirmOrderReq)
        }
    }

    private fun updateAddress(addressRes: AddressRes) {
        mConfirmOrderReq.province_id = addressRes.province_id
        mConfirmOrderReq.province_name = addressRes.province_name
        mConfirmOrderReq.city_id = addressRes.city_id
        mConfirmOrderReq.city_name = addressRes.city_name
        mConfirmOrderReq.district_id = addressRes.district_id
        mConfirmOrderReq.district_name = addressRes.district_name
        mConfirmOrderReq.address = addressRes.address
        mConfirmOrderReq.mobile = addressRes.mobile
        mConfirmOrderReq.name = addressRes.user_name

        // The parts are joined with no separator.
        tv_address.text = addressRes.province_name + addressRes.city_name + addressRes.district_name + addressRes.address
    }

    /**
     * Runs on each non-empty attach params emission and does all the setup that depends on
     * platform percentages: listeners, per-item order lines, grouped list, weight, prices and the
     * logistics and order observers.
     */
    private fun initParams(selectList: ArrayList<GoodsRes>) {
        // If param 5 or 6 is missing, a tip is shown and the method returns before any listener is
        // attached.
        mSellerScale =
            mAttachParamsList.firstOrNull { it.id == 5 }?.param_value?.let { BigDecimal(it).divide(BigDecimal(100)).toDouble() }
                ?: run {
                    onTip("平台参数5有误，请重试!")
                    return
                }
        mBuyerScale =
            mAttachParamsList.firstOrNull { it.id == 6 }?.param_value?.let { BigDecimal(it).divide(BigDecimal(100)).toDouble() }
                ?: run {
                    onTip("平台参数6有误，请重试!")
                    return
                }

        tv_address_tip.setOnClickListener(this)
        tv_address.setOnClickListener(this)
        check_box_diy.setOnClickListener(this)
        tv_logistics_type_tip.setOnClickListener(this)
        tv_logistics_type.setOnClickListener(this)
        tv_other_remark_select.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        // toSet keeps first-seen order, so shop groups appear in the order of each shop's first
        // item.
        val shopIdSet = selectList.map { it.shop_id }.toSet()
        DDLog.e("ConfirmOrderActivity shopIdSet:$shopIdSet")
        val groupList = mutableListOf<GroupGoods>()//分组
        val items = mutableListOf<OrderItem>()//提交后台List

        for (shopId in shopIdSet) {
            mGoodsTypeCount++
            val goodsList = selectList.filter { it.shop_id == shopId }
            // Never empty, because every shopId came from selectList.
            val icon = goodsList[0].icon
            val storeName = goodsList[0].store_name
            groupList.add(GroupGoods(shopId, icon, storeName, goodsList))

            goodsList.forEach {
                mGoodsUnitTotalCount += it.shoppingCartCount//购物车商品数量
                mGoodsUnitTotalWeight += it.weight * it.shoppingCartCount//购物车商品重量
                // Buyer charge covers price plus premium, truncated to Int: price 1000, premium
                // 200, count 3 and scale 0.05 give 3600 × 0.05 = 180. The seller charge below uses
                // the price alone.
                val buyerCharge = ((it.price + it.premium_price) * it.shoppingCartCount * mBuyerScale).toInt()
                val sellerCharge = (it.price * it.shoppingCartCount * mSellerScale).toInt()
                items.add(
                    OrderItem(
                        buyerCharge,
                        it.id, it.title,
                        it.premium_price.toInt(), it.price.toInt(), it.shoppingCartCount, it.shop_id, it.store_name, sellerCharge, it.sku_id, it.weight.toInt()
                    )
                )
            }
        }

        mConfirmOrderReq.order_items = items

        rcv_confirm_order_list.layoutManager = LinearLayoutManager(mContext)
        val goodsAdapter = ConfirmOrderAdapter()
        rcv_confirm_order_list.adapter = goodsAdapter
        goodsAdapter.addData(groupList)

        // Estimated kilograms shown to the user are the sum of each item's count times its
        // weight, divided by 1000 and rounded up. For example, counts 2 and 3 with weights 500
        // and 300 give (1000 + 900) / 1000 = 1.9.
        val totalWeight =
            BigDecimal(mGoodsUnitTotalWeight).divide(BigDecimal(1000)).setScale(2, BigDecimal.ROUND_UP).toDouble()

        // Sent as the undivided weight sum, truncated to Int.
        mConfirmOrderReq.total_weight = mGoodsUnitTotalWeight.toInt()
        mConfirmOrderReq.total_goods = mGoodsTypeCount

        updateSubmitUI(totalWeight)

        // The starting "0" makes submit require pickup or a logistics choice.
        tv_total_price.text = "0"

        // Must run after mSellerScale and mBuyerScale are set, because it uses both.
        calculationPrice(selectList)

        mViewModel.tipValue.observe(this) {
            onTip(it)
        }

        mViewModel.logisticsValue.observe(this) {
            dismissLoading()
            if (!it.isNullOrEmpty()) {
                // Id 1 is left out because updateFreightUI uses it for pickup.
                val list = it.filter { logistics -> logistics.id != 1 }
                // Each option shows (commission + premium total) × prepaid_percent / 100, rounded
                // up, or low_price / 100 if that is higher. For example, 200 + 10 at 5% gives
                // 10.5, but a low_price of 1500 raises it to 15.0.
                XPopup.Builder(context)
                    .asBottomList(
                        "请选择物流", list.map { res ->
                            val freightPrice = BigDecimal(mBuyerCommissionPrice + mTotalPriceWithPremium)
                                .multiply(BigDecimal(res.prepaid_percent))
                                .divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_UP).toDouble()
                            val lowPrice = BigDecimal(res.low_price).divide(BigDecimal(100).setScale(2, BigDecimal.ROUND_UP)).toDouble()
                            if (freightPrice < lowPrice) "${res.name}(预计:￥${lowPrice})" else "${res.name}(预计:￥${freightPrice})"
                        }.toTypedArray()
                    ) { position, text ->

                        val freightPrice = BigDecimal(mBuyerCommissionPrice + mTotalPriceWithPremium)
                            .multiply(BigDecimal(list[position].prepaid_percent))
                            .divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_UP).toDouble()
                        val lowPrice = BigDecimal(list[position].low_price).divide(BigDecimal(100).setScale(2, BigDecimal.ROUND_UP)).toDouble()
                        // Repeats the label formula for the chosen option, so the stored fee
                        // matches the text the user picked.
                        mFreightPrice = if (freightPrice < lowPrice) {
                            lowPrice
                        } else {
                            freightPrice
                        }

                        mConfirmOrderReq.logistics_id = list[position].id
                        mConfirmOrderReq.logistics_name = list[position].name
                        // The freight fee is rounded to the nearest hundredth. The packaging fee
                        // is set again because updateFreightUI zeroes it when pickup is toggled.
                        mConfirmOrderReq.pre_logistics_fee = Math.round(mFreightPrice * 100).toInt()
                        mConfirmOrderReq.pre_packaging_fee = (mPackagePrice * 100).toInt()
                        tv_logistics_type.text = text
                        tv_freight_price.text = mFreightPrice.toString()

                        // Adds the rounded-up commission and packaging labels, not the raw values,
                        // plus freight, then truncates to 2 decimals: 200 + 10.0 + 2.1 + 15.0
                        // gives 227.1.
                        val totalPrice =
                            BigDecimal(mTotalPriceWithPremium + tv_commission_price.text.toString().toDouble() + tv_package_price.text.toString()
                                .toDouble() + mFreightPrice).setScale(2, BigDecimal.ROUND_DOWN).toDouble()
                        updateTotalPriceUI(totalPrice)
                    }
                    .show()
            } else {
                onTip("平台未配置物流")
            }
        }

        // A null result only dismisses loading; otherwise the order id and the displayed label
        // texts are passed to PayOrderActivity.
        mViewModel.createOrderValue.observe(this) {
            dismissLoading()
            if (it != null) {
                onTip("提交订单成功")

                val intent = Intent(mContext, PayOrderActivity::class.java)
                intent.putExtra(PayOrderActivity.ORDER_CODE_KEY, it.order_id.toString())
                intent.putParcelableArrayListExtra(PayOrderActivity.INTENT_KEY, selectList)
                intent.putExtra(PayOrderActivity.ADDRESS_KEY, tv_address.text)
                intent.putExtra(PayOrderActivity.LOGISTICS_TYPE_KEY, tv_logistics_type.text)
                intent.putExtra(PayOrderActivity.PACKAGE_PRICE_KEY, tv_package_price.text)
                intent.putExtra(PayOrderActivity.FREIGHT_PRICE_KEY, tv_freight_price.text)
                intent.putExtra(PayOrderActivity.COMMISSION_PRICE_KEY, tv_commission_price.text)
                intent.putExtra(PayOrderActivity.TOTAL_PRICE_KEY, tv_total_price.text.toString())
                startActivityForResult(intent, REQUEST_PAY_CODE)
            }
        }
    }


    /**
     * 计算成本价
     */
    private fun calculationPrice(selectList: ArrayList<GoodsRes>) {
        // Prices are in hundredths, so price 1250 with premium 250 and count 2 adds 25.00 to the
        // net total and 30.00 to the premium total.
        selectList.forEach {
            mTotalNetMoney += (BigDecimal(it.price)).multiply(BigDecimal(it.shoppingCartCount)).divide(BigDecimal(100)).toDouble()
            mTotalPriceWithPremium += (BigDecimal(it.price + it.premium_price)).multiply(BigDecimal(it.shoppingCartCount)).divide(BigDecimal(100))
                .toDouble()
        }

        mConfirmOrderReq.total_net_money = Math.round(mTotalNetMoney * 100).toInt()
        mConfirmOrderReq.total_premium_money = Math.round(mTotalPriceWithPremium * 100).toInt()
        // Seller charge is taken on the net total and truncated; the buyer commission below is
        // taken on the premium total, e.g. 30.00 × 0.05 = 1.5, sent as 150.
        mConfirmOrderReq.total_shoper_charge = ((mTotalNetMoney * mSellerScale) * 100).toInt()//卖家佣金
        mBuyerCommissionPrice = mTotalPriceWithPremium * mBuyerScale
        mConfirmOrderReq.total_buyer_charge = (mBuyerCommissionPrice * 100).toInt()
        // If param 7 is missing, the method returns before packaging and the fee labels are set.
        mPackageScale = (mAttachParamsList.firstOrNull { it.id == 7 }?.param_value?.let { BigDecimal(it).divide(BigDecimal(100)).toDouble() }
            ?: run {
                onTip("平台参数7有误，请重试!")
                return
            })
        // Example: (30.00 + 1.5) × 0.02 = 0.63.
        mPackagePrice = (mBuyerCommissionPrice + mTotalPriceWithPremium) * mPackageScale
        mConfirmOrderReq.pre_packaging_fee = (mPackagePrice * 100).toInt()

        // Labels are rounded up to 2 decimals, while the commission and packaging request fields
        // above are truncated from the unrounded values.
        tv_package_price.text = BigDecimal(mPackagePrice).setScale(2, BigDecimal.ROUND_UP).toDouble().toString()
        // Freight stays 0 until a logistics option is chosen.
        tv_freight_price.text = "0"
        tv_commission_price.text = BigDecimal(mBuyerCommissionPrice).setScale(2, BigDecimal.ROUND_UP).toDouble().toString()

    }


    /**
     * 底部详细信息
     */
    private fun updateSubmitUI(totalWeight: Double) {
        tv_select_value.text = "选择了${mGoodsTypeCount}种商品,共${mGoodsUnitTotalCount}扎，估重${totalWeight}Kg"
    }

    /**
     * 更新金额
     */
    fun updateTotalPriceUI(totalPrice: Double) {
        // Stored in hundredths, rounded to the nearest one.
        mConfirmOrderReq.total_money = Math.round(totalPrice * 100).toInt()
        // The label uses Double.toString, so 101.20 shows as 101.2.
        tv_total_price.text = totalPrice.toString()
    }

    /**
     * 更新运费相关UI
     */
    private fun updateFreightUI(diy: Boolean) {
        // Pickup uses logistics id 1, clears both fees and disables the logistics picker.
        if (diy) {//自提
            ll_package_price.visibility = View.GONE
            ll_freight_price.visibility = View.GONE
            tv_logistics_type.text = "自提"
            tv_logistics_type.isClickable = false
            tv_logistics_type_tip.isClickable = false
            mConfirmOrderReq.logistics_id = 1
            mConfirmOrderReq.pre_logistics_fee = 0
            mConfirmOrderReq.pre_packaging_fee = 0
        } else {
            ll_package_price.visibility = View.VISIBLE
            ll_freight_price.visibility = View.VISIBLE
            tv_logistics_type.text = "请选择"
            tv_logistics_type.isClickable = true
            tv_logistics_type_tip.isClickable = true
            // -1 marks that no logistics option is selected; because the fees are cleared too, an
            // earlier choice has to be made again.
            mConfirmOrderReq.logistics_id = -1
            mConfirmOrderReq.pre_logistics_fee = 0
            mConfirmOrderReq.pre_packaging_fee = 0
        }
    }


    /**
     * One row per shop group; each item of the group is inflated into ll_dynamic every time the
     * row binds.
     */
    inner class ConfirmOrderAdapter : BaseQuickAdapter<GroupGoods, BaseViewHolder>(R.layout.item_confirm_order) {


        override fun convert(helper: BaseViewHolder, item: GroupGoods) {
            DDLog.i("ShoppingCartAdapter convert item.selected:${item.selected}")

            Glide.with(mContext).load(item.icon).error(R.mipmap.icon_default_head).into(helper.getView<ImageView>(R.id.iv_seller_icon))

            var groupCount = 0
            var groupTotalPrice = 0.0
            item.goodsList.forEach {
                // Group total is the sum of (price + premium) × count / 100, rounded half-down to
                // 2 decimals.
                groupTotalPrice += (BigDecimal(it.price + it.premium_price)).multiply(BigDecimal(it.shoppingCartCount)).divide(BigDecimal(100))
                    .toDouble()
                groupCount += it.shoppingCartCount
            }

            groupTotalPrice = BigDecimal(groupTotalPrice).setScale(2, BigDecimal.ROUND_HALF_DOWN).toDouble()

            helper.setText(R.id.tv_seller_name, item.groupName).setText(R.id.tv_count_tip, "共${groupCount}件商品")
                .setText(R.id.tv_total_price, groupTotalPrice.toString())

            val llDynamic = helper.getView<LinearLayout>(R.id.ll_dynamic)
            // Rows are recycled, so old item views must be removed before inflating new ones.
            llDynamic.removeAllViews()
            var iconUrl: String?
            for (goods in item.goodsList) {
                val view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_confirm_order_item, null)
                // Colour is the name of the first child's first child; if either list is null or
                // empty, the fallback text is used.
                val colorName = goods.cate_ids.childList.let {
                    if (it.isNullOrEmpty()) {
                        "未知"
                    } else {
                        it[0].childList.let { children ->
                            if (children.isNullOrEmpty()) {
                                "未知"
                            } else {
                                children[0].name
                            }
                        }
                    }
                }
                iconUrl = goods.images[0].img_url
                Glide.with(mContext).load(iconUrl).error(R.mipmap.icon_flower_default).into(view.findViewById<ImageView>(R.id.iv_flower))
                view.findViewById<TextView>(R.id.tv_flower_name).text = goods.title
                view.findViewById<TextView>(R.id.tv_flower_color).text = "颜色:$colorName"
                view.findViewById<TextView>(R.id.tv_grade).text = "等级:${HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goods.grade_id }?.name}"
                view.findViewById<TextView>(R.id.tv_flower_unit).text = "规格:${HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goods.spec_id }?.name}"
                view.findViewById<TextView>(R.id.tv_flower_mature).text =
                    HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goods.maturity_id }?.name ?: ""
                // Unit price with premium, divided from hundredths.
                view.findViewById<TextView>(R.id.tv_price).text = "￥${BigDecimal(goods.price + goods.premium_price).divide(BigDecimal(100)).toDouble()}"
                view.findViewById<TextView>(R.id.tv_count).text = "x${goods.shoppingCartCount}"

                llDynamic.addView(view)
            }
        }

        init {
            // Clicks on the seller name are reported through the adapter's child-click listener.
            addChildClickViewIds(R.id.tv_seller_name)
        }

    }

}
