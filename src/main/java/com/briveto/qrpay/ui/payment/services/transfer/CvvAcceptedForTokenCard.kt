/*
 * Acts on a CVV confirmed in the CVV dialog when the receiver is a saved token card. It hides the
 * keyboard and then runs the PayByTokenCard action with that CVV.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.utils.hideKeyboard

class CvvAcceptedForTokenCard(
    private val fragment: TransferFragment,
    private val tokenCard: ItemTokenCard,
    private val clicks: TransferClickListener,
    private val pay: PayByTokenCard
) : CvvEnterDialog.OnCvvAccepted {

    override fun onAccepted(cvv: String) {
        // context is null once the fragment is detached, so hiding is skipped.
        fragment.context?.hideKeyboard()
        pay(cvv)
    }
}
