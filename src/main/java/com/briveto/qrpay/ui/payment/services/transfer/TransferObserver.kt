/*
 * Turns each loading status from the services view model into changes on the transfer screen's
 * fragment. Loaded results are routed by data type. The card list fills both card adapters and may
 * start a bill lookup. Validation enables or disables the pay button, and a created transaction
 * goes to the 3DS screen. A bill lookup prefills the recipient and the comment, and a card number
 * is copied and written into the adapters. The fragment's validationStatus decides how loading and
 * errors are shown, and the validation branch and the error branch also write it.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.GetByTokenResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardListResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardNumberResponse
import com.briveto.qrpay.data.network.models.service.responses.TransactionCreateResponse
import com.briveto.qrpay.data.network.models.service.responses.TransactionValidationResponse
import com.briveto.qrpay.ui.payment.services.P2PHelper
import com.briveto.qrpay.ui.payment.services.adapter.CardFromAdapter
import com.briveto.qrpay.ui.payment.services.adapter.CardToAdapter
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.copyStringToClipboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.showToast

/**
 * The observer reads and writes the fragment's public state directly (validationStatus,
 * walletCardList, billToken, scannedData, cardId, isBill). Any branch that calls requireView
 * throws IllegalStateException if the fragment has no view when the status arrives.
 */
internal class TransferObserver(val fragment: TransferFragment) :
    Observer<ServicesViewModel.LoadingStatus> {

    /**
     * A null status, or any status other than Loading, Loaded or Error, reaches the empty else
     * branch and changes nothing.
     */
    override fun onChanged(status: ServicesViewModel.LoadingStatus?) {
        when (status) {

            is ServicesViewModel.LoadingStatus.Loading -> {

                // While validation is in flight, progress is shown inside the pay button and its
                // label is cleared so the spinner is not drawn over text. Any other request uses
                // the fragment-wide loading display instead.
                if (fragment.validationStatus == TransferFragment.ValidationStatus.Validating) {
                    fragment.btnProgressVisibility(true)
                    val button: MaterialButton = fragment.requireView().findViewById(R.id.btnPay)
                    button.text = ""
                } else {
                    fragment.displayLoading(true)
                }
            }

            is ServicesViewModel.LoadingStatus.Loaded -> {

                // Each branch casts status.data to the response class for its type, so a type
                // paired with the wrong data throws ClassCastException at the cast.
                when (status.type) {

                    is ServicesViewModel.DataType.TokenCardList -> {

                        // onStale runs before the error check here, so the view model is marked
                        // stale even when the card list request failed.
                        fragment.servicesViewModel.onStale()
                        val cardsResponse = (status.data as TokenCardListResponse)

                        // On an error code the server message is shown and the rest of the branch
                        // is skipped, including reading the bill token.
                        if (cardsResponse.error.code != CODE_SUCCESS) {
                            fragment.displayLoading(false)
                            fragment.context?.let {
                                it.showDialog(
                                    fragment.getString(R.string.dialog_title_error),
                                    cardsResponse.error.message
                                )
                            }
                        } else {

                            fragment.displayLoading(false)
                            // walletCardList gets the raw list, inactive cards included, and may
                            // be null.
                            fragment.walletCardList = cardsResponse.data

                            val cardsData = cardsResponse.data

                            if (cardsData != null) {

                                // An empty list hides both "all cards" labels with INVISIBLE,
                                // which keeps their layout space, instead of GONE.
                                if (cardsData.isEmpty()) {
                                    fragment.requireView()
                                        .findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
                                        View.INVISIBLE
                                    fragment.requireView()
                                        .findViewById<TextView>(R.id.tvAllCardsTo).visibility =
                                        View.INVISIBLE

                                } else {
                                    fragment.requireView()
                                        .findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
                                        View.VISIBLE
                                    fragment.requireView()
                                        .findViewById<TextView>(R.id.tvAllCardsTo).visibility =
                                        View.VISIBLE
                                }
                                Log.d("TransferFragment", "cards data")

                                // The manual-entry item is added first, then setData receives only
                                // cards whose isActive is exactly true, so a null isActive counts
                                // as inactive. For example, cards with isActive true, false and
                                // null leave one card in each list.
                                fragment.adapterFrom.addItem(CardFromAdapter.EnterCardFromItem())
                                fragment.adapterFrom.setData(cardsData.filter { cardData -> cardData.isActive == true })
                                // The receiver entry item is seeded with the RECEIVER_CARD_NFC
                                // argument, which is null when the argument or the arguments
                                // bundle is absent.
                                fragment.adapterTo.addItem(
                                    CardToAdapter.EnterCardToItem(
                                        fragment.arguments?.getString(
                                            "RECEIVER_CARD_NFC"
                                        )
                                    )
                                )
                                fragment.adapterTo.setData(cardsData.filter { cardData -> cardData.isActive == true })
                                // run() is called directly, so the hints code executes
                                // synchronously on the current thread instead of being posted.
                                ShowHintsRunnable(this, cardsResponse).run()
                            }

                            // billToken is re-read from the arguments after every successful card
                            // list, even when the list itself is null.
                            fragment.billToken = fragment.arguments?.getString("BILL_TOKEN")

                            // scannedData is set by the GetByToken branch, so a later card-list
                            // delivery after a bill was resolved does not request the same bill
                            // again.
                            if (fragment.billToken != null && fragment.scannedData == null) {
                                fragment.servicesViewModel.getByToken(fragment.billToken!!)
                            }
                        }
                    }

                    is ServicesViewModel.DataType.Validation -> {

                        // Both indicators are turned off before branching, so neither stays
                        // visible after success or failure.
                        val validationResponse = (status.data as TransactionValidationResponse)
                        fragment.btnProgressVisibility(false)
                        fragment.displayLoading(false)

                        if (validationResponse.error.code != CODE_SUCCESS) {
                            // A failed error code disables the pay button and marks validation
                            // Failed, the same end state as a negative validation below.
                            fragment.validationStatus = TransferFragment.ValidationStatus.Failed
                            fragment.updateButtonState(false)
                            fragment.context?.showDialog(fragment.getString(R.string.dialog_title_error), validationResponse.error.message)
                        } else {
                            fragment.servicesViewModel.onStale()

                            // Error code 0 but a negative validation still shows the response's
                            // error message, and the status becomes Failed.
                            if (validationResponse.validate) {
                                // Succeed is stored before updateUi and updateButtonState run, so
                                // anything they read from the fragment already sees the new
                                // status.
                                fragment.validationStatus = TransferFragment.ValidationStatus.Succeed
                                fragment.updateUi(validationResponse)
                                fragment.updateButtonState(true)
                            } else {
                                fragment.validationStatus = TransferFragment.ValidationStatus.Failed
                                fragment.updateButtonState(false)
                                fragment.context?.let {
                                    it.showDialog(
                                        fragment.getString(R.string.dialog_title_error),
                                        validationResponse.error.message
                                    )
                                }
                            }
                        }
                    }

                    is ServicesViewModel.DataType.Create -> {

                        fragment.displayLoading(false)
                        // The error branch shows the server message and does not navigate.
                        val createResponse = status.data as TransactionCreateResponse

                        if (createResponse.error.code != CODE_SUCCESS) {
                            fragment.displayLoading(false)
                            fragment.context?.let {
                                it.showDialog(
                                    fragment.getString(R.string.dialog_title_error),
                                    createResponse.error.message
                                )
                            }
                        } else {
                            fragment.servicesViewModel.onStale()
                            // Navigation to the 3DS screen happens only when url3ds is present; a
                            // success without it leaves the user here with loading hidden.
                            if (createResponse.url3ds != null) {
                                val bundle = bundleOf(
                                    "PAYMENT_SERVICE_URL_3DS" to createResponse.url3ds
                                )

                                // Pass the card data on for tokenization unless both sides are already tokens
                                if (fragment.p2PHelper.transactionType !is P2PHelper.TransactionType.TokenToCard &&
                                    fragment.p2PHelper.transactionType !is P2PHelper.TransactionType.TokenToToken &&
                                    fragment.paymentCardData != null) {
                                    // paymentCardData is serialised to a JSON string with Gson, so
                                    // the 3DS destination receives it as a plain string argument.
                                    bundle.putAll(
                                        bundleOf(
                                            "PAYMENT_SERVICE_TOKENIZE_CREDENTIALS" to Gson().toJson(
                                                fragment.paymentCardData
                                            )
                                        )
                                    )
                                }
                                // Both blocks write the same key with the same JSON, so when both
                                // conditions hold the second put replaces the first with an equal
                                // value. For CardToCard the first check passes and this one does
                                // not, so the credentials come from the first block.
                                if (fragment.p2PHelper.transactionType !is P2PHelper.TransactionType.CardToToken &&
                                    fragment.p2PHelper.transactionType !is P2PHelper.TransactionType.CardToCard &&
                                    fragment.paymentCardData != null) {
                                    bundle.putAll(
                                        bundleOf(
                                            "PAYMENT_SERVICE_TOKENIZE_CREDENTIALS" to Gson().toJson(
                                                fragment.paymentCardData
                                            )
                                        )
                                    )
                                }

                                // navigate throws IllegalArgumentException if the current
                                // destination has no action with this id.
                                fragment.findNavController().navigate(
                                    R.id.action_transferEnterFragment_to_servicePayment3ds,
                                    bundle
                                )
                            }
                        }
                    }

                    is ServicesViewModel.DataType.GetByToken -> {

                        fragment.displayLoading(false)
                        val getByTokenResponse = status.data as GetByTokenResponse

                        // A failed bill lookup shows the server message and then pops the back
                        // stack, leaving this screen.
                        if (getByTokenResponse.error.code != CODE_SUCCESS) {
                            fragment.displayLoading(false)
                            fragment.context?.let {
                                it.showDialog(
                                    fragment.getString(R.string.dialog_title_error),
                                    getByTokenResponse.error.message
                                )
                            }
                            fragment.findNavController().popBackStack()
                        } else {
                            fragment.servicesViewModel.onStale()
                            Log.d("TransferFragment", "get by token data")
                            // Recipient and amount detection runs while scannedData still holds
                            // its previous value. The response is stored only afterward, and that
                            // stored value is what the card-list branch checks to skip a repeat
                            // lookup.
                            fragment.isBill = true
                            fragment.detectRecipientTypeAndAmountByScannedData(getByTokenResponse)
                            fragment.scannedData = getByTokenResponse

                            val description = getByTokenResponse.desc
                            // A null or blank description leaves the additional section untouched.
                            // Otherwise the section is made visible and the comment field is
                            // prefilled with the description.
                            if (!description.isNullOrBlank()) {
                                fragment.requireView()
                                    .findViewById<ConstraintLayout>(R.id.additionalCon).visibility =
                                    View.VISIBLE
                                fragment.requireView().findViewById<TextInputEditText>(R.id.edComment)
                                    .setText(getByTokenResponse.desc)
                            }
                        }
                    }

                    is ServicesViewModel.DataType.TokenCardNumber -> {

                        // As in the card-list branch, onStale runs before the error code is
                        // checked.
                        fragment.servicesViewModel.onStale()
                        val cardNumberResponse =
                            status.data as TokenCardNumberResponse

                        fragment.displayLoading(false)

                        if (cardNumberResponse.error.code != CODE_SUCCESS) {
                            fragment.context?.let {
                                it.showDialog(
                                    fragment.getString(R.string.dialog_title_error),
                                    cardNumberResponse.error.message
                                )
                            }
                        } else {
                            fragment.context?.let {
                                // The returned number is placed on the clipboard under the label
                                // PAN, and a toast confirms it after the adapters are updated.
                                it.copyStringToClipboard(
                                    "PAN",
                                    cardNumberResponse.cardNumber
                                )
                            }
                            // Both adapters receive the number for cardId because each list is
                            // built from the same active cards. Clearing cardId afterwards means a
                            // later response arriving without a new id updates no card.
                            if (fragment.cardId != null) {
                                fragment.adapterTo.updateTokenizedCardNumber(
                                    fragment.cardId!!,
                                    cardNumberResponse.cardNumber
                                )
                                fragment.adapterFrom.updateTokenizedCardNumber(
                                    fragment.cardId!!,
                                    cardNumberResponse.cardNumber
                                )
                                fragment.cardId = null
                            }
                            fragment.context?.let {
                                it.showToast(fragment.getString(R.string.pan_copied))
                            }
                        }
                    }
                    else -> {}
                }
            }

            is ServicesViewModel.LoadingStatus.Error -> {

                // Loading is always hidden first. A pending validation is then undone to match the
                // validation-failure path: the status becomes Failed, the button progress is
                // hidden and the button is disabled.
                fragment.displayLoading(false)
                if (fragment.validationStatus == TransferFragment.ValidationStatus.Validating) {
                    fragment.validationStatus = TransferFragment.ValidationStatus.Failed
                    fragment.btnProgressVisibility(false)
                    fragment.updateButtonState(false)
                }
                when {
                    // The checks are substring matches tried in order, so an error text that
                    // merely includes a marker selects its message. Only connection and timeout
                    // errors get specific messages. The two unknown-exception markers and any
                    // unrecognised text all show the same undefined-error message.
                    status.error.contains("ERROR_NO_CONNECTION") -> {
                        fragment.context?.let {
                            it.showDialog(
                                fragment.getString(R.string.dialog_title_error),
                                fragment.getString(R.string.dialog_error_connection)
                            )
                        }
                    }

                    status.error.contains("ERROR_TIMEOUT") -> {
                        fragment.context?.let {
                            it.showDialog(
                                fragment.getString(R.string.dialog_title_error),
                                fragment.getString(R.string.dialog_error_timeout)
                            )
                        }
                    }

                    status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                        fragment.context?.let {
                            it.showDialog(
                                fragment.getString(R.string.dialog_title_error),
                                fragment.getString(R.string.dialog_error_undefined)
                            )
                        }
                    }

                    status.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                        fragment.context?.let {
                            it.showDialog(
                                fragment.getString(R.string.dialog_title_error),
                                fragment.getString(R.string.dialog_error_undefined)
                            )
                        }
                    }

                    else -> {
                        fragment.context?.let {
                            it.showDialog(
                                fragment.getString(R.string.dialog_title_error),
                                fragment.getString(R.string.dialog_error_undefined)
                            )
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
