/*
 * Groups the integer codes for category application review states as constants on an annotation's
 * companion object.
 */
package com.dalsazo.entity.normal

/**
 * 申请商品类别的状态
 * 0-待审核 1-审核通过 2-审核拒绝
 *
 */
annotation class ApplyCategoryStatus {
    companion object {
        const val APPLY_CATEGORY_STATUS_TYPE_OF_WAIT= 0
        const val APPLY_CATEGORY_STATUS_TYPE_OF_ACCEPT = 1
        const val APPLY_CATEGORY_STATUS_TYPE_OF_DENI = 2
    }
}
