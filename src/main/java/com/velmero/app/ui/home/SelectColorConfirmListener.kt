/*
 * On confirm, closes the color dialog. If either keyword string has content, it opens
 * MoreSellerActivity with the combined colors as one extra.
 */
package com.velmero.app.ui.home

import android.content.Intent
import android.view.View
import com.velmero.app.ui.home.more.MoreSellerActivity
import com.dalsazo.core.utils.DDLog
import kotlin.jvm.internal.Ref

internal class SelectColorConfirmListener(private val selectColorView: HomeFragment.SelectColorView, private val commonKeywords: Ref.ObjectRef<String>, private val totalKeywords: Ref.ObjectRef<String>) : View.OnClickListener {
    override fun onClick(v: View?) {
        selectColorView.dismiss()

        // With nothing selected, the dialog just closes and no screen opens.
        if (commonKeywords.element.isNotBlank() || totalKeywords.element.isNotBlank()) {
            val homeFragment = selectColorView.homeFragment

            val  intent =  Intent(selectColorView.context, MoreSellerActivity::class.java)
            DDLog.e("HomeFragment -->>commonKeywords:${commonKeywords.element},totalKeywords:${totalKeywords.element}")
            // Joins with a bar only when both are set: "red" and "blue|green" give
            // "red|blue|green". If one is blank, the other passes alone with no stray bar.
            if (commonKeywords.element.isNotBlank() && totalKeywords.element.isNotBlank()){
                intent.putExtra(MoreSellerActivity.COLOR_INTENT_KEY, "${commonKeywords.element}|${totalKeywords.element}")
            }else{
                intent.putExtra(MoreSellerActivity.COLOR_INTENT_KEY, "${commonKeywords.element}${totalKeywords.element}")
            }
            homeFragment.startActivity(intent)
        }
    }
}
