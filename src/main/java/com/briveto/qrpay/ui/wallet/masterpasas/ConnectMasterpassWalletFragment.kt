/*
 * Inflates the OTP layout and then drives it from two WalletViewModel streams: status, for
 * loading, results and errors, and timer, for the resend countdown. onViewCreated fills the
 * description and counter text, wires the back and Next buttons, puts focus and the keyboard on
 * the code field, subscribes, and then starts the timer. Next sends validateOtp with the typed
 * code. The resend link that appears when the countdown ends restarts the timer and calls
 * linkCard. Each handled Loaded result first calls onStale and hides the loader, and Error
 * statuses are sorted by substrings of their text.
 */
package com.briveto.qrpay.ui.wallet.masterpasas

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassLinkCardResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassValidateOtpResponse
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.forceShowKeyboard
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.makeLinks
import com.briveto.qrpay.utils.showDialog
import dagger.android.support.DaggerFragment
import javax.inject.Inject

/**
 * The Masterpass OTP screen. The wallet screen opens it after linkCard has sent a code by SMS to
 * the phone the user logged in with; a valid code links the card and leads back to the wallet.
 */
class ConnectMasterpassWalletFragment : DaggerFragment() {

    /**
     * Filled by ConnectMasterpassWalletFragment_MembersInjector when DaggerFragment injects in
     * onAttach. Reading it before then throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Lazy, so the factory is read only after injection has set viewModelFactory.
     */
    private val walletViewModel: WalletViewModel by lazy {
        // Scoped to this fragment, so the same instance survives configuration changes and is
        // cleared when the fragment is finally destroyed. Its timer and status therefore belong to
        // this screen alone.
        ViewModelProviders.of(this, viewModelFactory)[WalletViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_connect_masterpass_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.connectMasterpassToolbar)
            .setNavigationOnClickListener {
                requireContext().hideKeyboard()
                // Back closes the keyboard first, then pops this screen without sending anything.
                findNavController().popBackStack()
            }

        // The phone is stored without its '+'
        val phoneNumber = "+" + walletViewModel.phoneNumber
        // formatNumber uses "UA" as the region for the number it formats. If it cannot format the
        // number it returns null, and the raw '+'-prefixed number is shown instead.
        requireView().findViewById<AppCompatTextView>(R.id.connectMasterpassDescription).text =
            getString(
                R.string.validation_description,
                PhoneNumberUtils.formatNumber(phoneNumber, "UA") ?: phoneNumber
            )

        // Shows the full RESEND_TIME at once, before the timer delivers its first value.
        requireView().findViewById<AppCompatTextView>(R.id.connectMasterpassResendCode).text =
            getString(R.string.validation_resend_counter, RESEND_TIME)

        requireView().findViewById<MaterialButton>(R.id.connectMasterpassNext).setOnClickListener {
            requireContext().hideKeyboard()
            val code =
                requireView().findViewById<TextInputEditText>(R.id.connectMasterpassCode).text.toString()
            // A blank code sends no request.
            if (code.isNotBlank()) walletViewModel.validateOtp(code)
        }

        // Focus goes to the code field before the keyboard is forced up, so typing lands there.
        requireView().findViewById<TextInputEditText>(R.id.connectMasterpassCode).requestFocus()
        requireContext().forceShowKeyboard()

        subscribe()
        // Started only after subscribe, and started again each time the view is recreated.
        walletViewModel.startTimer()
    }

    private fun subscribe() {
        walletViewModel.status.observe(viewLifecycleOwner, Observer {
            when (it) {
                is WalletViewModel.LoadingStatus.Loading -> displayLoading(true)
                is WalletViewModel.LoadingStatus.Loaded -> {
                    when (it.type) {
                        is WalletViewModel.DataType.ValidateOtp -> {
                            walletViewModel.onStale()
                            displayLoading(false)
                            (it.data as MasterpassValidateOtpResponse).let { result ->
                                when {
                                    // Checked before cardAdd, so a failed response never closes
                                    // the screen, whatever cardAdd holds. The code field is
                                    // cleared so a new code can be typed.
                                    result.error.code != CODE_SUCCESS -> {
                                        context?.showDialog(
                                            getString(R.string.dialog_title_error),
                                            result.error.message
                                        )
                                        requireView().findViewById<TextInputEditText>(R.id.connectMasterpassCode)
                                            .setText("")
                                    }
                                    // The view model has already cached the linked wallet, so the
                                    // wallet screen opens it from now on.
                                    result.cardAdd -> {
                                        walletViewModel.stopTimer()
                                        findNavController().popBackStack()
                                    }
                                    // Masterpass itself refused the code
                                    else -> context?.showDialog(
                                        getString(R.string.dialog_title_error),
                                        result.mpMsg
                                    )
                                }
                            }
                        }
                        is WalletViewModel.DataType.LinkCard -> {
                            // The answer to a resent code
                            walletViewModel.onStale()
                            // A successful resend shows nothing, because the counter text and the
                            // timer were already reset when the link was tapped.
                            displayLoading(false)
                            (it.data as MasterpassLinkCardResponse).let { result ->
                                if (result.error.code != CODE_SUCCESS) {
                                    context?.showDialog(
                                        getString(R.string.dialog_title_error),
                                        result.error.message
                                    )
                                }
                            }
                        }
                        else -> Unit
                    }
                }
                is WalletViewModel.LoadingStatus.Error -> {
                    displayLoading(false)
                    // Conditions are tried in order and the first matching substring wins, so an
                    // error text holding both markers gets the connection dialog. Any other error
                    // gets the generic dialog.
                    when {
                        it.error.contains("ERROR_NO_CONNECTION") ->
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_connection)
                            )
                        it.error.contains("ERROR_TIMEOUT") ->
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_timeout)
                            )
                        else ->
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                    }
                }
                else -> Unit
            }
        })

        // Starting from 60, for example, the values 60 down to 1 rewrite the counter text, and the
        // first value at or below zero replaces it with the resend link.
        walletViewModel.timer.observe(viewLifecycleOwner, Observer<Int> {
            // At zero the countdown gives way to a link that sends a new code and starts over.
            if (it <= 0) {
                walletViewModel.stopTimer()
                val resendCode =
                    requireView().findViewById<AppCompatTextView>(R.id.connectMasterpassResendCode)
                resendCode.text = getString(R.string.validation_resend_code)
                // The pair's text is the same string just set as the label, so the whole label
                // becomes the link.
                resendCode.makeLinks(
                    Pair(
                        getString(R.string.validation_resend_code),
                        View.OnClickListener {
                            // The text and the timer are reset before linkCard is called, so the
                            // countdown runs again while the new code is requested.
                            resendCode.text =
                                getString(R.string.validation_resend_counter, RESEND_TIME)
                            walletViewModel.startTimer()
                            walletViewModel.linkCard()
                        })
                )
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.connectMasterpassResendCode).text =
                    getString(R.string.validation_resend_counter, it)
            }
        })
    }

    private fun displayLoading(display: Boolean) {
        // paymentLoader is shown only for Loading, and it is hidden by each handled Loaded type
        // and by Error.
        requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
            if (display) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Seconds before a new code can be asked for: the view model's timer counts down from it.
         */
        private const val RESEND_TIME = 60
    }
}
