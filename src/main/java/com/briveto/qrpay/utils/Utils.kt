/*
 * Provides the helpers for a barcode scanning screen: runtime permission checks and requests, the
 * reticle square on the camera overlay, an orientation check, pairing of camera preview and
 * picture sizes, and classification of scanned QR text. When a permission request is given no
 * permissions, it falls back to every permission the app's manifest declares. The QR parser tests
 * prefixes and substrings in a fixed order, so an earlier match wins over later ones.
 */
package com.briveto.qrpay.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.RectF
import android.hardware.Camera
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.briveto.qrpay.ui.scanner.camera.CameraSizePair
import com.briveto.qrpay.ui.scanner.camera.GraphicOverlay

object Utils {

    private const val TAG = "Utils"
    internal fun requestRuntimePermissions(activity: Activity, fragment: Fragment? = null, permissions: Array<String> = emptyArray()) {
        // An empty argument falls back to the manifest-declared permissions. If that lookup fails,
        // the list stays empty and nothing is requested.
        val requiredPermissions = permissions.ifEmpty { getRequiredPermissions(activity) }
        // Only permissions not yet granted are requested. Both paths use request code 0, so result
        // handlers must expect that code.
        val permissionsToRequest = requiredPermissions.filterNot { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
        if (permissionsToRequest.isNotEmpty()) {
            // With a fragment, the result is delivered to the fragment's own result callback
            // instead of the activity's.
            if (fragment != null) {
                fragment.requestPermissions(permissionsToRequest.toTypedArray(), 0)
            } else {
                ActivityCompat.requestPermissions(activity, permissionsToRequest.toTypedArray(), 0)
            }
        }
    }

    internal fun arePermissionsGranted(context: Context, permissions: Array<String>): Boolean {
        // An empty array has no ungranted entry, so the result is true.
        return permissions.firstOrNull { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED } == null
    }

    internal fun wasPermissionFullyDeclined(activity: Activity, permission: String): Boolean {
        // Only meaningful after a denial, because the platform also returns false before the
        // permission was ever requested.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    private fun getRequiredPermissions(context: Context): Array<String> {
        try {
            val localPackageManager = context.packageManager
            // Any exception here, such as an unknown package name, is swallowed, and an empty
            // array is returned.
            val packageInfo = localPackageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            val permissions = packageInfo.requestedPermissions
            if (permissions != null && permissions.isNotEmpty()) {
                return permissions
            }
        } catch (e: Exception) { }
        return emptyArray()
    }

    fun getBarcodeReticleBox(overlay: GraphicOverlay): RectF {
        val cx = overlay.width / 2f
        val cy = overlay.height / 2f
        // The side is 70% of the overlay width, and height does not affect it. For example, a
        // 1000x1600 overlay gives a side of 700 and a box of (150, 450, 850, 1150).
        val length = 70 * overlay.width / 100f
        val margin = length / 2f
        return RectF(cx - margin, cy - margin, cx + margin, cy + margin)
    }

    fun isPortraitMode(context: Context): Boolean {
        return context.resources.configuration.orientation == ORIENTATION_PORTRAIT
    }

    /**
     * Pairs each supported preview size with a picture size of the same aspect ratio.
     */
    fun generateValidPreviewSizeList(camera: Camera): List<CameraSizePair> {
        val parameters = camera.parameters
        val supportedPreviewSizes = parameters.supportedPreviewSizes
        val supportedPictureSizes = parameters.supportedPictureSizes
        val validPreviewSizes = ArrayList<CameraSizePair>()
        for (previewSize in supportedPreviewSizes) {
            // For example, 1920x1080 and 1280x720 both give about 1.7778, a difference of 0, which
            // is under the tolerance, so they pair.
            val previewAspectRatio = previewSize.width.toFloat() / previewSize.height
            for (pictureSize in supportedPictureSizes) {
                val pictureAspectRatio = pictureSize.width.toFloat() / pictureSize.height
                if (Math.abs(previewAspectRatio - pictureAspectRatio) < ASPECT_RATIO_TOLERANCE) {
                    validPreviewSizes.add(CameraSizePair(previewSize, pictureSize))
                    // Only the first matching picture size, in supported-list order, is kept,
                    // giving at most one pair per preview size.
                    break
                }
            }
        }
        // If no picture size matches any preview size's aspect ratio,
        // use every preview size with a null picture size.
        if (validPreviewSizes.isEmpty()) {
            Log.w(TAG, "No preview sizes have a corresponding same-aspect-ratio picture size.")
            for (previewSize in supportedPreviewSizes) {
                validPreviewSizes.add(CameraSizePair(previewSize, null))
            }
        }
        return validPreviewSizes
    }

    sealed class QrType {
        object Raw: QrType()
        object Link: QrType()
        object QrPay: QrType()
        object Touchcard: QrType()
        object WiFi: QrType()
        object VCard: QrType()
        object P2P: QrType()
    }

    internal fun parseQrData(data: String): Pair<QrType, String> {
        // The data is always returned unchanged beside its type. Merchant checks come before the
        // generic http(s) test so those URLs aren't classed as Link.
        return if (data.startsWith("BEGIN:VCARD")) {
            QrType.VCard to data
        } else if (data.startsWith("WIFI:")) {
            QrType.WiFi to data
        } else if ((data.contains("pay.merchant-one.example/") || data.contains("https://newpay.merchant-two.example/")) && data.contains("/pay/")) {
            QrType.Touchcard to data
        } else if (data.startsWith("https://vending.merchant-three.example") && data.contains("start")) {
            QrType.QrPay to data
        } else if (data.startsWith("https://pay.merchant-one.example/to-card/")) {
            QrType.P2P to data
        } else if (data.startsWith("http://") || data.startsWith("https://")) {
            QrType.Link to data
        } else {
            QrType.Raw to data
        }
    }

    /**
     * Describes one dialog button. By default it has no callback and shouldDismiss is true.
     */
    data class DialogAction(
        val type: DialogActionType,
        val buttonText: String,
        val action: (() -> Unit)? = null,
        val shouldDismiss: Boolean = true,
    )

    enum class DialogActionType {
        POSITIVE,
        NEUTRAL,
        NEGATIVE
    }

    /**
     * This is the maximum absolute difference between two width/height ratios for them to count as
     * the same aspect ratio.
     */
    private const val ASPECT_RATIO_TOLERANCE = 0.01f

}
