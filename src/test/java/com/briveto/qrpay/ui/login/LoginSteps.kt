package com.briveto.qrpay.ui.login

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.AppRunner.Companion.serverCall
import com.briveto.qrpay.ui.login.common.PhoneFragment
import com.briveto.qrpay.ui.main.MainFragment
import com.briveto.qrpay.ui.main.UserActions.tap
import com.briveto.qrpay.ui.settings.SettingsFragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager

/** Steps of the sign-in and settings tests that AppRunner has not: the device around the app. */
internal object LoginSteps {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Closes the app (its activity destroyed) and starts it again from the launcher. */
    fun restart(app: AppRunner): AppRunner {
        app.controller.pause().stop().destroy()
        return AppRunner()
    }

    /**
     * Enters the phone's last SMS code on the code screen of PIN restore or PIN change, then taps
     * NEXT again while the accepted code's result shows (the result covers NEXT, so no second
     * request goes out), and saves a picture of the result.
     */
    fun confirmNewPin(app: AppRunner, phone: String, picture: String) {
        app.type(R.id.validationCode, app.smsCode(phone))
        app.click(R.id.validationNext)
        app.waitFor("the result") { app.view<View>(R.id.validationResult).isShown }
        app.tap(app.view(R.id.validationNext))
        app.savePicture(picture)
    }

    /** The texts of the dialog on top, which the test then closes. */
    fun dialog(app: AppRunner): List<String> {
        app.waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        return app.texts(dialog.window!!.decorView).also { dialog.dismiss(); app.idle() }
    }

    private const val SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND"

    /**
     * Google Play services' SMS Retriever hands over an SMS, or with null reports that it waited
     * in vain. It holds the permission that the app asks of the sender.
     */
    fun smsRetrieved(app: AppRunner, message: String?) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SEND_PERMISSION)
        val status = Status(if (message == null) CommonStatusCodes.TIMEOUT else CommonStatusCodes.SUCCESS)
        context.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, status).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message),
            SEND_PERMISSION)
        app.idle()
    }

    /**
     * A fingerprint sensor with an enrolled finger. The app asks for USE_FINGERPRINT as uid 0,
     * which a device always grants (it is root's).
     */
    fun fingerprintSensor(): ShadowFingerprintManager {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(0, 0, Manifest.permission.USE_FINGERPRINT)
        val sensor = Shadow.extract<ShadowFingerprintManager>(context.getSystemService(FingerprintManager::class.java))
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
        return sensor
    }

    /** The device loses its network. */
    fun noConnection() =
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** Taps the navigation button of a toolbar. */
    fun toolbarButton(app: AppRunner, toolbar: Int) {
        val bar = app.view<Toolbar>(toolbar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        app.idle()
    }

    /** Main screen -> settings (the toolbar's button). */
    fun openSettings(app: AppRunner): SettingsFragment {
        app.waitForScreen<MainFragment>()
        toolbarButton(app, R.id.mainToolbar)
        return app.waitForScreen()
    }

    /** Main screen -> settings -> log out, back on the phone number screen. */
    fun logOut(app: AppRunner) {
        openSettings(app)
        app.click(R.id.settingsLogoutContainer)
        app.waitForScreen<PhoneFragment>()
    }

    /** How often the app has asked the stand-in to sign in (its log of requests). */
    fun pinChecks() = stubserver.StubServer.log().count { it.startsWith("POST /user/auth") }

    /**
     * A card-to-card transfer that the signed-in user made (its request as the app sends it, to
     * the stand-in), so that the server's history holds it.
     */
    fun transferMade() {
        val token = context.getSharedPreferences("QR_PAY_PREFERENCES", Context.MODE_PRIVATE).getString("AUTH_TOKEN", "")
        val body = JsonParser.parseString("""{"authToken":"$token","lang":"uk","service_id":"575","point":"2","amount":"2500",
            "fields":{"receiver_card_number":"4111111111111111"},
            "billing":{"card_number":"5168742060221234","expiry_date":"12/35","cvv":"123"}}""").asJsonObject
        val answer = serverCall("transaction/create", body).toString()
        assertTrue(answer, answer.contains("\"code\":0"))
    }
}
