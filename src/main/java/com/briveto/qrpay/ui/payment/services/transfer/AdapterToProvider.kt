/*
 * Supplies the receiver-card adapter, with the scan action opening the scanner under the receiver
 * request code and the copy action copying the card.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import com.briveto.qrpay.ui.payment.services.adapter.CardToAdapter

class AdapterToProvider(private val fragment: TransferFragment) : () -> CardToAdapter {

    override fun invoke(): CardToAdapter =
        CardToAdapter(fragment.requireContext(), {
            fragment.startScanner(CardToAdapter.REQUEST_CODE_SCAN_CARD_TO)
        }, { itemTokenCard ->
            fragment.copyCardNumber(itemTokenCard)
        })
}
