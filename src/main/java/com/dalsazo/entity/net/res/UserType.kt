/*
 * Maps integer user type codes to enum constants through getValue.
 */
package com.dalsazo.entity.net.res

/**
 * 用户类型
 * 1-花农 2-求购用户 3-后台添加花商员工 4-平台员工
 *
 */
enum class UserType(var userType: Int) {
    UNKNOWN(-1),
    FLORIST(1),
    BUYER(2),
    STAFF_OF_FLORIST(3),
    STAFF_OF_PLATFORM(4);

    companion object {
        /**
         * Codes without a constant, such as 0 or 5, return UNKNOWN, so the result is never null.
         */
        fun getValue(type: Int) = when (type) {
            UNKNOWN.userType -> UNKNOWN
            FLORIST.userType -> FLORIST
            BUYER.userType -> BUYER
            STAFF_OF_FLORIST.userType -> STAFF_OF_FLORIST
            STAFF_OF_PLATFORM.userType -> STAFF_OF_PLATFORM
            else -> UNKNOWN
        }
    }
}
