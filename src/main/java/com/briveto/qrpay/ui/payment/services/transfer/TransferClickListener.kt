/*
 * Handles a click on the transfer screen by clearing focus from the amount and comment fields,
 * hiding the keyboard, then branching on the fragment's validationStatus and the transaction type
 * chosen by p2PHelper. Entered-card sources build a BillingCard and call
 * servicesViewModel.createTransaction directly. Saved token sources first get a CVV, either stored
 * in the view model or typed into CvvEnterDialog, and then pass it to PayByEnteredCard or
 * PayByTokenCard. All state lives on the fragment, which this listener reads and writes: the
 * selected card items, isBill, billToken, paymentCardData and paymentTokenCardId.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.requests.BillingCard
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.ui.payment.services.P2PHelper
import com.briveto.qrpay.ui.payment.services.adapter.CardFromAdapter
import com.briveto.qrpay.ui.payment.services.adapter.CardToAdapter
import com.briveto.qrpay.utils.P2P_BILL_ID
import com.briveto.qrpay.utils.P2P_SERVICE_ID
import com.briveto.qrpay.utils.P2P_TOKENIZE_ID
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showToast
import kotlin.math.roundToInt

/**
 * Keeps no state of its own; every branch works through the fragment's views, view model and
 * payment fields, so the fragment must have a view when a click arrives, or requireView throws.
 */
class TransferClickListener(val transferFragment: TransferFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Runs on every click before any status check, so both fields lose focus and the keyboard
        // closes even when the click only validates or fails.
        transferFragment.requireView().findViewById<TextInputEditText>(R.id.edSumm).clearFocus()
        transferFragment.requireView().findViewById<TextInputEditText>(R.id.edComment).clearFocus()
        transferFragment.context?.let { hideKeyboard(it) }
        Log.d("TransferFragment", "token is null: ${transferFragment.billToken == null}")
        // Only NotStarted and Succeed lead to any work; Failed just logs and any other status
        // falls into the empty else branch.
        when (transferFragment.validationStatus) {
            is TransferFragment.ValidationStatus.NotStarted -> {
                // While validation has not started, the first click calls validateFields and
                // ignores its result for all four known types; nothing is sent to the view model
                // here.
                when (transferFragment.p2PHelper.transactionType) {
                    P2PHelper.TransactionType.CardToCard -> {
                        transferFragment.validateFields()
                    }

                    P2PHelper.TransactionType.CardToToken, P2PHelper.TransactionType.TokenToCard, P2PHelper.TransactionType.TokenToToken -> {
                        transferFragment.validateFields()
                    }

                    else -> Log.d("TransferFragment", "valid: null")
                }
            }

            is TransferFragment.ValidationStatus.Failed -> Log.d(
                "TransferFragment",
                "validation failed"
            )

            is TransferFragment.ValidationStatus.Succeed -> {
                // With a succeeded status each branch calls validateFields again before paying, so
                // fields edited after the first validation are checked once more.
                when (transferFragment.p2PHelper.transactionType) {
                    P2PHelper.TransactionType.CardToCard -> {
                        Log.d("TransferFragment", "card to card PAY")
                        if (transferFragment.validateFields()) {

                            transferFragment.context?.let { hideKeyboard(it) }
                            // The loader is shown before the request is sent, and nothing in this
                            // listener hides it again.
                            transferFragment.requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
                                View.VISIBLE
                            // as? yields null when the selected item is of another type, and the
                            // !! on the next lines then throws, so this branch needs an
                            // EnterCardFromItem as the source and an EnterCardToItem as the
                            // target.
                            val fromItem = transferFragment.fromCardItem as? CardFromAdapter.EnterCardFromItem
                            val toItem = transferFragment.toCardItem as? CardToAdapter.EnterCardToItem
                            // Stored on the fragment with spaces removed from the number, so "1234
                            // 5678" becomes "12345678"; expiry and CVV are passed as their text.
                            // The !! in the calls below relies on this assignment.
                            transferFragment.paymentCardData = BillingCard(
                                fromItem!!.cardNumber.toString()
                                    .replace(" ", ""),
                                fromItem.expireDate.toString(),
                                fromItem.cvv.toString()
                            )
                            // A bill uses service code P2P_BILL_ID and passes billToken. Otherwise
                            // P2P_SERVICE_ID is used and no token is passed.
                            if (transferFragment.isBill) {
                                // The amount is sent in hundredths as a string: "12.50" becomes
                                // "1250", rounded to the nearest kopeck. toFloat throws on text
                                // that is not a number.
                                transferFragment.servicesViewModel.createTransaction(
                                    P2P_BILL_ID.toString(),
                                    (transferFragment.requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                                        .toFloat() * 100).roundToInt().toString(),
                                    mapOf(
                                        "receiver_card_number" to toItem!!.cardNumber.toString()
                                            .replace(" ", "")
                                    ),
                                    transferFragment.paymentCardData!!,
                                    transferFragment.billToken
                                )
                            } else {
                                // Same amount and receiver as the bill call, but with only four
                                // arguments, so billToken is not passed.
                                transferFragment.servicesViewModel.createTransaction(
                                    P2P_SERVICE_ID.toString(),
                                    (transferFragment.requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                                        .toFloat() * 100).roundToInt().toString(),
                                    mapOf(
                                        "receiver_card_number" to toItem!!.cardNumber.toString()
                                            .replace(" ", "")
                                    ),
                                    transferFragment.paymentCardData!!
                                )
                            }

                        } else transferFragment.context?.let {
                            // A failed recheck here shows the enter_all_fields string resource,
                            // while the token branches below show a fixed text instead.
                            showToast(
                                it,
                                transferFragment.getString(R.string.enter_all_fields)
                            )
                        }
                    }

                    // Source is a saved token card and target an entered card number; the payment
                    // itself is left to PayByEnteredCard.
                    P2PHelper.TransactionType.TokenToCard -> {
                        Log.d("TransferFragment", "token to card")
                        if (transferFragment.validateFields()) {
                            val fromItem = transferFragment.fromCardItem as? ItemTokenCard
                            val toItem = transferFragment.toCardItem as? CardToAdapter.EnterCardToItem
                            // Built before the CVV is known and called like a function with it,
                            // either at once or later from the dialog callback, so both paths end
                            // in the same payment call.
                            val finalAction =
                                PayByEnteredCard(this, toItem)
                            // If the source item is not an ItemTokenCard, the click does nothing
                            // further: no loader, no toast and no request.
                            if (fromItem != null) {
                                transferFragment.context?.let { hideKeyboard(it) }
                                // Stored on the fragment and used as the key for the saved CVV
                                // lookup; id!! throws when the token card has no id.
                                transferFragment.paymentTokenCardId = fromItem.id!!.toString()
                                val tokenCardCvv =
                                    transferFragment.servicesViewModel.getTokenCardCvv(transferFragment.paymentTokenCardId!!)
                                // A saved CVV skips the dialog and pays straight away; with none,
                                // payment waits until the dialog accepts a value.
                                if (tokenCardCvv != null) {
                                    finalAction(tokenCardCvv)
                                } else {
                                    // No saved CVV for this card: ask the user for it first
                                    CvvEnterDialog.newInstance(
                                        fromItem,
                                        CvvEnterDialog.OnCvvAccepted { cvv -> finalAction(cvv) }
                                    ).show(transferFragment.requireActivity().supportFragmentManager, "CvvEnterDialog")
                                }
                            }
                        } else transferFragment.context?.let {
                            // Shown when the recheck fails; the fixed text here is the same in all
                            // three token branches.
                            showToast(
                                it,
                                "Невірно введені дані"
                            )
                        }
                    }

                    // Source is an entered card and target a saved token card; no CVV lookup is
                    // needed because the entered card carries its own CVV.
                    P2PHelper.TransactionType.CardToToken -> {
                        Log.d("TransferFragment", "card to token")

                        if (transferFragment.validateFields()) {
                            val fromItem = transferFragment.fromCardItem as? CardFromAdapter.EnterCardFromItem
                            val toItem = transferFragment.toCardItem as? ItemTokenCard
                            transferFragment.context?.let { hideKeyboard(it) }
                            transferFragment.requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
                                View.VISIBLE
                            // P2P_BILL_ID for a bill, P2P_TOKENIZE_ID otherwise. Unlike the card to
                            // card branch, billToken is passed in both cases and may be null.
                            val serviceCode =
                                if (transferFragment.isBill) P2P_BILL_ID else P2P_TOKENIZE_ID
                            // Built from the entered source card in the same way as the
                            // card-to-card branch; fromItem!! throws if the source is not an
                            // EnterCardFromItem.
                            transferFragment.paymentCardData = BillingCard(
                                fromItem!!.cardNumber.toString()
                                    .replace(" ", ""),
                                fromItem.expireDate.toString(),
                                fromItem.cvv.toString()
                            )
                            // The receiver is named by token card id instead of card number, and
                            // toItem!! throws when the target is not an ItemTokenCard.
                            transferFragment.servicesViewModel.createTransaction(
                                serviceCode.toString(),
                                (transferFragment.requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                                    .toFloat() * 100).roundToInt().toString(),
                                mapOf("receiver_token_card_id" to toItem!!.id.toString()),
                                transferFragment.paymentCardData!!,
                                transferFragment.billToken
                            )
                        } else transferFragment.context?.let {
                            showToast(
                                it,
                                "Невірно введені дані"
                            )
                        }

                    }

                    // Follows the same CVV flow as the token-to-card branch, but the final action
                    // is PayByTokenCard with the saved target card.
                    P2PHelper.TransactionType.TokenToToken -> {
                        Log.d("TransferFragment", "token to token")
                        if (transferFragment.validateFields()) {
                            val fromItem = transferFragment.fromCardItem as? ItemTokenCard
                            val toItem = transferFragment.toCardItem as? ItemTokenCard
                            val finalAction =
                                PayByTokenCard(this, toItem)
                            // As in the token-to-card branch, a source that is not an
                            // ItemTokenCard ends the click silently.
                            if (fromItem != null) {
                                transferFragment.context?.let { hideKeyboard(it) }
                                transferFragment.paymentTokenCardId = fromItem.id!!.toString()
                                val tokenCardCvv =
                                    transferFragment.servicesViewModel.getTokenCardCvv(transferFragment.paymentTokenCardId!!)
                                if (tokenCardCvv != null) {
                                    finalAction(tokenCardCvv)
                                } else {
                                    // No saved CVV for this card: ask the user for it first
                                    CvvEnterDialog.newInstance(
                                        fromItem,
                                        CvvEnterDialog.OnCvvAccepted { cvv -> finalAction(cvv) }
                                    ).show(transferFragment.requireActivity().supportFragmentManager, "CvvEnterDialog")
                                }
                            }

                        } else transferFragment.context?.let {
                            // Shown when the recheck fails, like the other token branch, with the
                            // same fixed text.
                            showToast(
                                it,
                                "Невірно введені дані"
                            )
                        }
                    }


                    else -> Log.d("TransferFragment", "null")
                }
            }
            else -> {}
        }

    }

}
