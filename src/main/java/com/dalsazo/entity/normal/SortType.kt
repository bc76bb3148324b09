/*
 * Declares a runtime-retained annotation whose companion holds integer codes 1 to 6 for sorting by
 * price, sales, stock, grade, maturity or branch.
 */
package com.dalsazo.entity.normal

@Retention(AnnotationRetention.RUNTIME)
annotation class SortType {
    companion object {
        //价格排序类型.
        const val SORT_TYPE_OF_PRICE = 1
        //销量排序类型.
        const val SORT_TYPE_OF_SALES = 2
        //库存排序类型.
        const val SORT_TYPE_OF_STOCK = 3
        //评分排序类型.
        const val SORT_TYPE_OF_GRADE = 4
        //成熟度排序类型.
        const val SORT_TYPE_OF_MATURE = 5
        //分支排序类型.
        const val SORT_TYPE_OF_BRANCH = 6

    }

}
