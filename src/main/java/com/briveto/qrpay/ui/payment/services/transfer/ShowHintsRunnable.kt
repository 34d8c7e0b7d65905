package com.briveto.qrpay.ui.payment.services.transfer

import com.briveto.qrpay.data.network.models.service.responses.TokenCardListResponse
import com.briveto.qrpay.utils.HintsStateHandler

class ShowHintsRunnable(
    private val subscriber: TransferSubscriber,
    private val data: TokenCardListResponse
) : Runnable {
    /**
     * Hints show only when HintsStateHandler allows them for the "HINT_TRANSFER_SCREEN" key.
     * requireContext throws if the fragment is detached.
     */
    override fun run() {
        if (HintsStateHandler.shouldDisplayHints(
                subscriber.transferFragment.requireContext(),
                "HINT_TRANSFER_SCREEN"
            )
        ) {
            subscriber.transferFragment.initHints()
        }
    }
}
