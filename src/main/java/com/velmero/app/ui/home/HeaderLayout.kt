/*
 * Builds the home screen's header, which holds an ad image carousel, filter labels, two toggle
 * tabs and four sort columns, and forwards every click on them to HomeFragment. The fragment is
 * the controller: it gets clicks through onClick and then calls back into setAdList, handleSelect,
 * handleSort, handlePltRecommend and handleNewProduct to update what the header shows. A single
 * mSortAcs flag is shared by all four sort columns, so the arrow direction depends on how many
 * highlighted sorts came before. The constructor inflates the layout at once, so the fragment must
 * already be attached when this is created.
 */
package com.velmero.app.ui.home

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velmero.app.R
import com.velmero.app.ui.home.adapter.ImageUrlBannerAdapter
import com.dalsazo.core.widget.DrawableCenterTextView
import com.dalsazo.entity.net.res.AdRes
import com.dalsazo.entity.normal.SortType
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.transformer.DepthPageTransformer
import com.youth.banner.util.BannerUtils

/**
 * Uses the fragment's context for the LinearLayout, but initView calls requireContext, which
 * throws if the fragment is not attached.
 */
class HeaderLayout(private val mHomeFragment: HomeFragment) : LinearLayout(mHomeFragment.context),
    View.OnClickListener {
    /**
     * Carousel of image URLs, set up again on every setAdList call.
     */
    private lateinit var mBanner: Banner<String, ImageUrlBannerAdapter>

    /**
     * Holds the view found by R.id.ll_fix; getDistanceY reads its position on screen.
     */
    private var mViewFix: View? = null
    private lateinit var mTvColorSelect: TextView
    private lateinit var mTvGradeSelect: TextView
    private lateinit var mTvMatureSelect: TextView
    private lateinit var mTvLabelSelect: TextView

    private lateinit var mTvPltRecommend: TextView
    private lateinit var mTvNewProduct: TextView
    /**
     * Chooses which arrow the next highlighted sort shows. true gives the ascending icon, and
     * handleSort flips it after each highlighted sort.
     */
    private var mSortAcs: Boolean = true

    init {
        initView()
    }

    /**
     * Lets the fragment set the arrow direction for the next handleSort call, for example to reset
     * it when the sort changes.
     */
    fun setSortAcs(newStatus: Boolean) {
        this.mSortAcs = newStatus
    }

    /**
     * Gives a useful value only after layout. Before the view is placed, getLocationOnScreen
     * leaves zeros in the array.
     */
    fun getDistanceY(): Int {
        val location = IntArray(2)
        // Throws NullPointerException if the inflated layout had no R.id.ll_fix view.
        mViewFix!!.getLocationOnScreen(location)

        // 获取控件在屏幕上的 y 坐标
        return location[1]
    }

    private fun initView() {
        // Passing this as root attaches the inflated content to this LinearLayout. The returned
        // view is this layout, so each findViewById below searches the header itself.
        val view: View =
            LayoutInflater.from(mHomeFragment.requireContext()).inflate(R.layout.home_head_banner, this)
        mBanner = view.findViewById(R.id.banner_container)
        mViewFix = view.findViewById<View?>(R.id.ll_fix)

        mTvColorSelect = view.findViewById(R.id.tv_color_select)
        mTvColorSelect.setOnClickListener(this)
        mTvGradeSelect = view.findViewById(R.id.tv_grade_select)
        mTvGradeSelect.setOnClickListener(this)
        mTvMatureSelect = view.findViewById(R.id.tv_mature_select)
        mTvMatureSelect.setOnClickListener(this)
        mTvLabelSelect = view.findViewById(R.id.tv_label_select)
        mTvLabelSelect.setOnClickListener(this)
        mTvPltRecommend = view.findViewById(R.id.tv_plt_recommend)
        mTvPltRecommend.setOnClickListener(this)
        mTvNewProduct = view.findViewById(R.id.tv_new_product)
        mTvNewProduct.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_plt_recommend).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_new_product).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_price_sort).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_sales_sort).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_grade_sort).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_stock_sort).setOnClickListener(this)


    }

    /**
     * Hands every header click to the fragment, which must tell the sources apart by view id.
     */
    override fun onClick(v: View) {
        mHomeFragment.onClick(v)
    }

    /**
     * Collects every non-null img_url from all ads in list order. For example, ad A with images
     * [u1, null] and ad B with null images give [u1].
     */
    fun setAdList(adList: List<AdRes>?) {
        val imageUrls: MutableList<String> = ArrayList<String>()
        // Null or empty input hides the carousel, but the code after the if/else still installs an
        // adapter with an empty list and starts it.
        if (adList == null || adList.isEmpty()) {
            mBanner.visibility = GONE
        } else {
            mBanner.visibility = VISIBLE
            adList.forEach { adRes ->
                if (!adRes.images.isNullOrEmpty()) {
                    // Drops images whose img_url is null and keeps the rest in order.
                    val list = adRes.images?.mapNotNull { image -> image?.img_url }
                    if (!list.isNullOrEmpty()) {
                        imageUrls.addAll(list)
                    }
                }
            }
        }

        // Replaces the adapter on every call and restarts auto-play, advancing pages every 1000
        // ms. Indicator space and margins are converted from dp, while setIndicatorWidth receives
        // its normal and selected widths as raw numbers.
        mBanner.setAdapter(ImageUrlBannerAdapter(mHomeFragment.requireContext(), imageUrls))
            .setLoopTime(1000)
            .setIndicator(CircleIndicator(mHomeFragment.requireContext()))
            .setIndicatorSelectedColorRes(R.color.colorPrimary)
            .setIndicatorNormalColorRes(R.color.colorAccent)
            .setIndicatorGravity(IndicatorConfig.Direction.CENTER)
            .setIndicatorSpace(BannerUtils.dp2px(20f).toInt())
            .setIndicatorMargins(
                IndicatorConfig.Margins(
                    BannerUtils.dp2px(10f).toInt()
                )
            )
            .setIndicatorWidth(10, 20)
            .setPageTransformer(DepthPageTransformer())
            .start()
    }

    /**
     * Puts the chosen filter text on the matching label. Any id other than these four labels is
     * ignored.
     */
    fun handleSelect(viewId: Int, text: String) {
        when (viewId) {
            R.id.tv_color_select -> {
                mTvColorSelect.text = text
            }

            R.id.tv_grade_select -> {
                mTvGradeSelect.text = text
            }

            R.id.tv_label_select -> {
                mTvLabelSelect.text = text
            }

            R.id.tv_mature_select -> {
                mTvMatureSelect.text = text
            }
        }
    }

    /**
     * Highlights the column whose SortType constant equals sortType and resets the other columns
     * to the normal color and neutral icon. Each highlighted column picks its arrow from mSortAcs
     * and then flips the flag. So repeated calls with SORT_TYPE_OF_PRICE alternate between the
     * ascending and descending icons, starting from ascending when mSortAcs is true.
     */
    fun handleSort(sortType: Int) {
        if (sortType == SortType.SORT_TYPE_OF_PRICE) {
            findViewById<DrawableCenterTextView>(R.id.tv_price_sort).setTextColor(
                ContextCompat.getColor(mHomeFragment.requireContext(), R.color.color_FF6602)
            )
            val image =
                ContextCompat.getDrawable(
                    mHomeFragment.requireContext(),
                    if (mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
                )?.apply {
                    // setCompoundDrawables draws nothing unless the drawable already has bounds,
                    // so they are set to its minimum size here.
                    setBounds(0, 0, minimumWidth, minimumHeight)
                }
            findViewById<DrawableCenterTextView>(R.id.tv_price_sort).setCompoundDrawables(
                image, null, null, null
            )
            // The flip happens after the icon is chosen. If mSortAcs was true, this click shows
            // the ascending icon and the next highlighted sort shows the descending one.
            mSortAcs = !mSortAcs
        } else {
            // The unselected state is the color_101010 text color plus the neutral icon, so only
            // one column at a time stays highlighted.
            findViewById<DrawableCenterTextView>(R.id.tv_price_sort).setTextColor(
                ContextCompat.getColor(mHomeFragment.requireContext(), R.color.color_101010)
            )
            val image =
                ContextCompat.getDrawable(mHomeFragment.requireContext(), R.mipmap.home_list_sort_normal)?.apply {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                }
            findViewById<DrawableCenterTextView>(R.id.tv_price_sort).setCompoundDrawables(
                image, null, null, null
            )
        }
        // Works the same as the price column. Because mSortAcs is shared, switching from price to
        // sales keeps the direction that the last price click left.
        if (sortType == SortType.SORT_TYPE_OF_SALES) {
            findViewById<DrawableCenterTextView>(R.id.tv_sales_sort).setTextColor(
                ContextCompat.getColor(mHomeFragment.requireContext(), R.color.color_FF6602)
            )
            val image =
                ContextCompat.getDrawable(
                    mHomeFragment.requireContext(),
                    if (mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
                )?.apply {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                }
            findViewById<DrawableCenterTextView>(R.id.tv_sales_sort).setCompoundDrawables(
                image, null, null, null
            )
            mSortAcs = !mSortAcs
        } else {
            findViewById<DrawableCenterTextView>(R.id.tv_sales_sort).setTextColor(
                ContextCompat.getColor(mHomeFragment.requireContext(), R.color.color_101010)
            )
            val image =
                ContextCompat.getDrawable(mHomeFragment.requireContext(), R.mipmap.home_list_sort_normal)?.apply {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                }
            findViewById<DrawableCenterTextView>(R.id.tv_sales_sort).setCompoundDrawables(
                image, null, null, null
            )
        }

        // Stock column, with the same highlight-or-reset rule and the same shared flag flip.
        if (sortType == SortType.SORT_TYPE_OF_STOCK) {
            findViewById<DrawableCenterTextView>(R.id.tv_stock_sort).setTextColor(
                ContextCompat.getColor(mHomeFragment.requireContext(), R.color.color_FF6602)
            )
            val image =
                ContextCompat.getDrawable(
                    mHomeFragment.requireContext(),
                    if (mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
                )?.apply {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                }
            findViewById<DrawableCenterTextView>(R.id.tv_stock_sort).setCompoundDrawables(
                image, null, null, null
            )
            mSortAcs = !mSortAcs
        } else {
            findViewById<DrawableCenterTextView>(R.id.tv_stock_sort).setTextColor(
                ContextCompat.getColor(mHomeFragment.requireContext(), R.color.color_101010)
            )
            val image =
                ContextCompat.getDrawable(mHomeFragment.requireContext(), R.mipmap.home_list_sort_normal)
                    ?.apply {
                        setBounds(0, 0, minimumWidth, minimumHeight)
                    }
            findViewById<DrawableCenterTextView>(R.id.tv_stock_sort).setCompoundDrawables(
                image, null, null, null
            )
        }

        // Grade column, the last one. It uses the same rule and flips the same flag when
        // highlighted.
        if (sortType == SortType.SORT_TYPE_OF_GRADE) {
            findViewById<DrawableCenterTextView>(R.id.tv_grade_sort).setTextColor(
                ContextCompat.getColor(mHomeFragment.requireContext(), R.color.color_FF6602)
            )
            val image =
                ContextCompat.getDrawable(
                    mHomeFragment.requireContext(),
                    if (mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
                )?.apply {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                }
            findViewById<DrawableCenterTextView>(R.id.tv_grade_sort).setCompoundDrawables(
                image, null, null, null
            )
            mSortAcs = !mSortAcs
        } else {
            findViewById<DrawableCenterTextView>(R.id.tv_grade_sort).setTextColor(
                ContextCompat.getColor(mHomeFragment.requireContext(), R.color.color_101010)
            )
            val image =
                ContextCompat.getDrawable(mHomeFragment.requireContext(), R.mipmap.home_list_sort_normal)
                    ?.apply {
                        setBounds(0, 0, minimumWidth, minimumHeight)
                    }
            findViewById<DrawableCenterTextView>(R.id.tv_grade_sort).setCompoundDrawables(
                image, null, null, null
            )
        }
    }

    /**
     * Sets only the tab's selected state. Whether the tab looks different depends on the
     * state-aware resources in its layout.
     */
    fun handlePltRecommend(selected: Boolean) {
        mTvPltRecommend.isSelected = selected
    }

    /**
     * Like handlePltRecommend, but for the new-product tab. Setting one tab does not change the
     * other, so the fragment must clear it itself when needed.
     */
    fun handleNewProduct(selected: Boolean) {
        mTvNewProduct.isSelected = selected
    }
}
