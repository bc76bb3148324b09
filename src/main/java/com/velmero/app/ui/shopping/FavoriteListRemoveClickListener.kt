/*
 * Removes a goods item from the favorites on a single click, with no dialog or loading indicator,
 * sending the same request that the long-press path sends.
 */
package com.velmero.app.ui.shopping

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.CombinationView

/**
 * Removes the goods item from the favorite list without confirmation.
 */
internal class FavoriteListRemoveClickListener(
    private val cartItemView: View,
    private val goodsRes: GoodsRes,
    private val adapter: FavoriteListFragment.FavoriteListAdapter,
    private val llDynamicLayout: LinearLayout,
    private val helper: BaseViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The layout position is read at click time, so it reflects any rows removed before this
        // one.
        adapter.fragment.mFavoriteListViewModel.removeCollect(
            CombinationView(llDynamicLayout, cartItemView, helper.layoutPosition),
            CommonIdReq(goodsRes.shoppingCartId)
        )
    }

}
