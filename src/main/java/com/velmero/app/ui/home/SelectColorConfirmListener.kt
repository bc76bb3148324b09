package com.velmero.app.ui.home

import android.content.Intent
import android.view.View
import com.velmero.app.ui.home.more.MoreSellerActivity
import com.dalsazo.core.utils.DDLog
import kotlin.jvm.internal.Ref

internal class SelectColorConfirmListener(private val selectColorView: HomeFragment.SelectColorView, private val commonKeWords: Ref.ObjectRef<String>, private val totalKeWords: Ref.ObjectRef<String>) : View.OnClickListener {
    override fun onClick(v: View?) {
        selectColorView.dismiss()

        // When both selections are blank, the picker still closes but nothing launches.
        if (commonKeWords.element.isNotBlank() || totalKeWords.element.isNotBlank()) {
            val at = selectColorView.homeFragment

            val  intent =  Intent(selectColorView.context, MoreSellerActivity::class.java)
            DDLog.e("HomeFragment -->>commonKeWords:${commonKeWords.element},totalKeWords:${totalKeWords.element}")
            // Two non-blank parts are joined with "|", e.g. "red|blue" and "green" give
            // "red|blue|green"; otherwise they are concatenated directly.
            if (commonKeWords.element.isNotBlank() && totalKeWords.element.isNotBlank()){
                intent.putExtra("color_intent_key", "${commonKeWords.element}|${totalKeWords.element}")
            }else{
                intent.putExtra("color_intent_key", "${commonKeWords.element}${totalKeWords.element}")
            }
            at.startActivity(intent)
        }
    }
}
