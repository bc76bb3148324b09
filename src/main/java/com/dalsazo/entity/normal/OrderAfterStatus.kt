/*
 * After-sales status codes are kept as constants on an annotation retained at runtime. They run
 * from cancel at -1 and none at 0 up to completed at 2.
 */
package com.dalsazo.entity.normal

@Retention(AnnotationRetention.RUNTIME)
annotation class OrderAfterStatus {
    companion object {
        const val ORDER_AFTER_STATUS_TYPE_OF_CANCEL = -1

        const val ORDER_AFTER_STATUS_TYPE_OF_NONE = 0

        const val ORDER_AFTER_STATUS_TYPE_OF_PROCESSING = 1

        const val ORDER_AFTER_STATUS_TYPE_OF_COMPLETED = 2


        /**
         * The value 1000 sits far above the -1 to 2 status codes, so it never equals one of them.
         */
        const val ORDER_AFTER_STATUS_TYPE_OF_ALL = 1000
    }
}
