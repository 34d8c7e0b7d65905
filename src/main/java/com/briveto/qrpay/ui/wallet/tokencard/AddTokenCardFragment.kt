/*
 * Lets the user either register a new payment card or rename an existing one, choosing the mode by
 * whether a "CHANGE_TOKEN_CARD" parcelable is present in the fragment arguments. onViewCreated
 * runs initUi, clicks and subscribe in that order. initUi fixes the mode and installs input masks
 * and focus watchers. clicks sends the form to WalletViewModel.createTokenCard or changeTokenCard,
 * and subscribe turns the view model's status LiveData into a loader, an error dialog or
 * navigation. A successful create opens the 3DS screen with the returned URL, and a successful
 * rename pops back. An external card scanner can fill the number and expiry fields through
 * onActivityResult.
 */
package com.briveto.qrpay.ui.wallet.tokencard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import cards.pay.paycardsrecognizer.sdk.Card
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.data.network.models.service.responses.TokenCardChangeResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardCreateResponse
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.showToast
import com.briveto.qrpay.utils.views.MaskWatcher
import com.briveto.qrpay.utils.currentExpiryMonth
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_add_card.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * As a DaggerFragment it receives viewModelFactory by injection in onAttach, so walletViewModel
 * must not be touched before that point.
 */
class AddTokenCardFragment : DaggerFragment() {

    companion object {
        private const val TAG = "AddMyCardFragment"
        /**
         * Matched in onActivityResult so that only the scanner's result is handled.
         */
        private const val REQUEST_CODE_SCAN_CARD = 0
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created on first access, which happens in subscribe from onViewCreated, after injection has
     * run. It is scoped to this fragment.
     */
    private val walletViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[WalletViewModel::class.java]
    }
    /**
     * Starts as CREATE and is switched to CHANGE only by initUi. It is not saved, but recomputed
     * from the arguments every time the view is created.
     */
    private var state = State.CREATE
    private val disposeBag = CompositeDisposable()

    enum class State {
        CREATE,
        CHANGE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        clicks()
        subscribe()
    }

    private fun initUi() {
        // This key is shared with whoever opens the fragment. Its presence alone selects CHANGE
        // mode, and the same card is read again when the action button is pressed.
        val changeTokenCard: ItemTokenCard? = arguments?.getParcelable("CHANGE_TOKEN_CARD")
        if (changeTokenCard != null) {
            state = State.CHANGE
        }
        // Sixteen digits in four groups of four plus three spaces make 19 characters, which is the
        // length the focus watcher below waits for.
        addCardNumber.addTextChangedListener(MaskWatcher("#### #### #### ####"))
        addCardDate.addTextChangedListener(MaskWatcher("##/##"))
        addCardNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Elvis binds tighter than ==, so a null Editable counts as length 0. A fully
                // masked number such as "1234 5678 9012 3456" has 19 characters and moves focus to
                // the expiry field.
                if (s?.length ?: 0 == 19) {
                    addCardDate.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // A complete "MM/yy" value of 5 characters moves focus to the CVV field. Clearing the
        // field sends focus back to the number, so backspacing walks backwards across the fields.
        addCardDate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length ?: 0 == 5) {
                    addCardCvv.requestFocus()
                }
                if (s?.length ?: 0 == 0) {
                    addCardNumber.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        addCardCvv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An emptied CVV field returns focus to the expiry field, continuing the backward
                // chain.
                if (s?.length ?: 0 == 0) {
                    addCardDate.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        when (state) {
            State.CREATE -> {
                addCardToolbarTitle.text = getString(R.string.button_add_card)
                addCardAction.text = getString(R.string.button_add_card)
            }
            // In CHANGE mode only the name can be edited, so the number, date and CVV layouts are
            // hidden. The !! holds because state becomes CHANGE only when the parcelable was
            // non-null.
            State.CHANGE -> {
                addCardToolbarTitle.text = getString(R.string.button_change_card)
                addCardAction.text = getString(R.string.button_change_card)
                addCardName.setText(changeTokenCard!!.name)
                addCardNumberLayout.visibility = View.GONE
                addCardDateLayout.visibility = View.GONE
                addCardCvvLayout.visibility = View.GONE
            }
        }
    }

    private fun clicks() {
        addCardToolbar.setNavigationOnClickListener {
            // The keyboard is hidden before popping so that it does not stay open over the
            // previous screen.
            requireContext().hideKeyboard()
            findNavController().popBackStack()
        }
        addCardScan.setOnClickListener {
            val scanCardIntent = ScanCardIntent.Builder(context).build()
            // The scan result comes back in onActivityResult under REQUEST_CODE_SCAN_CARD.
            startActivityForResult(scanCardIntent, REQUEST_CODE_SCAN_CARD)
        }
        addCardAction.setOnClickListener {
            when (state) {
                State.CREATE -> {
                    if (validate()) {
                        // validate has already rejected blank fields, so the !! calls receive
                        // text. The number is sent without mask spaces, for example "1234 5678
                        // 9012 3456" becomes "1234567890123456", while the date stays in masked
                        // "MM/yy" form.
                        walletViewModel.createTokenCard(
                            addCardName?.text?.toString()!!,
                            addCardNumber?.text?.toString()!!.replace(" ", ""),
                            addCardDate?.text?.toString()!!,
                            addCardCvv?.text?.toString()!!
                        )
                    } else {
                        context?.showToast(getString(R.string.enter_all_fields))
                    }
                }
                State.CHANGE -> {
                    // A rename needs only a non-empty name; the other fields are hidden and are
                    // not checked.
                    if (addCardName.text.isNullOrEmpty()) {
                        context?.showToast(getString(R.string.enter_all_fields))
                    } else {
                        (arguments?.getParcelable("CHANGE_TOKEN_CARD") as ItemTokenCard?)?.let {
                            it.id?.let { it1 ->
                                context?.hideKeyboard()
                                walletViewModel.changeTokenCard(it1, addCardName.text.toString(), "")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * All four checks are computed and combined at the end. An unparsable date, however, returns
     * false at once before the other results matter.
     */
    private fun validate(): Boolean {
        val name = addCardName?.text?.toString()
        val number = addCardNumber?.text?.toString()
        val cvv = addCardCvv?.text?.toString()
        val date = addCardDate?.text?.toString()
        var isNameValid = true
        if (name.isNullOrBlank()) {
            isNameValid = false
        }
        var isNumberValid = true
        // Only the character count without spaces is checked. For example, "4111 1111 1111 111"
        // has 15 characters and fails.
        if ((number.isNullOrBlank() || number.replace(" ", "").length != 16)) {
            isNumberValid = false
        }
        var isCvvValid = true
        // The CVV must be exactly 3 characters, so a 4-character code is rejected.
        if (cvv.isNullOrBlank() || cvv.length != 3) {
            isCvvValid = false
        }
        // The date parses to the first instant of its month. For example, "05/25" becomes 1 May
        // 2025 00:00, and it is compared with the first instant of the current month.
        val dateFormat = SimpleDateFormat("MM/yy", Locale.ENGLISH).apply { isLenient = false }
        // A blank date is parsed as a past date, so it never passes the check
        val cardDate = try {
            dateFormat.parse(if (date.isNullOrBlank()) "01/01" else date)
        } catch (e: ParseException) {
            // Text that "MM/yy" cannot parse, or a month outside 01-12, fails validation at once.
            return false
        }
        val current = currentExpiryMonth()
        // A null parse result falls back to the current month, which is not before itself and so
        // counts as valid.
        val isDateValid = !(cardDate ?: current).before(current)
        // The form is accepted only when the name, number, CVV and date checks all pass.
        return (isDateValid && isCvvValid && isNumberValid && isNameValid)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SCAN_CARD -> when (resultCode) {
                Activity.RESULT_OK -> {
                    // Only the values the scanner returned are written. Because setText fires the
                    // TextWatchers from initUi, filling these fields can move focus the same way
                    // typing does.
                    val card = data?.getParcelableExtra<Card>("RESULT_PAYCARDS_CARD") as Card
                    card.cardNumber?.let { addCardNumber.setText(it) }
                    card.expirationDate?.let { addCardDate.setText(it) }
                }
                Activity.RESULT_CANCELED -> Log.i(TAG, "Scan canceled")
                else -> Log.i(TAG, "Scan failed")
            }
        }
    }

    private fun subscribe() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not keep stale observers on the shared status.
        walletViewModel.status.observe(
            viewLifecycleOwner,
            Observer { status ->
                when (status) {
                    is WalletViewModel.LoadingStatus.Loading -> displayLoading(true)
                    is WalletViewModel.LoadingStatus.Loaded -> {
                        // Only create and change results are handled here; Loaded statuses of any
                        // other data type are ignored.
                        when (status.type) {
                            is WalletViewModel.DataType.CreateTokenCard -> {
                                // onStale is invoked as soon as a create result arrives, before
                                // its error code is checked.
                                walletViewModel.onStale()
                                val data = status.data as TokenCardCreateResponse
                                // Any code other than CODE_SUCCESS shows the server's message in a
                                // dialog and keeps the user on the form.
                                if (data.error.code != CODE_SUCCESS) {
                                    displayLoading(false)
                                    context?.showDialog(
                                        getString(R.string.dialog_title_error),
                                        data.error.message
                                    )
                                } else {
                                    displayLoading(false)
                                    // The 3DS screen receives a flow marker plus the URL from the
                                    // create response.
                                    val bundle = bundleOf(
                                        "KEY_3DS" to "KEY_3DS_ADD_CARD",
                                        "CREATE_CARD_URL_3DS" to data.url3ds
                                    )
                                    findNavController().navigate(
                                        R.id.action_global_wallet3dsFragment,
                                        bundle
                                    )
                                }
                            }
                            is WalletViewModel.DataType.ChangeTokenCard -> {
                                // The change result follows the same pattern: onStale first, then
                                // the code check.
                                walletViewModel.onStale()
                                val data = status.data as TokenCardChangeResponse
                                if (data.error.code != CODE_SUCCESS) {
                                    displayLoading(false)
                                    context?.showDialog(
                                        getString(R.string.dialog_title_error),
                                        data.error.message
                                    )
                                } else {
                                    displayLoading(false)
                                    // A successful rename returns to the previous screen.
                                    findNavController().popBackStack()
                                }
                            }
                            else -> Unit
                        }
                    }
                    is WalletViewModel.LoadingStatus.Error -> {
                        displayLoading(false)
                        // Error strings are matched by substring in the order listed, and the
                        // first match wins. The unknown HTTP case, the unknown exception case and
                        // any other error all show the same undefined-error message.
                        when {
                            status.error.contains("ERROR_NO_CONNECTION") -> {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_connection)
                                )
                            }
                            status.error.contains("ERROR_TIMEOUT") -> {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_timeout)
                                )
                            }
                            status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                            status.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                            else -> {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }
                    }
                    else -> Unit
                }
            })
    }

    /**
     * The loader is shown on Loading and hidden on every create or change result and on every
     * Error.
     */
    private fun displayLoading(display: Boolean) {
        if (display) {
            addCardLoader.visibility = View.VISIBLE
        } else {
            addCardLoader.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // clear() disposes the subscriptions currently held but leaves the bag usable for later
        // additions.
        disposeBag.clear()
    }

}
