package com.briveto.qrpay.ui.payment.services.transfer

import android.widget.ScrollView
import com.briveto.qrpay.R

class ScrollToBottomRunnable(val lst: TransferTouchListener) : Runnable {
    override fun run() {
        // Runs 500 ms after the touch. requireView throws IllegalStateException if the fragment's
        // view is gone by then.
        lst.transferFragment.requireView().findViewById<ScrollView>(R.id.scrollView).scrollTo(
            0,
            lst.transferFragment.requireView().findViewById<ScrollView>(R.id.scrollView).bottom
        )
    }
}
