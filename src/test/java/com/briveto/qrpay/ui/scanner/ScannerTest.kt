/*
 * Exercises the scanner the way a user meets it. Each test signs up or goes offline, draws a code
 * with zxing into a PNG, aims the camera at it through a system property, opens the scanner and
 * answers the camera permission request itself. A read shows either in the bottom sheet tagged
 * qr_data, whose second action opens, copies or adds what was read, or as navigation to a payment
 * screen. Started intents, toasts and the clipboard are read through Robolectric shadows. The
 * camera can be aimed again while the scanner is open, and closing the sheet or returning to the
 * scanner lets the next read find the new picture.
 */
package com.briveto.qrpay.ui.scanner

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.ConnectivityManager
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.AppRunner.Companion.serverCall
import com.briveto.qrpay.ui.login.common.SplashFragment
import com.briveto.qrpay.ui.main.MainFragment
import com.briveto.qrpay.ui.main.UserActions.saveScreen
import com.briveto.qrpay.ui.main.UserActions.sessionToken
import com.briveto.qrpay.ui.payment.services.ServiceInfoFragment
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment
import com.briveto.qrpay.ui.payment.vending.VendingCancelFragment
import com.briveto.qrpay.ui.payment.vending.VendingStatusFragment
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubdevice.CameraStandIn
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The scanner as a user meets it: the main screen's scan tile, the camera permission, and the
 * camera (the stand-in stubdevice.CameraStandIn) pointed at QR codes made here with zxing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerTest {

    @After
    fun lookAway() {
        // Clearing the picture property after each test means no later test starts with the camera
        // already aimed.
        System.clearProperty(CameraStandIn.IMAGE_SETTING)
    }

    @Test
    fun scanTileReadsATextCodeAndOffersToCopyIt() {
        val app = AppRunner()
        app.signUp()
        // Aimed before the scanner opens, so the first read finds this code.
        app.pointCameraAt(qr("text", "Meet at gate 4"))
        app.openScanner()
        val sheet = app.waitForSheet("Meet at gate 4")
        app.saveScreen("scanner-text")
        assertTrue(app.texts(sheet).contains("Copy"))
        // For plain text the second action copies, which is checked through the clipboard and the
        // toast.
        sheet.findViewById<View>(R.id.qrDataSecondActionLayout).performClick()
        assertEquals("Meet at gate 4", app.clipboard())
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linksContactsAndWifiCodesOfferTheirActionsAndOtherBarcodesAreIgnored() {
        val app = AppRunner()
        app.signUp()
        app.pointCameraAt(notQr())
        app.openScanner()
        // Forty idles 50 ms apart give the scanner about two seconds, and the 1-D barcode must
        // still open no sheet.
        repeat(40) { app.idle(); Thread.sleep(50) }
        assertEquals(null, app.sheet())

        // Aimed again with no sheet open, so the scanner finds the link on its next read.
        app.pointCameraAt(qr("link", "https://example.org/menu"))
        var sheet = app.waitForSheet("https://example.org/menu")
        assertTrue(app.texts(sheet).contains("Open link"))
        sheet.findViewById<View>(R.id.qrDataSecondActionLayout).performClick()
        // nextStartedActivity removes the intent it returns, so each check sees the intent from
        // its own tap.
        shadowOf(app.activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.org/menu", it.dataString)
        }

        app.pointCameraAt(qr("vcard", "BEGIN:VCARD\nVERSION:3.0\nFN:Olena Koval\nTEL:+380671112233\nEMAIL:olena@example.org\nEND:VCARD"))
        // Closing the link's sheet lets the scanner read the contact code now in view.
        sheet = app.closeSheetAndWaitFor("Olena Koval")
        app.saveScreen("scanner-vcard")
        assertTrue(app.texts(sheet).contains("Add contact"))
        // The contact action starts an insert intent with the name, phone and email taken from the
        // card's lines.
        sheet.findViewById<View>(R.id.qrDataSecondActionLayout).performClick()
        shadowOf(app.activity).nextStartedActivity.let {
            assertEquals(ContactsContract.Intents.Insert.ACTION, it.action)
            assertEquals("Olena Koval", it.getStringExtra(ContactsContract.Intents.Insert.NAME))
            assertEquals("+380671112233", it.getStringExtra(ContactsContract.Intents.Insert.PHONE))
            assertEquals("olena@example.org", it.getStringExtra(ContactsContract.Intents.Insert.EMAIL))
        }

        app.pointCameraAt(qr("wifi", "WIFI:S:Cafe Guest;T:WPA;P:latte2024;;"))
        // A Wi-Fi code shows the network and password on two lines, and its action copies only the
        // password.
        sheet = app.closeSheetAndWaitFor("Network: Cafe Guest\nPassword: latte2024")
        sheet.findViewById<View>(R.id.qrDataSecondActionLayout).performClick()
        assertEquals("latte2024", app.clipboard())

        // a contact code whose lines ran together holds no contact: it shows as text
        app.pointCameraAt(qr("vcard-flat", "BEGIN:VCARD VERSION:3.0 FN:Olena Koval END:VCARD"))
        sheet = app.closeSheetAndWaitFor("BEGIN:VCARD VERSION:3.0 FN:Olena Koval END:VCARD")
        assertTrue(app.texts(sheet).contains("Copy"))
    }

    @Test
    fun paymentCodesOpenTheirScreens() {
        val app = AppRunner()
        app.signUp()
        // A bill is created on StubServer with the signed-up user's token, and the bill code
        // carries its link.
        val bill = serverCall("billP2P/createNew", JsonParser.parseString(
            """{"authToken":"${app.sessionToken()}","lang":"uk","type_recipient":1,"recipient":"4111111111111111",
               "amount":"2500","desc":"Lunch","receiver_fee":false,"is_template":false}""").asJsonObject)["link"].asString

        // A service code opens the service screen with the account number from its query filled
        // in.
        app.pointCameraAt(qr("service", "https://pay.merchant-one.example/pay/home-internet?account=7654321"))
        app.openScanner()
        app.waitForScreen<ServiceInfoFragment>()
        app.waitFor("the account filled in") { app.texts().contains("7654321") }
        app.saveScreen("scanner-service")

        // Aimed before going back, so the scanner shown again reads the bill and opens the
        // transfer screen.
        app.pointCameraAt(qr("bill", bill))
        app.activity.onBackPressed()
        app.waitForScreen<TransferFragment>(20)
        // The transfer screen receives the bill's token: the part of the link after "to-card/".
        assertEquals(bill.substringAfter("to-card/"), app.screen!!.arguments!!.getString("BILL_TOKEN"))
        app.saveScreen("scanner-bill")

        app.pointCameraAt(qr("vending", "https://vending.merchant-three.example/start/cm-1001"))
        app.activity.onBackPressed()
        app.waitForScreen<MainFragment>()
        // The scan tile is tapped directly, without openScanner's permission steps, since the
        // camera was allowed earlier in this test.
        app.click(R.id.mainToScanFragment)
        app.waitForScreen<VendingStatusFragment>(20)
        // cancelled, the session leaves the machine free for the next user
        app.waitFor("the machine's welcome") { app.texts().contains("Choose a product on the machine") }
        app.click(R.id.vendingStatusAction)
        app.waitForScreen<VendingCancelFragment>()
    }

    @Test
    fun offlinePaymentCodesAskToLogInAgain() {
        // Removing the active network before the app starts makes the splash screen offer to
        // continue offline.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val app = AppRunner()
        app.waitForScreen<SplashFragment>()
        app.waitFor("the offline choice") { app.activity.findViewById<View>(R.id.splashOffline).isShown }
        app.click(R.id.splashOffline)
        app.waitForScreen<MainFragment>()

        app.pointCameraAt(qr("vending-offline", "https://vending.merchant-three.example/start/cm-1001"))
        app.openScanner()
        // Offline, a payment code brings a dialog asking to log in again, and the scanner stays
        // open.
        app.waitFor("the log-in dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        app.saveScreen("scanner-offline")
        assertEquals("This needs a connection. Log in again?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertTrue(app.screen is ScannerFragment)

        // Aimed before the positive button, so the scanner that resumes reads this text code and
        // shows its sheet.
        app.pointCameraAt(qr("text-offline", "Room 12"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitForSheet("Room 12")
    }

    @Test
    fun refusedCameraIsExplainedAndTheAppSettingsOffered() {
        val app = AppRunner()
        app.signUp()
        app.pointCameraAt(qr("text-later", "Granted later"))
        // The camera permission is refused at the request.
        app.openScanner(grant = false)
        app.waitFor("the settings dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        app.saveScreen("scanner-refused")
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("налаштування"))
        // The positive button opens this app's details page in the system settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.idle()
        shadowOf(app.activity).nextStartedActivity.let {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
            assertEquals("package:" + app.activity.packageName, it.dataString)
        }

        // allowed in the settings, then back in the app
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.CAMERA)
        // With the permission granted just above, pausing and resuming the activity lets the
        // scanner start and read the code aimed at earlier.
        app.controller.pause().resume()
        app.waitForSheet("Granted later")
    }

    @Test
    @Config(shadows = [BusyCamera::class])
    fun cameraHeldByAnotherAppLeavesTheScannerOpen() {
        val app = AppRunner()
        app.signUp()
        // No picture is aimed here, because with BusyCamera every open attempt fails.
        app.openScanner()
        // At least one open attempt must have happened, so the failure is in place before the
        // screen is checked.
        app.waitFor("the camera asked for") { BusyCamera.opens > 0 }
        app.idle()
        // The refused camera leaves ScannerFragment on screen, and back still returns to the main
        // screen.
        assertTrue(app.screen is ScannerFragment)
        app.activity.onBackPressed()
        app.waitForScreen<MainFragment>()
    }

    /**
     * Takes the scanner from the main screen's tile through its permission request, answered with
     * a grant or a refusal.
     */
    private fun AppRunner.openScanner(grant: Boolean = true) {
        click(R.id.mainToScanFragment)
        waitForScreen<ScannerFragment>()
        // The scanner asks for the permission after it opens, so the request is waited for.
        waitFor("the camera permission request") { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The shadow holds the grant as well as the result delivered below, so the app's later
        // permission checks agree with the answer.
        if (grant) shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The answer is delivered to the activity by hand, as the user's choice on the system
        // dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        idle()
        // the system's permission screen, answered above
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
    }

    private fun AppRunner.pointCameraAt(image: File) {
        // The property named by CameraStandIn.IMAGE_SETTING holds the picture's path; the tests
        // change it to aim the camera at a new code while the scanner stays open.
        System.setProperty(CameraStandIn.IMAGE_SETTING, image.absolutePath)
    }

    /**
     * The sheet is the DialogFragment tagged qr_data in the scanner's child fragment manager; its
     * view is returned only while its dialog shows, otherwise null.
     */
    private fun AppRunner.sheet(): View? =
        ((screen as? ScannerFragment)?.childFragmentManager?.findFragmentByTag("qr_data") as? DialogFragment)
            ?.takeIf { it.dialog?.isShowing == true }?.view

    private fun AppRunner.waitForSheet(text: String): View {
        // The match uses contains, so longer texts such as the two Wi-Fi lines still match.
        waitFor("the sheet with \"$text\"", 20) { sheet()?.findViewById<TextView>(R.id.qrDataTextView)?.text?.contains(text) == true }
        return sheet()!!
    }

    private fun AppRunner.closeSheetAndWaitFor(text: String): View {
        // Closing the current sheet lets the scanner read again; the wait then needs the new text.
        sheet()!!.findViewById<View>(R.id.qrDataActionClose).performClick()
        idle()
        return waitForSheet(text)
    }

    /**
     * Text of the clipboard's first item, or null when nothing was copied.
     */
    private fun AppRunner.clipboard() =
        activity.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString()

    /**
     * QR codes are drawn 400 by 400.
     */
    private fun qr(name: String, text: String) = picture(name, QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400))

    /** A shop's 1-D barcode: a code, but no QR code. */
    private fun notQr() = picture("barcode", Code128Writer().encode("4820000123457", BarcodeFormat.CODE_128, 400, 160))

    private fun picture(name: String, matrix: BitMatrix): File {
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        // Each set module becomes a black pixel and each unset one a white pixel.
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xffffff)
        }
        // The PNG is written under target as qr-name.png, and its file is returned for
        // pointCameraAt.
        return File("target/qr-$name.png").also { ImageIO.write(image, "png", it) }
    }
}

/** The back camera while another app holds it: the camera service refuses to open it. */
@Suppress("DEPRECATION")
@Implements(Camera::class)
class BusyCamera {
    /**
     * opens counts calls to open, so the test can wait until the app has tried the camera.
     */
    companion object {
        var opens = 0

        /**
         * One camera is reported, and getCameraInfo marks it as facing back, so the app finds a
         * back camera to try.
         */
        @JvmStatic
        @Implementation
        fun getNumberOfCameras(): Int = 1

        @JvmStatic
        @Implementation
        fun getCameraInfo(cameraId: Int, info: Camera.CameraInfo) {
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK
        }

        @JvmStatic
        @Implementation
        fun open(cameraId: Int): Camera {
            // Each attempt is counted before it throws, so the count grows even though no Camera
            // is ever returned.
            opens++
            throw RuntimeException("Fail to connect to camera service")
        }
    }
}
