/*
 * Takes a cardholder name, card number, expiry and CVV, typed in or filled from the card scanner's
 * activity result, checks them locally, and passes them to the wallet view model's register call.
 * Text watchers format the number and expiry and move focus between fields as each one fills or
 * empties. The view model's status stream then drives the rest of the screen: a loader while a
 * request runs, a 3DS screen on success, and an error dialog whose text depends on the code or
 * error string that came back. The observer is bound to the view lifecycle, so statuses that
 * arrive after the view is destroyed are not delivered.
 */
package com.briveto.qrpay.ui.wallet.masterpasas

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import cards.pay.paycardsrecognizer.sdk.Card
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassRegisterResponse
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel
import com.briveto.qrpay.utils.CODE_MASTERPASS_ERROR
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.MASTERPASS_STATUS_NOT_EXIST
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.showToast
import com.briveto.qrpay.utils.views.MaskWatcher
import com.briveto.qrpay.utils.currentExpiryMonth
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_add_card.*
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class AddMasterpassCardFragment : DaggerFragment() {

    companion object {
        private const val TAG = "AddCardMPFragment"
        /**
         * onActivityResult compares against this value to recognise the scanner's result, so it
         * must stay distinct from any other request code this fragment starts.
         */
        private const val REQUEST_CODE_SCAN_CARD = 0
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val disposeBag = CompositeDisposable()

    /**
     * Built on first access, which is inside subscribe() after injection has run, and scoped to
     * this fragment, so other fragments do not share its status stream.
     */
    private val walletViewModel: WalletViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[WalletViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_add_card, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscribe()
        initUi()
        clicks()

    }

    private fun clicks() {
        // The keyboard is hidden before popping the back stack so it does not stay open over the
        // previous screen.
        addCardToolbar.setNavigationOnClickListener {
            hideKeyboard(requireContext())
            findNavController().popBackStack()
        }
        addCardScan.setOnClickListener {
            val intent = ScanCardIntent.Builder(context).build()

            startActivityForResult(intent, REQUEST_CODE_SCAN_CARD)
        }
        // Nothing is sent unless validate() passes, so the non-null assertions below rely on
        // validate() having rejected blank or missing fields.
        addCardAction.setOnClickListener {
            if (validate()) {
                val name = addCardName?.text?.toString()
                val number = addCardNumber?.text?.toString()
                val cvv = addCardCvv?.text?.toString()
                val date = addCardDate?.text?.toString()

                // "MM/yy" becomes "yyMM"
                val splitDate = date!!.split("/")
                val expiry = splitDate[1] + splitDate[0]
                // Mask spaces are removed from the number, so "1234 5678 9012 3456" is sent as 16
                // digits. With a date of "08/27", the expiry becomes "2708".
                walletViewModel.register(name!!, number!!.replace(" ", ""), cvv!!, expiry)
            } else
                context?.let { showToast(it, resources.getString(R.string.enter_all_fields)) }

        }
    }

    private fun initUi() {

        // The 19-character mask fits 16 digits plus three spaces, and the length checks below
        // depend on that format.
        addCardNumber.addTextChangedListener(MaskWatcher("#### #### #### ####"))

        addCardDate.addTextChangedListener(MaskWatcher("##/##"))

        addCardNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Reaching 19 characters means all 16 digits are entered, so focus moves to the
                // expiry field.
                if (p0?.length ?: 0 == 19) addCardDate.requestFocus()
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        }
        )

        addCardDate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Five characters is a full "MM/yy", so focus moves to the CVV. An expiry emptied
                // by deletion sends focus back to the card number.
                if (p0?.length ?: 0 == 5) addCardCvv.requestFocus()
                if (p0?.length ?: 0 == 0) addCardNumber.requestFocus()
            }


            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        }
        )

        addCardCvv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Deleting the whole CVV moves focus back to the expiry field, so backspacing
                // walks through the fields in reverse.
                if (p0?.length ?: 0 == 0) addCardDate.requestFocus()
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        }
        )
    }

    /**
     * Every check runs without returning early and clears one shared flag, so the result is true
     * only when name, number, CVV and expiry all pass.
     */
    private fun validate(): Boolean {
        val name = addCardName?.text?.toString()
        val number = addCardNumber?.text?.toString()
        val cvv = addCardCvv?.text?.toString()
        val date = addCardDate?.text?.toString()

        var isValid = true

        if (name.isNullOrBlank()) {
            isValid = false

        }
        // Spaces are stripped before counting, so a masked "1234 5678 9012 3456" passes and
        // anything other than 16 digits fails.
        if (number.isNullOrBlank() || number.replace(" ", "").length != 16) {
            isValid = false
        }
        // The CVV must be exactly three characters. Length is the only check applied to it.
        if (cvv.isNullOrBlank() || cvv.length != 3) {
            isValid = false
        }
        // Text that "MM/yy" cannot parse, or a month outside 01-12, gives null, which counts as
        // expired.
        val dateNow = SimpleDateFormat("MM/yy", Locale.ENGLISH).apply { isLenient = false }.parse(
            if (date.isNullOrBlank()) "01/01" else date, ParsePosition(0)
        ) ?: Date(0)
        // "MM/yy" parses to midnight on the first day of that month, so it is compared with the
        // first day of the current month: a card expiring this month is still valid.
        if (dateNow.before(currentExpiryMonth())) {

            // A blank date is parsed as "01/01", which is January 2001, so it always lands here as
            // expired and fails validation.
            isValid = false
        }

        return isValid
    }

    /**
     * The scanner's result arrives here after the activity started in clicks() finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SCAN_CARD -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // The scanner is expected to return the card under this extra whenever it
                        // reports RESULT_OK.
                        val card = data?.getParcelableExtra<Card>("RESULT_PAYCARDS_CARD") as Card
                        val cardNumber = card.cardNumber

                        cardNumber?.run {
                            // setText fires the text watchers from initUi(), so scanned values are
                            // masked and move focus just like typed input.
                            addCardNumber.setText(this)
                        }

                        card.expirationDate?.run {
                            // The scanned expiry is inserted as the scanner formats it and is
                            // checked by validate() only when the user presses the action button.
                            addCardDate.setText(this)
                        }
                    }

                    Activity.RESULT_CANCELED -> {
                        Log.i(TAG, "Scan canceled")
                    }

                    else -> {
                        Log.i(TAG, "Scan failed")
                    }
                }
            }
        }
    }

    private fun subscribe() {
        // Statuses are handled by type. Only Loading, Loaded with a Register payload, and Error
        // change the screen, and any other status is ignored.
        walletViewModel.status.observe(viewLifecycleOwner, Observer { status ->
            when (status) {
                is WalletViewModel.LoadingStatus.Loading -> {
                    displayLoading(true)
                }

                is WalletViewModel.LoadingStatus.Loaded -> {
                    when (status.type) {
                        is WalletViewModel.DataType.Register -> {
                            // onStale() runs for every Register result before its error code is
                            // read, whether the result is a success or a failure.
                            walletViewModel.onStale()
                            // The cast throws if a Register result carries any other data type.
                            // After it, status.data is smart-cast, which lets the branches below
                            // read mpCode, mpMsg and url3ds.
                            when ((status.data as MasterpassRegisterResponse).error.code) {
                                CODE_SUCCESS -> {
                                    displayLoading(false)

                                    status.data.let { data ->
                                        when (data.type) {
                                            // Only type 1 opens the 3DS screen. On success with
                                            // any other type, the loader is hidden and nothing
                                            // else happens.
                                            1 -> findNavController().navigate(
                                                R.id.action_global_wallet3dsFragment,
                                                bundleOf(
                                                    "KEY_3DS" to if (walletViewModel.masterpassStatus == MASTERPASS_STATUS_NOT_EXIST) "KEY_3DS_REGISTER" else "KEY_3DS_ADD_CARD",
                                                    "CREATE_CARD_URL_3DS" to data.url3ds
                                                )
                                            )
                                        }
                                    }
                                }

                                // A Masterpass error carries the Masterpass-side mpCode and mpMsg.
                                // Only mpCode "1403" with the reset phrase in mpMsg gets the clickable
                                // dialog, and every other case shows mpMsg as plain text.
                                CODE_MASTERPASS_ERROR -> {
                                    displayLoading(false)

                                    when {
                                        // Both the code and the phrase in the message must match.
                                        // A 1403 response without the phrase falls through to the
                                        // plain dialog.
                                        status.data.mpCode == "1403" && status.data.mpMsg.contains(
                                            "Забув пароль"
                                        ) -> {

                                            val string =
                                                "Masterpass обліковий запис заблоковано. Будь ласка, розблокуйте свій аккаунт, скинувши пароль через сторінку Забув пароль."
                                            val spannableString = SpannableString(string)

                                            // start ClickableSpan
                                            val clickableSpan = object : ClickableSpan() {
                                                override fun onClick(tv: View) {
                                                    Log.i(TAG, "forgot password clicked")
                                                    startActivity(
                                                        Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("https://masterpass.com.ua/")
                                                        )
                                                    )
                                                }
                                            }
                                            // The span starts where the phrase first appears and
                                            // ends 12 characters later, which is the phrase's
                                            // length, so only that phrase becomes clickable. The
                                            // exclusive flags keep text inserted at either edge
                                            // out of the span.
                                            spannableString.setSpan(
                                                clickableSpan,
                                                string.indexOf("Забув пароль"),
                                                string.indexOf("Забув пароль") + 12,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                            // end ClickableSpan
                                            val textView = AppCompatTextView(requireContext()).apply {
                                                setTextColor(
                                                    ResourcesCompat.getColor(
                                                        this@AddMasterpassCardFragment.resources,
                                                        R.color.colorTextBlack,
                                                        null
                                                    )
                                                )
                                                // The ClickableSpan receives taps only when the text
                                                // view uses LinkMovementMethod.
                                                movementMethod = LinkMovementMethod.getInstance()
                                                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                                                setPadding(
                                                    requireContext().resources.getDimensionPixelSize(
                                                        R.dimen.dialogPaddingStart
                                                    ),
                                                    requireContext().resources.getDimensionPixelSize(
                                                        R.dimen.dialogPaddingTop
                                                    ),
                                                    requireContext().resources.getDimensionPixelSize(
                                                        R.dimen.dialogPaddingEnd
                                                    ),
                                                    requireContext().resources.getDimensionPixelSize(
                                                        R.dimen.dialogPaddingBottom
                                                    )
                                                )
                                                text = spannableString
                                            }
                                            // A custom text view is used instead of a plain
                                            // message so the clickable span keeps working inside
                                            // the dialog.
                                            AlertDialog.Builder(requireContext())
                                                .setTitle(getString(R.string.dialog_title_error))
                                                .setView(textView)
                                                .setPositiveButton(
                                                    getString(R.string.dialog_close)
                                                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                                .create()
                                                .show()
                                        }

                                        else -> {
                                            // context?.run skips the dialog when the fragment is
                                            // no longer attached, so a late result shows nothing.
                                            context?.run {
                                                showDialog(
                                                    this,
                                                    getString(R.string.dialog_title_error),
                                                    status.data.mpMsg
                                                )
                                            }
                                        }


                                    }

                                }

                                else -> {
                                    // Any other error code shows the server's message text. The
                                    // Masterpass-specific fields are not used here.
                                    displayLoading(false)

                                    context?.run {
                                        showDialog(
                                            this,
                                            getString(R.string.dialog_title_error),
                                            status.data.error.message
                                        )
                                    }
                                }
                            }

                        }

                        else -> Unit
                    }
                }

                is WalletViewModel.LoadingStatus.Error -> {
                    // The loader is hidden before any branch runs, so every error string,
                    // including the log-only ones, ends the loading state.
                    displayLoading(false)
                    // Errors are matched by substring in order, and the first match wins. The
                    // first three cases are written only to the log, and the last three show the
                    // same generic message.
                    when {
                        status.error.contains("ERROR_MESSAGE_PHONE_NOT_PROVIDED") -> {
                            Log.e(TAG, "error: phone was not provided")
                        }

                        status.error.contains("ERROR_MESSAGE_PIN_NOT_PROVIDED") -> {
                            Log.e(TAG, "error: pin was not provided")
                        }

                        status.error.contains("ERROR_MESSAGE_VALIDATION_STATUS_EMPTY") -> {
                            Log.e(TAG, "error: status was not received in response")
                        }

                        // Connection and timeout failures each get their own message, so the user
                        // can tell them apart from other failures.
                        status.error.contains("ERROR_NO_CONNECTION") -> {
                            context?.run {
                                showDialog(
                                    this,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_connection)
                                )
                            }
                        }

                        status.error.contains("ERROR_TIMEOUT") -> {
                            context?.run {
                                showDialog(
                                    this,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_timeout)
                                )
                            }
                        }

                        status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                            context?.run {
                                showDialog(
                                    this,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }

                        status.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                            context?.run {
                                showDialog(
                                    this,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }

                        else -> {
                            context?.run {
                                showDialog(
                                    this,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }
                    }
                }
                else -> Unit
            }
        })
    }

    /**
     * GONE removes the loader from layout entirely. A Loaded status for a type other than Register
     * never calls this with false.
     */
    private fun displayLoading(display: Boolean) {
        if (display) {
            addCardLoader.visibility = View.VISIBLE
        } else {
            addCardLoader.visibility = View.GONE
        }

    }

    override fun onPause() {
        // The bag is cleared on each pause, so anything added to it does not outlive the
        // fragment's visible period.
        disposeBag.clear()
        super.onPause()
    }
}
