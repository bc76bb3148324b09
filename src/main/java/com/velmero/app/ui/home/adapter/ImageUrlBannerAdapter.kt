/*
 * Feeds the home banner one full-size, centre-cropped ImageView per image URL. The banner library
 * creates the holders through onCreateHolder and fills them through onBindView.
 */
package com.velmero.app.ui.home.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalsazo.core.utils.GlideEngine
import com.youth.banner.adapter.BannerAdapter

/**
 * 首页轮播图的 Adapter
 */
class ImageUrlBannerAdapter(private val mContext: Context, dataList: List<String>)
    : BannerAdapter<String, ImageUrlBannerAdapter.BannerViewHolder>(dataList) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
        // Loads each URL into the holder's ImageView through GlideEngine, using the adapter's
        // context rather than the view's.
        GlideEngine.createGlideEngine().loadImage(mContext, data, holder.imageView)
    }

    /**
     * The holder keeps its ImageView so that binding needs no view lookup.
     */
    class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
