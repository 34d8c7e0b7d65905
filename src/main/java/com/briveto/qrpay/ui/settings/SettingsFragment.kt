/*
 * Settings screen that shows the user's formatted phone number and opens the PIN change and
 * tariffs screens. It can also log out and, on supported devices, turns fingerprint login on or
 * off. Turning the fingerprint switch on first checks the permission and then fingerprint
 * availability. If either check fails, the switch is set back off, and the view model stores the
 * choice only when it gets through both checks. Logout asks the view model to log out, drops this
 * fragment's status observers, resets the status and leaves through the global logout action.
 */
package com.briveto.qrpay.ui.settings

import android.app.Activity
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.settings.viewmodel.SettingsViewModel
import com.briveto.qrpay.utils.FingerprintUtils
import com.briveto.qrpay.utils.Utils
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import dagger.android.support.DaggerFragment
import javax.inject.Inject

class SettingsFragment : DaggerFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created lazily with the injected factory and scoped to this fragment, separate from the
     * instance in the PIN screen.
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
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.settingsToolbar)
            .setNavigationOnClickListener {
                requireContext().hideKeyboard()
                findNavController().popBackStack()
            }

        // Formatted with "UA" as the default country. padStart below adds exactly one '+', so a
        // 12-character result becomes 13 characters beginning with '+'.
        val phone = PhoneNumberUtils.formatNumber(settingsViewModel.getPhoneNumber(), "UA")

        // Prefix the formatted number with '+'
        requireView().findViewById<AppCompatTextView>(R.id.settingsPhone)
            .text = phone.padStart(phone.length + 1, '+')


        requireView().findViewById<ConstraintLayout>(R.id.settingsPinContainer)
            .setOnClickListener {
                findNavController().navigate(R.id.action_settingsFragment_to_pinChangeFragment)
            }

        requireView().findViewById<ConstraintLayout>(R.id.settingsTariffsContainer)
            .setOnClickListener {
                findNavController().navigate(R.id.action_settingsFragment_to_tariffsFragment)
            }

        requireView().findViewById<ConstraintLayout>(R.id.settingsLogoutContainer)
            .setOnClickListener {
                // The order is logout request, then observer removal, then status reset. Only
                // observers registered with this fragment as owner are removed.
                settingsViewModel.logout()
                settingsViewModel.status.removeObservers(this)
                settingsViewModel.onStale()
                findNavController().navigate(R.id.action_global_logout)
            }

        // The fingerprint row appears only when both the SDK and hardware checks pass; otherwise
        // the whole container is hidden.
        if (FingerprintUtils.isSdkVersionSupported() && FingerprintUtils.isHardwareSupported(
                requireContext()
            )
        ) {
            // The stored preference is applied before the listener is attached, so setting it here
            // does not trigger a save.
            requireView().findViewById<SwitchCompat>(R.id.settingsFingerprintSwitch)
                .isChecked = settingsViewModel.isFingerprintEnabled()
            requireView().findViewById<SwitchCompat>(R.id.settingsFingerprintSwitch)
                .setOnCheckedChangeListener { _, isChecked ->
                    when {
                        // Turning the switch off never matches these first two branches. Setting
                        // isChecked to false re-runs the listener with false, which falls to else
                        // and saves false. Example: with no permission the user turns it on,
                        // permission is requested, the switch resets, and false is stored.
                        !FingerprintUtils.isPermissionGranted(requireContext()) && isChecked -> {
                            Utils.requestRuntimePermissions(activity as Activity, this)
                            requireView().findViewById<SwitchCompat>(R.id.settingsFingerprintSwitch)
                                .isChecked = false
                        }
                        // Reached only when permission is granted; the user is told why, and the
                        // switch is reset, which saves false as above.
                        !FingerprintUtils.isFingerprintAvailable(requireContext()) && isChecked -> {
                            context?.let {
                                it.showDialog(
                                    getString(R.string.dialog_title_alert),
                                    getString(R.string.dialog_message_fingerprint)
                                )
                            }
                            requireView().findViewById<SwitchCompat>(R.id.settingsFingerprintSwitch)
                                .isChecked = false
                        }
                        else -> {
                            // The only branch that stores the choice.
                            settingsViewModel.setFingerprintEnabled(isChecked)
                        }
                    }
                }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.settingsFingerprintContainer)
                .visibility = View.GONE
        }
    }
}
