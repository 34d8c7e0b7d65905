package com.briveto.qrpay.ui.payment.services.receive

/**
 * Passes the entered card to the adapter's update listener
 */
internal class EnterCardUpdater(
    private val card: String,
    private val fragment: ReceiveFragment
) : Runnable {
    override fun run() {
        // Does nothing while the adapter has no update listener set.
        fragment.adapterTo.onUpdateItemToListener?.onUpdateEnterCard(card)
    }
}
