/*
 * Shows one after-sales case to the seller and lets them appeal it or offer compensation. initView
 * reads the case id and status from the intent, subscribes to the view model's LiveData, then
 * requests the details. The result is kept in mAfterSalesRes and drawn by initUI, which also wires
 * the appeal and compensate actions unless status 2 made the screen view-only. Each action opens
 * an XPopup dialog whose confirm sends an AppealReq or CompensateReq through the view model, and
 * the matching observer clears the loading state and reports the outcome.
 */
package com.velmero.app.ui.my.after.ope

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.google.gson.Gson
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.pic.FullyGridLayoutManager
import com.dalsazo.core.widget.pic.GridImageAdapter
import com.dalsazo.entity.net.req.AppealReq
import com.dalsazo.entity.net.req.CompensateReq
import com.dalsazo.entity.net.res.AfterSalesRes
import com.dalsazo.entity.net.res.GoodAttr
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.ScreenUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import java.math.BigDecimal

@SuppressLint("SetTextI18n")
class ShopAfterSalesOpeActivity : BaseActivity() {

    /**
     * Holds the last detail response; it supplies the case id for appeal and compensation
     * requests, and it is set before initUI runs, so both actions always have it once their
     * buttons are wired.
     */
    private var mAfterSalesRes: AfterSalesRes? = null
    private val mShopAfterSalesOpeViewModel: ShopAfterSalesOpeViewModel by viewModels()
    private var mAdapter: GridImageAdapter? = null
    /**
     * True when the launching intent passed status 2; initUI then hides the appeal and compensate
     * buttons instead of attaching click handlers.
     */
    private var mOnlyLook = false
    /**
     * Text from the appeal dialog, kept so the success observer can show it without reloading the
     * details.
     */
    private var mAppealText: String = ""

    /**
     * Intent extra keys: the case id is read as a Long and the status as an Int.
     */
    companion object {
        const val AFTER_SALES_ID_KEY = "after_sales_id_key"
        const val STATUS_KEY = "status_key"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_shop_ope_after_sales
    }

    override fun initView() {
        mActionbar?.setCenterText("售后处理")
        // A missing extra gives 0; a null intent gives null, and the !! at the request throws.
        val afterSalesId = intent?.getLongExtra(AFTER_SALES_ID_KEY, 0)
        mOnlyLook = intent?.getIntExtra(STATUS_KEY, 0) == 2
        // Observers are registered before the request is sent so the detail result cannot arrive
        // unobserved.
        mShopAfterSalesOpeViewModel.tipValue.observe(this, {
            onTip(it)
        })
        mShopAfterSalesOpeViewModel.afterSalesItemDetailsResultValue.observe(this, {
            dismissLoading()
            it?.let { afterSalesRes ->
                mAfterSalesRes = afterSalesRes
                initUI(afterSalesRes)
            }
        })
        // Only a true value shows the success tip; false only clears the loading indicator.
        mShopAfterSalesOpeViewModel.compensateValue.observe(this, {
            dismissLoading()
            if (it) {
                onTip("提交成功")
            }
        })
        mShopAfterSalesOpeViewModel.appealValue.observe(this, {
            dismissLoading()
            if (it) {
                onTip("申诉成功，请耐心等候")
                // Shows the submitted text in place of the old appeal content.
                findViewById<TextView>(R.id.tv_seller_des).text = mAppealText
            }
        })
        showLoading()
        mShopAfterSalesOpeViewModel.getAfterSalesItemDetails(afterSalesId!!)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun initUI(afterSalesRes: AfterSalesRes) {
        findViewById<TextView>(R.id.tv_order_time).text = afterSalesRes.create_time
        findViewById<TextView>(R.id.tv_order_id).text = "订单号:${afterSalesRes.id}"
        findViewById<TextView>(R.id.tv_buyer_id).text = "买家:${afterSalesRes.user_id}"
        // logistics_id 1 shows the self-pickup label; any other value shows the province and city.
        findViewById<TextView>(R.id.tv_buyer_location).text =
            if (afterSalesRes.logistics_id == 1) "自提" else "${afterSalesRes.province_name} ${afterSalesRes.city_name}"
        // Inflates one order card and appends it to ll_dynamic further down.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_order_item, null)
        Glide.with(mContext)
            .load(afterSalesRes.shop_icon)
            .error(R.mipmap.icon_default_head)
            .into(itemView.findViewById(R.id.iv_seller_icon))
        itemView.findViewById<TextView>(R.id.tv_seller_name).text = afterSalesRes.shop_name
        Glide.with(mContext)
            .load(afterSalesRes.sku_images[0].img_url)
            .error(R.mipmap.icon_flower_default)
            .into(itemView.findViewById(R.id.iv_flower_icon))
        itemView.findViewById<TextView>(R.id.tv_flower_name).text = afterSalesRes.goods_title
        itemView.findViewById<TextView>(R.id.tv_flower_price).text =
            "￥${BigDecimal(afterSalesRes.sku_price).divide(BigDecimal(100)).toDouble()}"
        // The colour comes from the third comma-separated id. For example "3,17,42" looks up 42 in
        // HomeFragment.mCategoryTreeList. With fewer than three parts, or no match, the default
        // label stays.
        val skuCateIds = afterSalesRes.sku_cate_str.split(",")
        var colorName = "未知"
        if (skuCateIds.size >= 3) {
            colorName = HomeFragment.mCategoryTreeList.find { it.id == skuCateIds[2].toInt() }?.name
                ?: "未知"
        }
        itemView.findViewById<TextView>(R.id.tv_flower_color).text = "颜色:${colorName}"
        DDLog.e("initUI convert afterSalesRes.goods_attrs:${afterSalesRes.goods_attrs}")
        // goods_attrs is a JSON string. Its grade, spec, maturity and branch ids are each matched
        // against HomeFragment.mCategoryAttrsList to get display names.
        val goodAttr: GoodAttr =
            Gson().fromJson(afterSalesRes.goods_attrs, GoodAttr::class.java)
        val gradeName = HomeFragment.mCategoryAttrsList.find { it.id == goodAttr.grade_id }?.name
        itemView.findViewById<TextView>(R.id.tv_grade).text = "等级:${gradeName}"
        val specsName = HomeFragment.mCategoryAttrsList.find { it.id == goodAttr.spec_id }?.name
        itemView.findViewById<TextView>(R.id.tv_flower_specs).text = "规格:${specsName}"
        val matureName = HomeFragment.mCategoryAttrsList.find { it.id == goodAttr.maturity_id }?.name
        itemView.findViewById<TextView>(R.id.tv_flower_mature).text = "成熟度:${matureName}"
        val branchLenName = HomeFragment.mCategoryAttrsList.find { it.id == goodAttr.branch_id }?.name
        itemView.findViewById<TextView>(R.id.tv_flower_branch_len).text = "长度:${branchLenName}"
        itemView.findViewById<TextView>(R.id.tv_flower_count_details).text =
            "${afterSalesRes.sku_quantity}*(${specsName})"
        val summary = BigDecimal(afterSalesRes.sku_quantity).multiply(BigDecimal(afterSalesRes.sku_price))
        val summaryYuan = summary.divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_DOWN).toDouble()
        itemView.findViewById<TextView>(R.id.tv_single_note).text = "￥${summaryYuan}"
        // Sets four status tags. -1 shows only the first tag with the cancelled text. 0 hides all
        // four. 1 fills the progress tags and marks the last red as unhandled. 2 marks it green as
        // handled. Any other value leaves the layout defaults.
        when (afterSalesRes.status) {
            -1 -> {
                itemView.findViewById<TextView>(R.id.tv_status_tip01).text = "已取消"
                itemView.findViewById<TextView>(R.id.tv_status_tip02).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_status_tip03).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_status_tip04).visibility = View.INVISIBLE
            }
            0 -> {
                itemView.findViewById<TextView>(R.id.tv_status_tip01).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_status_tip02).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_status_tip03).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_status_tip04).visibility = View.INVISIBLE
            }
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                itemView.findViewById<TextView>(R.id.tv_status_tip02).text = "已发货"
                itemView.findViewById<TextView>(R.id.tv_status_tip03).text = "已完成"
                itemView.findViewById<TextView>(R.id.tv_status_tip04).text = "未处理"
                itemView.findViewById<TextView>(R.id.tv_status_tip04)
                    .setBackgroundColor(Color.RED)
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                itemView.findViewById<TextView>(R.id.tv_status_tip02).text = "已发货"
                itemView.findViewById<TextView>(R.id.tv_status_tip03).text = "已完成"
                itemView.findViewById<TextView>(R.id.tv_status_tip04).text = "已处理"
                itemView.findViewById<TextView>(R.id.tv_status_tip04)
                    .setBackgroundColor(Color.parseColor("#34C758"))
            }
        }
        findViewById<LinearLayout>(R.id.ll_dynamic).addView(itemView)
        findViewById<TextView>(R.id.tv_after_sale_count).text = "${afterSalesRes.count}"
        findViewById<TextView>(R.id.tv_after_sale_problem_name).text = afterSalesRes.problem_name
        findViewById<TextView>(R.id.tv_solution_name).text = afterSalesRes.solution_name
        findViewById<TextView>(R.id.tv_problem_des).text = afterSalesRes.problem_name
        // The buyer's remark is shown read-only.
        findViewById<EditText>(R.id.et_details_des).isEnabled = false
        findViewById<EditText>(R.id.et_details_des).setText(afterSalesRes.remark)
        findViewById<TextView>(R.id.et_count_value).text = "${afterSalesRes.count}"
        findViewById<TextView>(R.id.tv_solution_select).text = afterSalesRes.solution_name
        // Shows the buyer's evidence images in three columns with 8dp spacing.
        val manager: GridLayoutManager =
            FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcv_pic).layoutManager = manager
        findViewById<RecyclerView>(R.id.rcv_pic).addItemDecoration(
            GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 8f), false)
        )
        mAdapter = GridImageAdapter(context, onAddPicClickListener, false)
        mAdapter!!.setSelectMax(4)
        findViewById<RecyclerView>(R.id.rcv_pic).adapter = mAdapter
        val selectList = ArrayList<LocalMedia>()
        // Each image URL becomes a LocalMedia path so the picture-grid adapter can show remote
        // images.
        afterSalesRes.images.forEach {
            val media = LocalMedia()
            media.isLongImage = true
            media.path = it.img_url
            selectList.add(media)
        }
        mAdapter?.setList(selectList)
        // An empty appeal_content shows a placeholder.
        if (afterSalesRes.appeal_content.isEmpty()) {
            findViewById<TextView>(R.id.tv_seller_des).text = "暂无申诉内容"
        } else {
            findViewById<TextView>(R.id.tv_seller_des).text =
                afterSalesRes.appeal_content
        }
        if (mOnlyLook) {
            findViewById<TextView>(R.id.tv_after_sales_shop_des).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_after_sales_shop_des).setOnClickListener {
                handleShopDes()
            }
        }
        // The saved compensation in cents is shown in yuan with two decimals. For example 500
        // becomes "5.00". This is the amount handleCompensate reads back.
        findViewById<EditText>(R.id.et_compensate_value).setText(
            BigDecimal(afterSalesRes.compensate_amount).divide(BigDecimal(100)).setScale(
                2,
                BigDecimal.ROUND_DOWN
            ).toString()
        )
        if (mOnlyLook) {
            findViewById<TextView>(R.id.tv_after_sales_shop_compensate).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_after_sales_shop_compensate).setOnClickListener {
                handleCompensate()
            }
        }
        // An empty result shows a placeholder.
        if (afterSalesRes.result.isEmpty()) {
            findViewById<TextView>(R.id.tv_solution_des).text = "暂无处理结果"
        } else {
            findViewById<TextView>(R.id.tv_solution_des).text =
                afterSalesRes.result
        }
    }

    /**
     * Asks the seller to confirm the amount in et_compensate_value and sends it as a
     * CompensateReq. The outcome comes back through the compensateValue observer.
     */
    private fun handleCompensate() {
        // Used only in the dialog message; an empty field shows "0.0", since the template prints
        // the Double 0.00 that way.
        val compensateStr =
            if (findViewById<EditText>(R.id.et_compensate_value).text.isNullOrEmpty()) {
                "${0.00}"
            } else {
                findViewById<EditText>(R.id.et_compensate_value).text.toString()
            }
        XPopup.Builder(context).asConfirm("补偿", "您确认要补偿买家￥${compensateStr}吗？",
            object : OnConfirmListener {
                override fun onConfirm() {
                    // Checked again at confirm time because the field can change while the dialog
                    // is open. The amount sent is yuan times 100 truncated to a long, e.g.
                    // "12.345" becomes 1234; empty or non-numeric text is refused.
                    val amount = findViewById<EditText>(R.id.et_compensate_value).text.toString().toBigDecimalOrNull()
                    // Stops before showLoading, so no loading indicator is left open when the
                    // amount is refused.
                    if (amount == null) {
                        onTip("请设置补偿金额")
                        return
                    }
                    showLoading()
                    // Amount is entered in yuan with decimals; the request takes cents
                    mShopAfterSalesOpeViewModel.setAfterCompensate(
                        CompensateReq(
                            mAfterSalesRes?.id,
                            amount.multiply(BigDecimal(100)).toLong()
                        )
                    )
                }
            }).show()
    }

    /**
     * Opens an input dialog for the appeal text and sends it as an AppealReq. The soft keyboard
     * opens without the field requesting focus.
     */
    private fun handleShopDes() {
        XPopup.Builder(context).autoOpenSoftInput(true).isRequestFocus(false)
            .asInputConfirm("申诉", "请如实填写申诉内容", "", "请在此填写申诉内容", 1, object : OnInputConfirmListener {
                override fun onConfirm(text: String) {
                    showLoading()
                    // Stored before the request so the appealValue observer can show it on
                    // success. The text is sent as entered, with no check here.
                    mAppealText = text
                    mShopAfterSalesOpeViewModel.setAfterAppeal(
                        AppealReq(
                            mAfterSalesRes?.id,
                            text
                        )
                    )
                }
            }).show()
    }

    /**
     * GridImageAdapter needs an add-picture listener. The grid here only shows the buyer's
     * existing images, so the callback does nothing.
     */
    private val onAddPicClickListener: GridImageAdapter.onAddPicClickListener =
        object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                // Do nothing
            }
        }
}
