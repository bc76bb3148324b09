/*
 * Shows the details of one goods item, starting from an intent extra that is either a full
 * GoodsRes or a ShopGoodRes. A ShopGoodRes only supplies a sku_id, which is used to ask the view
 * model for the full record first. Each time a GoodsRes arrives, whether from the intent, the
 * details load or a grade switch, it is stored in mGoodsRes and init redraws the banner and the
 * text fields, wires the buttons and drops the cached cart popup. LiveData observers on the view
 * model close the loading indicator and show tips. The cart popup copies its values from the
 * page's text views, so it must be built after init has filled them.
 */
package com.velmero.app.ui.home.details

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.home.adapter.ImageUrlBannerAdapter
import com.google.gson.Gson
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.CountClickView
import com.dalsazo.entity.dao.CategoryAttrs
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.ShopGoodRes
import com.dalsazo.entity.net.res.UpdateGoodsWrapper
import com.dalsazo.entity.normal.GoodsConditions
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.lxj.xpopup.util.XPopupUtils
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.transformer.DepthPageTransformer
import com.youth.banner.util.BannerUtils
import java.io.File
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.HashMap

/**
 * The activity is its own click listener for the four action views and its own banner listener, so
 * both callbacks read whatever goods record is current.
 */
class FlowerDetailsActivity : BaseActivity(),View.OnClickListener,OnBannerListener<String> {

    /**
     * The goods record now on screen; every observer that receives a new record assigns it here
     * before calling init. Clicks are only wired inside init, so no handler can read it before it
     * is set.
     */
    lateinit var mGoodsRes: GoodsRes

    /**
     * Set only when the intent carried a ShopGoodRes; its sku_id is the key for the details
     * request.
     */
    private lateinit var mShopGoodsRes:ShopGoodRes

    /**
     * The cart popup is built lazily, and null means it will be rebuilt on its next show, so it
     * picks up the current goods.
     */
    private var mShoppingView:BasePopupView?=null

    private val mFlowerDetailsViewModel: FlowerDetailsViewModel by viewModels()

    override fun initView() {
        // The extra is read as a plain Parcelable and dispatched on its runtime type; a missing
        // extra or any other type finishes the activity.
        val parcelable = intent?.getParcelableExtra<Parcelable>(INTENT_KEY)
        mActionbar?.setCenterText("详细")
        parcelable?.let {
            when (it) {
                is GoodsRes -> {
                    mGoodsRes = it
                    init()
                }
                is ShopGoodRes -> {
                    mShopGoodsRes = it
                    // The observer is registered before the request is sent, so the answer cannot
                    // be missed; its dismissLoading pairs with the showLoading just below.
                    mFlowerDetailsViewModel.goodsInfoValue.observe(this, object : Observer<GoodsRes> {
                        override fun onChanged(res: GoodsRes?) {
                            dismissLoading()
                            res?.let {
                                mGoodsRes = it
                                init()
                            }
                        }
                    })
                    showLoading()
                    mFlowerDetailsViewModel.getGoodsDetails(mShopGoodsRes.sku_id)
                }
                else -> {
                    finish()
                }
            }
        }?: finish()
        // Delivers the result of a grade switch from onClick: a wrapper replaces the current goods
        // and redraws the page, while a null wrapper leaves the page as it is and shows a tip.
        mFlowerDetailsViewModel.shopGoodResValue.observe(this,object :Observer<UpdateGoodsWrapper>{
            override fun onChanged(wrapper: UpdateGoodsWrapper?) {
                dismissLoading()
                wrapper?.let {
                    mGoodsRes = it.goodsRes
                    init()
                }?: onTip("该供应商暂无此等级")
            }
        })
        mFlowerDetailsViewModel.tipValue.observe(this,object :Observer<String>{
            override fun onChanged(s: String) {
                onTip(s)
            }
        })
        // Pairs with the showLoading in the favorite branch of onClick; the indicator is dismissed
        // whatever the result, but only a true result shows a tip.
        mFlowerDetailsViewModel.addCollectValue.observe(this,object :Observer<Boolean>{
            override fun onChanged(b: Boolean?) {
                dismissLoading()
                if (b == true){
                    onTip("已收藏")
                }
            }

        })
        // Pairs with the showLoading in the cart popup's button, and on success also dismisses the
        // cached popup.
        mFlowerDetailsViewModel.addShoppingCartValue.observe(this,object :Observer<Boolean>{
            override fun onChanged(b: Boolean?) {
                dismissLoading()
                if (b == true){
                    onTip("添加购物车成功")

                    mShoppingView?.dismiss()
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_flower_details
    }

    /**
     * Branches compare v with freshly found views; findViewById returns the same instance each
     * time, so equality matches the view that was clicked.
     */
    override fun onClick(v: View) {
        when(v){
            findViewById<TextView>(R.id.tv_grade)->{
                // Grade options are the shared attributes of type 1 whose cate_ids contain the
                // goods' first child category id. For example, with childId 7, a grade whose
                // cate_ids are [7, 9] is listed and one with [3] is not. If childId is null, most
                // grades will drop out.
                val gradeList:List<CategoryAttrs> = HomeFragment.mCategoryAttrsList.filter {
                    it.type==1
                }
                val childId = mGoodsRes.cate_ids.childList?.firstOrNull()?.id
                val list =gradeList.filter {
                    it.cate_ids.contains(childId)
                }.map { it.name }
                val mutableList = list.toMutableList()
                XPopup.Builder(context).atView(v).asAttachList(mutableList.toTypedArray(), intArrayOf(), object :
                    OnSelectListener {
                    override fun onSelect(position: Int, text: String?) {
                        // The chosen name is mapped back to an id by searching all type-1 grades,
                        // not only the listed ones, so with duplicate names the first match wins;
                        // no match sends a null grade_id.
                        val gradeId:Int?= gradeList.firstOrNull { it.name==text }?.id

                        showLoading()
                        // The query keeps the same shop and category, swaps in the chosen grade
                        // and sets maturity to 0. It is serialized to JSON and URL-encoded into
                        // the conditions parameter, asking for the first ten rows with status 1.
                        // The answer arrives through shopGoodResValue.
                        val condition = GoodsConditions(
                            shop_id = mGoodsRes.shop_id,
                            cate_ids = listOf(mGoodsRes.cate_ids),
                            grade_id = gradeId,
                            maturity_id = 0,
                            tags = null,
                            keywords = null
                        )
                        val params:HashMap<String,String> = hashMapOf()
                        params["start"] = "0"
                        params["num"] = "10"
                        params["status"] = "1"
                        params["conditions"] = URLEncoder.encode(Gson().toJson(condition),"UTF-8")

                        mFlowerDetailsViewModel.getShopGoods(params)

                    }
                }).show()
            }
            // The result arrives through addCollectValue, which closes the indicator.
            findViewById<TextView>(R.id.tv_favorite)->{
                showLoading()
                mFlowerDetailsViewModel.addCollect(mGoodsRes)
            }
            findViewById<TextView>(R.id.tv_share)->{

            }
            findViewById<TextView>(R.id.tv_shopping)->{
                showShoppingView()
            }
        }
    }

    /**
     * Runs on every new goods record. setOnClickListener replaces any earlier listener, so
     * repeated calls do not stack handlers.
     */
    private fun init(){
        initBannerUI()
        initCommon()
        findViewById<TextView>(R.id.tv_grade).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_favorite).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_shopping).setOnClickListener(this)

        // A new cart popup is built for the new goods on its next show.
        mShoppingView = null
    }

    private fun initBannerUI() {
        // images must be non-null here; the URLs keep the order of the image list, so banner
        // positions match indexes into mGoodsRes.images.
        val images = mGoodsRes.images!!
        val imgs = buildList<String> {
            for (i in images) {
                add(i.img_url)
            }

        }
        val bannerAdapter = ImageUrlBannerAdapter(mContext, imgs)
        findViewById<Banner<String,ImageUrlBannerAdapter>>(R.id.banner_container)
                .apply {
            // The banner auto-scrolls every 5000 ms once start is called at the end of this block.
            setAdapter(bannerAdapter)
                .setLoopTime(5000L)
            setIndicator(CircleIndicator(mContext))
            setIndicatorSelectedColorRes(R.color.colorPrimary)
            setIndicatorNormalColorRes(R.color.colorAccent)
            setIndicatorGravity(IndicatorConfig.Direction.CENTER)
            // Spacing and margins are given in dp and converted to pixels, while setIndicatorWidth
            // takes its values as written.
            setIndicatorSpace(BannerUtils.dp2px(20F).toInt())
            setIndicatorMargins(IndicatorConfig.Margins(BannerUtils.dp2px(10F).toInt()))
            setIndicatorWidth(10, 20)
            setPageTransformer(DepthPageTransformer())
            setOnBannerListener(this@FlowerDetailsActivity)
            start()
        }
    }

    private fun initCommon(){
        findViewById<TextView>(R.id.tv_price).run {
            // The two amounts are added, divided by 100 and cut, not rounded, to two places. For
            // example, 1250 + 300 = 1550 becomes 15.5 and is shown as 15.50.
            setText("￥" + BigDecimal(mGoodsRes.price+mGoodsRes.premium_price).divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_DOWN))
        }
        // labels must be non-null. A comma-separated list with one entry fills only the first
        // label view, and one with two entries fills both. Any other count leaves both views
        // unchanged.
        if (mGoodsRes.labels!!.isNotEmpty()){
            mGoodsRes.labels?.split(",")?.apply {
                if (size==1){
                    findViewById<TextView>(R.id.tv_quick).run {
                        setText(this@apply[0])
                    }
                }else if (size==2){
                    findViewById<TextView>(R.id.tv_quick).run {
                        setText(this@apply[0])
                    }
                    findViewById<TextView>(R.id.tv_quality_one).run {
                        setText(this@apply[1])
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_total_sales).setText("销量:${mGoodsRes.total_sales}")
        findViewById<TextView>(R.id.tv_flower_name).setText(mGoodsRes.title)
        // The color is the name of the first grandchild category (childList[0].childList[0]). A
        // null or empty list at either level falls back to the same fixed text.
        val color = mGoodsRes.cate_ids.childList?.let {
            if (it.isNotEmpty()) it[0].childList?.let {
                if (it.isNotEmpty()) {
                    it[0].name
                } else "未知"
            } ?: "未知" else "未知"
        } ?: "未知"
        findViewById<TextView>(R.id.tv_flower_color).setText(color)
        findViewById<TextView>(R.id.tv_flower_unit).run {
            // Attribute ids are resolved to names in HomeFragment's shared attribute list; an id
            // with no match yields null, which leaves the TextView empty.
            val unit = HomeFragment.mCategoryAttrsList.find { it.id == mGoodsRes.spec_id }?.name
            setText(unit)
        }
        findViewById<TextView>(R.id.tv_stock).setText("库存:${mGoodsRes.stock}")
        findViewById<TextView>(R.id.tv_grade).run {
            val grade =  HomeFragment.mCategoryAttrsList.find { it.id == mGoodsRes.grade_id }?.name
            setText(grade)
        }
        findViewById<TextView>(R.id.tv_flower_mature_value).run {

            val mature = HomeFragment.mCategoryAttrsList.find { it.id == mGoodsRes.maturity_id }?.name
            setText(mature)

        }
        findViewById<TextView>(R.id.tv_flower_branch_len_value).run {
            val branchLen = HomeFragment.mCategoryAttrsList.find { it.id == mGoodsRes.branch_id }?.name
            setText(branchLen)
        }
        findViewById<TextView>(R.id.tv_flower_origin_location_value).run {

            setText(mGoodsRes.city_name)

        }
        findViewById<TextView>(R.id.tv_flower_advantage_value).run {
            val advantage = HomeFragment.mCategoryAttrsList.find { it.id == mGoodsRes.merit_id }?.name
            setText(advantage)
        }
        findViewById<TextView>(R.id.tv_flower_flaw_value).run {

            val flaw = HomeFragment.mCategoryAttrsList.find { it.id == mGoodsRes.flaw_id }?.name
            setText(flaw)

        }
        findViewById<TextView>(R.id.tv_flower_des_value).run {
            setText(mGoodsRes.remark)
        }
        findViewById<TextView>(R.id.tv_flower_tip_value).run {
            setText(mGoodsRes.remark)
        }
        findViewById<TextView>(R.id.tv_flower_more_des).run {  setText(mGoodsRes.remark) }

    }

    /**
     * The click position indexes the same image list that fed the banner, so the viewer opens on
     * the image that was tapped.
     */
    override fun OnBannerClick(data: String?, position: Int) {
        DDLog.e("OnBannerClick data:"+data+",position:"+position)
        // The viewer is given all the goods' images, opened at the clicked one.
        XPopup.Builder(context).asImageViewer(ImageView(context),position,
            mGoodsRes.images!!.map { it.img_url }, null, ImageLoader()
        ).show()
    }

    /**
     * The popup's values are copied once in its onCreate, which is why init clears this cache
     * whenever the goods change.
     */
    private fun showShoppingView(){
        if (mShoppingView == null) {
            mShoppingView = XPopup.Builder(context)
                    .moveUpToKeyboard(false)
                    .asCustom(ShoppingView(context))
        }
        mShoppingView?.show()
    }

    companion object {
        const val INTENT_KEY = "intent_key"
    }

    /**
     * A bottom sheet that shows a summary of the goods, picks a quantity and adds it to the cart.
     */
    inner class ShoppingView(context: Context) : BottomPopupView(context) {
        override fun getMaxHeight(): Int {
            // The sheet is capped at 85% of the window height; for example, a 2000 px window gives
            // 1700 px.
            return (XPopupUtils.getWindowHeight(context) * .85f).toInt()
        }

        override fun onCreate() {
            super.onCreate()
            val iv = findViewById<ImageView>(R.id.iv_flower)
            val tvName = findViewById<TextView>(R.id.tv_flower_name)
            val tvColor = findViewById<TextView>(R.id.tv_flower_color)
            val tvUnit = findViewById<TextView>(R.id.tv_flower_unit)
            val tvGrade = findViewById<TextView>(R.id.tv_flower_grade)
            val tvMature = findViewById<TextView>(R.id.tv_flower_mature)
            val tvBranchLen = findViewById<TextView>(R.id.tv_flower_branch_len)
            val tvSrc = findViewById<TextView>(R.id.tv_flower_src_location)
            val tvAdvantages = findViewById<TextView>(R.id.tv_merit)

            val tvPrice = findViewById<TextView>(R.id.tv_price)
            val tvSales = findViewById<TextView>(R.id.tv_total_sales)
            val tvStock = findViewById<TextView>(R.id.tv_stock)
            val ccv = findViewById<CountClickView>(R.id.ccv_count_shopping)
            // The counter's upper bound is the stock.
            ccv.setMaxCount(mGoodsRes.stock)
            ccv.setAfterClickListener(object : CountClickView.OnClickAfterListener {
                // If the count goes past the stock, a tip is shown and the count is stepped back
                // by one. For example, with stock 5 a value of 6 is reset to 5.
                override fun onAfter(value: Int) {
                    DDLog.i("onAfter value:"+value+",goodsRes:"+mGoodsRes.toString())
                    if (value <= 1){
                        onTip("最少购买一件哦")
                    }else if (value > mGoodsRes.stock){
                        onTip("库存数量有限")
                        ccv.setCurrCount(value-1)
                    }
                }

                override fun onMin() {
                    onTip("最少购买一件哦")
                }
            })
            // Each newly created popup starts at a quantity of 1.
            ccv.setCurrCount(1)
            findViewById<TextView>(R.id.tv_shopping).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View) {
                    // The sheet closes before the request is sent, and the cart result is then
                    // handled by the addShoppingCartValue observer. The cart is sent the sku and
                    // the counter's current count.
                    dismiss()
                    showLoading()
                    mFlowerDetailsViewModel.addShoppingCart(ShoppingCartOpeReq(mGoodsRes.sku_id, null, ccv.getCount()))
                }
            })
            // The first image is used as the thumbnail, with a default flower image shown if
            // loading fails.
            Glide.with(mContext).load(mGoodsRes.images!![0].img_url)
                .error(R.mipmap.icon_flower_default).into(iv)

            // Copy the values already shown on the details page into the popup
            tvName.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_flower_name).text
            tvColor.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_flower_color).text
            tvUnit.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_flower_unit).text
            tvGrade.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_grade).text
            tvMature.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_flower_mature_value).text
            tvBranchLen.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_flower_branch_len_value).text
            tvSrc.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_flower_origin_location_value).text
            tvAdvantages.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_flower_advantage_value).text
            tvPrice.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_price).text
            tvSales.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_total_sales).text
            tvStock.text = this@FlowerDetailsActivity.findViewById<TextView>(R.id.tv_stock).text
        }

        override fun onShow() {
            super.onShow()
        }

        override fun onDismiss() {
        }

        /**
         * Supplies the sheet's content layout, which holds all the views looked up in onCreate.
         */
        override fun getImplLayoutId(): Int {
            return R.layout.dialog_shopping
        }
    }

    /**
     * Image loader for the XPopup viewer; it loads full-size images so that zooming stays sharp,
     * and shows the default flower image while loading.
     */
    class ImageLoader:XPopupImageLoader{
        override fun loadImage(
            position: Int,
            url: Any,
            imageView: ImageView
        ) {
            Glide.with(imageView).load(url).apply(RequestOptions().placeholder(R.mipmap.icon_flower_default)
                .override(Target.SIZE_ORIGINAL))  //加载原图
                .into(imageView)
        }

        override fun getImageFile(
            context: Context,
            uri: Any
        ): File? {
            // submit().get() blocks until the download ends, so this must not run on the main
            // thread. Any failure is printed and null is returned.
            try {
                return Glide.with(context).downloadOnly().load(uri).submit().get()
            }catch (e:Exception){ e.printStackTrace() }
            return null
        }
    }
}
