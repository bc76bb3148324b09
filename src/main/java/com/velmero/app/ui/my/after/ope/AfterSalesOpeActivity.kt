/*
 * Lets the user file a new after-sales claim for selected order items, or view and edit an
 * existing claim, with up to four photos. The static mSelectedOrderGoodsItemList picks the mode in
 * initView: when it is filled, initUIOnAdd draws each item; when it is empty, the record is
 * fetched by the id in the intent and initUI draws it once the view model returns it. Both paths
 * call initCommonUI, which wires the problem and solution pickers and builds the photo grid
 * adapter. submit checks the form and fills mAfterSalesOpeReq. It then either uploads new photos
 * first, letting the upload observer send the request, or sends create or update directly, and the
 * result observer closes the screen on success.
 */
package com.velmero.app.ui.my.after.ope

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.google.gson.Gson
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.utils.GlideEngine
import com.dalsazo.core.widget.pic.FullyGridLayoutManager
import com.dalsazo.core.widget.pic.GridImageAdapter
import com.dalsazo.entity.net.req.AfterSalesOpeReq
import com.dalsazo.entity.net.res.AfterSalesRes
import com.dalsazo.entity.net.res.GoodAttr
import com.dalsazo.entity.net.res.OrderGoodsItem
import com.dalsazo.entity.net.res.SkuImage
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.ScreenUtils
import com.lxj.xpopup.XPopup
import java.math.BigDecimal

class AfterSalesOpeActivity : BaseActivity() {


    /**
     * Created in initCommonUI, so nothing may touch it before one of the two init paths has run.
     * It holds the grid's LocalMedia entries, both newly picked files and stored image URLs.
     */
    private lateinit var mAdapter: GridImageAdapter
    /**
     * Set in initUI to true for records whose status is not 1. It blocks adding photos and makes
     * initCommonUI disable the inputs. It stays false in create mode.
     */
    private var mOnlyLook = false

    /**
     * A single request object built up across the screen: initUI copies stored fields in, the
     * pickers set problem and solution, initUIOnAdd sets item_id, and submit sets remark, count
     * and images before it is sent.
     */
    private val mAfterSalesOpeReq = AfterSalesOpeReq(
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    )

    private val mAfterSalesOpeViewModel: AfterSalesOpeViewModel by viewModels()

    /**
     * Opens the image picker for the room left in the grid. Example: with 1 picture already in the
     * grid, 4 - 1 = 3 more may be chosen. The chosen files come back through onActivityResult
     * under CHOOSE_REQUEST.
     */
    private val onAddPicClickListener: GridImageAdapter.onAddPicClickListener =
        object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                // A read-only record cannot gain photos, so the picker is never opened.
                if (mOnlyLook) {
                    return
                }
                PictureSelector.create(this@AfterSalesOpeActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(MAX_PIC_COUNT - mAdapter.data!!.size)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .enableCrop(true)
                    .compress(true)
                    .cutOutQuality(90)
                    .minimumCompressSize(100) // 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }

    override fun initView() {
        // Defaults to 0 when the extra is absent; only the edit path uses it.
        val afterSalesId = intent?.getLongExtra(AFTER_SALES_ID_KEY, 0)
        // Create mode applies when another screen filled the shared list before starting this
        // activity.
        if (mSelectedOrderGoodsItemList.isNotEmpty()) {
            mActionbar?.setCenterText("申请售后")
            initUIOnAdd()
        } else {
            // The observer is registered before the request is made so the result is not missed. A
            // null result only dismisses the loading view and leaves the screen unfilled.
            mAfterSalesOpeViewModel.afterSalesItemDetailsResultValue.observe(this,
                Observer<AfterSalesRes?> { res ->
                    dismissLoading()
                    res?.let {
                        initUI(it)
                    }
                })

            showLoading()
            mAfterSalesOpeViewModel.getAfterSalesItemDetails(afterSalesId!!)
        }

        // Messages pushed by the view model are shown as tips, whichever mode is active.
        mAfterSalesOpeViewModel.tipValue.observe(this, Observer<String> {
            onTip(it)
        })

        // Fires after uploadPic. A null or empty list counts as failure, and the request is not
        // sent.
        mAfterSalesOpeViewModel.uploadPicValue.observe(this, Observer<List<String>> {
            if (it == null || it.isEmpty()) {
                dismissLoading()
                onTip("上传图片失败")
            } else {
                // The stored images still in the grid come first, then the uploaded URLs. The sort
                // value is the position in that list: [u0, u1] becomes SkuImage(u0, 0), SkuImage(u1, 1).
                val kept = mAfterSalesOpeReq.images?.map { it.img_url }?.filter { url -> mAdapter.data.any { it.path == url } }.orEmpty()
                mAfterSalesOpeReq.images =
                    (kept + it).mapIndexed { index, url -> SkuImage(url, index) }
                // Same mode rule as in initView: an empty shared list means an existing record is
                // being edited.
                if (mSelectedOrderGoodsItemList.isEmpty()) {
                    mAfterSalesOpeViewModel.updateAfterSalesItem(mAfterSalesOpeReq)
                } else {
                    mAfterSalesOpeViewModel.createAfterSalesItem(mAfterSalesOpeReq)
                }
            }
        })

        // Only true finishes the screen. On false the loading view is dismissed and the form stays
        // open for another try.
        mAfterSalesOpeViewModel.opeAfterSalesItemResultValue
            .observe(this, Observer<Boolean> {
                dismissLoading()
                if (it) {
                    if (mSelectedOrderGoodsItemList.isEmpty()) {
                        onTip("保存成功")
                    } else {
                        onTip("提交成功，请耐心等待审核")
                    }
                    finish()
                }
            })

    }

override fun onDestroy() {
    super.onDestroy()
    // Kept when the screen is only recreated (rotation), so it comes back in create mode.
    if (isFinishing) mSelectedOrderGoodsItemList.clear()
}

    /**
     * Only a successful CHOOSE_REQUEST changes the grid, and picked media are appended after the
     * entries already shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DDLog.e("AfterSalesDetailsActivity onActivityResult mAdapter.data.size：${mAdapter.data.size}")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Backing out of the picker with nothing chosen gives a tip and leaves the
                    // grid as it was.
                    if (selectList.isNullOrEmpty()) {
                        onTip("请选择图片")
                    } else {
                        mAdapter.addList(selectList)
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Builds the create-mode screen: one card per selected item in ll_dynamic, then the shared
     * form via initCommonUI. The seller and result texts are hidden, since a new claim has
     * neither.
     */
    private fun initUIOnAdd() {

        // In create mode the submit action is always offered.
        mActionbar?.setRightText("提交") {
            submit()
        }

        var totalCount = 0
        // Clears the container first so that it holds only the cards built below.
        findViewById<LinearLayout>(R.id.ll_dynamic).removeAllViews()

        for (orderGoodsItem in mSelectedOrderGoodsItemList) {
            // Each pass overwrites item_id, so after the loop the request carries the id of the
            // last item in the list.
            mAfterSalesOpeReq.item_id = orderGoodsItem.id
            // The sum of quantities, which the select-all box puts into the count field. Example:
            // quantities 2 and 3 give 5.
            totalCount += orderGoodsItem.quantity
            val dynamicLayout = LayoutInflater.from(mContext)
                .inflate(R.layout.dynamic_order_item, null)
            val seller_icon_iv = dynamicLayout.findViewById<ImageView>(R.id.iv_seller_icon)
            Glide.with(mContext).load(orderGoodsItem.shop_icon)
                .error(R.mipmap.icon_default_head)
                .into(seller_icon_iv)
            val seller_name_tv = dynamicLayout.findViewById<TextView>(R.id.tv_seller_name)
            seller_name_tv.text = orderGoodsItem.shop_name


            // The first SKU image is the card picture, so sku_images must hold at least one entry
            // here.
            Glide.with(mContext).load(orderGoodsItem.sku_images[0].img_url)
                .error(R.mipmap.icon_flower_default)
                .into(
                    dynamicLayout.findViewById<ImageView>(R.id.iv_flower_icon)
                )

            val flower_name_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_name)
            flower_name_tv.setText(orderGoodsItem.goods_title)

            val flower_price_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_price)
            // Price plus premium_price, divided by 100. Example: 1250 + 50 = 1300 is shown as
            // ￥13.0.
            flower_price_tv.setText(
                "￥" + (BigDecimal(orderGoodsItem.price + orderGoodsItem.premium_price).divide(
                    BigDecimal(100)
                )).toDouble()
            )

            // The third comma-separated entry is a category tree id. Example: "1,5,12" looks up id
            // 12. With fewer than three entries, or no matching tree, the text stays 未知.
            val skuCateIds = orderGoodsItem.sku_cate_str.split(",")
            var colorName = "未知"
            if (skuCateIds.size >= 3) {
                for (tree in HomeFragment.mCategoryTreeList) {
                    if (tree.id == skuCateIds[2].toInt()) {
                        colorName = tree.name
                        break
                    }
                }
            }

            val color_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_color)
            color_tv.setText("颜色:" + colorName)


            // goods_attrs is a JSON string. Its grade, spec, maturity and branch ids are matched
            // against HomeFragment.mCategoryAttrsList, and a name is null when no entry has that
            // id.
            val goodAttr = Gson().fromJson<GoodAttr>(
                orderGoodsItem.goods_attrs,
                GoodAttr::class.java
            )
            val gradeName =
                HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.grade_id }?.name

            dynamicLayout.findViewById<TextView>(R.id.tv_grade).setText("等级:" + gradeName)

            val specsName: String? =
                HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.spec_id }?.name
            val specs_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_specs)
            specs_tv.setText("规格:" + specsName)

            val matureName =
                HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.maturity_id }?.name

            val mature_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_mature)
            mature_tv.setText("成熟度:" + matureName)

            val branchAttrName =
                HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.branch_id }?.name

            val branch_len_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_branch_len)
            branch_len_tv.setText("长度:" + branchAttrName)

            val tv_count_details_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_count_details)
            // Quantity followed by the spec name in parentheses, for example 3*(name).
            tv_count_details_tv.setText("${orderGoodsItem.quantity}*(${specsName})")

            // Line total: quantity × (price + premium_price) / 100, cut to two decimals. Example:
            // 3 × 1300 / 100 = 39.00, shown as ￥39.0.
            val singleNote = (BigDecimal(orderGoodsItem.quantity).multiply(
                BigDecimal(orderGoodsItem.price + orderGoodsItem.premium_price)
            ).divide(BigDecimal(100))).setScale(
                2, BigDecimal.ROUND_DOWN
            ).toDouble()

            dynamicLayout.findViewById<TextView>(R.id.tv_single_note).setText("￥" + singleNote)

            val orderStatus = orderGoodsItem.status
            // Only order status 3 or 4 shows the progress labels and the after-sales tag; every
            // other status hides all four.
            if (orderStatus == 3 || orderStatus == 4) {
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip01)
                    .setText("已付款")

                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip02)
                    .setText("已发货")
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip03)
                    .setText("已完成")
                when (orderGoodsItem.after_status) {
                    -1 -> {
                        //"-1取消 0未售后 1售后中 2售后完成
                        val orderRightTip =
                            dynamicLayout.findViewById<TextView>(R.id.tv_status_tip04)
                        orderRightTip.text = "取消售后"
                    }
                    // Items that never had after-sales get no tag. It is made invisible, so it
                    // still takes up its space in the row.
                    0 -> {
                        dynamicLayout.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                            View.INVISIBLE
                        val orderRightTip =
                            dynamicLayout.findViewById<TextView>(R.id.tv_status_tip04)
                        orderRightTip.setBackgroundColor(Color.parseColor("#C7C7CC"))
                    }
                    1 -> {
                        val orderRightTip =
                            dynamicLayout.findViewById<TextView>(R.id.tv_status_tip04)
                        orderRightTip.text = "待售后"
                        orderRightTip.setBackgroundColor(Color.RED)
                    }
                    // A finished claim also reveals the link for viewing it.
                    2 -> {
                        val orderRightTip =
                            dynamicLayout.findViewById<TextView>(R.id.tv_status_tip04)
                        orderRightTip.text = "完成售后"
                        orderRightTip.setBackgroundColor(Color.parseColor("#34C758"))
                        dynamicLayout.findViewById<TextView>(R.id.tv_look_after_sales)
                            .visibility = View.VISIBLE
                    }
                }
            } else {
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip01).visibility =
                    View.INVISIBLE
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip02).visibility =
                    View.INVISIBLE
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                    View.INVISIBLE
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                    View.INVISIBLE
            }

            findViewById<LinearLayout>(R.id.ll_dynamic).addView(dynamicLayout)
        }


        // Each click flips the box's own selected flag. When the flag turns on, the count field
        // gets the total of all selected items; turning it off leaves the field as it is.
        findViewById<CheckBox>(R.id.radio_select_shopping_all).setOnClickListener(
            View.OnClickListener {
                findViewById<CheckBox>(R.id.radio_select_shopping_all).isSelected =
                    !findViewById<CheckBox>(R.id.radio_select_shopping_all).isSelected
                if (findViewById<CheckBox>(R.id.radio_select_shopping_all).isSelected) {
                    findViewById<EditText>(R.id.et_count_value).setText("$totalCount")
                }
            }
        )

        // Must run after the cards are built. It creates mAdapter, which the picker and submit
        // both need.
        initCommonUI()

        findViewById<TextView>(R.id.tv_seller_des_tip).visibility = View.GONE
        findViewById<TextView>(R.id.tv_seller_des).visibility = View.GONE
        findViewById<TextView>(R.id.tv_solution_tip).visibility = View.GONE
        findViewById<TextView>(R.id.tv_solution_des).visibility = View.GONE
    }

    /**
     * Fills the edit or view screen from a fetched record and copies its fields into
     * mAfterSalesOpeReq. Anything the user leaves alone is therefore sent back unchanged by
     * submit.
     */
    private fun initUI(afterSalesRes: AfterSalesRes) {
        // 仅状态为 1（待售后）时可编辑
        mOnlyLook = afterSalesRes.status != 1

        if (mOnlyLook) {
            mActionbar?.setCenterText("查看售后")
        } else {
            mActionbar?.setCenterText("查看售后")
            // Only editable records get the submit action.
            mActionbar?.setRightText("提交") {
                submit()
            }
        }

        mAfterSalesOpeReq.id = afterSalesRes.id
        mAfterSalesOpeReq.remark = afterSalesRes.remark
        mAfterSalesOpeReq.problem_type = afterSalesRes.problem_type
        mAfterSalesOpeReq.problem_name = afterSalesRes.problem_name
        mAfterSalesOpeReq.solution_name = afterSalesRes.solution_name
        mAfterSalesOpeReq.solution_way =
            afterSalesRes.solution_way
        // These stored images are what submit and the upload observer compare the grid against.
        mAfterSalesOpeReq.images = afterSalesRes.images

        val inflater = LayoutInflater.from(mContext)
        val dynamicLayout = inflater.inflate(R.layout.dynamic_order_item, null)
        val seller_icon_iv = dynamicLayout.findViewById<ImageView>(R.id.iv_seller_icon)
        val seller_name_tv = dynamicLayout.findViewById<TextView>(R.id.tv_seller_name)

        Glide.with(mContext).load(afterSalesRes.shop_icon)
            .error(R.mipmap.icon_default_head)
            .into(seller_icon_iv)
        seller_name_tv.setText(afterSalesRes.shop_name)

        Glide.with(mContext).load(afterSalesRes.sku_images[0].img_url)
            .error(R.mipmap.icon_flower_default)
            .into(
                dynamicLayout.findViewById<ImageView>(R.id.iv_flower_icon)
            )

        val flower_name_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_name)
        flower_name_tv.setText(afterSalesRes.goods_title)

        val flower_price_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_price)
        flower_price_tv.setText(
            "￥" + (BigDecimal(afterSalesRes.sku_price + afterSalesRes.sku_premium_price).divide(
                BigDecimal(100)
            )).toDouble()
        )

        val skuCateIds = afterSalesRes.sku_cate_str.split(",")
        var colorName = "未知"
        if (skuCateIds.size >= 3) {
            for (tree in HomeFragment.mCategoryTreeList) {
                if (tree.id == skuCateIds[2].toInt()) {
                    colorName = tree.name
                    break
                }
            }
        }

        val color_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_color)
        color_tv.setText("颜色:" + colorName)


        DDLog.e("initUI convert afterSalesRes.goods_attrs:" + afterSalesRes.goods_attrs)

        val goodAttr = Gson().fromJson<GoodAttr>(
            afterSalesRes.goods_attrs,
            GoodAttr::class.java
        )
        val gradeName =
            HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.grade_id }?.name

        dynamicLayout.findViewById<TextView>(R.id.tv_grade).setText("等级:" + gradeName)

        val specsName: String? =
            HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.spec_id }?.name
        val specs_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_specs)
        specs_tv.setText("规格:" + specsName)

        val matureName =
            HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.maturity_id }?.name

        val mature_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_mature)
        mature_tv.setText("成熟度:" + matureName)

        val branchAttrName =
            HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodAttr.branch_id }?.name

        val branch_len_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_branch_len)
        branch_len_tv.setText("长度:" + branchAttrName)

        val tv_count_details_tv = dynamicLayout.findViewById<TextView>(R.id.tv_flower_count_details)
        tv_count_details_tv.setText("${afterSalesRes.sku_quantity}*(${specsName})")

        val singleNote = (
                (BigDecimal(afterSalesRes.sku_quantity)
                    .multiply(BigDecimal(afterSalesRes.sku_price + afterSalesRes.sku_premium_price))
                    ).divide(BigDecimal(100))).setScale(
                2,
                BigDecimal.ROUND_DOWN
            ).toDouble()

        dynamicLayout.findViewById<TextView>(R.id.tv_single_note).setText("￥" + singleNote)

        // The tag row follows the claim status. -1 shows only a cancelled label, and 0 hides all
        // four. 1 shows the three progress labels plus a red pending tag, and 2 shows the same
        // labels with a green done tag. Any other value leaves the layout defaults.
        when (afterSalesRes.status) {
            -1 -> {
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip01).setText("已取消")

                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip02).visibility =
                    View.INVISIBLE
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                    View.INVISIBLE
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                    View.INVISIBLE
            }

            0 -> {
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip01).visibility =
                    View.INVISIBLE
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip02).visibility =
                    View.INVISIBLE
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip03).visibility =
                    View.INVISIBLE
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip04).visibility =
                    View.INVISIBLE
            }
            1 -> {
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip01)
                    .setText("已付款")

                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip02)
                    .setText("已发货")
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip03)
                    .setText("已完成")

                val orderRightTip = dynamicLayout.findViewById<TextView>(R.id.tv_status_tip04)
                orderRightTip.text = "待售后"
                orderRightTip.setBackgroundColor(Color.RED)

            }
            2 -> {
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip01).setText("已付款")

                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip02).setText("已发货")
                dynamicLayout.findViewById<TextView>(R.id.tv_status_tip03).setText("已完成")

                val orderRightTip = dynamicLayout.findViewById<TextView>(R.id.tv_status_tip04)
                orderRightTip.text = "已处理"
                orderRightTip.setBackgroundColor(Color.parseColor("#34C758"))
            }
        }

        findViewById<LinearLayout>(R.id.ll_dynamic).addView(dynamicLayout)


        val problem_des_tv = findViewById<TextView>(R.id.tv_problem_des)
        problem_des_tv.setText(afterSalesRes.problem_name)

        findViewById<EditText>(R.id.et_details_des).setText(afterSalesRes.remark)
        // The count is shown as stored. In view-only mode the field is disabled; otherwise the
        // select-all box resets it to this stored count.
        findViewById<EditText>(R.id.et_count_value).setText("${afterSalesRes.count}")

        if (mOnlyLook) {
            findViewById<EditText>(R.id.et_count_value).isEnabled = false
        } else {
            findViewById<CheckBox>(R.id.radio_select_shopping_all).setOnClickListener(
                View.OnClickListener {
                    findViewById<CheckBox>(R.id.radio_select_shopping_all).isSelected =
                        !findViewById<CheckBox>(R.id.radio_select_shopping_all).isSelected
                    if (findViewById<CheckBox>(R.id.radio_select_shopping_all).isSelected) {
                        findViewById<EditText>(R.id.et_count_value)
                            .setText("${afterSalesRes.count}")
                    }
                }
            )
        }

        val solution_des_tv = findViewById<TextView>(R.id.tv_solution_select)
        solution_des_tv.setText(afterSalesRes.solution_name)

        // Must come before setList below, because this call creates mAdapter.
        initCommonUI()

        val selectedPicList = ArrayList<LocalMedia>()

        // Each stored image becomes a LocalMedia whose path is its URL, so submit can tell stored
        // entries from newly picked files by their path.
        afterSalesRes.images.forEach {
            var localMedia = LocalMedia()
            localMedia.isLongImage = true
            localMedia.path = it.img_url
            selectedPicList.add(localMedia)
        }

        mAdapter.setList(selectedPicList)

        // Empty appeal or result texts get a placeholder message instead of a blank line.
        if (afterSalesRes.appeal_content.isEmpty()) {
            val tv_seller_des = findViewById<TextView>(R.id.tv_seller_des)
            tv_seller_des.text = "暂无申诉内容"
        } else {
            val tv_seller_des = findViewById<TextView>(R.id.tv_seller_des)
            tv_seller_des.text = afterSalesRes.appeal_content
        }

        if (afterSalesRes.result.isEmpty()) {
            val tv_solution_des = findViewById<TextView>(R.id.tv_solution_des)
            tv_solution_des.text = "暂无处理结果"
        } else {
            val tv_solution_des = findViewById<TextView>(R.id.tv_solution_des)
            tv_solution_des.text = afterSalesRes.result
        }

    }

    /**
     * Checks the form in display order and stops with a tip at the first gap: problem,
     * description, count, solution, then at least one photo. Only a complete form reaches the
     * request.
     */
    private fun submit() {
        if (findViewById<TextView>(R.id.tv_problem_des).text.toString().isEmpty()) {
            onTip("请选择售后问题")
            return
        }
        if (findViewById<EditText>(R.id.et_details_des).text.toString().isEmpty()) {
            onTip("请填写详细描述")
            return
        }
        if (findViewById<EditText>(R.id.et_count_value).text.toString().isEmpty()) {
            onTip("请填写涉及数量")
            return
        }
        if (findViewById<TextView>(R.id.tv_solution_select).text.toString().isEmpty()) {
            onTip("请选择期望的解决方式")
            return
        }
        if (mAdapter.data.isNullOrEmpty()) {
            onTip("请选图片")
            return
        }

        mAfterSalesOpeReq.remark = findViewById<EditText>(R.id.et_details_des).text.toString()
        mAfterSalesOpeReq.count = findViewById<EditText>(R.id.et_count_value).text.toString().toInt()

        showLoading()
        var localPicPathList = mAdapter.data
            .map {
                val path = it.path
                if (path.startsWith("content://")) {
                    it.androidQToPath
                } else {
                    path
                }
            }
            .toList()

        var storedImgList = mAfterSalesOpeReq.images?.map { it.img_url }?.toList()

        // With no stored images, every grid entry is new, so an upload is forced.
        var changed = if (storedImgList.isNullOrEmpty()) true else false

        DDLog.e("storedImgList:$storedImgList,localPicPathList:$localPicPathList")
        // Otherwise upload only if some entry in the grid is not one of the stored URLs. Stored
        // images come back into the grid as their own URLs (see initUI), so an untouched grid
        // matches. Example: stored [a, b] with grid [a, b] sends no upload; grid [a, b,
        // /sdcard/c.jpg] uploads c.jpg only.
        if (!changed && !storedImgList.isNullOrEmpty()) {
            localPicPathList.forEach {
                if (!storedImgList.contains(it)) {
                    changed = true
                }
            }
        }
        DDLog.e("changed:$changed")
        if (changed) {
            // The upload result observer sends create or update once the URLs arrive. Without
            // new pictures the request keeps the stored images still in the grid and goes
            // straight out.
            mAfterSalesOpeViewModel.uploadPic(localPicPathList.filter { storedImgList?.contains(it) != true })
        } else {
            // Drops stored images the user removed from the grid. Example: stored [a, b] with grid
            // [a] sends only a.
            mAfterSalesOpeReq.images = mAfterSalesOpeReq.images?.filter { localPicPathList.contains(it.img_url) }
            if (mSelectedOrderGoodsItemList.isEmpty()) {
                mAfterSalesOpeViewModel.updateAfterSalesItem(mAfterSalesOpeReq)
            } else {
                mAfterSalesOpeViewModel.createAfterSalesItem(mAfterSalesOpeReq)
            }
        }
    }

    /**
     * Sets up the parts shared by both modes. In view-only mode the pickers and the description
     * are disabled; otherwise each picker writes its choice to both its label and the request.
     */
    private fun initCommonUI() {

        if (mOnlyLook) {
            findViewById<TextView>(R.id.tv_solution_select).isEnabled = false
            findViewById<EditText>(R.id.et_details_des).isEnabled = false
            findViewById<TextView>(R.id.tv_problem_des).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_problem_des).setOnClickListener(View.OnClickListener {
                XPopup.Builder(getContext())
                    .asBottomList(
                        "请选择售后问题类型",
                        arrayOf("质量问题", "数量问题", "规格问题", "损伤", "物流")
                    ) { position, text ->
                        findViewById<TextView>(R.id.tv_problem_des).text = text
                        // The position is the index in the list above, so the third choice stores
                        // 2.
                        mAfterSalesOpeReq.problem_type = position
                        mAfterSalesOpeReq.problem_name = text
                    }
                    .show()
            }
            )

            findViewById<TextView>(R.id.tv_solution_select).setOnClickListener(View.OnClickListener {

                XPopup.Builder(getContext())
                    .asBottomList(
                        "请选择期望解决方式",
                        arrayOf("退款", "补发", "降级补偿")
                    ) { position, text ->
                        findViewById<TextView>(R.id.tv_solution_select).setText(text)
                        mAfterSalesOpeReq.solution_name = text
                        // Same index rule as for the problem picker: the second choice stores 1.
                        mAfterSalesOpeReq.solution_way = position
                    }
                    .show()
            }
            )
        }

        // A three-column photo grid with 8 dp gaps between cells.
        val layoutManager = FullyGridLayoutManager(
            this, 3,
            GridLayoutManager.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.rcv_pic).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rcv_pic).addItemDecoration(
            GridSpacingItemDecoration(
                3, ScreenUtils.dip2px(
                    this, 8.0f
                ), false
            )
        )

        // Replaces any earlier adapter. The grid accepts at most MAX_PIC_COUNT pictures, the same
        // limit the picker's remaining count is based on.
        mAdapter = GridImageAdapter(getContext(), onAddPicClickListener, false)
        mAdapter.setSelectMax(MAX_PIC_COUNT)
        findViewById<RecyclerView>(R.id.rcv_pic).adapter = mAdapter

    }

    /**
     * Both modes use this one layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_after_sales_details
    }

    companion object {
        /**
         * Upper bound on photos, used by both the adapter and the picker's remaining count.
         */
        const val MAX_PIC_COUNT = 4
        /**
         * Intent extra holding the record id, read as a Long in initView.
         */
        const val AFTER_SALES_ID_KEY = "after_sales_id_key"
        /**
         * Shared between screens. A non-empty list opens the screen in create mode for these order
         * items. An empty list opens an existing after-sales record by id. Callers fill it before
         * starting the activity, and onDestroy empties it when the screen closes.
         */
        var mSelectedOrderGoodsItemList = arrayListOf<OrderGoodsItem>()
    }
}
