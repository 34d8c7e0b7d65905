/*
 * Takes a phone number, sends it to the shared login view model for checking, and reacts to the
 * result. The Next button strips a leading "+" and all spaces, then calls checkPhoneNumber. The
 * status LiveData observed in subscribe then drives the loader, error dialogs or navigation. A
 * loaded result code picks between the auth screen and PIN creation; any other value shows an
 * error. Every navigation goes through navigateTo, which calls onStale on the view model before
 * the navigation controller moves on.
 */
package com.briveto.qrpay.ui.login.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.common.ResponseStatus
import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel
import com.briveto.qrpay.utils.CODE_PIN_FIELD_EMPTY
import com.briveto.qrpay.utils.CODE_USER_NOT_FOUND
import com.briveto.qrpay.utils.FingerprintUtils
import com.briveto.qrpay.utils.forceShowKeyboard
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import dagger.android.support.DaggerFragment
import kotlinx.android.synthetic.main.fragment_phone.view.*
import javax.inject.Inject

class PhoneFragment : DaggerFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built on first access, which here comes only after Dagger has filled viewModelFactory. It is
     * scoped to this fragment through ViewModelProviders.of(this).
     */
    private val loginViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[LoginViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_phone, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(requireView()) {

            loginNext.setOnClickListener {
                context?.hideKeyboard()
                // Only a leading plus and spaces are removed, so "+7 912 345" is sent as
                // "7912345". Other characters such as dashes or brackets pass through unchanged.
                loginViewModel.checkPhoneNumber(loginPhone.text.toString().removePrefix("+").replace(" ", ""))
            }

            loginPhone.requestFocus()
            // The field gets focus and the keyboard is forced open as soon as the view exists, so
            // the user can type at once.
            context?.forceShowKeyboard()

        }

        // Observing starts only after the views are wired. The viewLifecycleOwner drops the
        // observer when this view is destroyed.
        subscribe()

    }

    private fun subscribe() {

        loginViewModel.status.observe(viewLifecycleOwner, Observer {
            when (it) {
                // Stale needs no work, so the screen stays as it is.
                LoginViewModel.LoadingStatus.Stale -> Unit
                is LoginViewModel.LoadingStatus.Loading -> displayLoading(true)
                is LoginViewModel.LoadingStatus.Loaded -> {

                    // The number is read again from the field, not taken from the value that was
                    // checked. Both use the same normalisation.
                    val bundle = bundleOf(
                        "PHONE_NUMBER" to requireView().loginPhone.text.toString().removePrefix("+")
                            .replace(" ", "")
                    )

                    when (it.data) {
                        CODE_PIN_FIELD_EMPTY -> {

                            // Fingerprints are enabled only when all three checks pass. The &&
                            // stops at the first check that fails, so later checks are skipped.
                            if (FingerprintUtils.isSdkVersionSupported() &&
                                FingerprintUtils.isHardwareSupported(requireContext()) &&
                                FingerprintUtils.isFingerprintAvailable(requireContext())
                            ) {
                                loginViewModel.enableFingerprints()
                            }

                            navigateTo(R.id.action_phoneFragment_to_authFragment, bundle)
                        }
                        CODE_USER_NOT_FOUND -> {
                            navigateTo(R.id.action_phoneFragment_to_pinCreateFragment, bundle)
                        }
                        else -> {

                            // The loader is hidden only here. The two navigation branches leave it
                            // visible because the screen is being left.
                            displayLoading(false)

                            // A smart cast allows access to message. A result of any other type
                            // just hides the loader without a dialog.
                            if (it.data is ResponseStatus) {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    it.data.message
                                )
                            }

                        }
                    }


                }
                is LoginViewModel.LoadingStatus.Error -> {
                    // Errors are matched by substring, and the first branch whose text appears in
                    // the error wins.
                    when {
                        // A missing connection and a timeout both go to the global logout action
                        // with OFFLINE_MODE set to true.
                        it.error.contains("ERROR_NO_CONNECTION") -> {
                            val bundle = bundleOf("OFFLINE_MODE" to true)
                            navigateTo(R.id.action_global_logout, bundle)
                        }
                        it.error.contains("ERROR_TIMEOUT") -> {
                            val bundle = bundleOf("OFFLINE_MODE" to true)
                            navigateTo(R.id.action_global_logout, bundle)
                        }
                        it.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                        }
                        it.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                        }
                        it.error.contains("ERROR_PHONE") -> {
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_incorrect_phone)
                            )
                        }
                        else -> {
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                        }
                    }

                    // This runs after every error branch, including the two that navigate away.
                    displayLoading(false)
                }
            }
        })

    }

    private fun displayLoading(display: Boolean) {
        if (display) {
            requireView().loginLoader.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the loader takes no layout space while hidden.
            requireView().loginLoader.visibility = View.GONE
        }
    }

    private fun navigateTo(destination: Int, args: Bundle?) {
        // onStale is called before every navigation. Each branch that leaves this screen does so
        // through this method.
        loginViewModel.onStale()
        findNavController().navigate(
            destination,
            args
        )
    }

    companion object {
        private const val TAG = "PhoneFragment"
    }

}
