/*
 * Routes a starting user to the right screen: it checks connectivity, asks LoginViewModel whether
 * the user is logged in, and navigates to auth, phone entry or the main screen based on the loaded
 * status. onViewCreated resets the authorization status, runs the connectivity check and wires the
 * Retry and Offline text views, then subscribe observes the view model's status for the life of
 * the view. The Retry and Offline views are shown when the check fails, when a load ends in error,
 * and when a ResponseStatus code is not CODE_SUCCESS. Offline puts the activity into offline mode
 * and goes straight to the main screen.
 */
package com.briveto.qrpay.ui.login.common

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.common.ResponseStatus
import com.briveto.qrpay.ui.BaseActivity
import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.isInternetConnected
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.showToast
import dagger.android.support.DaggerFragment
import javax.inject.Inject

class SplashFragment : DaggerFragment() {
  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  private var firstCheck = true
  /**
   * Built lazily so the injected factory is already set when onViewCreated first touches the view
   * model.
   */
  private val loginViewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java) }
  private var shouldCheckPermissions: Boolean = false

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_splash, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A missing argument or missing bundle gives false, so the normal online check runs.
    val offline = arguments?.getBoolean("OFFLINE_MODE") ?: false
    // Runs before the connectivity check, so any checkIfLoggedIn call starts from a reset
    // authorization status.
    loginViewModel.resetUserAuthorizationStatus()
    checkIfNetworkIsAvailable(offline)
    requireView().findViewById<AppCompatTextView>(R.id.splashRetry).setOnClickListener {
      (requireActivity() as BaseActivity).setOfflineMode(false)
      // No argument is passed, so offline defaults to false and only real connectivity decides the
      // outcome.
      checkIfNetworkIsAvailable()
    }
    // OR keeps the view's existing paint flags and adds the underline.
    requireView().findViewById<AppCompatTextView>(R.id.splashOffline).paintFlags =
      requireView().findViewById<AppCompatTextView>(R.id.splashOffline).paintFlags or Paint.UNDERLINE_TEXT_FLAG
    requireView().findViewById<AppCompatTextView>(R.id.splashOffline).setOnClickListener {
      (requireActivity() as BaseActivity).setOfflineMode(true)
      findNavController().navigate(
        R.id.action_global_to_mainFragment, bundleOf(
          "IS_OFFLINE_MODE" to true
        )
      )
    }
    // Subscribing after the first check still works, because LiveData hands its latest value to an
    // observer once that observer becomes active.
    subscribe()
  }

  private fun subscribe() {
    loginViewModel.status.observe(viewLifecycleOwner, Observer { status ->
      when (status) {
        // Stale leaves the loader and the current screen unchanged.
        LoginViewModel.LoadingStatus.Stale -> Unit
        is LoginViewModel.LoadingStatus.Loading -> {
          displayLoading(true)
        }
        is LoginViewModel.LoadingStatus.Loaded -> {
          loginViewModel.status.removeObservers(this@SplashFragment)
          // String results are matched exactly against these three codes. Any other value,
          // including non-string data, falls through to else.
          when (status.data) {
            "NO_PHONE_REQUIRED" -> {
              findNavController().navigate(
                R.id.action_splashFragment_to_authFragment, bundleOf(
                  "PIN_LOGIN_STATE" to "NO_PHONE_REQUIRED"
                )
              )
            }
            "NO_PIN_REQUIRED" -> {
              // The fragment does not navigate here. It only starts the fingerprint flow in the
              // view model.
              loginViewModel.authWithFingerprint()
            }
            "AUTH_REQUIRED" -> {
              findNavController().navigate(R.id.action_splashFragment_to_phoneFragment)
            }
            else -> {
              // A ResponseStatus with CODE_SUCCESS leads to the main screen. A ResponseStatus with
              // any other code shows its server message and offers retry or offline. Any other
              // data type goes to phone entry.
              if (status.data is ResponseStatus) {
                if (status.data.code != CODE_SUCCESS) {
                  displayLoading(false)
                  requireView().findViewById<AppCompatTextView>(R.id.splashRetry).visibility = View.VISIBLE
                  requireView().findViewById<AppCompatTextView>(R.id.splashOffline).visibility = View.VISIBLE
                  context?.let {
                    showDialog(
                      it,
                      getString(R.string.dialog_title_error),
                      status.data.message
                    )
                  }
                } else {
                  loginViewModel.onStale()
                  findNavController().navigate(R.id.action_global_to_mainFragment)
                }
              } else {
                findNavController().navigate(R.id.action_splashFragment_to_phoneFragment)
              }
            }
          }
        }
        is LoginViewModel.LoadingStatus.Error -> {
          displayLoading(false)
          requireView().findViewById<AppCompatTextView>(R.id.splashRetry).visibility = View.VISIBLE
          requireView().findViewById<AppCompatTextView>(R.id.splashOffline).visibility = View.VISIBLE
          // Matching uses contains, checked in order, and the first match wins. For example,
          // "ERROR_TIMEOUT: read" shows the timeout text. Unknown HTTP errors, unknown exceptions
          // and unmatched errors all show the same undefined message.
          when {
            status.error.contains("ERROR_NO_CONNECTION") -> {
              // The dialog is skipped when the fragment has no context.
              context?.let {
                showDialog(
                  it,
                  getString(R.string.dialog_title_error),
                  getString(R.string.dialog_error_connection)
                )
              }
            }
            status.error.contains("ERROR_TIMEOUT") -> {
              context?.let {
                showDialog(
                  it,
                  getString(R.string.dialog_title_error),
                  getString(R.string.dialog_error_timeout)
                )
              }
            }
            status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
              context?.let {
                showDialog(
                  it,
                  getString(R.string.dialog_title_error),
                  getString(R.string.dialog_error_undefined)
                )
              }
            }
            status.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
              context?.let {
                showDialog(
                  it,
                  getString(R.string.dialog_title_error),
                  getString(R.string.dialog_error_undefined)
                )
              }
            }
            else -> {
              context?.let {
                showDialog(
                  it,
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

  private fun checkIfNetworkIsAvailable(offline: Boolean = false) {
    // Passing offline as true forces this branch even with a network. If context is null, the
    // comparison with false fails, so the else branch runs and the login check starts.
    if (context?.isInternetConnected() == false || offline) {
      context?.let { showToast(it, getString(R.string.splash_no_internet_connection)) }
      requireView().findViewById<AppCompatTextView>(R.id.splashRetry).visibility = View.VISIBLE
      requireView().findViewById<AppCompatTextView>(R.id.splashOffline).visibility = View.VISIBLE
    } else {
      requireView().findViewById<AppCompatTextView>(R.id.splashRetry).visibility = View.GONE
      requireView().findViewById<AppCompatTextView>(R.id.splashOffline).visibility = View.GONE
      // The result arrives later through status, which subscribe handles.
      loginViewModel.checkIfLoggedIn()
    }
  }

  private fun displayLoading(display: Boolean) {
    // Switches splashLoader between VISIBLE and GONE. GONE also removes it from the layout.
    if (display) requireView().findViewById<RelativeLayout>(R.id.splashLoader).visibility = View.VISIBLE else requireView().findViewById<RelativeLayout>(R.id.splashLoader).visibility = View.GONE
  }

  override fun onResume() {
    // The check runs again only when the flag is set, and clearing the flag makes that happen once
    // per setting.
    if (shouldCheckPermissions) {
      checkIfNetworkIsAvailable()
      shouldCheckPermissions = false
    }
    super.onResume()
  }
}
