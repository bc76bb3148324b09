/*
 * Lists three help topics and opens each one as a fixed web page in the shared web view screen;
 * initView makes this activity the click listener of the three text views, and onClick picks the
 * page by matching the clicked view.
 */
package com.velmero.app.ui.my.help

import android.view.View
import android.widget.TextView

import com.velmero.app.R
import com.dalsazo.core.activity.WebViewActivity
import com.dalsazo.core.base.BaseActivity

class HelpActivity: BaseActivity(), View.OnClickListener {

    override fun initView() {
        mActionbar?.setCenterText("帮助中心")

        findViewById<TextView>(R.id.tv_free).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_rule).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logistics_des).setOnClickListener(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_help

    /**
     * Each check looks the view up again by id and compares by reference, so a click from any
     * other view, or a null view, opens nothing.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tv_free)) {
            WebViewActivity.actionStart(getContext(), "https://www.flowershop.example/manual/disclaimer.html?from=singlemessage")
        } else if (v == findViewById<TextView>(R.id.tv_rule)) {
            WebViewActivity.actionStart(getContext(), "https://www.flowershop.example/manual/complaint-rules.html?from=singlemessage")
        } else if (v == findViewById<TextView>(R.id.tv_logistics_des)) {
            WebViewActivity.actionStart(getContext(), "https://www.flowershop.example/manual/shipping-instructions.html?from=singlemessage")
        }
    }
}
