package com.briveto.qrpay.utils.views

import android.text.Editable
import android.text.TextWatcher

/**
 * Formats the typed digits by a mask in which '#' stands for a digit and any other character is
 * put in as typed: "#### #### #### ####" turns 4111111111111111 into 4111 1111 1111 1111, and
 * "##/##" turns 1226 into 12/26. Digits beyond the mask are dropped. A masked digit ('*', as in
 * a saved card's "4111 11** **** 1111") counts as a digit.
 */
class MaskWatcher(private val mask: String) : TextWatcher {

    private var isRunning = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        if (isRunning) return
        isRunning = true
        val digits = editable.filter { it.isDigit() || it == '*' }
        val formatted = StringBuilder()
        var next = 0
        for (symbol in mask) {
            if (next >= digits.length) break
            if (symbol == '#') {
                formatted.append(digits[next++])
            } else {
                formatted.append(symbol)
            }
        }
        if (formatted.toString() != editable.toString()) {
            editable.replace(0, editable.length, formatted)
        }
        isRunning = false
    }
}
