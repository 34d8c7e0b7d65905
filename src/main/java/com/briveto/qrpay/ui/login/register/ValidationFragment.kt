/*
 * Collects the SMS code for sign-up and sends it, with the PIN and phone number from the fragment
 * arguments, to LoginViewModel.validateUser. The code either comes from the keyboard and the Next
 * button, or arrives through SMSCodeBroadcastReceiver, which calls onCodeReceived. The view
 * model's status LiveData drives the loader, the error dialogs and the move to onboarding, while
 * its timer LiveData drives the resend countdown and link. A separate Rx interval, started in
 * onStart and cleared in onPause, writes the same resend text, and the showLoading flag, shared by
 * the click handlers and the status observer, tells a validation reply from a resend reply.
 */
package com.briveto.qrpay.ui.login.register

import android.annotation.SuppressLint
import android.content.IntentFilter
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.common.ResponseStatus
import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.FingerprintUtils
import com.briveto.qrpay.utils.SMSCodeBroadcastReceiver
import com.briveto.qrpay.utils.disposeBy
import com.briveto.qrpay.utils.forceShowKeyboard
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.makeLinks
import com.briveto.qrpay.utils.showDialog

import dagger.android.support.DaggerFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Implements SMSCodeListener so that the registered receiver can hand over a retrieved code or
 * report a timeout.
 */
class ValidationFragment : DaggerFragment(), SMSCodeBroadcastReceiver.SMSCodeListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Resolved lazily, so the first access must come after Dagger has filled viewModelFactory
     * during attach.
     */
    internal val loginViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[LoginViewModel::class.java]
    }

    /**
     * receiverRegistered records whether unregisterReceiver may be called, because unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private val broadcastReceiver = SMSCodeBroadcastReceiver()
    private var receiverRegistered = false
    /**
     * Holds the Rx countdown subscription, which is cleared in onPause and when the countdown
     * ends.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Seconds counted by the Rx countdown since its last reset. It goes back to 0 when it reaches
     * RESEND_TIME.
     */
    private var counter = 0
    private var showLoading = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_validation, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.validationToolbar)
            .setNavigationOnClickListener {
                requireContext().hideKeyboard()
                findNavController().popBackStack()
            }

        val phoneNumber: String =
            PhoneNumberUtils.formatNumber(arguments?.getString("PHONE_NUMBER"), "UA")

        // padStart to length + 1 always adds exactly one leading plus, so "380 50 123 4567"
        // becomes "+380 50 123 4567".
        requireView().findViewById<AppCompatTextView>(R.id.validationDescription).text =
            getString(R.string.validation_description, phoneNumber.padStart(phoneNumber.length + 1, '+'))

        // Shows the full countdown of RESEND_TIME seconds before any tick arrives.
        requireView().findViewById<AppCompatTextView>(R.id.validationResendCode).text =
            getString(R.string.validation_resend_counter, RESEND_TIME)

        // Touching the field clears a previous error and restores the hint. Returning false lets
        // the field still take focus and place the cursor.
        requireView().findViewById<TextInputEditText>(R.id.validationCode)
            .setOnTouchListener(View.OnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    requireView().findViewById<TextInputLayout>(R.id.validationCodeLayout).error = ""
                    requireView().findViewById<TextInputLayout>(R.id.validationCodeLayout).hint =
                        getString(R.string.validation_code_hint)
                }
                return@OnTouchListener false
            })

        requireView().findViewById<MaterialButton>(R.id.validationNext).setOnClickListener {
            // showLoading decides whether a Loading status shows the loader, and whether code 0
            // accepts the code (true) or only tells that a new one was sent (false). Next and a
            // retrieved code set it to true, and the resend link sets it to false.
            showLoading = true

            context?.let { it.hideKeyboard() }

            val validationCode =
                requireView().findViewById<TextInputEditText>(R.id.validationCode).text.toString()
            // A blank code sends no request. The PIN and phone are passed as read from the
            // arguments and may be null.
            if (validationCode.isNotBlank()) loginViewModel.validateUser(
                code = validationCode,
                pin = arguments?.getString("ENTERED_PIN"),
                phone = arguments?.getString("PHONE_NUMBER")
            )
        }

        // The field gets focus and the keyboard opens, so the user can type the code at once.
        requireView().findViewById<TextInputEditText>(R.id.validationCode).requestFocus()
        context?.let { it.forceShowKeyboard() }

        subscribe()

        init()
    }

    /**
     * A retrieved code fills the field and is submitted without pressing Next.
     */
    override fun onCodeReceived(code: String) {
        showLoading = true
        // Shows the retrieved code in the field before it is submitted.
        requireView().findViewById<TextInputEditText>(R.id.validationCode).setText(code)
        context?.let { it.hideKeyboard() }
        loginViewModel.validateUser(
            code = code,
            pin = arguments?.getString("ENTERED_PIN"),
            phone = arguments?.getString("PHONE_NUMBER")
        )
    }

    override fun onTimeout() {
        // Unregistered once the listener reports a timeout; onDestroy then skips it.
        if (receiverRegistered) context?.unregisterReceiver(broadcastReceiver)
        receiverRegistered = false
    }

    private fun init() {
        // Starts the countdown that the timer observer below turns into text and, at zero, into
        // the resend link.
        loginViewModel.startTimer()

        val intentFilter = IntentFilter()
        // This is the action that SmsRetriever broadcasts when it finds a matching message.
        intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
        // The listener is attached before the receiver is registered, so no broadcast can reach
        // the receiver without a target.
        broadcastReceiver.initSMSCodeListener(this)
        SmsRetriever.getClient(requireContext()).startSmsRetriever()
        receiverRegistered = true
        // Passing the permission as broadcastPermission means only senders that hold it can
        // deliver to this receiver.
        context?.registerReceiver(
            broadcastReceiver,
            intentFilter,
            "com.google.android.gms.auth.api.phone.permission.SEND",
            null
        )
    }

    /** Asks for a new code: the server sends one when the sign-up request comes again. */
    private fun resendCode() {
        val pin = arguments?.getString("ENTERED_PIN")
        val phone = arguments?.getString("PHONE_NUMBER")
        // If either argument is missing, nothing is sent, although the caller has already
        // restarted the countdown.
        if (pin != null && phone != null) loginViewModel.registerUser(pin, phone)
    }

    private fun subscribe() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // requireView calls here have a view.
        loginViewModel.status.observe(viewLifecycleOwner, Observer { item ->
            when (item) {
                is LoginViewModel.LoadingStatus.Loading -> displayLoading(display = showLoading)
                is LoginViewModel.LoadingStatus.Loaded -> {
                    // Only ResponseStatus payloads are handled. A Loaded status with any other
                    // data changes nothing.
                    if (item.data is ResponseStatus) when (item.data.code) {
                        CODE_SUCCESS -> {
                            // The answer to a resend: the new code is on its way.
                            if (!showLoading) {
                                loginViewModel.onStale()
                                return@Observer
                            }
                            // Fingerprints are enabled only when the SDK version, the hardware and
                            // an available fingerprint all pass.
                            if (FingerprintUtils.isSdkVersionSupported() && FingerprintUtils.isHardwareSupported(
                                    requireContext()
                                ) && FingerprintUtils.isFingerprintAvailable(requireContext())
                            ) loginViewModel.enableFingerprints()
                            loginViewModel.onStale()

                            // Navigate only if this fragment is still the current destination
                            val currentDestination =  findNavController().currentDestination
                            if (currentDestination?.id == R.id.validationFragment)
                                findNavController().navigate(R.id.action_validationFragment_to_onboardingFragment)
                        }
                        else -> {
                            // A non-success code hides the loader, shows the server's message,
                            // empties the field and reopens the keyboard for another try.
                            displayLoading(display = false)
                            context?.let { context ->
                                context.showDialog(
                                    getString(R.string.dialog_title_error),
                                    item.data.message
                                )
                            }

                            requireView().findViewById<TextInputEditText>(R.id.validationCode)
                                .setText("")
                            context?.let { context -> context.forceShowKeyboard() }
                        }
                    }
                }
                is LoginViewModel.LoadingStatus.Error -> {
                    // Errors are matched by substring in this order, so the first marker found
                    // wins. The first three markers are only logged and show no dialog. Connection
                    // and timeout errors get their own dialogs, and everything else gets the
                    // undefined-error dialog.
                    displayLoading(display = false)
                    if (item.error.contains("ERROR_MESSAGE_PHONE_NOT_PROVIDED"))
                        Log.e(TAG, "error: phone was not provided")
                    else if (item.error.contains("ERROR_MESSAGE_PIN_NOT_PROVIDED"))
                        Log.e(TAG, "error: pin was not provided")
                    else if (item.error.contains("ERROR_MESSAGE_VALIDATION_STATUS_EMPTY"))
                        Log.e(TAG, "error: status was not received in response")
                    else if (item.error.contains("ERROR_NO_CONNECTION"))
                        context?.let {
                            it.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_connection)
                            )
                        }
                    else if (item.error.contains("ERROR_TIMEOUT"))
                        context?.let {
                            it.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_timeout)
                            )
                        }
                    else if (item.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION"))
                        context?.let {
                            it.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                        }
                    else if (item.error.contains("ERROR_UNKNOWN_EXCEPTION"))
                        context?.let {
                            it.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                        }
                    else context?.let {
                        it.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_undefined)
                        )
                    }
                }
                else -> Unit
            }
        })

        // A positive value only updates the counter text. At zero or below, the timer is stopped
        // and the text becomes a clickable resend link that covers the whole string.
        loginViewModel.timer.observe(viewLifecycleOwner, Observer<Int> {
            if (it <= 0) {
                loginViewModel.stopTimer()

                requireView().findViewById<AppCompatTextView>(R.id.validationResendCode).text =
                    getString(R.string.validation_resend_code)
                makeLinks(
                    requireView().findViewById<AppCompatTextView>(R.id.validationResendCode),
                    Pair(
                        getString(R.string.validation_resend_code),
                        View.OnClickListener {
                            // Setting showLoading to false keeps the loader hidden for the resend
                            // request. It also makes its success reply count as "code sent" rather
                            // than as an accepted code.
                            showLoading = false
                            requireView().findViewById<AppCompatTextView>(R.id.validationResendCode)
                                .text =
                                getString(R.string.validation_resend_counter, RESEND_TIME)
                            // Restarts the view model countdown before the new code is requested.
                            loginViewModel.startTimer()
                            resendCode()
                        })
                )
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.validationResendCode).text =
                    getString(R.string.validation_resend_counter, it)
            }
        })
    }

    /**
     * Ticks once a second on the main thread, so the view can be touched in the callback. For
     * example, the first tick sets counter to 1 and shows 59. On tick 60, counter reaches
     * RESEND_TIME, the text turns into the resend link and counter resets to 0.
     */
    internal fun startResendCounter() {
        Observable.interval(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                counter += 1
                if (counter < RESEND_TIME) {
                    requireView().findViewById<AppCompatTextView>(R.id.validationResendCode).text =
                        getString(R.string.validation_resend_counter, RESEND_TIME - counter)
                } else {
                    counter = 0
                    requireView().findViewById<AppCompatTextView>(R.id.validationResendCode).text =
                        getString(R.string.validation_resend_code)
                    makeLinks(
                        requireView().findViewById<AppCompatTextView>(R.id.validationResendCode),
                        Pair(
                            getString(R.string.validation_resend_code),
                            View.OnClickListener {
                                showLoading = false
                                requireView().findViewById<AppCompatTextView>(R.id.validationResendCode).text =
                                    getString(R.string.validation_resend_counter, RESEND_TIME)
                                // Starts a fresh interval, because the clear below has disposed
                                // the finished one.
                                startResendCounter()
                                resendCode()
                            })
                    )

                    // Disposes this interval from inside its own callback, together with anything
                    // else held in the bag.
                    disposeBag.clear()
                }
            }
            .disposeBy(disposeBag)
    }

    private fun displayLoading(display: Boolean) {
        // GONE rather than INVISIBLE, so the hidden loader takes no space in the layout.
        if (display) requireView().findViewById<ConstraintLayout>(R.id.validationLoader)
            .visibility =
            View.VISIBLE
        else requireView().findViewById<ConstraintLayout>(R.id.validationLoader).visibility =
            View.GONE
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start. counter is not reset here, so a countdown paused at 20 shows 39 on
        // the next tick after resuming.
        startResendCounter()
    }

    override fun onPause() {
        // Stops only the Rx countdown. The view model timer is not touched here.
        disposeBag.clear()
        super.onPause()
    }

    override fun onDestroy() {
        // Reuses onTimeout so the receiver is unregistered only if it is still registered.
        onTimeout()
        super.onDestroy()
    }

    companion object {
        /**
         * Countdown length in seconds, used by both countdowns and by the initial resend text.
         */
        private const val RESEND_TIME = 60
        private const val TAG = "ValidationFragment"
    }
}
