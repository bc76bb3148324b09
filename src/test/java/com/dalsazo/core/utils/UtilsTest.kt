/*
 * Covers three helpers. BankUtil maps a card number's leading digits to a bank name and gives an
 * empty string for a number that is too short or has an unknown prefix. Times builds dates at a
 * given hour, at a day offset plus an hour, or at the last millisecond of the day.
 * DecimalDigitsInputFilter limits a typed amount to two decimals.
 */
package com.dalsazo.core.utils

import android.text.InputFilter
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UtilsTest {

    @Test
    fun bankNameFromTheCardPrefix() {
        assertEquals("工商银行", BankUtil.getNameOfBank("6222021234567890123"))
        assertEquals("招商银行", BankUtil.getNameOfBank("6225881234567890"))
        assertEquals("建设银行", BankUtil.getNameOfBank("6217001234567890123"))
        assertEquals("", BankUtil.getNameOfBank("62220"))
        assertEquals("", BankUtil.getNameOfBank("9999991234567890"))
    }

    @Test
    fun timesOnTheCalendar() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        val date = format.parse("2021-03-01 10:25:13.456")!!
        assertEquals("2021-03-01 17:00:00.000", format.format(Times.getTimeWithHour(date, 17)))
        // An hour of 24 rolls over to midnight of the following day instead of failing.
        assertEquals("2021-03-02 00:00:00.000", format.format(Times.getTimeWithHour(date, 24)))
        // The day offset is applied and minutes, seconds and milliseconds are zeroed, so -2 from
        // the first of a month lands two days back, across the month boundary, at 17:00:00.000.
        assertEquals("2021-02-27 17:00:00.000", format.format(Times.getTimeWithDayAndHour(date, -2, 17)))
        assertEquals("2021-03-02 02:00:00.000", format.format(Times.getTimeWithDayAndHour(date, 1, 2)))
        assertEquals("2021-03-01 23:59:59.999", format.format(Times.getEndTime(date)))
    }

    @Test
    fun amountKeepsOneDotAndTwoDecimals() {
        val et = EditText(RuntimeEnvironment.getApplication())
        et.filters = arrayOf(DecimalDigitsInputFilter(2), InputFilter.LengthFilter(10))
        "12.345".forEach { et.append(it.toString()) }
        assertEquals("12.34", et.text.toString())
        et.append(".")
        // A second dot is refused even though the length filter would still allow it.
        assertEquals("12.34", et.text.toString())
        et.setText("")
        "100".forEach { et.append(it.toString()) }
        assertEquals("100", et.text.toString())
    }
}
