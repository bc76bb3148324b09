/*
 * Click listener that closes the given category drawer popup.
 */
package com.velmero.app.seller.goods.ope

import android.view.View

class CategoryDrawerPopupDismissListener(
    private val popup: OpeGoodsActivity.CategoryDrawerPopup
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popup.dismiss()
    }
}
