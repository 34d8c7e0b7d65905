/*
 * Turns each ServicesViewModel loading status into changes on a ReceiveFragment's views and
 * fields. Loading shows progress, Loaded dispatches on status.type to one handler per response,
 * and Error maps the error text to a dialog. The Loaded handlers cover the card list, bill
 * creation, bill change, transaction validation and card number. Each one casts status.data to its
 * response class and compares error.code with CODE_SUCCESS, showing error.message in a dialog when
 * they differ. The fragment's validationStatus is shared state: Loading and Error read it to tell
 * a validation request from the others, and the Validation handler records whether it succeeded or
 * failed.
 */
package com.briveto.qrpay.ui.payment.services.receive

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.BillP2PResponse
import com.briveto.qrpay.data.network.models.service.responses.ChangeBillP2PResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardListResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardNumberResponse
import com.briveto.qrpay.data.network.models.service.responses.TransactionValidationResponse
import com.briveto.qrpay.ui.payment.services.adapter.CardToAdapter
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.HintsStateHandler
import com.briveto.qrpay.utils.copyStringToClipboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.showToast

/**
 * Observer of the data loading status.
 * Shows an error if something went wrong and applies the data if loaded successfully
 */
internal class LoadingStatusObserver (
    private val fragment: ReceiveFragment
) : Observer<ServicesViewModel.LoadingStatus> {
    override fun onChanged(status: ServicesViewModel.LoadingStatus) {
        // Any status other than Loading, Loaded or Error reaches the empty else branch and changes
        // nothing.
        when (status) {
            is ServicesViewModel.LoadingStatus.Loading -> {
                // During a validation only the pay button reflects progress: it is disabled, its
                // label is blanked and its spinner is shown, and the screen-wide loading view is
                // not turned on.
                if (fragment.validationStatus == TransferFragment.ValidationStatus.Validating) {
                    fragment.btnProgressVisibility(true)
                    fragment.updateButtonState(false)
                    val btnPay = fragment.requireView().findViewById<MaterialButton>(R.id.btnPay)
                    btnPay.text = ""
                } else {
                    fragment.displayLoading(true)
                }
            }

            is ServicesViewModel.LoadingStatus.Loaded -> {
                // Each branch relies on status.type matching status.data, because the unchecked as
                // cast throws ClassCastException on a mismatch. Once the cast succeeds,
                // status.data is smart-cast, so the later error.message reads need no second cast.
                // A data type with no branch here reaches the empty else and leaves the loading
                // view as it was.
                when (status.type) {
                    is ServicesViewModel.DataType.TokenCardList -> {
                        fragment.servicesViewModel.onStale()
                        // A failed card list still resets the adapter to a lone EnterCardToItem
                        // and schedules the hints check, but it leaves walletCardList unchanged
                        // before showing the server's message.
                        if ((status.data as TokenCardListResponse).error.code != CODE_SUCCESS) {
                            fragment.displayLoading(false)
                            fragment.adapterTo.clear()
                            fragment.adapterTo.addItem(CardToAdapter.EnterCardToItem())
                            // The no-argument Handler posts to the current thread's Looper. The
                            // check for key HINT_RECEIVE_SCREEN therefore runs 100 ms later, after
                            // this callback has returned and the adapter holds its new item.
                            Handler().postDelayed({
                                if (HintsStateHandler
                                        .shouldDisplayHints(
                                            fragment.requireContext(),
                                            "HINT_RECEIVE_SCREEN"
                                        )
                                ) {
                                    fragment.initHints()
                                }
                            }, 100)
                            // The safe call on context makes the dialog a no-op when the fragment
                            // is no longer attached to a context.
                            fragment.context?.showDialog(
                                fragment.getString(R.string.dialog_title_error),
                                status.data.error.message
                            )
                        } else {
                            fragment.displayLoading(false)
                            // walletCardList keeps the full, unfiltered list and may be set to
                            // null. The let block below runs only for a non-null list, so null
                            // data hides the loading but leaves the adapter and tvAllCardsFrom
                            // untouched.
                            fragment.walletCardList = status.data.data
                            status.data.data?.let { list ->
                                Log.d("ReceiveFragment", "cards data")
                                fragment.adapterTo.clear()
                                fragment.adapterTo.addItem(CardToAdapter.EnterCardToItem())
                                // This is the same delayed hints check as in the failure branch,
                                // and setData below runs before it fires, so the cards are already
                                // in the adapter by then.
                                Handler().postDelayed({
                                    if (HintsStateHandler
                                            .shouldDisplayHints(
                                                fragment.requireContext(),
                                                "HINT_RECEIVE_SCREEN"
                                            )
                                    ) {
                                        fragment.initHints()
                                    }
                                }, 100)
                                // Only cards whose isActive is exactly true reach the adapter;
                                // false and null are dropped. For example, with A active, B
                                // inactive and C having a null isActive, the adapter gets only A.
                                fragment.adapterTo.setData(list.filter {
                                        item -> item.isActive == true
                                })
                                // Visibility follows the unfiltered list, so a list holding only
                                // inactive cards still shows tvAllCardsFrom even though the
                                // adapter received none. INVISIBLE keeps the view's layout space
                                // when the list is empty.
                                if (list.isEmpty()) {
                                    fragment.requireView().findViewById<TextView>(
                                        R.id.tvAllCardsFrom
                                    ).visibility = View.INVISIBLE
                                } else {
                                    fragment.requireView().findViewById<TextView>(
                                        R.id.tvAllCardsFrom
                                    ).visibility = View.VISIBLE
                                }
                            }
                        }
                    }

                    is ServicesViewModel.DataType.BillP2P -> {
                        fragment.servicesViewModel.onStale()
                        // clearFields runs before the error check, so the entered values are
                        // cleared whether the bill was created or not.
                        fragment.clearFields()
                        if ((status.data as BillP2PResponse).error.code != CODE_SUCCESS) {
                            fragment.displayLoading(false)
                            fragment.context?.showDialog(
                                fragment.getString(R.string.dialog_title_error),
                                status.data.error.message
                            )
                        } else {
                            fragment.displayLoading(false)
                            // The bill details destination receives the response link and
                            // fragment.createdBillDetails under these two string keys.
                            val args = bundleOf(
                                "LINK_FOR_PAYMENT" to status.data.link,
                                "CREATED_BILL_DETAILS" to fragment.createdBillDetails
                            )
                            fragment.findNavController().navigate(
                                R.id.action_receiveEnterFragment_to_billDetailsFragment,
                                args
                            )
                        }
                    }

                    is ServicesViewModel.DataType.ChangeBillP2P -> {
                        fragment.servicesViewModel.onStale()
                        fragment.clearFields()
                        if ((status.data as ChangeBillP2PResponse).error.code != CODE_SUCCESS) {
                            fragment.displayLoading(false)
                            fragment.context?.showDialog(
                                fragment.getString(R.string.dialog_title_error),
                                status.data.error.message
                            )
                        } else {
                            fragment.displayLoading(false)
                            fragment.context?.showToast(
                                fragment.getString(R.string.bill_changed)
                            )
                            // popBackStack with inclusive set to false pops everything above
                            // billList and leaves billList itself showing.
                            fragment.findNavController().popBackStack(R.id.billList, false)
                        }
                    }

                    is ServicesViewModel.DataType.Validation -> {
                        val result = status.data as TransactionValidationResponse
                        // The spinner and the loading view are turned off for every validation
                        // result before the outcome is examined.
                        fragment.btnProgressVisibility(false)
                        fragment.displayLoading(false)
                        if (result.error.code != CODE_SUCCESS) {
                            fragment.validationStatus = TransferFragment.ValidationStatus.Failed
                            fragment.context?.showDialog(
                                fragment.getString(R.string.dialog_title_error),
                                result.error.message
                            )
                            fragment.updateButtonState(false)
                            fragment.btnProgressVisibility(false)
                        } else {
                            // onStale is called only when the error code is a success; the error
                            // path above skips it.
                            fragment.servicesViewModel.onStale()
                            // A success code with validate false still counts as a failure: the
                            // status becomes Failed and the server's error.message is shown.
                            if (result.validate) {
                                // Both fee modes do the same thing. The server's amount and
                                // commission become paymentSum and paymentFee, the UI is refreshed
                                // from the response, and the pay button is enabled. A feeStatus
                                // matching neither branch leaves the status and the button as they
                                // are.
                                when (fragment.feeStatus) {
                                    is ReceiveFragment.FeeStatus.ByReceiver -> {
                                        fragment.validationStatus =
                                            TransferFragment.ValidationStatus.Succeed
                                        fragment.paymentSum = result.amount
                                        fragment.paymentFee = result.commission
                                        fragment.updateUi(result)
                                        fragment.updateButtonState(true)
                                    }

                                    is ReceiveFragment.FeeStatus.ByPayer -> {
                                        fragment.validationStatus =
                                            TransferFragment.ValidationStatus.Succeed
                                        fragment.paymentSum = result.amount
                                        fragment.paymentFee = result.commission
                                        fragment.updateUi(result)
                                        fragment.updateButtonState(true)
                                    }
                                }
                            } else {
                                fragment.validationStatus = TransferFragment.ValidationStatus.Failed
                                fragment.updateButtonState(false)
                                fragment.context?.showDialog(
                                    fragment.getString(R.string.dialog_title_error),
                                    result.error.message
                                )
                            }
                        }
                    }

                    is ServicesViewModel.DataType.TokenCardNumber -> {
                        fragment.servicesViewModel.onStale()
                        val card = status.data as TokenCardNumberResponse
                        fragment.displayLoading(false)
                        if (card.error.code != CODE_SUCCESS) {
                            fragment.context?.showDialog(
                                fragment.getString(R.string.dialog_title_error),
                                card.error.message
                            )
                        } else {
                            // The number is copied to the clipboard under the label PAN whether or
                            // not an adapter item is waiting for it.
                            fragment.context?.copyStringToClipboard("PAN", card.cardNumber)
                            // cardId is a mutable property, so the null check does not smart-cast
                            // it and !! is needed. It is reset to null after the update, so only
                            // one response updates that item.
                            if (fragment.cardId != null) {
                                fragment.adapterTo.updateTokenizedCardNumber(
                                    fragment.cardId!!,
                                    card.cardNumber
                                )
                                fragment.cardId = null
                            }
                            fragment.context?.showToast(
                                fragment.getString(R.string.pan_copied)
                            )
                        }
                    }
                    else -> {}
                }
            }

            is ServicesViewModel.LoadingStatus.Error -> {
                // Every error ends the screen-wide loading; a failed validation also ends the pay
                // button spinner and lets the next sum be validated.
                fragment.displayLoading(false)
                if (fragment.validationStatus == TransferFragment.ValidationStatus.Validating) {
                    fragment.validationStatus = TransferFragment.ValidationStatus.Failed
                    fragment.btnProgressVisibility(false)
                    fragment.updateButtonState(false)
                }
                when {
                    // Error texts are matched by substring in order, and the first match wins; for
                    // example, a message containing ERROR_TIMEOUT shows the timeout text. The
                    // unknown-HTTP, unknown and unmatched cases all show the same undefined-error
                    // text.
                    status.error.contains("ERROR_NO_CONNECTION") -> {
                        fragment.context?.showDialog(
                            fragment.getString(R.string.dialog_title_error),
                            fragment.getString(R.string.dialog_error_connection)
                        )
                    }

                    status.error.contains("ERROR_TIMEOUT") -> {
                        fragment.context?.showDialog(
                            fragment.getString(R.string.dialog_title_error),
                            fragment.getString(R.string.dialog_error_timeout)
                        )
                    }

                    status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                        fragment.context?.showDialog(
                            fragment.getString(R.string.dialog_title_error),
                            fragment.getString(R.string.dialog_error_undefined)
                        )
                    }

                    status.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                        fragment.context?.showDialog(
                            fragment.getString(R.string.dialog_title_error),
                            fragment.getString(R.string.dialog_error_undefined)
                        )
                    }

                    else -> {
                        fragment.context?.showDialog(
                            fragment.getString(R.string.dialog_title_error),
                            fragment.getString(R.string.dialog_error_undefined)
                        )
                    }
                }
            }
            else -> {}
        }
    }
}
