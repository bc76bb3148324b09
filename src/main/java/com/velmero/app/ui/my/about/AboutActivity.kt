/*
 * Shows the installed app's icon, name and version name on the about screen, and opens this
 * package's page in an app market when the evaluate text is tapped.
 */
package com.velmero.app.ui.my.about

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity

class AboutActivity : BaseActivity() {

    override fun initView() {
        mActionbar?.setCenterText("关于App")

        val ivAppIcon = findViewById<ImageView>(R.id.iv_app_icon)
        ivAppIcon.setImageResource(AppUtils.getAppIconId())
        val tvAppName = findViewById<TextView>(R.id.tv_app_name)
        tvAppName.text = AppUtils.getAppName()
        val tvAppVersion = findViewById<TextView>(R.id.tv_app_version)
        tvAppVersion.text = "版本号:${AppUtils.getAppVersionName()}"

        findViewById<TextView>(R.id.tv_evaluate).setOnClickListener {
            // If no installed app handles the market: URI, startActivity throws, so the catch
            // shows a toast saying no app market is installed instead of crashing.
            try {
                val uri = Uri.parse("market://details?id=$packageName")
                val marketIntent = Intent(Intent.ACTION_VIEW, uri)
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(marketIntent)
            } catch (e: Exception) {
                Toast.makeText(this@AboutActivity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show()
                e.printStackTrace()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }
}
