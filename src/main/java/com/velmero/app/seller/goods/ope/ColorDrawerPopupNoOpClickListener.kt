/*
 * Stateless click listener that ignores every click, shared as one object.
 */
package com.velmero.app.seller.goods.ope

import android.view.View

object ColorDrawerPopupNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Does nothing.
    }
}
