/*
 * Shows a login screen that signs the user in by fingerprint scan or by a four-digit PIN, and
 * reacts to each result LoginViewModel publishes on its status. onViewCreated reads the
 * login-state argument, wires the back handler, toolbar, enter-with-PIN link, pass-code input and
 * restore link, then calls subscribe and init. Fingerprint login is offered only when the view
 * model reports fingerprints enabled and the argument equals "NO_PHONE_REQUIRED". In that case
 * initializeFingerprints runs generateKey and initCipher to get an AndroidKeyStore AES cipher,
 * then starts a FingerprintManager scan whose success calls authWithFingerprint. isPinLayout
 * records which panel the user chose and is read by the back handler, toolbar logic, status
 * observer and onResume, while cancellationSignal ties the running scan to the lifecycle.
 */
package com.briveto.qrpay.ui.login.common

import android.content.Context
import android.graphics.Paint
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.transition.TransitionManager
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.common.ResponseStatus
import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel
import com.briveto.qrpay.utils.CODE_INCORRECT_PIN
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.CODE_TOO_MANY_ATTEMPTS
import com.briveto.qrpay.utils.FingerprintUtils
import com.briveto.qrpay.utils.disposeBy
import com.briveto.qrpay.utils.getResourcesByLocale
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.views.passcode.PassCodeView
import dagger.android.support.DaggerFragment
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.inject.Inject
import javax.security.cert.CertificateException

class AuthFragment : DaggerFragment() {

    /**
     * Filled by dagger.android during attach, before onViewCreated, so the lazy view model below
     * can read it; touching loginViewModel before injection would hit an uninitialised lateinit.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Holds the two-second back-press timer subscription until onDestroy clears it.
     */
    internal val disposeBag: CompositeDisposable = CompositeDisposable()
    /**
     * Created on first access and scoped to this fragment through ViewModelProviders.of(this,
     * ...), so the same instance serves every handler below.
     */
    internal val loginViewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java) }
    /**
     * True only after the user taps the enter-with-PIN link, and reset by back or toolbar
     * navigation. init can show the PIN panel while this stays false, so a false value does not by
     * itself mean the fingerprint panel is visible.
     */
    internal var isPinLayout = false
    /**
     * Set from the arguments in onViewCreated before the first changeToolbarVisibility call, which
     * reads it. A missing argument becomes the empty string, and the toolbar then always stays
     * visible.
     */
    private lateinit var loginState: String
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    /**
     * Replaced by each initializeFingerprints call; onPause and the switch to the PIN panel cancel
     * it, and onResume reads its isCanceled flag to decide whether to start a new scan.
     */
    private var cancellationSignal: CancellationSignal? = null
    private var keyGenerator: KeyGenerator? = null
    private var cipher: Cipher? = null
    private var keyStore: KeyStore? = null
    /**
     * Set by the first back press, then cleared by the two-second timer and by onResume.
     */
    internal var backPressedOnce = false

    private companion object {
        const val TAG = "LoginPin"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_auth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stored once here, while the other handlers read the same argument again from the
        // arguments bundle each time.
        loginState = arguments?.getString("PIN_LOGIN_STATE") ?: ""

        // Sets the initial toolbar state; with "NO_PHONE_REQUIRED" and isPinLayout false the
        // toolbar starts hidden.
        changeToolbarVisibility()

        // Registered with viewLifecycleOwner, so the callback is removed when the view is
        // destroyed. On the PIN panel of a fingerprint-capable login, back returns to the
        // fingerprint panel; in every other case it runs the press-twice-to-exit logic.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (isPinLayout && loginViewModel.isFingerprintEnabled && arguments?.getString("PIN_LOGIN_STATE", "") == "NO_PHONE_REQUIRED") {
                isPinLayout = false

                // Must run before applyTo so that the visibility change below is animated rather
                // than applied instantly.
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.authLayout))
                val constraintSet = ConstraintSet()
                // clone copies the layout's current constraints, so the only changes applied are
                // the two visibility settings.
                constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.authLayout))
                constraintSet.setVisibility(R.id.authPinLayout, View.GONE)
                constraintSet.setVisibility(R.id.authFingerprintLayout, View.VISIBLE)
                constraintSet.applyTo(requireView().findViewById(R.id.authLayout))

                // Clears any partly typed digits, so the PIN panel starts empty the next time it
                // is shown.
                requireView().findViewById<PassCodeView>(R.id.authPassCode).reset()
                // A new scan is needed because switching to the PIN panel cancelled the previous
                // signal.
                initializeFingerprints()

                changeToolbarVisibility()

            } else {
                // A second back press within two seconds closes the app
                if (backPressedOnce) {
                    requireActivity().finish()
                } else {
                    backPressedOnce = true
                    Toast.makeText(context, getString(R.string.app_text_exit), Toast.LENGTH_SHORT).show()
                    // Example: a press at 0 s sets the flag and shows the toast, a press at 1.5 s
                    // finishes the activity, and a press at 2.5 s counts as a first press again.
                    val disposable = Completable.timer(2, TimeUnit.SECONDS)
                        .doOnComplete {
                            backPressedOnce = false
                        }
                        .subscribe({}, {})
                    disposable.disposeBy(disposeBag)
                }
                changeToolbarVisibility()
            }
        }

        // Same panel switch as the back handler; outside that case the button pops the navigation
        // stack instead of asking for a second press.
        requireView().findViewById<Toolbar>(R.id.authPinToolbar).setNavigationOnClickListener {
            // Hides the keyboard before either branch, so it does not stay open over the
            // fingerprint panel or the previous screen.
            hideKeyboard(requireContext())
            if (isPinLayout && loginViewModel.isFingerprintEnabled
                && arguments?.getString("PIN_LOGIN_STATE", "") == "NO_PHONE_REQUIRED") {

                isPinLayout = false

                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.authLayout))
                val constraintSet = ConstraintSet()
                constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.authLayout))
                constraintSet.setVisibility(R.id.authPinLayout, View.GONE)
                constraintSet.setVisibility(R.id.authFingerprintLayout, View.VISIBLE)
                constraintSet.applyTo(requireView().findViewById(R.id.authLayout))

                requireView().findViewById<PassCodeView>(R.id.authPassCode).reset()
                initializeFingerprints()

            } else {
                findNavController().popBackStack()
            }
            changeToolbarVisibility()
        }

        // The OR keeps the flags the text already has and only adds underlining.
        requireView().findViewById<AppCompatTextView>(R.id.authTitleEnterWithPin).paintFlags = requireView().findViewById<AppCompatTextView>(R.id.authTitleEnterWithPin).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        requireView().findViewById<AppCompatTextView>(R.id.authTitleEnterWithPin).setOnClickListener {
            // Set before changeToolbarVisibility so that the toolbar becomes visible for the PIN
            // panel.
            isPinLayout = true

            changeToolbarVisibility()

            TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.authLayout))
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.authLayout))
            constraintSet.setVisibility(R.id.authFingerprintLayout, View.GONE)
            constraintSet.setVisibility(R.id.authPinLayout, View.VISIBLE)
            constraintSet.applyTo(requireView().findViewById(R.id.authLayout))
            // Stops the running scan so that a fingerprint cannot sign in while the PIN panel is
            // shown; the safe call covers the case where no scan was ever started.
            cancellationSignal?.cancel()
        }

        requireView().findViewById<PassCodeView>(R.id.authPassCode).setKeyTextColor(resources.getColor(R.color.colorTextWhite))
        requireView().findViewById<PassCodeView>(R.id.authPassCode).setOnTextChangeListener(object : PassCodeView.TextChangeListener {
            override fun onTextChanged(text: String) {
                // Submits only when the input reaches exactly four characters; for example "123"
                // does nothing and "1234" calls authUser once.
                if (text.length == 4) {
                    loginViewModel.authUser(text)
                }
            }
        })

        requireView().findViewById<AppCompatTextView>(R.id.authPinRestore).setOnClickListener {
            // Same onStale call made before each navigation in subscribe.
            loginViewModel.onStale()
            findNavController().navigate(R.id.action_authFragment_to_restorePinFragment)
        }

        // subscribe runs before init, so the observer is in place before any fingerprint scan can
        // produce a result.
        subscribe()
        init()
    }

    /**
     * Every Loaded result carries either a ResponseStatus, handled by code, or a Pair of lockout
     * minutes and seconds; Error results are routed by substrings of the error text. The observer
     * is bound to viewLifecycleOwner, so no updates arrive after the view is destroyed.
     */
    private fun subscribe() {
        loginViewModel.status.observe(viewLifecycleOwner, Observer {
            when (it) {
                // Stale is the idle state and changes nothing on screen.
                LoginViewModel.LoadingStatus.Stale -> Unit
                is LoginViewModel.LoadingStatus.Loading -> {
                    displayLoading(true)
                }
                is LoginViewModel.LoadingStatus.Loaded -> {

                    if (it.data is ResponseStatus) {
                        when (it.data.code) {

                            // onStale comes before navigate, as in every other navigation from
                            // this observer.
                            CODE_SUCCESS -> {
                                loginViewModel.onStale()
                                findNavController().navigate(R.id.action_global_to_mainFragment)
                            }

                            CODE_INCORRECT_PIN -> {
                                displayLoading(false)

                                // On the fingerprint panel the previous scan has already ended
                                // with its success callback, so a new scan is started to let the
                                // user retry.
                                if (!isPinLayout) {
                                    initializeFingerprints()
                                }

                                requireView().findViewById<AppCompatTextView>(R.id.authPinHint).text =
                                    getString(R.string.pin_error_incorrect)

                                requireView().findViewById<AppCompatTextView>(R.id.authPinHint)
                                    .setTextColor(resources.getColor(R.color.colorTextError))
                                // Marks the pass-code field as wrong; unlike the else branch
                                // below, the typed digits are not reset here.
                                requireView().findViewById<PassCodeView>(R.id.authPassCode).setError(true)

                                // Handler() binds to the current thread's looper, the main thread
                                // here. The view?. calls let the hint restore do nothing if the
                                // view is destroyed within the 2000 ms.
                                Handler().postDelayed({
                                    view?.findViewById<AppCompatTextView>(R.id.authPinHint)?.text =
                                        getString(R.string.auth_login_hint)

                                    view?.findViewById<AppCompatTextView>(R.id.authPinHint)?.setTextColor(
                                        resources.getColor(R.color.colorWhiteFaded))

                                }, 2000)
                            }

                            // Unlike CODE_INCORRECT_PIN, this branch does not restart the
                            // fingerprint scan.
                            CODE_TOO_MANY_ATTEMPTS -> {
                                displayLoading(false)

                                requireView().findViewById<AppCompatTextView>(R.id.authPinHint).text =
                                    getString(R.string.pin_error_too_many_attempts)

                                requireView().findViewById<AppCompatTextView>(R.id.authPinHint)
                                    .setTextColor(resources.getColor(R.color.colorTextError))
                                requireView().findViewById<PassCodeView>(R.id.authPassCode).setError(true)

                                Handler().postDelayed({
                                    view?.findViewById<AppCompatTextView>(R.id.authPinHint)?.text =
                                        getString(R.string.auth_login_hint)

                                    view?.findViewById<AppCompatTextView>(R.id.authPinHint)?.setTextColor(
                                        resources.getColor(R.color.colorWhiteFaded))

                                }, 2000)
                            }

                            else -> {
                                // Any other code clears the digits, restarts the scan on the
                                // fingerprint panel and shows the server's message in an error
                                // dialog.
                                displayLoading(false)

                                requireView().findViewById<PassCodeView>(R.id.authPassCode).reset()

                                if (!isPinLayout) {
                                    initializeFingerprints()
                                }

                                // context?.let skips the dialog when the fragment is no longer
                                // attached.
                                context?.let { context ->
                                    val title = getString(R.string.dialog_title_error)
                                    val message = it.data.message
                                    context.showDialog(title, message)
                                }
                            }
                        }
                    }

                    // Remaining lockout time as (minutes, seconds)
                    if (it.data is Pair<*, *>) {
                        // The cast is unchecked, so the element types are verified only when first
                        // and second are read as Int.
                        val data = it.data as Pair<Int, Int>
                        val builder = StringBuilder()

                        // Example: (2, 5) gives the minutes plural, a space, then the seconds
                        // plural; (0, 30) gives a leading space followed by the seconds text; (0,
                        // 0) leaves the builder empty.
                        if (data.first > 0) {
                            // The first data.first picks the plural form and the second fills the
                            // number into the text; a null context yields "".
                            val minutes = context?.getResourcesByLocale()?.getQuantityString(
                                R.plurals.plurals_timeout_minutes, data.first, data.first
                            ) ?: ""
                            builder.append(minutes)
                        }

                        if (data.second > 0) {
                            builder.append(" ")
                            val seconds = context?.getResourcesByLocale()?.getQuantityString(
                                R.plurals.plurals_timeout_seconds, data.second, data.second
                            ) ?: ""
                            builder.append(seconds)
                        }

                        displayLoading(false)

                        // The fixed prefix, a space and the built time text are joined, so the
                        // hint always shows the prefix even when both values are zero.
                        requireView().findViewById<AppCompatTextView>(R.id.authPinHint).text = getString(R.string.pin_error_too_many_attempts_timestamp) + " " + builder.toString()

                        requireView().findViewById<AppCompatTextView>(R.id.authPinHint)
                            .setTextColor(resources.getColor(R.color.colorTextError))
                        requireView().findViewById<PassCodeView>(R.id.authPassCode).setError(true)

                        Handler().postDelayed({
                            view?.findViewById<AppCompatTextView>(R.id.authPinHint)?.text =
                                getString(R.string.auth_login_hint)

                            view?.findViewById<AppCompatTextView>(R.id.authPinHint)?.setTextColor(
                                resources.getColor(R.color.colorWhiteFaded))

                        }, 2000)

                    }

                    // Runs after every Loaded status, whichever data type it carried, so input is
                    // always accepted again.
                    requireView().findViewById<PassCodeView>(R.id.authPassCode).isEnabled = true
                }
                is LoginViewModel.LoadingStatus.Error -> {
                    // Errors always clear the digits and, on the fingerprint panel, start a new
                    // scan before routing on the error text.
                    requireView().findViewById<PassCodeView>(R.id.authPassCode).reset()

                    if (!isPinLayout) {
                        initializeFingerprints()
                    }

                    when {
                        // Matched by substring, so text that carries a code among other words
                        // still matches; the first matching branch wins. All connection and
                        // timeout codes log out with OFFLINE_MODE set to true, and the rest show a
                        // generic error dialog.
                        it.error.contains("ERROR_NO_CONNECTION") -> {
                            val bundle = bundleOf("OFFLINE_MODE" to true)
                            loginViewModel.onStale()
                            findNavController().navigate(R.id.action_global_logout, bundle)
                        }
                        it.error.contains("ERROR_TIMEOUT") -> {
                            val bundle = bundleOf("OFFLINE_MODE" to true)
                            loginViewModel.onStale()
                            findNavController().navigate(R.id.action_global_logout, bundle)
                        }
                        it.error.contains("ERROR_FINGERPRINT_NO_CONNECTION") ||
                        it.error.contains("ERROR_FINGERPRINT_TIMEOUT") -> {
                            val bundle = bundleOf("OFFLINE_MODE" to true)
                            loginViewModel.onStale()
                            findNavController().navigate(R.id.action_global_logout, bundle)
                        }
                        it.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                            context?.let { context ->
                                val title = getString(R.string.dialog_title_error)
                                val message = getString(R.string.dialog_error_undefined)
                                context.showDialog(title, message)
                            }
                        }
                        it.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                            context?.let { context ->
                                val title = getString(R.string.dialog_title_error)
                                val message = getString(R.string.dialog_error_undefined)
                                context.showDialog(title, message)
                            }
                        }
                        else -> {
                            context?.let { context ->
                                val title = getString(R.string.dialog_title_error)
                                val message = getString(R.string.dialog_error_undefined)
                                context.showDialog(title, message)
                            }
                        }
                    }

                    // The loader is hidden last, after any navigation or dialog above.
                    displayLoading(false)
                }
            }
        })
    }

    /**
     * Chooses the starting panel. When fingerprint login applies, the panels are left as the
     * layout defines them and a scan starts; otherwise the PIN panel is forced visible.
     */
    private fun init() {
        if (!isPinLayout && loginViewModel.isFingerprintEnabled
            && arguments?.getString("PIN_LOGIN_STATE", "") == "NO_PHONE_REQUIRED"
        ) {
            initializeFingerprints()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.authFingerprintLayout).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.authPinLayout).visibility = View.VISIBLE
        }
    }

    internal fun changeToolbarVisibility() {
        // Only "NO_PHONE_REQUIRED" together with isPinLayout false hides the toolbar; both
        // remaining branches show it.
        if (loginState == "NO_PHONE_REQUIRED" && !isPinLayout) {
            requireView().findViewById<Toolbar?>(R.id.authPinToolbar)?.visibility = View.GONE
        } else if (loginState == "NO_PHONE_REQUIRED" && isPinLayout) {
            requireView().findViewById<Toolbar?>(R.id.authPinToolbar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<Toolbar?>(R.id.authPinToolbar)?.visibility = View.VISIBLE
        }
    }

    /**
     * All four FingerprintUtils checks and the "NO_PHONE_REQUIRED" argument must pass; if any
     * fails, the method returns without starting a scan and without touching cancellationSignal.
     */
    internal fun initializeFingerprints() {
        if (FingerprintUtils.isSdkVersionSupported()) {
            if (FingerprintUtils.isPermissionGranted(requireContext())) {
                if (FingerprintUtils.isHardwareSupported(requireContext())) {
                    if (FingerprintUtils.isFingerprintAvailable(requireContext())) {
                        if (arguments?.getString("PIN_LOGIN_STATE", "") == "NO_PHONE_REQUIRED") {
                            val fingerprintManager =
                                requireContext().getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
                            // A new signal is made for each scan because a cancelled
                            // CancellationSignal stays cancelled.
                            cancellationSignal = CancellationSignal()
                            try {
                                // This generates an AndroidKeyStore AES key under the alias
                                // "KEY_NAME" unless one is there already. Failures inside
                                // generateKey are only printed, so initCipher still runs afterwards.
                                generateKey()
                            } catch (e: FingerprintException) {
                                e.printStackTrace()
                            }
                            // When initCipher returns false, for example after the key was
                            // invalidated, no scan starts and the user has only the PIN.
                            if (initCipher()) {
                                // cipher is non-null here because initCipher returns true only
                                // after assigning and initialising it.
                                cryptoObject = FingerprintManager.CryptoObject(cipher!!)
                                // Flags 0 and a null handler deliver callbacks on the main looper.
                                // Only success is overridden, so failed reads and errors change
                                // nothing on this screen.
                                fingerprintManager.authenticate(
                                    cryptoObject,
                                    cancellationSignal,
                                    0,
                                    object : FingerprintManager.AuthenticationCallback() {

                                        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                                            // The unlocked cipher in result is not read; the scan
                                            // only gates the call to authWithFingerprint, whose
                                            // outcome arrives through the status observer.
                                            loginViewModel.onStale()
                                            loginViewModel.authWithFingerprint()
                                            super.onAuthenticationSucceeded(result)
                                        }
                                    },
                                    null
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Repeats the same four gates as initializeFingerprints, then creates the "KEY_NAME" AES key
     * only when the keystore lacks that alias.
     */
    private fun generateKey() {
        if (FingerprintUtils.isSdkVersionSupported()) {
            if (FingerprintUtils.isPermissionGranted(requireContext())) {
                if (FingerprintUtils.isHardwareSupported(requireContext())) {
                    if (FingerprintUtils.isFingerprintAvailable(requireContext())) {
                        try {
                            this.keyStore = KeyStore.getInstance("AndroidKeyStore")
                            // load(null) initialises the AndroidKeyStore before containsAlias or
                            // getKey can be used.
                            this.keyStore!!.load(null)
                            // The key is kept, so a fingerprint enrolled since it was made
                            // invalidates it and initCipher refuses it.
                            if (this.keyStore!!.containsAlias("KEY_NAME")) return
                            this.keyGenerator = KeyGenerator.getInstance(
                                KeyProperties.KEY_ALGORITHM_AES,
                                "AndroidKeyStore"
                            )
                            // Key usable only after the user authenticates with a fingerprint
                            this.keyGenerator!!.init(
                                KeyGenParameterSpec.Builder(
                                    "KEY_NAME",
                                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                                )
                                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                    .setUserAuthenticationRequired(true)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                    .build()
                            )
                            // The key material stays inside the keystore; later code reaches it
                            // only through the alias.
                            this.keyGenerator!!.generateKey()
                        } catch (e: KeyStoreException) {
                            // Each failure is only printed, leaving keyStore assigned if
                            // getInstance succeeded, so initCipher still tries to read the key.
                            e.printStackTrace()
                        } catch (e: NoSuchAlgorithmException) {
                            e.printStackTrace()
                        } catch (e: NoSuchProviderException) {
                            e.printStackTrace()
                        } catch (e: InvalidAlgorithmParameterException) {
                            e.printStackTrace()
                        } catch (e: CertificateException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only after the cipher has been created and initialised with the stored key. It
     * returns false when a gate fails or the key was invalidated, and it throws RuntimeException
     * for every other keystore or cipher failure.
     */
    private fun initCipher(): Boolean {
        if (FingerprintUtils.isSdkVersionSupported()) {
            if (FingerprintUtils.isPermissionGranted(requireContext())) {
                if (FingerprintUtils.isHardwareSupported(requireContext())) {
                    if (FingerprintUtils.isFingerprintAvailable(requireContext())) {
                        try {
                            // The transformation matches the key's CBC mode and PKCS7 padding; a
                            // different mode or padding would be rejected when the cipher is
                            // initialised with this key.
                            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                        } catch (e: NoSuchAlgorithmException) {
                            throw RuntimeException("Failed to get Cipher", e)
                        } catch (e: NoSuchPaddingException) {
                            throw RuntimeException("Failed to get Cipher", e)
                        }
                        try {
                            this.keyStore?.load(null)
                            // The key was generated with setUserAuthenticationRequired(true), so
                            // this cipher works only through the fingerprint CryptoObject. In
                            // encrypt mode the cipher picks its own CBC IV.
                            val key = this.keyStore?.getKey("KEY_NAME", null) as SecretKey
                            // Encrypt mode is used only so the cipher can be wrapped in a
                            // CryptoObject for authenticate.
                            this.cipher?.init(Cipher.ENCRYPT_MODE, key)
                            return true
                        } catch (e: KeyPermanentlyInvalidatedException) {
                            // A fingerprint was enrolled since the key was made: fingerprint log-in
                            // stays off until the user turns it on again in the settings, and the
                            // next scan then gets a new key.
                            this.keyStore?.deleteEntry("KEY_NAME")
                            // Switches fingerprint login off in the view model after the stale key
                            // entry is deleted above.
                            loginViewModel.disableFingerprints()
                            return false
                        } catch (e: KeyStoreException) {
                            throw RuntimeException("Failed to init Cipher", e)
                        } catch (e: CertificateException) {
                            throw RuntimeException("Failed to init Cipher", e)
                        } catch (e: UnrecoverableKeyException) {
                            throw RuntimeException("Failed to init Cipher", e)
                        } catch (e: IOException) {
                            throw RuntimeException("Failed to init Cipher", e)
                        } catch (e: NoSuchAlgorithmException) {
                            throw RuntimeException("Failed to init Cipher", e)
                        } catch (e: InvalidKeyException) {
                            throw RuntimeException("Failed to init Cipher", e)
                        }
                    }
                }
            }
        }
        // Reached when any of the four FingerprintUtils checks fails.
        return false
    }

    /**
     * Shows or hides the loader overlay that covers the screen while a request runs.
     */
    internal fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<RelativeLayout>(R.id.authPinLoader).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.authPinLoader).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Clears a flag left from before the pause, so the first back press after returning shows
        // the toast instead of finishing.
        backPressedOnce = false

        // Restart fingerprint listening unless a scan is already in progress
        if (isPinLayout || !loginViewModel.isFingerprintEnabled || arguments?.getString("PIN_LOGIN_STATE", "") != "NO_PHONE_REQUIRED"
            || cancellationSignal?.isCanceled == false) {
            // In this branch no new scan starts, so only the hint is reset to its normal text and
            // colour.
            requireView().findViewById<AppCompatTextView>(R.id.authPinHint).text = getString(R.string.auth_login_hint)
            requireView().findViewById<AppCompatTextView>(R.id.authPinHint)
                .setTextColor(resources.getColor(R.color.colorWhiteFaded))
        } else {
            // Reached on the fingerprint panel when the previous signal was cancelled, as onPause
            // does, or was never made.
            initializeFingerprints()
        }

        // Keeps the PIN panel showing when the user chose it, even after the view has been
        // recreated from the layout.
        if (isPinLayout) {
            requireView().findViewById<ConstraintLayout>(R.id.authFingerprintLayout).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.authPinLayout).visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        // Cancelling before super stops the scan whenever the screen leaves the foreground, so
        // onResume sees isCanceled true and starts a fresh scan.
        cancellationSignal?.cancel()
        super.onPause()
    }

    override fun onDestroy() {
        // clear disposes a pending back-press timer but leaves the bag usable for later additions.
        disposeBag.clear()
        super.onDestroy()
    }

    inner class FingerprintException : Exception()
}
