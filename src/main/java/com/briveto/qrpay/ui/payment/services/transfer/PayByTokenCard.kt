/*
 * Starts a transfer to a saved receiver token card, identified by its id. The transfer is charged
 * to the fragment's chosen payment card together with the given CVV.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import com.google.android.material.textfield.TextInputEditText
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.requests.BillingCardTokenized
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.utils.P2P_BILL_ID
import com.briveto.qrpay.utils.P2P_TOKENIZE_ID
import kotlin.math.roundToInt

class PayByTokenCard(
    private val clicks: TransferClickListener,
    private val itemTo: ItemTokenCard?
) : (String) -> Unit {

    override fun invoke(cvv: String) {
        // The bill flag picks the type id.
        val type = if (clicks.transferFragment.isBill) P2P_BILL_ID else P2P_TOKENIZE_ID
        // The amount is sent in minor units, so "5.5" becomes 550. The !! operators need the view,
        // the receiver and the payment card id to be present.
        clicks.transferFragment.servicesViewModel.createTransaction(
            type.toString(),
            ((clicks.transferFragment.view!!
                .findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                .toFloat() * 100).roundToInt()).toString(),
            mapOf("receiver_token_card_id" to itemTo!!.id.toString()),
            BillingCardTokenized(clicks.transferFragment.paymentTokenCardId!!, cvv),
            clicks.transferFragment.billToken
        )
    }
}
