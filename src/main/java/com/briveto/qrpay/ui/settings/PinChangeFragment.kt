/*
 * Shows a four-digit passcode screen for changing the PIN, asks the settings view model to change
 * it once four digits are typed, and reacts to that view model's status. onViewCreated sets up the
 * toolbar, the titles, the key colour and the text listener, then calls subscribe() to observe the
 * status. While loading, the loader is shown. On success the screen moves to the confirmation
 * screen, passing the typed PIN under "ENTERED_PIN". On a server error code or a request error the
 * loader is hidden and a dialog is shown. Each handled result calls onStale() so the same status
 * is not handled twice.
 */
package com.briveto.qrpay.ui.settings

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
import com.briveto.qrpay.ui.settings.viewmodel.SettingsViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.views.passcode.PassCodeView
import dagger.android.support.DaggerFragment
import javax.inject.Inject

class PinChangeFragment : DaggerFragment() {

    /**
     * Injected by DaggerFragment when the fragment attaches, so it is set before the lazy view
     * model below is first read in onViewCreated.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created on first access and scoped to this fragment, so later reads in this fragment return
     * the same instance.
     */
    private val settingsViewModel: SettingsViewModel by lazy {
        ViewModelProviders
            .of(this, viewModelFactory)
            .get(SettingsViewModel::class.java)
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

        requireView().findViewById<Toolbar>(R.id.pinToolbar)
            .setNavigationOnClickListener {
                requireContext().hideKeyboard()
                findNavController().popBackStack()
            }

        requireView().findViewById<AppCompatTextView>(R.id.pinToolbarTitle)
            .text = getString(R.string.pin_title_change)

        requireView().findViewById<AppCompatTextView>(R.id.pinTitle)
            .text = getString(R.string.pin_create)

        // The colour is read with a fresh theme from resources.newTheme(), not the activity's
        // theme.
        requireView().findViewById<PassCodeView>(R.id.pinPassCode)
            .setKeyTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorTextWhite,
                    resources.newTheme()
                )
            )

        // Request the PIN change once all four digits are entered
        requireView().findViewById<PassCodeView>(R.id.pinPassCode)
            .setOnTextChangeListener(object : PassCodeView.TextChangeListener {
                override fun onTextChanged(text: String) {
                    // Runs on every change, but only exactly four characters start the request:
                    // typing a fourth digit after "123" makes "1234" and calls changePin() once,
                    // while deleting back to "123" calls nothing.
                    if (text.length == 4) settingsViewModel.changePin()
                }
            })

        subscribe()
    }

    private fun subscribe() {
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed. A
        // new view's observer gets the latest stored status, which is why each branch resets it.
        settingsViewModel.status.observe(viewLifecycleOwner, Observer {
            if (it is SettingsViewModel.LoadingStatus.Loading) {
                displayLoading(true)

            } else if (it is SettingsViewModel.LoadingStatus.Loaded) {

                // Only a ResponseStatus payload is handled here; any other Loaded payload leaves
                // the screen unchanged.
                if (it.data is ResponseStatus) {
                    val status: ResponseStatus = it.data
                    // Code 0 means success. Any other code hides the loader and shows the server's
                    // message once: the status is reset, so a new view does not show it again.
                    if (status.code != CODE_SUCCESS) {
                        displayLoading(false)
                        settingsViewModel.onStale()
                        context?.let { context ->
                            context.showDialog(getString(R.string.dialog_title_error), status.message)
                        }
                    } else {
                        // The status is reset before navigating, so returning to this screen does
                        // not redeliver the success and navigate again.
                        settingsViewModel.onStale()
                        // The PIN is read from the passcode view at the moment of success, not
                        // taken from the listener's text.
                        findNavController().navigate(
                            R.id.action_pinChangeFragment_to_pinChangeConfirmFragment,
                            bundleOf("ENTERED_PIN" to requireView().findViewById<PassCodeView>(R.id.pinPassCode).passCodeText)
                        )
                    }
                }
            } else if (it is SettingsViewModel.LoadingStatus.Error) {
                // The error text is matched by substring in a fixed order and the first match
                // wins. For example, an error containing "ERROR_TIMEOUT" shows the timeout
                // message. The unknown-HTTP, unknown-exception and unmatched cases all show the
                // same undefined-error message.
                displayLoading(false)
                settingsViewModel.onStale()
                if (it.error.contains("ERROR_NO_CONNECTION")) {
                    // context is null once the fragment is detached; in that case no dialog is
                    // shown.
                    context?.let { context ->
                        context.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_connection)
                        )
                    }
                } else if (it.error.contains("ERROR_TIMEOUT")) {
                    context?.let { context ->
                        context.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_timeout)
                        )
                    }
                } else if (it.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION")) {
                    context?.let { context ->
                        context.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_undefined)
                        )
                    }
                } else if (it.error.contains("ERROR_UNKNOWN_EXCEPTION")) {
                    context?.let { context ->
                        context.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_undefined)
                        )
                    }
                } else {
                    context?.let { context ->
                        context.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_undefined)
                        )
                    }
                }
            }
        })
    }

    /**
     * GONE rather than INVISIBLE, so the hidden loader takes no layout space.
     */
    private fun displayLoading(load: Boolean) {
        if (load)
            requireView().findViewById<RelativeLayout>(R.id.pinLoader).visibility = View.VISIBLE
        else
            requireView().findViewById<RelativeLayout>(R.id.pinLoader).visibility = View.GONE
    }

    private companion object {
        private const val TAG = "RestorePinFramgent"
    }
}
