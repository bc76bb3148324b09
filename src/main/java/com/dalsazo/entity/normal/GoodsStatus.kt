/*
 * Holds integer goods status codes as constants; deleted uses -1, so valid status codes can be
 * negative.
 */
package com.dalsazo.entity.normal

/**
 * 商品状态
 * -1-已删除 0-已下架 1-已上架 2-预售
 *
 */
annotation class GoodsStatus {
    companion object {
        const val GOODS_STATUS_TYPE_OF_DELETED = -1
        const val GOODS_STATUS_TYPE_OF_NOT_UPPER = 0
        const val GOODS_STATUS_TYPE_OF_UPPER = 1
        const val GOODS_STATUS_TYPE_OF_PRESALE = 2
    }
}
