package com.briveto.qrpay.utils.views

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets an amount field take at most digitsBeforeDot digits before the dot and digitsAfterDot after
 * it: with (5, 2) "12345.67" passes and "123456" or "1.234" are refused. The edit is refused when
 * the text it would give does not match.
 */
class DecimalDigitsInputFilter(digitsBeforeDot: Int, digitsAfterDot: Int) : InputFilter {

    private val pattern = Regex("[0-9]{0,$digitsBeforeDot}(\\.[0-9]{0,$digitsAfterDot})?")

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = StringBuilder(dest)
            .replace(dstart, dend, source.subSequence(start, end).toString())
            .toString()
        // null keeps the edit as typed, "" drops it
        return if (pattern.matches(result)) null else ""
    }
}
