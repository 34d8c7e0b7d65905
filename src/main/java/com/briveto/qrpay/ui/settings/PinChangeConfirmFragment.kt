/*
 * Confirms a PIN change by sending an SMS code and the new PIN, read from the "ENTERED_PIN"
 * argument, to SettingsViewModel, then reacts to the status the view model publishes. The code
 * comes either from the user, who types it and taps the next button, or from
 * SMSCodeBroadcastReceiver, which calls onCodeReceived after SmsRetriever starts listening.
 * subscribe turns each LoadingStatus into loader visibility, error dialogs and increments of
 * attemptsCounter. After three counted attempts the next button only shows a blocking dialog. On
 * success a result panel appears and closePinChangeFlow pops back to settingsFragment after two
 * seconds; if the fragment is paused during that wait, onResume starts the wait again.
 */
package com.briveto.qrpay.ui.settings

import android.app.AlertDialog
import android.content.IntentFilter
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
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.common.ResponseStatus
import com.briveto.qrpay.ui.settings.viewmodel.SettingsViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.SMSCodeBroadcastReceiver
import com.briveto.qrpay.utils.disposeBy
import com.briveto.qrpay.utils.forceShowKeyboard
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import dagger.android.support.DaggerFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class PinChangeConfirmFragment : DaggerFragment(), SMSCodeBroadcastReceiver.SMSCodeListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * This fragment is handed to the receiver as its SMSCodeListener in onViewCreated, so
     * onCodeReceived and onTimeout are the callbacks it gets.
     */
    private val broadcastReceiver = SMSCodeBroadcastReceiver()

    // Tracks whether the SMS receiver is currently registered, so it is never unregistered twice
    private var receiverRegistered = false

    /**
     * Holds only the close-flow timer; onPause clears it, so the delayed navigation cannot fire
     * while the fragment is paused.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Lazy so that viewModelFactory is read on first use, after DaggerFragment has injected it in
     * onAttach.
     */
    private val settingsViewModel  by lazy {
        ViewModelProviders.of(this, viewModelFactory)
            .get(SettingsViewModel::class.java)
    }

    /**
     * Reaching 3 blocks further submissions from the next button. Every Loaded status adds one,
     * and so does every Error status except no-connection and timeout.
     */
    var attemptsCounter = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_validation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.validationToolbar).setNavigationOnClickListener {
            requireContext().hideKeyboard()
            findNavController().popBackStack()
        }
        requireView().findViewById<AppCompatTextView>(R.id.validationToolbarTitle).text =
            getString(R.string.pin_title_change)
        requireView().findViewById<AppCompatTextView>(R.id.validationTitle).text =
            getString(R.string.validation_title_pin_change)
        requireView().findViewById<AppCompatTextView>(R.id.validationDescription).text =
            getString(R.string.validation_description, PhoneNumberUtils.formatNumber(settingsViewModel.getPhoneNumber(), "UA"))

        requireView().findViewById<MaterialButton>(R.id.validationNext).setOnClickListener {
            // For example, after three counted responses attemptsCounter is 3, so the fourth tap
            // opens the dialog and sends no request.
            if (attemptsCounter >= 3) {
                AlertDialog.Builder(context)
                    .setTitle(getString(R.string.dialog_title_error))
                    .setMessage("Ви використали всі спроби для зміни паролю, спробуйте пізніше")
                    .setPositiveButton(getString(R.string.dialog_close)) { dialog, _ ->
                        dialog.dismiss()
                        settingsViewModel.onStale()
                        findNavController().popBackStack(R.id.settingsFragment, false)
                    }
                    .setCancelable(false)
                    .create()
                    .show()
            } else {
                context?.hideKeyboard()
                val code =requireView().findViewById<TextInputEditText>(R.id.validationCode).text.toString()
                val newPin = arguments?.getString("ENTERED_PIN")
                // A blank code or a missing argument sends nothing, so the counter stays
                // unchanged.
                if (code.isNotBlank() && newPin != null) {
                    settingsViewModel.updateNewPin(code, newPin)
                }
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.validationResendCode).visibility =
            View.GONE
        requireView().findViewById<TextInputEditText>(R.id.validationCode).requestFocus()
        context?.forceShowKeyboard()
        subscribe()

        // The listener is attached before the receiver is registered for SMS_RETRIEVED_ACTION, so
        // any broadcast that arrives already has a target.
        SmsRetriever.getClient(requireContext()).startSmsRetriever()
        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        broadcastReceiver.initSMSCodeListener(this)
        // Registration, and the flag that unregisterSmsReceiver checks, happen only when a context
        // is attached.
        context?.let { ctx ->
            ctx.registerReceiver(broadcastReceiver, intentFilter)
            receiverRegistered = true
        }
    }

    /**
     * An auto-read code is written into the field and submitted at once when the new PIN argument
     * is present; this path does not check attemptsCounter.
     */
    override fun onCodeReceived(code: String) {
        requireView().findViewById<TextInputEditText>(R.id.validationCode).setText(code)
        val newPin = arguments?.getString("ENTERED_PIN")
        if (newPin != null) {
            context?.hideKeyboard()
            settingsViewModel.updateNewPin(code, newPin)
        }
    }

    /**
     * After a retriever timeout the receiver goes away, and the code can still be typed in by
     * hand.
     */
    override fun onTimeout() {
        unregisterSmsReceiver()
    }

    private fun unregisterSmsReceiver() {
        // The guard makes the unregister happen at most once per registration; the flag is cleared
        // only when a context was available to unregister with.
        if (!receiverRegistered) return
        context?.let { ctx ->
            ctx.unregisterReceiver(broadcastReceiver)
            receiverRegistered = false
        }
    }

    private fun subscribe() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // requireView calls below always run with a view present.
        settingsViewModel.status.observe(viewLifecycleOwner, Observer { status ->
            when (status) {
                SettingsViewModel.LoadingStatus.Stale -> Unit
                is SettingsViewModel.LoadingStatus.Loading -> {
                    displayLoading(true)
                }
                is SettingsViewModel.LoadingStatus.Loaded -> {
                    // Every Loaded status counts as an attempt, whether the server accepted the
                    // code or not.
                    attemptsCounter ++
                    if (status.data is ResponseStatus) {
                        displayLoading(false)
                        if (status.data.code != CODE_SUCCESS) {
                            displayLoading(false)
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                status.data.message
                            )
                            // Clears the rejected code and reopens the keyboard for the next try.
                            requireView().findViewById<TextInputEditText>(R.id.validationCode).setText("")
                            context?.forceShowKeyboard()
                        } else {
                            // Switches the view model to Stale, which the observer ignores. The
                            // now-visible validationResult panel is what onResume checks to
                            // restart the close timer.
                            settingsViewModel.onStale()
                            requireView().findViewById<ConstraintLayout>(R.id.validationResult).visibility = View.VISIBLE
                            closePinChangeFlow()
                        }
                    }
                }
                is SettingsViewModel.LoadingStatus.Error -> {
                    displayLoading(false)
                    // Connection and timeout errors do not count as attempts, while the
                    // unknown-HTTP error, the unknown error and any other error each add one. For
                    // example, two timeouts and one unknown error leave the counter at 1.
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
                            attemptsCounter ++
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                        }
                        status.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                            attemptsCounter ++
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                        }
                        else -> {
                            attemptsCounter ++
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * Toggles the validationLoader overlay; Loading shows it, and Loaded and Error hide it.
     */
    private fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<ConstraintLayout>(R.id.validationLoader).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.validationLoader).visibility = View.GONE
        }
    }

    private fun closePinChangeFlow() {
        // Waits 2 seconds, then pops to settingsFragment on the main thread. The empty error
        // handler swallows failures, and disposeBy puts the subscription in disposeBag so that
        // onPause can cancel it.
        Completable.timer(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
            findNavController().popBackStack(R.id.settingsFragment, false)
        }.subscribe({},{})
            .disposeBy(disposeBag)
    }

    override fun onResume() {
        super.onResume()
        // A pause during the 2-second wait cancels the timer. The visible result panel marks a
        // finished change, so the full wait starts over.
        if (requireView().findViewById<ConstraintLayout>(R.id.validationResult).visibility == View.VISIBLE) {
            closePinChangeFlow()
        }
    }

    override fun onPause() {
        // Clearing the bag, rather than disposing it, keeps it usable for the timer that onResume
        // may add.
        disposeBag.clear()
        super.onPause()
    }

    override fun onDestroy() {
        // The receiver is released here at the latest, paired with its registration in
        // onViewCreated through the receiverRegistered flag.
        unregisterSmsReceiver()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "PinChangeConfirm"
    }
}
