/*
 * Acts on a CVV confirmed in the CVV dialog when the receiver card was typed in by hand. It hides
 * the keyboard and then runs the PayByEnteredCard action with that CVV.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.utils.hideKeyboard

class CvvAcceptedForEnterCard(
    private val fragment: TransferFragment,
    private val tokenCard: ItemTokenCard,
    private val clicks: TransferClickListener,
    private val pay: PayByEnteredCard
) : CvvEnterDialog.OnCvvAccepted {

    override fun onAccepted(cvv: String) {
        // context is null once the fragment is detached, so the keyboard step is skipped and
        // payment still proceeds.
        fragment.context?.hideKeyboard()
        pay(cvv)
    }
}
