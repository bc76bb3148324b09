package com.dalsazo.core.utils

import java.util.Calendar
import java.util.Date

/**
 * Points in time on the device's calendar.
 */
object Times {

    /**
     * [date]'s day at [hour]:00:00.000; an hour of 24 or more runs into the following days.
     */
    fun getTimeWithHour(date: Date, hour: Int): Date = getTimeWithDayAndHour(date, 0, hour)

    /**
     * The day [dayOffset] days from [date]'s (negative: earlier), at [hour]:00:00.000.
     */
    fun getTimeWithDayAndHour(date: Date, dayOffset: Int, hour: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * The last millisecond of [date]'s day, 23:59:59.999.
     */
    fun getEndTime(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.time
    }
}
