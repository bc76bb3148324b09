/*
 * Scene codes 1 to 6 are kept as constants on an annotation retained at runtime. The existing
 * comments name the scenes that take codes 1 to 5.
 */
package com.dalsazo.entity.normal

@Retention(AnnotationRetention.RUNTIME)
annotation class QiNiuSceneType {
    companion object {
        /**
         * The after-sales scene takes code 6, one past the goods scene, even though it is declared
         * first.
         */
        const val QINIU_SCENE_TYPE_OF_AFTER_SALES = 6
        /**
         * 用户头像
         */
        const val QINIU_SCENE_TYPE_OF_USER_PROFILE = 1
        /**
         * 商店头像
         */
        const val QINIU_SCENE_TYPE_OF_SHOP_HEAD = 2
        /**
         * 供货商认证
         */
        const val QINIU_SCENE_TYPE_OF_SUPPLY_APPLY = 3
        /**
         * 补货账单
         */
        const val QINIU_SCENE_TYPE_OF_SUPPLY_GOODS_APPLY = 4
        /**
         * 商品详情图
         */
        const val QINIU_SCENE_TYPE_OF_GOODS = 5
    }
}
