/*
 * Hosts a QR scanner screen: it finds the camera views, asks for the camera permission, feeds
 * camera frames to a barcode processor and reacts to the workflow states that the view model
 * publishes. Detecting and Confirming start the preview, Searching and Searched stop it, and
 * Searched hands the found code to handleScannedQrCode. That method sorts the code by type and
 * either fills the shared bottom sheet with text, an icon, a label and an action, or navigates to
 * a payment screen. Each way out of a result, such as closing the sheet or cancelling the re-login
 * dialog, sets Detecting again, which restarts scanning. Camera starts and stops run in order on
 * one background thread, and the view model's live or frozen flag keeps them from repeating.
 */
package com.briveto.qrpay.ui.scanner

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.telephony.PhoneNumberUtils
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.google.android.gms.common.internal.Objects
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.scanner.barcodedetection.BarcodeProcessor
import com.briveto.qrpay.ui.scanner.camera.CameraSource
import com.briveto.qrpay.ui.scanner.camera.CameraSourcePreview
import com.briveto.qrpay.ui.scanner.camera.GraphicOverlay
import com.briveto.qrpay.ui.scanner.viewmodel.ScannerViewModel
import com.briveto.qrpay.ui.scanner.viewmodel.ScannerViewModel.WorkflowState
import com.briveto.qrpay.utils.Utils
import com.briveto.qrpay.utils.copyStringToClipboard
import com.briveto.qrpay.utils.showToast
import dagger.android.support.DaggerFragment
import ezvcard.Ezvcard
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.util.concurrent.Executors
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class ScannerFragment : DaggerFragment() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created on first use, after Dagger has injected the factory, so it must not be read before
     * onAttach has run.
     */
    internal val scannerViewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(ScannerViewModel::class.java) }
    private val disposeBag = CompositeDisposable()

    /**
     * Set when onResume must run checkPermissions again: after the user is sent to the app
     * settings screen, and after each granted check, so that returning to the screen restarts
     * detection.
     */
    private var shouldCheckPermissions = false
    /**
     * Read from the IS_OFFLINE_MODE argument. When it is true, the toolbar's back button does
     * nothing, and payment codes open the re-login dialog instead of navigating.
     */
    private var isOfflineMode = false

    /**
     * The last state the observer acted on. The observer skips any state equal to it, so code that
     * wants a repeated state to take effect first resets this to NotStarted.
     */
    internal var currentWorkflowState: ScannerViewModel.WorkflowState? = null
    /**
     * True until the first permission request has been made. Until then, a declined permission
     * leads to the system request rather than to the settings dialog.
     */
    private var firstCheck = true

    /**
     * One sheet instance is reused for every scan, and each result overwrites its content, button
     * and actions before it is shown.
     */
    private lateinit var bottomSheetDialog: QrDataBottomSheetDialog

    //region cameraSource, preview, graphicOverlay

    private var cameraSource: CameraSource? = null
    /**
     * Looked up again on each new view in initCamera, and used on the UI thread to start and stop
     * the preview.
     */
    private var preview: CameraSourcePreview? = null
    private var graphicOverlay: GraphicOverlay? = null

    //endregion

    //region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated with attachToRoot false, because the fragment manager attaches it
        // to the container itself.
        return inflater.inflate(R.layout.fragment_scanner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The activity may or may not have this coordinator. If it is there, it is hidden while
        // the scanner shows, and nothing restores it here.
        val serviceCoordinator = requireActivity().findViewById<CoordinatorLayout?>(R.id.serviceCoordinator)
        serviceCoordinator?.let { it.visibility = View.GONE }

        isOfflineMode = arguments?.getBoolean("IS_OFFLINE_MODE") ?: false

        // In offline mode the back arrow is ignored, so the user cannot go back from this screen
        // that way.
        requireView().findViewById<Toolbar>(R.id.scannerToolbar).setNavigationOnClickListener {
            if (!isOfflineMode) {
                findNavController().popBackStack()
            }
        }

        bottomSheetDialog = QrDataBottomSheetDialog.newInstance()

        // The observer is registered before initCamera. That way the Detecting state, which
        // checkPermissions sets once the permission is granted, reaches it and starts the preview.
        subscribe()
        initCamera()
    }

    override fun onResume() {
        super.onResume()
        if (shouldCheckPermissions) {
            Log.d(TAG, "checking permissions on resume")
            shouldCheckPermissions = false
            checkPermissions()
        }
    }

    override fun onPause() {
        super.onPause()
        // Resetting the last seen state means the Detecting state set on the next resume is not
        // taken for a duplicate and ignored.
        currentWorkflowState = ScannerViewModel.WorkflowState.NotStarted
        // The stop is queued on the single camera thread. It therefore runs after any start that
        // was queued earlier, and never at the same time as one.
        GlobalScope.launch(cameraThread) { stopCameraPreview() }
    }

    /**
     * The camera source is released here, and in initCamera when a new view replaces it. onPause
     * just stops the preview, so it can be restarted on resume.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposeBag.clear()
        cameraSource?.release()
        cameraSource = null
    }

    //endregion

    private fun initCamera() {
        Log.i(TAG, "init camera")

        // These lookups run against the current view, so a view recreated after coming back to
        // this screen gets fresh references.
        preview = requireView().findViewById(R.id.scannerCameraPreview)
        graphicOverlay = requireView().findViewById(R.id.scannerCameraGraphicOverlay)

        if (graphicOverlay != null) {
            val activity = requireActivity()
            // A new view (after coming back to this screen) gets a new source: the old one goes.
            cameraSource?.release()
            // The overlay is passed both to the source and, later, to the BarcodeProcessor, so
            // detections are drawn on the same overlay the source uses.
            cameraSource = CameraSource(graphicOverlay!!, activity)
        }

        checkPermissions()
    }

    /**
     * Starts the camera preview if the camera source exists and the camera isn't live yet.
     */
    internal fun startCameraPreview() {
        // This runs on the camera thread but still needs a context, so it throws if the fragment
        // is detached by then, unlike stopCameraPreview.
        val context = requireContext()
        if (Utils.arePermissionsGranted(context, arrayOf(Manifest.permission.CAMERA))) {
            Log.i(TAG, "start camera preview")
            val safeCameraSource = cameraSource
            // isCameraLive keeps two callers (Detecting, then Confirming) from starting the
            // preview twice. The camera is marked live before the start is posted to the UI
            // thread, because this runs from a GlobalScope coroutine; a failed start is caught
            // there, on the UI thread.
            if (safeCameraSource != null && !scannerViewModel.isCameraLive()) {
                scannerViewModel.markCameraLive()
                requireActivity().runOnUiThread {
                    try {
                        // If the start fails, the source is released and cleared. From then on,
                        // every later start is skipped, because safeCameraSource is null, until
                        // initCamera builds a new source.
                        preview?.start(safeCameraSource)
                    } catch (e: IOException) {
                        Log.e(TAG, "Failed to start camera preview!", e)
                        safeCameraSource.release()
                        cameraSource = null
                    }
                }
            }
        }
    }

    /**
     * Stops the camera preview.
     */
    internal fun stopCameraPreview() {
        // The stop can run on the camera thread after the fragment has been detached, for example
        // when it is queued from onPause. A null context makes it return quietly instead of
        // throwing.
        val context = context ?: return
        if (Utils.arePermissionsGranted(context, arrayOf(Manifest.permission.CAMERA))) {
            Log.i(TAG, "stop camera preview")
            // The preview is stopped only when the view model says the camera is live. The flag is
            // cleared first, so a second stop queued right after does nothing.
            if (scannerViewModel.isCameraLive()) {
                scannerViewModel.markCameraFrozen()
                preview?.stop()
            }
        }
    }

    private fun subscribe() {
        // Bound to the view's lifecycle, so the observer stops receiving states when the view is
        // destroyed, and a new view registers a new one.
        scannerViewModel.workflowState.observe(viewLifecycleOwner, Observer { state ->
            if (state == null || Objects.equal(currentWorkflowState, state)) {
                return@Observer
            }

            currentWorkflowState = state

            Log.i(TAG, "workflow state: ${state.javaClass.simpleName}")

            when (state) {
                is WorkflowState.Detecting -> {
                    GlobalScope.launch(cameraThread) { startCameraPreview() }
                }
                is WorkflowState.Confirming -> {
                    GlobalScope.launch(cameraThread) { startCameraPreview() }
                }
                is WorkflowState.Searching -> {
                    GlobalScope.launch(cameraThread) { stopCameraPreview() }
                }
                is WorkflowState.Searched -> {
                    // Moving the view model back to NotStarted means a later Detecting counts as a
                    // change. The found barcode stays available through this state object.
                    scannerViewModel.setWorkflowState(WorkflowState.NotStarted)
                    GlobalScope.launch(cameraThread) { stopCameraPreview() }
                    if (state.barcode != null) {
                        //QR code found, let's do something with it
                        handleScannedQrCode(state.barcode)
                    }
                }
                is WorkflowState.NotStarted -> {}
            }
        })
    }

    /**
     * @param barcode QR code
     */
    /*
     * Called when a QR code is scanned
     */
    internal fun handleScannedQrCode(barcode: FirebaseVisionBarcode) {
        // A code with no raw value is handled as an empty string, and parseQrData decides its type
        // from that.
        val raw = barcode.rawValue ?: ""

        // parseQrData returns a pair: first is the QrType, second is the payload text that each
        // branch below uses.
        val parsed = Utils.parseQrData(raw)
        // A contact code that holds no vCard that can be read is shown as plain text.
        val qrType = parsed.first.takeUnless { it is Utils.QrType.VCard && Ezvcard.parse(parsed.second).first() == null } ?: Utils.QrType.Raw
        val qrData = parsed.second

        when (qrType) {
            //For Raw QR code option to copy shown text
            is Utils.QrType.Raw -> {
                bottomSheetDialog.let {
                    // The first lambda sets the sheet's second button to copy. The trailing lambda
                    // copies the text under the label qr_data and shows a toast, and each step
                    // checks for a context.
                    it.setQrData(qrData, { icon, actionText ->
                        icon?.let {
                            it.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_copy, null))
                        }

                        actionText?.let {
                            it.text = getString(R.string.button_copy)
                        }
                    }) {
                        context?.let {
                            copyStringToClipboard(it, "qr_data", qrData)
                        }
                        context?.let {
                            showToast(it, getString(R.string.copied))
                        }
                    }
                    // Closing the sheet, by its close icon or any other dismissal, sets Detecting,
                    // which starts the preview and scanning again.
                    it.setOnDismissAction {
                        scannerViewModel.setWorkflowState(WorkflowState.Detecting)
                    }
                    it.show(childFragmentManager, "qr_data")
                }
            }
            //For Link QR code open link
            is Utils.QrType.Link -> {
                bottomSheetDialog.let {
                    it.setQrData(qrData, { icon, actionText ->
                        icon?.let {
                            it.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_open_link, null))
                        }
                        actionText?.let {
                            it.text = getString(R.string.button_open_link)
                        }
                    }) {
                        // The payload is passed to ACTION_VIEW as it is, so whichever app handles
                        // that URI opens it.
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(qrData)
                        startActivity(intent)
                    }
                    it.setOnDismissAction {
                        scannerViewModel.setWorkflowState(WorkflowState.Detecting)
                    }
                    it.show(childFragmentManager, "qr_data")
                }
            }
            //For VCard QR code add contact to contacts
            is Utils.QrType.VCard -> {
                // phoneListText collects every line shown in the sheet. The two maps key each
                // phone number and email by its position in the card, so the first three can be
                // mapped to intent extras.
                val phoneListText = StringBuilder()
                val phoneList = mutableMapOf<Int, String>()
                val emailList = mutableMapOf<Int, String>()

                val vcard = Ezvcard.parse(qrData).first()

                // The formatted name is preferred. Without one, only the family part of the
                // structured name is shown, and if neither exists, no name line is added.
                if (vcard.formattedName != null) {
                    phoneListText.append(vcard.formattedName.value + "\n")
                } else if (vcard.structuredName != null) {
                    phoneListText.append(vcard.structuredName.family + "\n")
                }

                vcard.telephoneNumbers?.let {
                    it.forEachIndexed { index, number ->
                        phoneList[index] = number.text
                        // Each number is formatted with PhoneNumberUtils for the "UA" region. If
                        // formatting returns null, the raw text is shown, while the map always
                        // keeps the raw text.
                        phoneListText.append((PhoneNumberUtils.formatNumber(number.text, "UA") ?: number.text) + "\n")
                    }
                }

                vcard.emails?.let {
                    it.forEachIndexed { index, email ->
                        emailList[index] = email.value
                        phoneListText.append(email.value + "\n")
                    }
                }

                bottomSheetDialog.let { sheet ->
                    sheet.setQrData(
                        phoneListText.toString(), { icon, actionText ->
                        icon?.let {
                            it.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_add_contact, null))
                        }

                        actionText?.let {
                            it.text = getString(R.string.button_add_contact)
                        }
                    }) {
                        // The insert intent opens a contact editor filled in from the card. The
                        // name follows the same choice as the display text above.
                        val intent = Intent(ContactsContract.Intents.Insert.ACTION).apply {
                            type = ContactsContract.RawContacts.CONTENT_TYPE
                        }

                        if (vcard.formattedName != null) {
                            intent.putExtra(ContactsContract.Intents.Insert.NAME, vcard.formattedName.value)
                        } else if (vcard.structuredName != null) {
                            intent.putExtra(ContactsContract.Intents.Insert.NAME, vcard.structuredName.family)
                        }

                        // Only keys 0, 1 and 2 are mapped to the primary, secondary and tertiary
                        // extras. For example, a card with four numbers shows all four in the
                        // sheet, but the fourth is not passed on; the same holds for emails.
                        phoneList[0]?.let {
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, it)
                        }

                        phoneList[1]?.let {
                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, it)
                        }

                        phoneList[2]?.let {
                            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, it)
                        }

                        emailList[0]?.let {
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, it)
                        }

                        emailList[1]?.let {
                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, it)
                        }

                        emailList[2]?.let {
                            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, it)
                        }

                        requireContext().startActivity(intent)
                    }
                    sheet.setOnDismissAction {
                        scannerViewModel.setWorkflowState(WorkflowState.Detecting)
                    }
                    sheet.show(childFragmentManager, "qr_data")
                }
            }

            //For Wi-Fi QR code add Wi-Fi network or copy password to clipboard depending on OS
            is Utils.QrType.WiFi -> {
                // For example, "WIFI:S:Home;T:WPA;P:secret;;" becomes the segments "S:Home",
                // "T:WPA", "P:secret", "" and "".
                val wifiData = qrData.removePrefix("WIFI:").split(";")

                // Each field is the first segment that contains its tag anywhere, with the tag
                // removed only when it starts the segment. In the example, the results are ssid
                // "Home", wifiType "WPA" and password "secret". A missing tag gives null.
                val ssid = wifiData.firstOrNull { it.contains("S:") }?.removePrefix("S:")
                val wifiType = wifiData.firstOrNull { it.contains("T:") }?.removePrefix("T:")
                val password = wifiData.firstOrNull { it.contains("P:") }?.removePrefix("P:")

                bottomSheetDialog.let {
                    it.setQrData(getString(R.string.item_qr_wifi_text, ssid, password), { icon, actionText ->
                        when {
                            // The button's label and icon follow the same version split as the
                            // action below: copy on Q and later, add network before Q.
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                                icon?.let {
                                    it.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_copy, null))
                                }

                                actionText?.let {
                                    it.text = getString(R.string.button_copy)
                                }
                            }
                            else -> {
                                icon?.let {
                                    it.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_wifi, null))
                                }

                                actionText?.let {
                                    it.text = getString(R.string.button_add_wifi)
                                }
                            }
                        }
                    }) {
                        val context = requireContext()
                        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        // Wi-Fi is switched on before either branch runs, so on Q and later it is
                        // switched on even though only the password is copied.
                        if (!wifiManager.isWifiEnabled) wifiManager.isWifiEnabled = true

                        // On Q and later, the action copies the password and shows a toast, then
                        // returns without adding a network. If the code has no password, it does
                        // nothing after switching on Wi-Fi.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            password?.let {
                                copyStringToClipboard(requireContext(), "WiFi", it)
                                showToast(requireContext(), requireContext().getString(R.string.wifi_password_copied))
                            }
                            return@setQrData
                        }

                        val wifiConfig = WifiConfiguration()
                        // WifiConfiguration expects the SSID in double quotes, and the same quoted
                        // form is used below to find the saved network again.
                        wifiConfig.SSID = "\"$ssid\""

                        // The type comes from the code's T: field. WEP sets key slot 0 and the
                        // WEP40 group cipher, WPA sets a quoted pre-shared key, and nopass or any
                        // other value, null included, gets no key management.
                        when (wifiType) {
                            "WEP" -> {
                                Log.i(TAG, "wifi type WEP")

                                wifiConfig.wepKeys[0] = "\"" + password + "\""
                                wifiConfig.wepTxKeyIndex = 0
                                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)

                            }
                            "WPA" -> {
                                Log.i(TAG, "wifi type WPA")

                                wifiConfig.preSharedKey = "\"" + password + "\""
                            }
                            "nopass" -> {
                                Log.i(TAG, "wifi type nopass")

                                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                            }
                            else -> {
                                Log.i(TAG, "wifi type undefined: $wifiType")
                                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                            }
                        }
                        wifiManager.addNetwork(wifiConfig)

                        //Find the added network among the configured ones and connect to it
                        val wifiConfigList = wifiManager.configuredNetworks
                        Log.d(TAG, "network list empty: ${wifiConfigList.isEmpty()}")
                        for (wifiConfig in wifiConfigList) {
                            Log.d(TAG, "network SSID: ${wifiConfig.SSID}")
                            // Networks are matched by quoted SSID only. The first match is enabled
                            // with the others disabled, Wi-Fi reconnects, and a hard-coded toast
                            // is shown.
                            if (wifiConfig.SSID != null && wifiConfig.SSID == "\"$ssid\"") {
                                Log.d(TAG, "added network found")
                                wifiManager.disconnect()
                                wifiManager.enableNetwork(wifiConfig.networkId, true)
                                wifiManager.reconnect()
                                this@ScannerFragment.context?.let {
                                    showToast(it, "Wi-Fi мережа додана")
                                }
                                break
                            }
                        }
                    }

                    it.setOnDismissAction {
                        scannerViewModel.setWorkflowState(WorkflowState.Detecting)
                    }

                    it.show(childFragmentManager, "qr_data")
                }
            }
            is Utils.QrType.QrPay -> {
                // Payment codes need a logged-in session. Offline, each of these three branches
                // shows the re-login dialog instead of navigating.
                if (!isOfflineMode) {
                    findNavController().navigate(
                            R.id.action_global_vending,
                            bundleOf("VENDING_URL" to qrData)
                    )
                } else {
                    displayReLoginDialog()
                }
            }
            is Utils.QrType.Touchcard -> {
                if (!isOfflineMode) {
                    val link = Uri.parse(qrData)
                    // The last path segment is the service slug, and every query parameter becomes
                    // a field. For example, a path "/pay/abc" with query "amount=10" gives slug
                    // "abc" and fields {amount=10}.
                    val uniqueKey = link.path?.substringAfterLast("/")
                    val queryParameters = HashMap<String, String?>()

                    for (parameter in link.queryParameterNames) {
                        queryParameters[parameter] = link.getQueryParameter(parameter)
                    }

                    findNavController().navigate(
                            R.id.action_global_service_payment,
                            bundleOf(
                                    "PAYMENT_SERVICE_SLUG" to uniqueKey,
                                    "PAYMENT_SERVICE_FIELDS" to queryParameters
                            )
                    )
                } else {
                    displayReLoginDialog()
                }
            }
            is Utils.QrType.P2P -> {
                if (!isOfflineMode) {
                    Log.d(TAG, qrData.substringAfter("to-card/"))

                    // The bill token is the text after "to-card/". If that marker is missing,
                    // substringAfter returns the whole payload.
                    findNavController().navigate(
                            R.id.action_global_transferFragment,
                            bundleOf("BILL_TOKEN" to qrData.substringAfter("to-card/"))
                    )
                } else {
                    displayReLoginDialog()
                }
            }
        }
    }

    /**
     * Checks for the camera permission and starts detection once it is granted.
     */
    private fun checkPermissions() {
        val context = requireContext()
        // There are three outcomes. Denied after the first request, with the permission fully
        // declined, leads to the settings dialog. Any other denial requests the permission. A
        // granted permission starts detection.
        if (!Utils.arePermissionsGranted(context, arrayOf(Manifest.permission.CAMERA))) {
            if (Utils.wasPermissionFullyDeclined(requireActivity(), Manifest.permission.CAMERA) && !firstCheck) {
                val dialog = AlertDialog.Builder(context)
                    .setTitle(getString(R.string.dialog_title_alert))
                    .setMessage("Будь-ласка, зайдіть в налаштування та надайте доступ до камери телефону для можливості сканувати QR код нашим додатком.")
                    .setNegativeButton(getString(R.string.dialog_close)) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .setPositiveButton("Надати дозвіл") { dialogInterface, _ ->
                        val intent = Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            // The intent opens this app's details page in system settings.
                            // shouldCheckPermissions makes onResume check the permission again
                            // when the user comes back.
                            data = Uri.fromParts("package", requireActivity().packageName, null)
                        }
                        startActivity(intent)
                        dialogInterface.dismiss()
                        shouldCheckPermissions = true
                    }
                    .create()
                dialog.show()
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(resources, R.color.colorAccent, null))
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(resources, R.color.colorAccent, null))
            } else {
                Utils.requestRuntimePermissions(requireActivity(), this, arrayOf(Manifest.permission.CAMERA))
                firstCheck = false
            }
        } else {
            // The camera is marked frozen and the last state is reset. As a result, the Detecting
            // set below passes both the observer's equality check and the live check in
            // startCameraPreview.
            scannerViewModel.markCameraFrozen()
            currentWorkflowState = WorkflowState.NotStarted
            // A new BarcodeProcessor is set on each granted check, and it reports its results to
            // the view model.
            cameraSource?.setFrameProcessor(BarcodeProcessor(graphicOverlay!!, scannerViewModel))
            // While the sheet is showing, detection is not restarted here, because its dismiss
            // action does that when it closes.
            if (!bottomSheetDialog.isVisible) {
                scannerViewModel.setWorkflowState(WorkflowState.Detecting)
            }

            // The flag is set in a posted runnable, which runs after the work already queued on
            // the view. The next onResume then runs this check again and restarts detection.
            requireView().findViewById<CameraSourcePreview?>(R.id.scannerCameraPreview)?.post {
                shouldCheckPermissions = true
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "permission result called")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If the permission is denied but not fully declined, the explanation dialog appears, and
        // closing it runs checkPermissions, which asks again. In every other case,
        // checkPermissions runs right away and picks the granted or settings path.
        if (!Utils.arePermissionsGranted(requireContext(), arrayOf(Manifest.permission.CAMERA))
            && !Utils.wasPermissionFullyDeclined(requireActivity(), Manifest.permission.CAMERA)) {
            Log.d(TAG, "permissions not granted, showing dialog")

            val dialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_alert))
                .setMessage("Для можливості сканування QR коду Вам потрібно надати дозвіл на використання камери")
                .setPositiveButton("Зрозуміло") { dialogInterface, _ -> dialogInterface.dismiss() }
                .setOnDismissListener { checkPermissions() }
                .create()
            dialog.show()
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(resources, R.color.colorAccent, null))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(resources, R.color.colorAccent, null))
        } else {
            checkPermissions()
        }
    }

    private fun displayReLoginDialog() {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.dialog_title_alert))
            .setMessage(getString(R.string.dialog_message_re_login))
            .setPositiveButton(getString(R.string.dialog_cancel)) { dialogInterface, _ ->
                scannerViewModel.setWorkflowState(WorkflowState.Detecting)
                dialogInterface.dismiss()
            }
            .setNegativeButton(getString(R.string.dialog_re_login)) { dialogInterface, _ ->
                dialogInterface.dismiss()
                // The negative button, which uses the re-login label, goes to the logout
                // destination.
                findNavController().navigate(R.id.action_global_logout)
            }
            .create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(resources, R.color.colorAccent, null))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(resources, R.color.colorAccent, null))
    }

    //Bottom sheet dialog which, ex.: displays text, can copy it, or add it to contacts depending on QR code type

    class QrDataBottomSheetDialog : BottomSheetDialogFragment() {
        /**
         * Typed as Any so the view can show either a plain String or a SpannableString. Only
         * setQrData writes it, always as a String.
         */
        private var content: Any? = null
        private var updateButton: ((AppCompatImageView?, AppCompatTextView?) -> Unit)? = null
        private var action: (() -> Unit)? = null
        private var dismissAction: (() -> Unit)? = null

        /**
         * Must be called before show, because onCreateView reads these fields once, when the
         * sheet's view is built.
         */
        fun setQrData(content: String, updateButton: (AppCompatImageView?, AppCompatTextView?) -> Unit, action: () -> Unit) {
            this.content = content
            this.updateButton = updateButton
            this.action = action
        }

        fun setOnDismissAction(action: () -> Unit) {
            this.dismissAction = action
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val rootView = inflater.inflate(R.layout.layout_qr_data_bottom_sheet, container, false)

            // The caller's lambda gets the second action's icon and label, and sets them to match
            // the code type.
            updateButton?.let { it(rootView.findViewById(R.id.qrDataSecondActionIcon), rootView.findViewById(R.id.qrDataSecondAction)) }

            // The text to share is the same text that is shown. Any other content type leaves the
            // text view as it is and shares an empty string.
            val shareQrContentText = when (content) {
                is String -> {
                    rootView.findViewById<AppCompatTextView>(R.id.qrDataTextView).text = content as String
                    content as String
                }
                is SpannableString -> {
                    rootView.findViewById<AppCompatTextView>(R.id.qrDataTextView).setText(content as SpannableString, TextView.BufferType.SPANNABLE)
                    (content as SpannableString).toString()
                }
                else -> ""
            }

            rootView.findViewById<ConstraintLayout>(R.id.qrDataActionShareLayout).setOnClickListener {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareQrContentText)

                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_qr_data)))
            }

            rootView.findViewById<ConstraintLayout>(R.id.qrDataSecondActionLayout).setOnClickListener {
                // The action set by the last setQrData call runs, and the sheet stays open
                // afterwards.
                action?.let { it() }
            }

            rootView.findViewById<AppCompatImageView>(R.id.qrDataActionClose).setOnClickListener { dismiss() }

            return rootView
        }

        override fun onDismiss(dialog: DialogInterface) {
            // The dismiss action runs before the framework's dismiss handling, on every dismissal
            // of the sheet.
            dismissAction?.let { it() }
            super.onDismiss(dialog)
        }

        companion object {
            fun newInstance() = QrDataBottomSheetDialog()
        }
    }

    companion object {
        private const val TAG = "ScannerFragment"

        /** One thread runs the camera's starts and stops, one at a time and in the order asked. */
        private val cameraThread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}
