/*
 * On long press, shows a confirmation dialog, and only after the user confirms does it show
 * loading and ask the fragment's view model to remove the goods by its shopping cart id.
 */
package com.velmero.app.ui.shopping

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.CombinationView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * Asks for confirmation before removing the long-pressed goods from the favorite list.
 */
internal class FavoriteListLongClickListener(
    private val goodsRes: GoodsRes,
    private val cartItemView: View,
    private val adapter: FavoriteListFragment.FavoriteListAdapter,
    private val llDynamicLayout: LinearLayout,
    private val helper: BaseViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        XPopup.Builder(adapter.context).asConfirm(
            "删除",
            "确定要移除${goodsRes.title}吗？",
            object : OnConfirmListener {
                override fun onConfirm() {
                    adapter.fragment.showLoading()
                    // The holder's layout position is read when the user confirms, not when the
                    // press happened, and is sent together with the dynamic layout and the item
                    // view.
                    adapter.fragment.mFavoriteListViewModel.removeCollect(
                        CombinationView(llDynamicLayout, cartItemView, helper.layoutPosition),
                        CommonIdReq(goodsRes.shoppingCartId)
                    )
                }
            }
        ).show()

        // Returning true consumes the long press, so no ordinary click fires after it.
        return true
    }
}
