/*
 * On each touch, posts a ScrollToBottomRunnable to the screen's ScrollView with a 500 ms delay,
 * then returns false so normal touch handling continues.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import com.briveto.qrpay.R

class TransferTouchListener(val transferFragment: TransferFragment) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        transferFragment.requireView().findViewById<ScrollView>(R.id.scrollView)
            .postDelayed(ScrollToBottomRunnable(this), 500)

        return false
    }
}
