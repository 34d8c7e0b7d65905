package com.briveto.qrpay.ui.payment.services.transfer

import android.widget.ScrollView
import com.briveto.qrpay.R

class ScrollToBottomRunnable(val touchListener: TransferTouchListener) : Runnable {
    override fun run() {
        // Runs 500 ms after the touch; a screen left by then has no view, and nothing to scroll.
        val view = touchListener.transferFragment.view ?: return
        view.findViewById<ScrollView>(R.id.scrollView).scrollTo(
            0,
            view.findViewById<ScrollView>(R.id.scrollView).bottom
        )
    }
}
