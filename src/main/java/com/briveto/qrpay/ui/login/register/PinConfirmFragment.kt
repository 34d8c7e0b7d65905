/*
 * Runs the second step of PIN entry during registration: the user retypes a PIN, which is checked
 * against the "ENTERED_PIN" argument that arrives with "PHONE_NUMBER". A match calls
 * loginViewModel.registerUser, and the view model's status LiveData then drives the screen: a
 * loader while loading, navigation to the validation screen on a success code, and an error dialog
 * otherwise. A four-character mismatch instead flashes an error title for two seconds through an
 * Rx timer whose subscription stays in disposeBag until onDestroy. onResume restores the normal
 * title each time the screen returns to the front.
 */
package com.briveto.qrpay.ui.login.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.common.ResponseStatus
import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel
import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel.LoadingStatus
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.disposeBy
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.views.passcode.PassCodeView
import dagger.android.support.DaggerFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class PinConfirmFragment : DaggerFragment() {

    companion object {
        private const val TAG = "PinConfirmFragment"
    }

    /**
     * Filled in by Dagger when the fragment attaches, before onViewCreated first reads
     * loginViewModel; reading it before injection throws because it is lateinit.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Holds the subscriptions of the mismatch timers until onDestroy clears them.
     */
    internal var disposeBag = CompositeDisposable()

    /**
     * Created on first access and scoped to this fragment by ViewModelProviders.of(this), so it
     * and its status LiveData survive configuration changes.
     */
    internal val loginViewModel by lazy {
        ViewModelProviders
            .of(this, viewModelFactory)
            .get(LoginViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar's back arrow pops this screen off the navigation back stack.
        requireView().findViewById<Toolbar>(R.id.pinToolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<AppCompatTextView>(R.id.pinTitle).text =
            getString(R.string.pin_confirm)

        requireView().findViewById<PassCodeView>(R.id.pinPassCode)
            .setKeyTextColor(ResourcesCompat.getColor(resources, R.color.colorTextWhite, resources.newTheme()))

        requireView().findViewById<PassCodeView>(R.id.pinPassCode)
            .setOnTextChangeListener(object : PassCodeView.TextChangeListener {
                override fun onTextChanged(text: String) {
                    // A full match with the first PIN starts registration at once: with "1234"
                    // stored, typing "1234" calls registerUser, while partial input such as "12"
                    // falls to the else branch and does nothing there.
                    if (text == arguments?.getString("ENTERED_PIN") ?: "") {
                        val phoneNumber = arguments?.getString("PHONE_NUMBER")
                        // Without a phone number nothing is sent and the screen stays as it is.
                        if (phoneNumber != null) {
                            loginViewModel.registerUser(text, phoneNumber)
                        }
                    } else {
                        // Only a complete four-character entry counts as a mismatch: "1243"
                        // against "1234" shows the error, while "124" does not.
                        if (text.length == 4 && text != arguments?.getString("ENTERED_PIN")
                                ?: "") {
                            // Show the mismatch error for two seconds, then restore the title
                            Completable
                                .timer(2, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe {
                                    // doOnSubscribe runs at subscribe time, here on the main
                                    // thread inside the listener, so the error title, the error
                                    // color and the PassCodeView error state appear at once.
                                    requireView().findViewById<AppCompatTextView>(R.id.pinTitle).text =
                                        getString(R.string.pin_error_different)
                                    requireView().findViewById<AppCompatTextView>(R.id.pinTitle)
                                        .setTextColor(
                                            ResourcesCompat.getColor(
                                                resources,
                                                R.color.colorTextError,
                                                resources.newTheme()
                                            )
                                        )
                                    requireView().findViewById<PassCodeView>(R.id.pinPassCode)
                                        .setError(true)
                                }.doOnComplete {
                                    // observeOn delivers completion on the main thread, as these
                                    // view updates need, and puts back the confirm title and its
                                    // faded color.
                                    requireView().findViewById<AppCompatTextView>(R.id.pinTitle).text =
                                        getString(R.string.pin_confirm)
                                    requireView().findViewById<AppCompatTextView>(R.id.pinTitle)
                                        .setTextColor(
                                            ResourcesCompat.getColor(
                                                resources,
                                                R.color.colorWhiteFaded,
                                                resources.newTheme()
                                            )
                                        )
                                }
                                .subscribe({}, {})
                                .disposeBy(disposeBag)
                        }
                    }
                }
            })

        subscribe()
    }

    /**
     * Maps each LoadingStatus emission to the screen: Stale changes nothing, Loading shows the
     * loader overlay, a Loaded ResponseStatus either moves on or shows the server message, and
     * Error shows a dialog picked from the error text.
     */
    private fun subscribe() {
        loginViewModel.status.observe(viewLifecycleOwner, Observer {
            when (it) {
                LoadingStatus.Stale -> Unit
                is LoadingStatus.Loading -> {
                    displayLoading(true)
                }
                is LoadingStatus.Loaded -> {
                    // Loaded values whose data is not a ResponseStatus are ignored, and the loader
                    // stays as it is.
                    if (it.data is ResponseStatus) {
                        when (it.data.code) {
                            CODE_SUCCESS -> {
                                // The phone number and the confirmed PIN, read back from
                                // PassCodeView, go to the validation screen under the same keys
                                // this fragment receives.
                                val phoneNumber = arguments?.getString("PHONE_NUMBER")
                                val bundle = bundleOf(
                                    "PHONE_NUMBER" to phoneNumber,
                                    "ENTERED_PIN" to requireView().findViewById<PassCodeView>(R.id.pinPassCode).passCodeText
                                )
                                // The view model is reset with onStale before navigating; the
                                // loader is not hidden on this path.
                                loginViewModel.onStale()
                                // navigate runs only while the controller still sits on
                                // pinConfirmFragment, because the Navigation library throws when
                                // an action cannot be reached from the current destination, for
                                // example on a second success after the first navigation.
                                findNavController().currentDestination?.let { destination ->
                                    if (destination.id == R.id.pinConfirmFragment) {
                                        findNavController()
                                            .navigate(
                                                R.id.action_pinConfirmFragment_to_validationFragment,
                                                bundle
                                            )
                                    }
                                }
                            }
                            else -> {
                                // Any other response code hides the loader and shows the server's
                                // message, and no dialog appears while the fragment has no
                                // context.
                                displayLoading(false)
                                context?.let { context ->
                                    showDialog(
                                        context,
                                        getString(R.string.dialog_title_error),
                                        it.data.message
                                    )
                                }
                            }
                        }
                    }
                }
                is LoadingStatus.Error -> {
                    displayLoading(false)
                    // Error kinds are found by substring and checked in this order; connection and
                    // timeout each get their own message, while both unknown-exception keys share
                    // the undefined message with any other text.
                    when {
                        it.error.contains("ERROR_NO_CONNECTION") -> {
                            context?.let { context ->
                                showDialog(
                                    context,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_connection)
                                )
                            }
                        }
                        it.error.contains("ERROR_TIMEOUT") -> {
                            context?.let { context ->
                                showDialog(
                                    context,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_timeout)
                                )
                            }
                        }
                        it.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                            context?.let { context ->
                                showDialog(
                                    context,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }
                        it.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                            context?.let { context ->
                                showDialog(
                                    context,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }
                        else -> {
                            context?.let { context ->
                                showDialog(
                                    context,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.dialog_error_undefined)
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Toggles the pinLoader overlay; GONE also takes it out of the layout instead of only hiding
     * it.
     */
    private fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<RelativeLayout>(R.id.pinLoader).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.pinLoader).visibility = View.GONE
        }
    }

    /**
     * Restores the confirm title and its faded color whenever the screen returns to the
     * foreground, for example after coming back from the validation screen, replacing any mismatch
     * text still showing.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<AppCompatTextView>(R.id.pinTitle).text =
            getString(R.string.pin_confirm)
        requireView().findViewById<AppCompatTextView>(R.id.pinTitle)
            .setTextColor(resources.getColor(R.color.colorWhiteFaded))
    }

    /**
     * Clearing disposeBag disposes any timer still running so its callbacks no longer fire, and
     * the bag stays usable afterwards.
     */
    override fun onDestroy() {
        disposeBag.clear()
        super.onDestroy()
    }

}
