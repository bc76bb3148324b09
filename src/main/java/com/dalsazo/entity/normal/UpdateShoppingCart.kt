/*
 * Carries a quantity change for one goods item, along with the view that shows its count.
 */
package com.dalsazo.entity.normal

import android.view.View
import com.dalsazo.entity.net.res.GoodsRes

data class UpdateShoppingCart(
    var countView: View, //需要更新数据的view.
    var value:Int,       // 数量变化值.
    var goodsRes:GoodsRes //更新的哪款商品.
)
