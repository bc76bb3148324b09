/*
 * Registered by FlowerApp as the default header creator; each call sets the calling layout's
 * primary colours to gray and white, then returns a new ClassicsHeader, so every layout built this
 * way gets the same colours.
 */
package com.velmero.app.share

import android.content.Context
import com.velmero.app.R
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.header.ClassicsHeader

internal object FlowerRefreshHeaderCreator : DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(
        context: Context,
        layout: RefreshLayout): RefreshHeader {
        layout.setPrimaryColorsId(R.color.gray, R.color.white)//全局设置主题颜色
        return ClassicsHeader(context) //指定为经典Header
    }
}
