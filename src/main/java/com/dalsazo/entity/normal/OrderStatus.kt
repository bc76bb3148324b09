/*
 * Order status codes are kept as constants on an annotation retained at runtime. Cancel is -1 and
 * wait-pay starts at 1, so no status uses 0.
 */
package com.dalsazo.entity.normal

@Retention(AnnotationRetention.RUNTIME)
annotation class OrderStatus {
    companion object {
        const val ORDER_STATUS_TYPE_OF_CANCEL = -1

        const val ORDER_STATUS_TYPE_OF_WAIT_PAY = 1

        const val ORDER_STATUS_TYPE_PAYED = 2

        const val ORDER_STATUS_TYPE_OF_DELIVERED = 3

        const val ORDER_STATUS_TYPE_OF_COMPLETED = 4

        /**
         * The value 1000 sits far above the -1 to 4 status codes, so it never equals one of them.
         */
        const val ORDER_STATUS_TYPE_OF_ALL = 1000
    }
}
