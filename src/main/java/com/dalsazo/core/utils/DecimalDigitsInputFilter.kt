package com.dalsazo.core.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps a decimal amount to one dot and at most [digitsAfterDot] digits after it; an edit that
 * would break this is refused.
 */
class DecimalDigitsInputFilter(private val digitsAfterDot: Int) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
        val dot = result.indexOf('.')
        if (dot >= 0 && (result.indexOf('.', dot + 1) >= 0 || result.length - dot - 1 > digitsAfterDot)) {
            return ""
        }
        return null
    }
}
