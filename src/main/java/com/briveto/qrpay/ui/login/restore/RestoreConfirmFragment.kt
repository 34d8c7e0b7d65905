/*
 * Drives the screen where a user confirms a PIN reset with the code sent by SMS, then sends that
 * code and the new PIN to LoginViewModel. The code can be typed and submitted with the button, or
 * filled in and submitted automatically when the SMS Retriever broadcast reaches
 * SMSCodeBroadcastReceiver. Results come back through the view model's status LiveData, which
 * toggles the loader, shows error dialogs and counts attempts. After a successful reset the
 * fragment waits two seconds and pops back to authFragment; onPause cancels that wait and onResume
 * restarts it.
 */
package com.briveto.qrpay.ui.login.restore

import android.app.AlertDialog
import android.content.IntentFilter
import android.os.Bundle
import android.telephony.PhoneNumberUtils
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

class RestoreConfirmFragment : DaggerFragment(), SMSCodeBroadcastReceiver.SMSCodeListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Counts submissions that reached a result: every Loaded response, success or not, and every
     * Error other than no-connection or timeout. The button refuses to submit once it reaches 3;
     * the automatic SMS path does not check it.
     */
    var attemptsCounter: Int = 0

    private val disposeBag = CompositeDisposable()
    /**
     * Registered with the context in onViewCreated and unregistered in onTimeout, guarded by
     * receiverRegistered so it is unregistered at most once.
     */
    private val broadcastReceiver: SMSCodeBroadcastReceiver = SMSCodeBroadcastReceiver()
    private var receiverRegistered = false
    /**
     * Scoped to this fragment and created on first access in onViewCreated, after DaggerFragment
     * has injected viewModelFactory in onAttach.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)
            .get(LoginViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_validation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatTextView>(R.id.validationTitle).text = getString(R.string.pin_restore)

        // PhoneNumberUtils formats the stored number, using "UA" as the default country ISO code.
        requireView().findViewById<AppCompatTextView>(R.id.validationDescription).text = getString(R.string.validation_description,
                PhoneNumberUtils.formatNumber(loginViewModel.phoneNumber, "UA"))

        // Resending is not offered on this screen, so the link from the shared validation layout
        // is hidden.
        requireView().findViewById<AppCompatTextView>(R.id.validationResendCode).visibility = View.GONE

        // Touching the field clears any previous error and restores the hint before the user types
        // again.
        requireView().findViewById<TextInputEditText>(R.id.validationCode).setOnTouchListener { _: View, event: MotionEvent ->

            if (event.action == MotionEvent.ACTION_DOWN) {
                requireView().findViewById<TextInputLayout>(R.id.validationCodeLayout).error = ""
                requireView().findViewById<TextInputLayout>(R.id.validationCodeLayout).hint = getString(R.string.validation_code_hint)
            }
            // Returning false leaves the touch unconsumed, so the field still gets focus and
            // cursor handling.
            false
        }

        requireView().findViewById<Toolbar>(R.id.validationToolbar).setNavigationOnClickListener { _ ->
            hideKeyboard(requireContext())
            findNavController().popBackStack()
        }

        requireView().findViewById<MaterialButton>(R.id.validationNext).setOnClickListener {

            // Example: two rejected codes and one unknown HTTP error bring the counter to 3, and
            // the next tap shows this dialog instead of sending.
            if (attemptsCounter >= 3) {
                AlertDialog.Builder(context)
                        .setTitle(getString(R.string.dialog_title_error))
                        .setMessage("Ви використали всі спроби для відновлення паролю, спробуйте пізніше")
                        .setPositiveButton(getString(R.string.dialog_close)) { dialog, _ ->
                            dialog.dismiss()
                            // The status is reset before navigating, and the dialog cannot be
                            // cancelled, so the only way out is back to authFragment.
                            loginViewModel.onStale()
                            findNavController().popBackStack(R.id.authFragment, false)
                        }
                        .setCancelable(false)
                        .create()
                        .show()
            }
            else {
                context?.let { it1 -> hideKeyboard(it1) }
                val smsCodeTemp = requireView().findViewById<TextInputEditText>(R.id.validationCode).text.toString()
                val newPinTemp: String? = arguments?.getString("ENTERED_PIN")
                // Nothing is sent when the code is blank or when the fragment was opened without
                // an ENTERED_PIN argument.
                if (smsCodeTemp.isNotBlank() && newPinTemp != null) {
                    loginViewModel.updateNewPin(smsCodeTemp, newPinTemp)
                }
            }
        }

        requireView().findViewById<TextInputEditText>(R.id.validationCode).requestFocus()
        context?.let { it1 -> forceShowKeyboard(it1) }
        subscribe()

        // The retriever is started before the receiver is registered, so the receiver is in place
        // before any SMS can be delivered.
        SmsRetriever.getClient(requireContext()).startSmsRetriever()

        // Listen for the verification SMS to fill in the code automatically
        val intentFilter = IntentFilter().apply {
            addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        }

        broadcastReceiver.initSMSCodeListener(this)
        // The flag is set before registering so that onTimeout and onDestroy know there is a
        // receiver to unregister.
        receiverRegistered = true
        context?.registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Fills the field with the retrieved code and submits it right away, provided the new PIN
     * argument is present.
     */
    override fun onCodeReceived(code: String) {

        requireView().findViewById<TextInputEditText>(R.id.validationCode).setText(code)

        val newPinTemp: String? = arguments?.getString("ENTERED_PIN")
        if (newPinTemp != null) {
            context?.let { hideKeyboard(it) }
            loginViewModel.updateNewPin(code, newPinTemp)
        }
    }

    /**
     * Also called from onDestroy, so the receiver is released when the fragment is destroyed even
     * without a timeout.
     */
    override fun onTimeout() {
        if (receiverRegistered) context?.unregisterReceiver(broadcastReceiver)
        receiverRegistered = false
    }

    override fun onDestroy() {
        onTimeout()
        super.onDestroy()
    }

    private fun subscribe() {

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and are not
        // delivered to a missing view.
        loginViewModel.status.observe(viewLifecycleOwner, Observer{ status: LoginViewModel.LoadingStatus ->

            when (status) {
                // The idle state needs no UI change.
                LoginViewModel.LoadingStatus.Stale -> Unit

                is LoginViewModel.LoadingStatus.Loading -> {
                    displayLoading(true)
                }

                is LoginViewModel.LoadingStatus.Error -> {
                    displayLoading(false)
                    // Errors are matched by substring of the error text; only the no-connection
                    // and timeout cases leave attemptsCounter unchanged.
                    when {
                        status.error.contains("ERROR_NO_CONNECTION") -> context?.let { showDialog(it, getString(R.string.dialog_title_error), getString(R.string.dialog_error_connection)) }
                        status.error.contains("ERROR_TIMEOUT") -> context?.let { showDialog(it, getString(R.string.dialog_title_error), getString(R.string.dialog_error_timeout)) }
                        status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                            attemptsCounter++
                            context?.let { showDialog(it, getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined)) }
                        }
                        status.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                            attemptsCounter++
                            context?.let { showDialog(it, getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined)) }
                        }
                        else -> {
                            attemptsCounter++
                            context?.let { showDialog(it, getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined)) }
                        }
                    }
                }

                is LoginViewModel.LoadingStatus.Loaded -> {
                    // Counted before checking the code, so a successful response also adds an
                    // attempt.
                    attemptsCounter++
                    when (status.data) {
                        is ResponseStatus -> {
                            displayLoading(false)
                            when (status.data.code) {
                                CODE_SUCCESS -> {
                                    loginViewModel.onStale()
                                    // The visible result view also marks success for onResume,
                                    // which restarts the return to login if the delay was
                                    // cancelled.
                                    requireView().findViewById<ConstraintLayout>(R.id.validationResult).visibility = View.VISIBLE
                                    returnToLogin()
                                }
                                else -> {
                                    context?.let { showDialog(it, getString(R.string.dialog_title_error), status.data.message) }
                                    // A rejected code is cleared and the keyboard reopened so the
                                    // user can enter a new one.
                                    requireView().findViewById<TextInputEditText>(R.id.validationCode).setText("")
                                    context?.let { forceShowKeyboard(it) }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<ConstraintLayout>(R.id.validationLoader).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<ConstraintLayout>(R.id.validationLoader).visibility = View.GONE
        }
    }

    private fun returnToLogin() {
        // Waits two seconds, then pops to authFragment on the main thread; the empty handlers
        // ignore both completion and errors.
        Completable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { findNavController().popBackStack(R.id.authFragment, false) }
                .subscribe({}, {})
                .disposeBy(disposeBag)
    }

    override fun onResume() {
        super.onResume()
        // A visible result view means the reset already succeeded but onPause cleared the timer,
        // so it is started again.
        if (requireView().findViewById<ConstraintLayout>(R.id.validationResult).visibility == View.VISIBLE) {
            returnToLogin()
        }
    }

    override fun onPause() {
        super.onPause()
        // clear disposes the pending timer but keeps the bag usable, so onResume can add a new
        // timer.
        disposeBag.clear()
    }

    companion object {
        private const val TAG = "RestoreConfirmFragment"
    }
}
