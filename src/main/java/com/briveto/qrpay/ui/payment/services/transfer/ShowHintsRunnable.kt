/*
 * Checks through HintsStateHandler whether hints for the "HINT_TRANSFER_SCREEN" key should be
 * shown, and if so asks the observer's fragment to start them; requireContext throws when the
 * fragment is detached.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import com.briveto.qrpay.data.network.models.service.responses.TokenCardListResponse
import com.briveto.qrpay.utils.HintsStateHandler

internal class ShowHintsRunnable(
    private val observer: TransferObserver,
    private val data: TokenCardListResponse
) : Runnable {
    override fun run() {
        if (HintsStateHandler.shouldDisplayHints(
                observer.fragment.requireContext(),
                "HINT_TRANSFER_SCREEN"
            )
        ) {
            observer.fragment.initHints()
        }
    }
}
