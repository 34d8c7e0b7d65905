/*
 * Starts a transfer to a receiver card number typed in by hand. The transfer is charged to the
 * fragment's chosen payment token card, and the CVV is passed along with it.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import com.google.android.material.textfield.TextInputEditText
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.requests.BillingCardTokenized
import com.briveto.qrpay.ui.payment.services.adapter.CardToAdapter
import com.briveto.qrpay.utils.P2P_BILL_ID
import com.briveto.qrpay.utils.P2P_TOKENIZE_ID
import kotlin.math.roundToInt

class PayByEnteredCard(
    private val clicks: TransferClickListener,
    private val itemTo: CardToAdapter.EnterCardToItem?
) : (String) -> Unit {

    override fun invoke(cvv: String) {
        // A bill transfer uses the bill type id and any other transfer uses the tokenize id.
        // billToken is sent in both cases.
        val type = if (clicks.transferFragment.isBill) P2P_BILL_ID else P2P_TOKENIZE_ID
        // The sum field is converted to minor units, so "12.34" becomes 1234. A non-numeric sum
        // throws. The !! operators throw if the view, the receiver or the payment card is missing.
        clicks.transferFragment.servicesViewModel.createTransaction(
            type.toString(),
            ((clicks.transferFragment.view!!
                .findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                .toFloat() * 100).roundToInt()).toString(),
            mapOf("receiver_card_number" to itemTo!!.cardNumber.toString().replace(" ", "")),
            BillingCardTokenized(clicks.transferFragment.paymentTokenCardId!!, cvv),
            clicks.transferFragment.billToken
        )
    }
}
