/*
 * Registered by FlowerApp as the default footer creator; each call builds a new ClassicsFooter
 * with its drawable size set to 20, so layouts never share one footer view.
 */
package com.velmero.app.share

import android.content.Context
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter

internal object FlowerRefreshFooterCreator : DefaultRefreshFooterCreator {
    override fun createRefreshFooter(
        context: Context,
        layout: RefreshLayout): RefreshFooter {
        return ClassicsFooter(context).setDrawableSize(20.0f)
    }
}
