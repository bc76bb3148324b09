/*
 * Application subclass that, at construction, centres all toasts and registers the default header
 * and footer creators for every SmartRefreshLayout; in onCreate it turns off the Tencent
 * statistics debug mode and registers its activity lifecycle tracking.
 */
package com.velmero.app.share

import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils
import com.dalsazo.core.base.App
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.stat.StatConfig
import com.tencent.stat.StatService

class FlowerApp: App() {

    init {
        // 设置Toast全局显示在布局中央
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)

        // 设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(FlowerRefreshHeaderCreator)

        // 设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(FlowerRefreshFooterCreator)
    }

    override fun onCreate() { super.onCreate()
        // 关闭调试模式
        StatConfig.setDebugEnable(false)
        StatService.registerActivityLifecycleCallbacks(this)
    }
}
