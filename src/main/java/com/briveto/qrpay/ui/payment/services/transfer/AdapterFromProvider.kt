/*
 * Supplies the sender-card adapter, with the scan action opening the scanner and the copy action
 * copying the card.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import com.briveto.qrpay.ui.payment.services.adapter.CardFromAdapter

class AdapterFromProvider(private val fragment: TransferFragment) : () -> CardFromAdapter {

    /**
     * requireContext throws unless the fragment is attached, so invoke only after attachment.
     */
    override fun invoke(): CardFromAdapter =
        CardFromAdapter(fragment.requireContext(), {
            fragment.startScanner(CardFromAdapter.REQUEST_CODE_SCAN_CARD_FROM)
        }, { itemTokenCard ->
            fragment.copyCardNumber(itemTokenCard)
        })
}
