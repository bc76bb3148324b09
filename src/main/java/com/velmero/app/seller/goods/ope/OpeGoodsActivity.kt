/*
 * Runs the seller form for adding or editing one goods listing. The intent picks add or edit mode
 * and may carry an existing GoodsRes, which refreshUI copies into both the form views and the
 * shared OpeGoodsReq. Pickers, popups and the image grid then fill that same request. On confirm,
 * handleOpeGoods checks every field and either submits at once or uploads new pictures first,
 * leaving the submit to the uploadPicValue observer. LiveData observers set up in initView handle
 * each ViewModel result, and a successful create or update closes the screen.
 */
package com.velmero.app.seller.goods.ope

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.ui.category.CategoryAdapter
import com.velmero.app.ui.home.HomeFragment
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.utils.GlideEngine
import com.dalsazo.core.widget.ActionBar
import com.dalsazo.core.widget.pic.FullyGridLayoutManager
import com.dalsazo.core.widget.pic.GridImageAdapter
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.req.OpeGoodsReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.LintLocation
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.ScreenUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.DrawerPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import java.math.BigDecimal

class OpeGoodsActivity : BaseActivity(),View.OnClickListener {

    /**
     * Intent extra keys and mode values shared with callers. MAX_PIC_COUNT caps both the grid size
     * and how many gallery picks are allowed.
     */
    companion object{

        const val OPE_TYPE_KEY = "ope_type_key"
        const val GOODS_INFO_KEY = "goods_info_key"

        const val OPE_TYPE_OF_EDIT = 0
        const val OPE_TYPE_OF_ADD = 1

        const val MAX_PIC_COUNT = 4
    }

    /**
     * Created lazily from this activity's ViewModel store, so the instance and its LiveData
     * survive configuration changes.
     */
    private val mOpeGoodsViewModel by ViewModelLazy(OpeGoodsViewModel::class, ViewModelStoreProvider(this), ViewModelFactoryProvider(this))

    private lateinit var mAdapter: GridImageAdapter

    /**花木类型*/
    private val mCategoryList = mutableListOf<CategoryTree>()

    /**
     * Region tree for the three-level picker; it stays null until the location observer receives a
     * province list and city and area lists that are all non-empty.
     */
    private var mLintLocation:LintLocation?= null

    /**
     * Single request object that every picker, the popups, refreshUI and handleOpeGoods write
     * into; the same instance is sent to createGoods or updateGoods.
     */
    val mReq = OpeGoodsReq()

    /**
     * Defaults to add mode; only an OPE_TYPE_OF_EDIT extra switches the title, the success tip and
     * the ViewModel call to update.
     */
    private var mOpeType = OPE_TYPE_OF_ADD

    /**
     * Goods being edited; when it is null, refreshUI leaves the form empty and no stored images
     * are preloaded.
     */
    private var mGoodsRes:GoodsRes? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_add_goods
    }

    override fun initView() {
        // A missing extra falls back to OPE_TYPE_OF_ADD through the getIntExtra default.
        mOpeType = intent?.getIntExtra(OPE_TYPE_KEY,OPE_TYPE_OF_ADD)!!

        val goodsInfo = intent?.getParcelableExtra<GoodsRes>(GOODS_INFO_KEY)
        if(goodsInfo != null){
            mGoodsRes = goodsInfo
            // Setting goods_id here ties a later update call to the existing goods row.
            mReq.goods_id = goodsInfo.id
        }

        if(mOpeType == OPE_TYPE_OF_ADD){
            mActionbar?.setCenterText("新增商品")
        }else{
            mActionbar?.setCenterText("编辑商品")
        }
        // The action bar's confirm text is the only trigger for validation and submit.
        mActionbar?.setRightText("确定"){
            handleOpeGoods()
        }

        // 选择品种
        findViewById<LinearLayout>(R.id.ll_category).setOnClickListener(this)
        // 选择城市
        findViewById<LinearLayout>(R.id.ll_city).setOnClickListener(this)
        // 选择等级
        findViewById<LinearLayout>(R.id.ll_grade).setOnClickListener(this)
        // 选择颜色
        findViewById<LinearLayout>(R.id.ll_color).setOnClickListener(this)
        // 选择枝长
        findViewById<LinearLayout>(R.id.ll_branch_len).setOnClickListener(this)
        // 选择规格
        findViewById<LinearLayout>(R.id.ll_specs).setOnClickListener(this)
        // 选择成熟度
        findViewById<LinearLayout>(R.id.ll_mature).setOnClickListener(this)
        // 选择成瑕疵
        findViewById<LinearLayout>(R.id.ll_flaw).setOnClickListener(this)
        // 选择成优点
        findViewById<LinearLayout>(R.id.ll_merit).setOnClickListener(this)

        // A three-column grid with 8dp spacing, whose adapter is capped at MAX_PIC_COUNT pictures.
        findViewById<RecyclerView>(R.id.rcv_pic).layoutManager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcv_pic).addItemDecoration(
            GridSpacingItemDecoration(3,
                ScreenUtils.dip2px(this, 8f), false))
        mAdapter = GridImageAdapter(getContext(), onAddPicClickListener)
        mAdapter.setSelectMax(MAX_PIC_COUNT)
        findViewById<RecyclerView>(R.id.rcv_pic).adapter = mAdapter

        // Stored images become LocalMedia whose path is the remote img_url. mReq.images keeps the
        // same list, so handleOpeGoods can later tell kept pictures apart from new ones by
        // comparing paths.
        if(mGoodsRes != null){
            // 显示 商品图片
            val imageList = mutableListOf<LocalMedia>()
            mGoodsRes!!.images?.forEach {
                val localMedia = LocalMedia()
                localMedia.path = it.img_url
                imageList.add(localMedia)
            }
            mReq.images = mGoodsRes!!.images
            mAdapter.setList(imageList)
        }

        refreshUI()

        // The category tree feeds CategoryDrawerPopup. Loading is dismissed here because initView
        // shows it just before getShopCategoryTree.
        mOpeGoodsViewModel.shopCategoryTreeValue.observe(this, Observer {
            dismissLoading()
            if(it.isNullOrEmpty()){
                onTip("店铺未开通商品或获取失败")
            }else{
                mCategoryList.clear()
                mCategoryList.addAll(it)
            }
        })

        mOpeGoodsViewModel.tipValue.observe(this, Observer {
            onTip(it)
        })

        // After a tap on the area row with no data yet, this observer reopens the picker once the
        // loaded tree has provinces, cities and areas.
        mOpeGoodsViewModel.locationDataValue.observe(this, Observer {
            dismissLoading()
            if(it != null && !it.province.isNullOrEmpty() && !it.cityList.isNullOrEmpty() && !it.areaList.isNullOrEmpty() ){
                mLintLocation = it
                showSelectArea()
            }else{
                onTip("获取地区失败，请重试")
            }
        })

        // Only runs after handleOpeGoods has uploaded new pictures. An empty or null result stops
        // the submit and shows an error.
        mOpeGoodsViewModel.uploadPicValue.observe(this, Observer { pathList ->
            if(pathList.isNullOrEmpty()){
                dismissLoading()
                onTip("上传图片失败")
            }else{
                // Example: stored [a, b, c], grid now holds a, c and one new picture that uploads
                // as u. Then kept is [a, c] and the images become (0,a), (1,c), (2,u).
                val imgInfoList = mutableListOf<GoodsRes.ImageInfo>()
                // The stored images still in the grid come first, then the uploaded paths in the
                // order the upload returns; the position becomes the first value of each ImageInfo.
                val kept = mReq.images?.map { it.img_url }?.filter { url -> mAdapter.data.any { it.path == url } }.orEmpty()
                (kept + pathList).forEachIndexed { index, path ->  imgInfoList.add(GoodsRes.ImageInfo(index,path)) }
                // Loading is left visible here, so the opeGoodsValue observer is the one that
                // dismisses it.
                mReq.images = imgInfoList
                if(mOpeType == OPE_TYPE_OF_ADD){
                    mOpeGoodsViewModel.createGoods(mReq)
                }else{
                    mOpeGoodsViewModel.updateGoods(mReq)
                }
            }
        })

        // Only a true result shows a tip and finishes. A false result just hides the loading
        // indicator and keeps the form open.
        mOpeGoodsViewModel.opeGoodsValue.observe(this, Observer {
            dismissLoading()
            if(it){
                if(mOpeType == OPE_TYPE_OF_ADD){
                    onTip("新增商品成功")
                }else{
                    onTip("编辑商品成功")
                }
                finish()
            }
        })

        // Starts the category load that the shopCategoryTreeValue observer handles.
        showLoading()
        mOpeGoodsViewModel.getShopCategoryTree()
    }

    /**
     * Edit mode only: it fills each view from mGoodsRes and copies the matching ids into mReq.
     * Without the id copies, an untouched picker would send no value. Attribute names come from
     * HomeFragment.mCategoryAttrsList, so an id not found there leaves that text null.
     */
    private fun refreshUI(){
        mGoodsRes?.let {
            // 品种节点
            val categoryTree = it.cate_ids!!

            // Only the top category node is looked up by id in HomeFragment.mCategoryTreeList to
            // show its name. The whole stored cate_ids tree is what goes into the request.
            val selectCategoryTree = HomeFragment.mCategoryTreeList.find { tree -> tree.id == categoryTree.id }
            findViewById<TextView>(R.id.tv_category_value).text = selectCategoryTree?.name
            mReq.cate_ids = it.cate_ids

            // 地区
            findViewById<TextView>(R.id.tv_user_area).text = "${it.province_name}${it.city_name}${it.district_name}"
            mReq.province_id = it.province_id
            mReq.city_id = it.city_id
            mReq.district_id = it.district_id

            // 产地
            findViewById<EditText>(R.id.et_src_location_value).setText(it.address)
            mReq.address = it.address

            // 等级
            findViewById<TextView>(R.id.tv_grade_value).text =
                HomeFragment.mCategoryAttrsList.find { attr -> attr.id == it.grade_id }?.name
            mReq.grade_id = it.grade_id

            // 颜色
            var colorName = "未知"
            // The color shown is the name of the first child of the first child, because the color
            // popup narrows that list to the chosen entry. With no such node the text stays "未知".
            categoryTree.childList?.let { colorTrees ->
                if(colorTrees.isNotEmpty()){
                    colorTrees[0].childList?.let { lastTrees ->
                        if(lastTrees.isNotEmpty()){
                            colorName = lastTrees[0].name
                        }
                    }
                }
            }
            findViewById<TextView>(R.id.tv_color_value).text = colorName

            // 枝长
            findViewById<TextView>(R.id.tv_branch_len_value).text =
                HomeFragment.mCategoryAttrsList.find { attr -> attr.id == it.branch_id }?.name
            mReq.branch_id = it.branch_id

            // 规格
            findViewById<TextView>(R.id.tv_specs_value).text =
                HomeFragment.mCategoryAttrsList.find { attr -> attr.id == it.spec_id }?.name
            mReq.spec_id = it.spec_id

            // 成熟度
            findViewById<TextView>(R.id.tv_mature_value).text =
                HomeFragment.mCategoryAttrsList.find { attr -> attr.id == it.maturity_id }?.name
            mReq.maturity_id = it.maturity_id

            // 瑕疵
            findViewById<TextView>(R.id.tv_flaw_value).text =
                HomeFragment.mCategoryAttrsList.find { attr -> attr.id == it.flaw_id }?.name
            mReq.flaw_id = it.flaw_id

            // 优点
            findViewById<TextView>(R.id.tv_merit_value).text =
                HomeFragment.mCategoryAttrsList.find { attr -> attr.id == it.merit_id }?.name
            mReq.merit_id = it.merit_id


            // 库存
            findViewById<EditText>(R.id.et_stock_value).setText("${it.stock}")
            mReq.stock = it.stock


            // 重量

            val bWeight = BigDecimal(it.weight!!).divide(BigDecimal(1000))
            // Weight is stored in thousandths and shown with two decimals, cut off rather than
            // rounded. For example, 1505 gives 1.505, which shows as 1.50.
            val bigDecimalWeight = bWeight.setScale(2, BigDecimal.ROUND_DOWN)
            findViewById<EditText>(R.id.et_weight_value).setText("$bigDecimalWeight")
            // The stored raw value goes back into the request, so an unedited weight stays exact
            // even though the display was truncated.
            mReq.weight = it.weight!!.toInt()



            // 价格
            val bPrice = BigDecimal(it.price!!).divide(BigDecimal(100))
            // Price is stored in hundredths. For example, 1999 shows as 19.99.
            val bigDecimalPrice = bPrice.setScale(2, BigDecimal.ROUND_DOWN)
            findViewById<EditText>(R.id.et_price_value).setText("$bigDecimalPrice")
            mReq.price = it.price!!.toInt()

            // 备注
            findViewById<EditText>(R.id.et_details_des).setText(it.remark)
            mReq.remark = it.remark
        }

    }


    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener{
        // Only the space that is left can be picked, so with one picture in the grid the gallery
        // allows 4 − 1 = 3. The chosen pictures return through onActivityResult with
        // CHOOSE_REQUEST.
        override fun onAddPicClick() {
            PictureSelector
                .create(this@OpeGoodsActivity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(MAX_PIC_COUNT - mAdapter.data.size)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    /**
     * Each row is matched by comparing the clicked view with a fresh findViewById. Any other view
     * does nothing.
     */
    override fun onClick(v: View?) {
        if(v == findViewById<LinearLayout>(R.id.ll_category)){
            XPopup.Builder(getContext()).asCustom(CategoryDrawerPopup(getContext())).show()
        }else if(v == findViewById<LinearLayout>(R.id.ll_city)){
            showSelectArea()
        }else if(v == findViewById<LinearLayout>(R.id.ll_grade)){
            showGradeUI()
        }else if(v == findViewById<LinearLayout>(R.id.ll_color)){
            showColorUI()
        }else if(v == findViewById<LinearLayout>(R.id.ll_branch_len)){
            showBranchLenUI()
        }else if(v == findViewById<LinearLayout>(R.id.ll_specs)){
            showSpecsUI()
        }else if(v == findViewById<LinearLayout>(R.id.ll_mature)){
            showMatureUI()
        }else if(v == findViewById<LinearLayout>(R.id.ll_flaw)){
            showFlawUI()
        }else if(v == findViewById<LinearLayout>(R.id.ll_merit)){
            showMeritUI()
        }
    }

    // 处理 添加 更新商品
    private fun handleOpeGoods(){
        // Checks run in form order and stop at the first empty field with its tip. The text fields
        // are copied into mReq along the way, so a failed check can leave earlier fields already
        // updated.
        if(findViewById<TextView>(R.id.tv_category_value).text.isEmpty()){
            onTip("请先选择品种类型")
            return
        }
        if(findViewById<TextView>(R.id.tv_user_area).text.isEmpty()){
            onTip("请先选择地区")
            return
        }
        if(findViewById<EditText>(R.id.et_src_location_value).text.isEmpty()){
            onTip("请先输入商品产地")
            return
        }
        mReq.address = findViewById<EditText>(R.id.et_src_location_value).text.toString()
        if(findViewById<TextView>(R.id.tv_grade_value).text.isEmpty()){
            onTip("请先选择等级")
            return
        }
        if(findViewById<TextView>(R.id.tv_color_value).text.isEmpty()){
            onTip("请先选择颜色")
            return
        }
        if(findViewById<TextView>(R.id.tv_branch_len_value).text.isEmpty()){
            onTip("请先选择枝长")
            return
        }
        if(findViewById<TextView>(R.id.tv_specs_value).text.isEmpty()){
            onTip("请先选择规格")
            return
        }
        if(findViewById<TextView>(R.id.tv_mature_value).text.isEmpty()){
            onTip("请先选择成熟度")
            return
        }
        if(findViewById<TextView>(R.id.tv_flaw_value).text.isEmpty()){
            onTip("请先选择成瑕疵")
            return
        }
        if(findViewById<TextView>(R.id.tv_merit_value).text.isEmpty()){
            onTip("请先选择成优点")
            return
        }
        if(findViewById<EditText>(R.id.et_stock_value).text.isEmpty()){
            onTip("请先输入库存")
            return
        }
        // Text that is not a whole number shows the same tip as an empty field and stops the
        // submit.
        mReq.stock = findViewById<EditText>(R.id.et_stock_value).text.toString().toIntOrNull() ?: return onTip("请先输入库存")

        if(findViewById<EditText>(R.id.et_weight_value).text.isEmpty()){
            onTip("请先输入重量")
            return
        }
        // Turns the typed weight back into thousandths and truncates it, so 1.5 becomes 1500.
        mReq.weight = ((findViewById<EditText>(R.id.et_weight_value).text.toString().toDoubleOrNull() ?: return onTip("请先输入重量")) * 1000).toInt()

        if(findViewById<EditText>(R.id.et_price_value).text.isEmpty()){
            onTip("请先输入价格")
            return
        }
        // Rounding rather than truncating avoids double error, so 19.99 × 100 = 1998.99… is sent
        // as 1999.
        mReq.price = Math.round((findViewById<EditText>(R.id.et_price_value).text.toString().toDoubleOrNull() ?: return onTip("请先输入价格")) * 100).toInt()
        if(findViewById<EditText>(R.id.et_details_des).text.isEmpty()){
            onTip("请先输入商品描述")
            return
        }
        mReq.remark = findViewById<EditText>(R.id.et_details_des).text.toString()
        // At least one picture is required, and the grid cap keeps the count at four or fewer.
        if(mAdapter.data.size < 1){
            onTip("至少需要上传一张商品图片")
            return
        }
        showLoading()
        // 上传图片
        val localList = mAdapter.data.map { localMedia ->
            val path = localMedia.path
            if(path.startsWith("content://")){
                localMedia.androidQToPath
            }else{
                path
            }
        }
        // changed becomes true when there are no stored images or when any grid path is missing
        // from the stored URL list. Removing a stored picture alone does not set it.
        var changed = false

        val existingImgUrlList = mReq.images?.map { image -> image.img_url }
        DDLog.e("existingImgUrlList:$existingImgUrlList,localPicPathList:$localList")
        if(existingImgUrlList.isNullOrEmpty()){
            changed = true
        }else{
            // 判断是否修改图片
            localList.forEach {
                changed = changed || !existingImgUrlList.contains(it)
            }
        }
        DDLog.e("changed:$changed")
        // With no new pictures, the request goes out at once with only the stored images still in
        // the grid. Otherwise only the new paths are uploaded, and the request waits for the
        // upload result.
        if(!changed){
            // 表示图片信息没变: no new picture, so only the kept images are submitted
            mReq.images = mReq.images?.filter { image -> localList.contains(image.img_url) }
            if(mOpeType == OPE_TYPE_OF_ADD){
                mOpeGoodsViewModel.createGoods(mReq)
            }else{
                mOpeGoodsViewModel.updateGoods(mReq)
            }
        }else{
            // The request is not submitted here. Only the new pictures are uploaded; the
            // uploadPicValue observer replaces mReq.images with the kept and uploaded paths and
            // then calls create or update.
            mOpeGoodsViewModel.uploadPic(localList.filter { existingImgUrlList?.contains(it) != true })
        }
    }

    /**
     * Only a successful CHOOSE_REQUEST result is handled. New pictures are appended after the ones
     * already in the grid.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DDLog.e("OpeGoodsActivity onActivityResult mAdapter.data.size：${mAdapter.data.size}")
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                    if(selectList.isNullOrEmpty()){
                        onTip("请选择图片")
                    }else{
                        // 图片集合
                        mAdapter.addList(selectList)
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    // 显示多级选择地址
    private fun showSelectArea(){
        // The picker needs the region data. When that data is missing, it is loaded first, and the
        // location observer calls back into this method.
        if(mLintLocation != null && !mLintLocation?.province.isNullOrEmpty() && !mLintLocation?.cityList.isNullOrEmpty() && !mLintLocation?.areaList.isNullOrEmpty()){
            val pvOptions = OptionsPickerBuilder(this,OnOptionsSelectListener { options1, options2, options3, v ->
                DDLog.i("options1:$options1,options2:$options2,options3:$options3")
                // The three indices select a province, then its city, then that city's area. Each
                // level's code and name go into mReq, and the label is built from the names joined
                // without separators.
                val provinceOptions = mLintLocation?.province?.get(options1)
                var addressName = ""
                provinceOptions?.let { province ->
                    addressName += province.name
                    mReq.province_id = province.code.toLong()
                    mReq.province_name = province.name
                    val cityOptions = province.cityList?.get(options2)
                    cityOptions?.let { city ->
                        addressName += city.name
                        mReq.city_id = city.code.toLong()
                        mReq.city_name = city.name
                        val areaOptions = city.areaList?.get(options3)
                        areaOptions?.let { area ->
                            addressName += area.name
                            mReq.district_id = area.code.toLong()
                            mReq.district_name = area.name
                        }
                    }
                }
                findViewById<TextView>(R.id.tv_user_area).text = addressName
            }).setTitleText("城市选择").setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build<Any>()

            // The picker receives the same three lists that the null and empty check above
            // verified.
            pvOptions.setPicker(mLintLocation!!.province, mLintLocation!!.cityList, mLintLocation!!.areaList)
            pvOptions.show()
        }else{
            showLoading()
            // Loading is shown until the locationDataValue observer answers, whether the load
            // succeeded or failed.
            mOpeGoodsViewModel.loadLocationJsonData("chinaCityCode.json")
        }
    }

    // 显示品种等级
    private fun showGradeUI(){
        // Needs a chosen category. Only attributes with type 1 that list the first child
        // category's id appear as choices.
        if(mReq.cate_ids!= null){
            val gradesAttrs = HomeFragment.mCategoryAttrsList.filter { attr -> attr.type == 1 }
            val varietyId = mReq.cate_ids?.childList?.get(0)?.id
            val varietyAttrs = gradesAttrs.filter { labelAttr -> labelAttr.cate_ids.contains(varietyId) }
            val varietyNames = varietyAttrs.map { it.name }
            // The list names are built from varietyAttrs in the same order, so the selected
            // position indexes straight back to the matching attribute id.
            XPopup.Builder(getContext()).asBottomList("请选择等级",varietyNames.toTypedArray(),
                OnSelectListener { position, text ->
                    mReq.grade_id =varietyAttrs[position].id
                    findViewById<TextView>(R.id.tv_grade_value).text = text
                }).show()
        }else{
            onTip("请选择品种类型")
        }
    }

    // 选择颜色
    private fun showColorUI(){
        if(mReq.cate_ids == null){
            onTip("请选择品种类型")
        }else{
            XPopup.Builder(getContext()).asCustom(ColorDrawerPopup(getContext())).show()
        }
    }

    // 显示枝长
    private fun showBranchLenUI(){
        if(mReq.cate_ids!= null){
            // Works like the grade picker, but uses attributes of type 4 and caps the list height
            // at 1000.
            val branchLenAttrs = HomeFragment.mCategoryAttrsList.filter { attr -> attr.type == 4 }
            val varietyId = mReq.cate_ids?.childList?.get(0)?.id
            val varietyAttrs = branchLenAttrs.filter { labelAttr -> labelAttr.cate_ids.contains(varietyId) }
            val varietyNames = varietyAttrs.map { it.name }
            XPopup
                .Builder(getContext())
                .maxHeight(1000)
                .asBottomList("请选择枝长",varietyNames.toTypedArray(), OnSelectListener { position, text ->
                    mReq.branch_id = varietyAttrs[position].id
                    findViewById<TextView>(R.id.tv_branch_len_value).text = text
                }).show()
        }else{
            onTip("请选择品种类型")
        }
    }

    // 显示规格
    private fun showSpecsUI(){
        if(mReq.cate_ids!= null){
            val specsAttrs = HomeFragment.mCategoryAttrsList.filter { attr -> attr.type == 3 }
            val varietyId = mReq.cate_ids?.childList?.get(0)?.id
            val varietyAttrs = specsAttrs.filter { labelAttr -> labelAttr.cate_ids.contains(varietyId) }
            val varietyNames = varietyAttrs.map { it.name }
            XPopup
                .Builder(getContext())
                .maxHeight(1000)
                .asBottomList("请选择规格",varietyNames.toTypedArray(), OnSelectListener { position, text ->
                    mReq.spec_id = varietyAttrs[position].id
                    findViewById<TextView>(R.id.tv_specs_value).text = text
                }).show()
        }else{
            onTip("请选择品种类型")
        }
    }

    // 显示成熟度
    private fun showMatureUI(){
        if(mReq.cate_ids!= null){
            // The same filtering is used here with type 5, with type 3 for specs, type 2 for flaw
            // and type 6 for merit. Each one writes its own id field.
            val matureAttrs = HomeFragment.mCategoryAttrsList.filter { attr -> attr.type == 5 }
            val varietyId = mReq.cate_ids?.childList?.get(0)?.id
            val varietyAttrs = matureAttrs.filter { labelAttr -> labelAttr.cate_ids.contains(varietyId) }
            val varietyNames = varietyAttrs.map { it.name }
            XPopup
                .Builder(getContext())
                .maxHeight(1000)
                .asBottomList("请选择成熟度",varietyNames.toTypedArray(), OnSelectListener { position, text ->
                    mReq.maturity_id = varietyAttrs[position].id
                    findViewById<TextView>(R.id.tv_mature_value).text = text
                }).show()
        }else{
            onTip("请选择品种类型")
        }
    }

    // 显示成瑕疵
    private fun showFlawUI(){
        if(mReq.cate_ids!= null){
            val flawAttrs = HomeFragment.mCategoryAttrsList.filter { attr -> attr.type == 2 }
            val varietyId = mReq.cate_ids?.childList?.get(0)?.id
            val varietyAttrs = flawAttrs.filter { labelAttr -> labelAttr.cate_ids.contains(varietyId) }
            val varietyNames = varietyAttrs.map { it.name }
            XPopup
                .Builder(getContext())
                .maxHeight(1000)
                .asBottomList("请选择成瑕疵",varietyNames.toTypedArray(), OnSelectListener { position, text ->
                    mReq.flaw_id = varietyAttrs[position].id
                    findViewById<TextView>(R.id.tv_flaw_value).text = text
                }).show()
        }else{
            onTip("请选择品种类型")
        }
    }

    // 显示成优点
    private fun showMeritUI(){
        if(mReq.cate_ids!= null){
            val meritAttrs = HomeFragment.mCategoryAttrsList.filter { attr -> attr.type == 6 }
            val varietyId = mReq.cate_ids?.childList?.get(0)?.id
            val varietyAttrs = meritAttrs.filter { labelAttr -> labelAttr.cate_ids.contains(varietyId) }
            val varietyNames = varietyAttrs.map { it.name }
            XPopup
                .Builder(getContext())
                .maxHeight(1000)
                .asBottomList("请选择成优点",varietyNames.toTypedArray(), OnSelectListener { position, text ->
                    mReq.merit_id = varietyAttrs[position].id
                    findViewById<TextView>(R.id.tv_merit_value).text = text
                }).show()
        }else{
            onTip("请选择品种类型")
        }
    }

    /**
     * Binds each plain string, here a color name, to the shared category list item layout.
     */
    class ColorAdapter:BaseQuickAdapter<String,BaseViewHolder>(R.layout.category_tree_item){
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv_category_name,item)
        }
    }

    /**
     * A drawer with two columns for choosing a category. The left column holds level-1 nodes from
     * mCategoryList, and the right column starts with the children of the first node. The confirm
     * and item click listeners get this popup and the other column's adapter.
     */
    inner class CategoryDrawerPopup(context: Context) :DrawerPopupView(context) {
        val activity: OpeGoodsActivity get() = this@OpeGoodsActivity

        private lateinit var actionbar: ActionBar

        override fun getImplLayoutId(): Int {
            return R.layout.select_category_drawer
        }

        override fun onCreate() {
            super.onCreate()
            actionbar = findViewById(R.id.actionbar)
            actionbar.showBackImg(false)
            actionbar.setCenterText("商品分类")
            actionbar.setRightTextSize(14)
            actionbar.setRightTextColor(R.color.yellow)
            actionbar.setRightText("确定", CategoryDrawerPopupDismissListener(this))
            val categoryOneAdapter = CategoryAdapter()
            val categoryTwoAdapter = CategoryAdapter()
            val rcvCategoryOne = findViewById<RecyclerView>(R.id.rcv_category_one)
            val rcvCategoryTwo = findViewById<RecyclerView>(R.id.rcv_category_two)
            val tvSelectedTip = findViewById<TextView>(R.id.tv_selected_tip)
            // Filled by the shopCategoryTreeValue observer. If the drawer opens before that load
            // finishes, both columns stay empty.
            val categoryTrees = mCategoryList.filter { categoryTree -> categoryTree.level == 1 }

            rcvCategoryOne.layoutManager = LinearLayoutManager(this@OpeGoodsActivity.mContext)
            rcvCategoryOne.adapter = categoryOneAdapter
            categoryOneAdapter.addData(categoryTrees)
            categoryOneAdapter.setOnItemClickListener(CategoryOneItemClickListener(categoryTwoAdapter))

            rcvCategoryTwo.layoutManager = LinearLayoutManager(this@OpeGoodsActivity.mContext)
            rcvCategoryTwo.adapter = categoryTwoAdapter
            // 默认展示第一个一级品种的子节点
            val firstTree = categoryTrees.firstOrNull()
            val childList = firstTree?.childList
            if(firstTree != null){
                // Each child of the first node gets parentId set to that node's id before it is
                // shown.
                childList?.forEach { categoryTree -> categoryTree.parentId = firstTree.id }
            }
            if(!childList.isNullOrEmpty()){
                categoryTwoAdapter.addData(childList)
            }
            categoryTwoAdapter.setOnItemClickListener(CategoryTwoItemClickListener(this, categoryOneAdapter))
        }
    }

    /**
     * A drawer listing the color names under the first child of the chosen category. Picking one
     * closes the drawer, shows the name and narrows the request's category tree to that color.
     */
    inner class ColorDrawerPopup(context: Context) :DrawerPopupView(context),OnItemClickListener {

        private lateinit var actionbar: ActionBar

        override fun getImplLayoutId(): Int {
            return R.layout.select_color_creat_goods
        }

        override fun onCreate() {
            super.onCreate()
            actionbar = findViewById(R.id.actionbar)
            actionbar.showBackImg(false)
            actionbar.setCenterText("选择颜色")
            actionbar.setRightTextSize(14)
            actionbar.setLeftTextSize(14)
            actionbar.setLeftText("取消", ColorDrawerPopupNoOpClickListener)
            actionbar.setRightTextColor(R.color.color_ffcc33)
            actionbar.setRightText("确定", ColorDrawerPopupDismissListener(this))
            val rcvColor = findViewById<RecyclerView>(R.id.rcv_color)
            val colorAdapter = ColorAdapter()
            colorAdapter.setOnItemClickListener(this)
            rcvColor.layoutManager = LinearLayoutManager(this@OpeGoodsActivity.mContext)
            rcvColor.adapter = colorAdapter
            // No list is shown when the category has no children or when its first child has no
            // child list.
            val childList = mReq.cate_ids?.childList
            childList?.let {
                // 判断 当前品种类型是否有子节点
                if(childList.isNotEmpty()){
                    val colorArray = mReq.cate_ids?.childList?.get(0)?.childList?.map { tree -> tree.name }
                    if(colorArray != null){
                        colorAdapter.addData(colorArray)
                    }
                }
            }
        }

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            dismiss()
            // The tapped string becomes the shown color, so handleOpeGoods sees a non-empty value.
            this@OpeGoodsActivity.findViewById<TextView>(R.id.tv_color_value).text = adapter.data[position] as String
            val childList = mReq.cate_ids?.childList?.get(0)?.childList
            childList?.let {
                if(childList.isNotEmpty()){
                    // This replaces the first child's children with the nodes named like the tap.
                    // After that the request carries only the chosen color, and reopening this
                    // popup lists only that name.
                    mReq.cate_ids?.childList?.get(0)?.childList = childList.
                        filter { categoryTree -> categoryTree.name == adapter.data[position] }
                }
            }
        }
    }

}
