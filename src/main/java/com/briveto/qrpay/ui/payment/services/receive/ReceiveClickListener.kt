/*
 * Handles a click by posting fragment.initHints() to the root layout's message queue, so the hints
 * are set up on a later pass of the UI thread rather than inside the click.
 */
package com.briveto.qrpay.ui.payment.services.receive

import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.briveto.qrpay.R

internal class ReceiveClickListener (
    private val fragment: ReceiveFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.requireView().findViewById<CoordinatorLayout>(R.id.enterReceiveRootLayout).post {
            fragment.initHints()
        }
    }
}
