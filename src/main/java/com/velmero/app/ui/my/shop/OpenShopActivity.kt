/*
 * Runs the supplier application form: it collects company, contact, region and ID details, two
 * ID-card pictures, up to four site pictures and a set of chosen goods categories into one request
 * object, and sends it. Submission is a chain of view-model calls, each started by the observer of
 * the step before: upload the ID pictures, then the site pictures, then submit the form, then
 * submit the grouped categories, then close the screen. mReq, the picture paths and the
 * selected-category list are shared by the click handlers, the picker callbacks, the category
 * drawer and these observers. The category tree is requested when the screen opens. Region data is
 * loaded the first time the area picker is needed.
 */
package com.velmero.app.ui.my.shop

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.velmero.app.R
import com.velmero.app.ui.category.CategoryAdapter
import com.velmero.app.ui.category.GoodsCategoryViewModel
import com.dalsazo.core.activity.WebViewActivity
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.utils.GlideEngine
import com.dalsazo.core.widget.ActionBar
import com.dalsazo.core.widget.pic.FullyGridLayoutManager
import com.dalsazo.core.widget.pic.GridImageAdapter
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.req.ApplyOpenShopReq
import com.dalsazo.entity.net.req.Image
import com.dalsazo.entity.net.req.OpeCategoryReq
import com.dalsazo.entity.normal.LintLocation
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.tools.ScreenUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.DrawerPopupView
import kotlinx.android.synthetic.main.activity_open_shop.*

class OpenShopActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Caps the site-picture grid. The grid picker asks for the room that is left, so with one
         * picture already added it allows 4 - 1 = 3 more.
         */
        const val MAX_PIC_COUNT = 4
        const val AFTER_SALES_ID_KEY = "after_sales_id_key"
    }

    // Holds the site pictures. It is created in initView and read again by the submit check and by
    // the ID-upload observer.
    private lateinit var mAdapter: GridImageAdapter
    // Built on first use and then reused, so the same drawer instance, and the selection flags on
    // its items, come back on each open.
    private var mCategoryView: BasePopupView? = null

    // Cached region data. It stays null until a load returns a province, city and area list that
    // are all non-empty.
    private var mLintLocation: LintLocation? = null

    private val mOpenShopViewModel: OpenShopViewModel by viewModels()
    private val mGoodsCategoryViewModel: GoodsCategoryViewModel by viewModels()

    // True only while a pending CHOOSE_REQUEST came from one of the two ID-card pickers.
    private var mSelectId = false
    private var mSelectIdInside = false

    // Filled in stages: text fields at submit, region ids from the area picker, and image lists
    // from the upload observers, before it is sent by submitParams.
    private val mReq = ApplyOpenShopReq()

    // The category tree from the goods-category view model. It is replaced whenever that data
    // arrives, and the drawer and the category grouping both read it.
    private val mCategoryList = mutableListOf<CategoryTree>()
    // Changed only by the drawer's handleSelectOpe. Each entry is a second-level category chosen
    // by the user.
    internal val mSelectedCategoryList = mutableListOf<CategoryTree>()

    // Stays empty until a front picture is chosen; the submit check depends on that.
    private var mIdInsideIconPath = ""
    private var mIdOutsideIconPath = ""

    override fun initView() {
        mActionbar?.setCenterText("申请供货商认证")

        // Two-column grid for the site pictures, with an 8dp spacing decoration added just below.
        val manager = FullyGridLayoutManager(this, 2, FullyGridLayoutManager.VERTICAL, false)
        rcv_pic.layoutManager = manager
        rcv_pic.addItemDecoration(GridSpacingItemDecoration(2, ScreenUtils.dip2px(this, 8F), false))

        mAdapter = GridImageAdapter(getContext(), onAddPicClickListener)
        //最多4张
        mAdapter.setSelectMax(MAX_PIC_COUNT)
        rcv_pic.adapter = mAdapter

        rl_area.setOnClickListener(this)
        rl_supply_type.setOnClickListener(this)
        fl_id_inside.setOnClickListener(this)
        fl_id_outside.setOnClickListener(this)

        obt_submit.setOnClickListener(this)
        obt_submit.observer(et_full_name, et_short_name, et_address, et_person_name, et_person_in_charge_mobile, et_id_num)

        //申请服务协议
        val agreementText = SpannableString("《供货商服务协议》")
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                WebViewActivity.actionStart(context, "https://www.supplier-portal.example/manual/supplier-agreement.html?from=singlemessage")
            }
        }
        // The span covers the whole agreement title, from 0 to its length, so a tap anywhere on it
        // opens the page.
        agreementText.setSpan(clickableSpan, 0, agreementText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_apply_server_pro.append(agreementText)
        // ClickableSpan gets no taps unless the TextView uses LinkMovementMethod.
        tv_apply_server_pro.movementMethod = LinkMovementMethod.getInstance()

        mOpenShopViewModel.tipValue.observe(this, Observer {
            onTip(it)
        })

        // Loading is dismissed here for the request started in showSelectArea. On success, calling
        // showSelectArea again now takes the picker branch because mLintLocation is set; on a bad
        // result nothing is cached, so the next tap loads again.
        mOpenShopViewModel.locationDataValue.observe(this, Observer {
            dismissLoading()
            if (it == null || it.province.isNullOrEmpty() || it.cityList.isNullOrEmpty() || it.areaList.isNullOrEmpty()) {
                onTip("获取地区失败，请重试")
            } else {
                mLintLocation = it
                showSelectArea()
            }
        })

        // First step of the submit chain. The URLs come back in the order of localList, so index 0
        // is the ID front and index 1 the back. A null or empty result ends the chain with a tip.
        mOpenShopViewModel.uploadHeadPicValue.observe(this, Observer {
            if (it.isNullOrEmpty()) {
                dismissLoading()
                onTip("上传头像失败")
            } else {
                val imgList = mutableListOf<Image>()
                it.forEachIndexed { index, url ->
                    imgList.add(Image().apply {
                        this.index = index
                        this.img_url = url
                    })
                }

                mReq.images = imgList

                val list = mAdapter.data.map { if (it.path.startsWith("content://")) it.androidQToPath else it.path }
                mOpenShopViewModel.uploadCertIcon(list)
            }
        })

        // Second step: the site-picture URLs become cert_images, indexed by their place in the
        // grid, and then the form itself is submitted.
        mOpenShopViewModel.uploadCertPicResult.observe(this, Observer {
            if (it.isNullOrEmpty()) {
                dismissLoading()
                onTip("上传场地图片失败")
            } else {
                val imgList = mutableListOf<Image>()
                it.forEachIndexed { index, url ->
                    imgList.add(Image().apply {
                        this.index = index
                        this.img_url = url
                    })
                }

                mReq.cert_images = imgList
                mOpenShopViewModel.submitParams(mReq)
            }
        })

        // Third step. Categories are sent only after the form is accepted; a false result ends the
        // chain here.
        mOpenShopViewModel.submitParamsValue.observe(this, Observer {
            if (it) {
                //根据 parentId 分组
                val valueMap = mSelectedCategoryList.groupBy { category ->
                    category.parentId
                }

                val topCategoryList = mutableListOf<CategoryTree>()

                // Example: chosen children with parentId 5, 5 and 7 give the groups {5:[a,b],
                // 7:[c]}. Each key is looked up by id in mCategoryList.
                valueMap.entries.forEach { entry ->
                    val topId = entry.key

                    val topTree =
                        mCategoryList.find { entity -> entity.id == topId }
                    // A group whose parent id is not found in mCategoryList is dropped and not
                    // sent.
                    if (topTree != null) {
                        // A new parent object carries only the chosen children, so the entry in
                        // mCategoryList keeps its full childList.
                        topCategoryList.add(CategoryTree(topTree.id, topTree.level, topTree.name, topTree.parentId).apply {
                            this.childList = entry.value
                        })
                    }
                }

                mOpenShopViewModel.createCategory(OpeCategoryReq(type = 1, reason = "申请开店", cate_ids = topCategoryList))
            } else {
                dismissLoading()
                onTip("提交信息失败")
            }
        })

        // Last step. Loading ends here whatever the result, and the screen closes only on success.
        mOpenShopViewModel.createCategoryValue.observe(this, Observer {
            dismissLoading()
            if (it){
                onTip("提交成功，请耐心等待审核")
                finish()
            }else{
                onTip("提交申请品种失败")
            }
        })

        // Pairs with the showLoading call below. The drawer is built from whatever this list holds
        // when it is first opened.
        mGoodsCategoryViewModel.getCategoryTreeValue().observe(this, Observer {
            dismissLoading()
            mCategoryList.clear()
            mCategoryList.addAll(it)
        })

        showLoading()
        mGoodsCategoryViewModel.getCategoryTree()
    }

    // Opens the picker for the site grid. An empty or cancelled pick adds nothing.
    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            // An ID side's picker left without a picture must not claim this result.
            mSelectId = false
            // Asks only for free slots: MAX_PIC_COUNT minus the pictures already in the grid.
            PictureSelector.create(this@OpenShopActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(MAX_PIC_COUNT - mAdapter.data.size)// 最大图片选择数量
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .enableCrop(true)
                    .compress(true)
                    .cutOutQuality(90)// 裁剪输出质量
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    // All three pickers share CHOOSE_REQUEST. Results with another code, or a non-OK result, are
    // ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)

            if (selectList.isNullOrEmpty()) {
                onTip("请选择图片")
            } else {
                // CHOOSE_REQUEST is shared by the three pickers, so these flags decide where the
                // result goes: both true means the ID front, only mSelectId means the ID back, and
                // neither means the site pictures grid.
                if (mSelectIdInside && mSelectId) {
                    mIdInsideIconPath = if (selectList[0].path.startsWith("content://")) selectList[0].androidQToPath else selectList[0].path
                    GlideEngine.createGlideEngine().loadImage(this, mIdInsideIconPath, iv_id_inside)
                } else if (mSelectId && !mSelectIdInside) {
                    mIdOutsideIconPath = if (selectList[0].path.startsWith("content://")) selectList[0].androidQToPath else selectList[0].path
                    GlideEngine.createGlideEngine().loadImage(this, mIdOutsideIconPath, iv_id_outside)
                } else {
                    // Appends to the pictures already in the grid instead of replacing them.
                    mAdapter.addList(selectList)
                    mAdapter.notifyDataSetChanged()
                }
                // mSelectId is cleared after a selection, and again when the site grid picker opens,
                // so a site picture is never taken for an ID side.
                mSelectId = false
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == rl_area) {
            showSelectArea()
        } else if (v == rl_supply_type) {
            // The drawer is built once, on the first tap, and shown again on later taps.
            if (mCategoryView == null) {
                mCategoryView = XPopup.Builder(getContext())
                        .asCustom(CategoryDrawerPopup(getContext()))
            }
            mCategoryView?.show()
        } else if (v == fl_id_inside) {
            // Both flags set routes the coming result to the ID front. The back picker below sets
            // only mSelectId.
            mSelectId = true
            mSelectIdInside = true
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(1)// 最大图片选择数量
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .enableCrop(true)
                    .compress(true)
                    .cutOutQuality(90)// 裁剪输出质量
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        } else if (v == fl_id_outside) {
            mSelectId = true
            mSelectIdInside = false
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(1)// 最大图片选择数量
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .enableCrop(true)
                    .compress(true)
                    .cutOutQuality(90)// 裁剪输出质量
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        } else if (v == obt_submit) {
            // Fields are checked top to bottom. The first empty one shows a tip and returns before
            // anything is uploaded. Values that have already passed are written into mReq even
            // when a later check fails.
            if (et_full_name.text.isNullOrEmpty()) {
                onTip("请输入个人或公司名称")
                return
            }
            mReq.company_full_name = et_full_name.text.toString()

            if (et_short_name.text.isNullOrEmpty()) {
                onTip("请填写公司简称或者品牌(作为卖家展示名)")
                return
            }
            mReq.company_short_name = et_short_name.text.toString()

            //省、市、区
            if (tv_user_area.text.isNullOrEmpty()) {
                onTip("请选择地区")
                return
            }

            if (et_address.text.isNullOrEmpty()) {
                onTip("请输入详细地址")
                return
            }
            mReq.address = et_address.text.toString()

            if (et_person_name.text.isNullOrEmpty()) {
                onTip("请填写负责人名字")
                return
            }
            mReq.name = et_person_name.text.toString()

            if (et_person_in_charge_mobile.text.isNullOrEmpty()) {
                onTip("请填写负责人电话")
                return
            }
            mReq.mobile = et_person_in_charge_mobile.text.toString()

            // Set by the drawer's confirm button. It is cleared there when nothing is selected.
            if (tv_supply_type.text.isNullOrEmpty()) {
                onTip("请选择你要供应的品种，以便平台审核")
                return
            }

            if (et_id_num.text.isNullOrEmpty()) {
                onTip("请输入身份证号码")
                return
            }

            if (et_id_num.text.isNullOrEmpty()) {
                onTip("请输入身份证号码")
                return
            }
            mReq.card_id = et_id_num.text.toString()

            if (mIdInsideIconPath.isEmpty()) {
                onTip("请选择身份证正面(头像)")
                return
            }

            if (mIdOutsideIconPath.isEmpty()) {
                onTip("请选择身份证反面(国徽)")
                return
            }

            // At least one site picture is needed, because its upload result feeds the form
            // submit.
            if (mAdapter.data.size < 1) {
                onTip("至少需要上传一张场地证明图片")
                return
            }

            if (!cb_agree.isChecked) {
                onTip("请勾选我已阅读")
                return
            }
            // This loading indicator is dismissed by whichever observer ends the upload and submit
            // chain.
            showLoading()
            // Front first, then back. This order gives the image indexes 0 and 1 in mReq.images.
            val localList = arrayListOf<String>()
            localList.add(mIdInsideIconPath)
            localList.add(mIdOutsideIconPath)
            //上传头像图片
            mOpenShopViewModel.uploadUserHeadIcon(localList)
        }
    }

    // Opens the three-level region picker. If region data is missing or incomplete, it loads the
    // JSON asset instead, and the locationDataValue observer calls back here to open the picker.
    private fun showSelectArea() {
        if (mLintLocation == null ||
                mLintLocation?.province.isNullOrEmpty() ||
                mLintLocation?.cityList.isNullOrEmpty() ||
                mLintLocation?.areaList.isNullOrEmpty()) {
            showLoading()
            mOpenShopViewModel.loadLocationJsonData("chinaCityCode.json")
        } else {
            //条件选择器
            val pvOptions = OptionsPickerBuilder(this,
                    OnOptionsSelectListener { options1, options2, options3, _ ->
                        DDLog.i("options1:$options1,options2:$options2,options3:$options3")

                        // Example: options 2, 0 and 5 pick province[2], that province's
                        // cityList[0] and that city's areaList[5]. Their names are joined with no
                        // separator to form the label.
                        var areaData = ""

                        //返回的分别是三个级别的选中位置
                        val province = mLintLocation?.province?.get(options1)
                        if (province != null) {
                            areaData += province.name

                            // Province, city and district codes are parsed to Long for the
                            // request. Each level is stored only if the level above it was found.
                            mReq.province_id = province.code.toLong()
                            mReq.province_name = province.name

                            val cityEntity = province.cityList?.get(options2)
                            if (cityEntity != null) {
                                areaData += cityEntity.name

                                mReq.city_id = cityEntity.code.toLong()
                                mReq.city_name = cityEntity.name

                                val areaEntity = cityEntity.areaList?.get(options3)
                                if (areaEntity != null) {
                                    areaData += areaEntity.name

                                    mReq.district_id = areaEntity.code.toLong()
                                    mReq.district_name = areaEntity.name
                                }
                            }
                        }

                        tv_user_area.text = areaData
                    })
                    .setTitleText("城市选择")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setContentTextSize(20)
                    .build<Any>()

            // The picker is fed the three lists held in mLintLocation.
            pvOptions.setPicker(
                    mLintLocation?.province as List<Nothing>,
                    mLintLocation?.cityList as List<Nothing>,
                    mLintLocation?.areaList as List<Nothing>)//三级选择器

            // 弹出对话框
            pvOptions.show()
        }
    }

    // An inner class, so it can read mCategoryList and change mSelectedCategoryList and
    // tv_supply_type in the activity.
    inner class CategoryDrawerPopup(context: Context) : DrawerPopupView(context){

        private lateinit var actionbar: ActionBar
        override fun onCreate() {
            super.onCreate()
            actionbar = findViewById(R.id.actionbar)
            actionbar.showBackImg(false)
            actionbar.setCenterText("商品分类")
            actionbar.setRightTextSize(14)
            actionbar.setRightTextColor(R.color.yellow)
            // Confirm closes the drawer and shows the chosen names, each followed by two spaces.
            // With no selection the text is cleared, so the submit check asks for a category.
            actionbar.setRightText("确定", View.OnClickListener {
                dismiss()

                if (mSelectedCategoryList.isNullOrEmpty()) {
                    tv_supply_type.text = ""
                } else {
                    var categoryName = ""
                    mSelectedCategoryList.forEach {
                        categoryName += "${it.name}  "
                    }

                    tv_supply_type.text = categoryName
                }
            })

            // The left list shows level-1 categories. The right list shows the children of the
            // last level-1 item tapped.
            val oneAdapter = CategoryAdapter()
            val twoAdapter = CategoryAdapter()

            val oneLevelTree = mCategoryList.filter { categoryTree ->
                categoryTree.level == 1
            }
            val rcvOne: RecyclerView = findViewById(R.id.rcv_category_one)
            val rcvTwo: RecyclerView = findViewById(R.id.rcv_category_two)
            val tvSelectedTip: TextView = findViewById(R.id.tv_selected_tip)

            rcvOne.layoutManager = LinearLayoutManager(mContext)
            rcvOne.adapter = oneAdapter
            oneAdapter.addData(oneLevelTree)
            //一级分类点击事件
            oneAdapter.setOnItemClickListener { adapter, view, position ->
                val tempData = adapter.data as MutableList<CategoryTree>
                val itemData = tempData[position]
                itemData.selected = !itemData.selected
                //刷新列表
                adapter.notifyDataSetChanged()

                if (itemData.childList.isNullOrEmpty()) {
                    twoAdapter.setEmptyView(R.layout.layout_empty)
                } else {
                    twoAdapter.removeEmptyView()
                    twoAdapter.setList(itemData.childList)
                }
            }

            rcvTwo.layoutManager = LinearLayoutManager(mContext)
            rcvTwo.adapter = twoAdapter
            //填充一级的默认第一张
            val firstChildList = oneLevelTree.getOrNull(0)?.childList
            if (!firstChildList.isNullOrEmpty()) {
                twoAdapter.addData(firstChildList)
            }
            // A level-two tap flips the item's flag, syncs it into mSelectedCategoryList, and
            // rebuilds the bracketed list of chosen names, one per line.
            twoAdapter.setOnItemClickListener { adapter, view, position ->
                val tempData = adapter.data as MutableList<CategoryTree>
                val itemData = tempData[position]
                itemData.selected = !itemData.selected
                //刷新列表
                adapter.notifyDataSetChanged()

                handleSelectOpe(itemData)
                var categoryName = ""
                mSelectedCategoryList.forEach {
                    categoryName += "[${it.name}]\n"
                }
                tvSelectedTip.text = categoryName
            }
        }

        /**
         * Keeps mSelectedCategoryList in step with the item's selected flag. The contains checks
         * stop an item from being added twice or removed when it is absent. Matching uses
         * CategoryTree equality.
         */
        internal fun handleSelectOpe(itemData: CategoryTree) {
            if (itemData.selected) {
                if (!mSelectedCategoryList.contains(itemData)) {
                    //添加
                    mSelectedCategoryList.add(itemData)
                }
            } else {
                if (mSelectedCategoryList.contains(itemData)) {
                    //删除
                    mSelectedCategoryList.remove(itemData)
                }
            }
        }

        /**
         * Layout for the drawer. It must contain the actionbar, both recycler views and the tip
         * text looked up in onCreate.
         */
        override fun getImplLayoutId(): Int = R.layout.select_category_drawer
    }

    override fun getLayoutId() = R.layout.activity_open_shop
}
