/*
 * On a tap, re-runs the fragment's hint setup. It is posted to the root layout's queue, so it runs
 * after the current click is handled.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.briveto.qrpay.R

class RootClickListener(private val fragment: TransferFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val rootView: CoordinatorLayout =
            fragment.view!!.findViewById(R.id.rootView)
        rootView.post {
            fragment.initHints()
        }
    }
}
