package com.briveto.qrpay.ui.payment.services.transfer

import com.briveto.qrpay.data.network.models.service.responses.TokenCardListResponse
import com.briveto.qrpay.utils.HintsStateHandler

internal class ShowHintsRunnable(
    private val subscriber: TransferObserver,
    private val data: TokenCardListResponse
) : Runnable {
    /**
     * Hints show only when HintsStateHandler allows them for the "HINT_TRANSFER_SCREEN" key.
     * requireContext throws if the fragment is detached.
     */
    override fun run() {
        if (HintsStateHandler.shouldDisplayHints(
                subscriber.fragment.requireContext(),
                "HINT_TRANSFER_SCREEN"
            )
        ) {
            subscriber.fragment.initHints()
        }
    }
}
