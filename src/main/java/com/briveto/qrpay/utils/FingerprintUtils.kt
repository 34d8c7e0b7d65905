/*
 * Provides the checks that come before offering fingerprint login: API level, sensor presence,
 * enrolled fingerprints and permission. Each check reads the system state again on every call.
 */
package com.briveto.qrpay.utils

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build

object FingerprintUtils {

    private val TAG = FingerprintUtils::class.java.simpleName

    /**
     * True from API 28, where BiometricPrompt exists.
     */
    fun isBiometricPromptEnabled() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    fun isSdkVersionSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Returns false when the fingerprint service is absent instead of throwing; FingerprintManager
     * exists only from API 23, so isSdkVersionSupported should pass first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun isHardwareSupported(context: Context) =
        (context.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager)?.isHardwareDetected ?: false

    @TargetApi(Build.VERSION_CODES.M)
    fun isFingerprintAvailable(context: Context) =
        (context.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager)?.hasEnrolledFingerprints() ?: false

    @TargetApi(Build.VERSION_CODES.M)
    fun isPermissionGranted(context: Context) =
        context.checkPermission(Manifest.permission.USE_FINGERPRINT, 0, 0) ==
                PackageManager.PERMISSION_GRANTED
}
