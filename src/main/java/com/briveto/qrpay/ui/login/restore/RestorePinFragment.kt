/*
 * Runs the PIN-restore screen: it watches the passcode field, calls the shared login view model
 * once four digits are typed, and reacts to that model's status stream. A loading status shows a
 * loader. A loaded ResponseStatus either shows the server message and reopens the keyboard, or
 * resets the status and moves to the confirmation screen with the typed PIN. Errors become dialog
 * messages. subscribe is called from onViewCreated because it observes with viewLifecycleOwner,
 * which exists only while the view does.
 */
package com.briveto.qrpay.ui.login.restore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.common.ResponseStatus
import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.forceShowKeyboard
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.views.passcode.PassCodeView

import dagger.android.support.DaggerFragment

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_pin.view.*

class RestorePinFragment: DaggerFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    // Created lazily so the factory has already been injected when the model is first touched.
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)
    }

    companion object {
        private const val TAG = "RestorePinFragment"
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_pin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The keyboard is hidden before popping so it does not stay open over the previous screen.
        requireView().pinToolbar.setNavigationOnClickListener {
            hideKeyboard(requireContext())
            findNavController().popBackStack()
        }

        requireView().pinTitle.text = getString(R.string.pin_restore)

        requireView().pinPassCode.keyTextColor = ResourcesCompat.getColor(resources, R.color.colorTextWhite, resources.newTheme())
        requireView().pinPassCode.setOnTextChangeListener(object : PassCodeView.TextChangeListener {
            override fun onTextChanged(text: String) {
                // A full 4-digit PIN has been entered
                if (text.length == 4) {
                    // This runs on every text change where the length is exactly 4, so deleting a
                    // digit and typing it again triggers another call.
                    loginViewModel.restorePin()
                }
            }
        })

        subscribe()
    }

    private fun subscribe() {
        // Tying the observer to the view lifecycle removes it when the view is destroyed, so
        // rebuilt views do not stack observers.
        loginViewModel.status.observe(viewLifecycleOwner, Observer {
            when(it) {
                // Stale is the idle state and needs no UI change.
                LoginViewModel.LoadingStatus.Stale -> Unit
                is LoginViewModel.LoadingStatus.Loading -> {
                    displayLoading(true)
                }
                is LoginViewModel.LoadingStatus.Loaded -> {
                    // Only ResponseStatus payloads are acted on here.
                    if (it.data is ResponseStatus) {
                        // On a non-success code the loader is hidden, the server's message is
                        // shown, and the keyboard is reopened so the user can retry.
                        if (it.data.code != CODE_SUCCESS) {
                            displayLoading(false)
                            context?.showDialog(getString(R.string.dialog_title_error), it.data.message)
                            context?.forceShowKeyboard()
                        } else {
                            // Resetting to Stale first stops LiveData from redelivering this
                            // success to a new observer, which would navigate again on return to
                            // this screen.
                            loginViewModel.onStale()
                            // Navigating from a destination that lacks this action throws, so the
                            // call only runs while this fragment is still current.
                            if (findNavController().currentDestination?.id == R.id.restorePinFragment) {
                                findNavController().navigate(R.id.action_restorePinFragment_to_restoreConfirmFragment,
                                        bundleOf("ENTERED_PIN" to requireView().pinPassCode.passCodeText))
                            }
                        }
                    }
                }
                is LoginViewModel.LoadingStatus.Error -> {
                    displayLoading(false)
                    // Error text is matched by substring in order and the first match wins. The
                    // last three branches all show the same undefined-error message.
                    when {
                        it.error.contains("ERROR_NO_CONNECTION") -> {
                            context?.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_connection))
                        }
                        it.error.contains("ERROR_TIMEOUT") -> {
                            context?.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_timeout))
                        }
                        it.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                            context?.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined))
                        }
                        it.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                            context?.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined))
                        }
                        else -> {
                            context?.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined))
                        }
                    }
                }
            }
        })
    }

    private fun displayLoading(display: Boolean) {
        // GONE, not INVISIBLE, so the hidden loader takes no layout space.
        if (display) requireView().pinLoader.visibility = RelativeLayout.VISIBLE else requireView().pinLoader.visibility = RelativeLayout.GONE
    }
}
