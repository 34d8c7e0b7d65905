/*
 * Builds a new CardToAdapter for a ReceiveFragment each time invoke() runs, and wires the
 * adapter's callbacks back to the fragment. The first callback starts the scanner with
 * REQUEST_CODE_SCAN_CARD_TO, the second copies a card's number, and the data-ready listener
 * rechecks the payment status.
 */
package com.briveto.qrpay.ui.payment.services.receive

import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.ui.payment.services.adapter.CardToAdapter

/**
 * Creates the [CardToAdapter] for the receive screen
 */
internal class AdapterToFactory(
    private val fragment: ReceiveFragment
) : Function0<CardToAdapter> {
    override fun invoke(): CardToAdapter {
        return CardToAdapter(
            fragment.requireContext(),
            { fragment.startScanner(CardToAdapter.REQUEST_CODE_SCAN_CARD_TO) },
            { card: ItemTokenCard -> fragment.copyCardNumber(card) },
            object : CardToAdapter.OnDataReadyListener {
                override fun onReady() {
                    fragment.checkAndUpdatePaymentStatus()
                }
            }
        )
    }
}
