/*
 * Click listener that closes the given color drawer popup.
 */
package com.velmero.app.seller.goods.ope

import android.view.View

class ColorDrawerPopupDismissListener(private val popup: OpeGoodsActivity.ColorDrawerPopup) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        popup.dismiss()
    }
}
