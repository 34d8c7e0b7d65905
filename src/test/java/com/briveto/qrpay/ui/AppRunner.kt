package com.briveto.qrpay.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.briveto.qrpay.BuildConfig
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.login.common.OnboardingFragment
import com.briveto.qrpay.ui.login.common.PhoneFragment
import com.briveto.qrpay.ui.login.register.PinConfirmFragment
import com.briveto.qrpay.ui.login.register.PinCreateFragment
import com.briveto.qrpay.ui.login.register.ValidationFragment
import com.briveto.qrpay.ui.main.MainFragment
import com.briveto.qrpay.utils.APP_ID
import com.briveto.qrpay.utils.APP_TOKEN
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.time.Duration
import java.util.UUID
import stubserver.StubServer

/**
 * Starts the app the way the launcher does (the manifest's launcher activity in the App
 * application) and drives it: waits on the main looper while the app's background work runs,
 * names the screen on top and its texts, and saves a picture of it.
 */
class AppRunner {
    companion object {
        private var phones = (System.currentTimeMillis() / 1000 % 1_000_000).toInt() * 10

        /**
         * A phone number that the stand-in server has not seen in this run. Numbers ending in 99
         * (which the stand-in server gives a Masterpass account) are left to the tests that ask for one.
         */
        fun newPhone(): String = ("38067" + (++phones).toString().padStart(7, '0')).takeUnless { it.endsWith("99") } ?: newPhone()

        /** A call to the stand-in server as the app makes it: the auth block, then the fields. */
        fun serverCall(path: String, body: JsonObject): JsonObject {
            val nonce = UUID.randomUUID().toString()
            val hash = MessageDigest.getInstance("SHA-256").digest((nonce + APP_TOKEN).toByteArray())
                .joinToString("") { "%02x".format(it) }
            body.add("auth", JsonObject().apply {
                addProperty("app_id", APP_ID); addProperty("key", APP_TOKEN)
                addProperty("nonce", nonce); addProperty("hash", hash)
            })
            val connection = URL(BuildConfig.API_URL + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
            return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
        }
    }

    init {
        StubServer.start()
    }

    /** The launcher activity, started. */
    val controller: ActivityController<BaseActivity> = Robolectric.buildActivity(BaseActivity::class.java).setup()
    val activity: BaseActivity get() = controller.get()

    /** The fragment on top of the navigation host. */
    val screen: Fragment?
        get() = (activity.supportFragmentManager.findFragmentById(R.id.base_nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** Runs what is due on the main looper, its clock moved on as much as real time passes here. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Runs the main looper until the condition holds, letting real time pass for timers and requests. */
    fun waitFor(what: String, seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for $what; on ${screen?.javaClass?.simpleName}: ${texts()}")
    }

    inline fun <reified T : Fragment> waitForScreen(seconds: Int = 10): T {
        waitFor(T::class.java.simpleName, seconds) { screen is T && screen!!.view != null }
        return screen as T
    }

    /** The texts shown on the screen, in layout order. */
    fun texts(view: View = activity.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun <V : View> view(id: Int): V = activity.findViewById<V>(id) ?: throw AssertionError(
        "no view ${activity.resources.getResourceEntryName(id)} on ${screen?.javaClass?.simpleName}")

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun type(id: Int, text: String) {
        view<TextView>(id).text = text
        idle()
    }

    /** Taps the keys of a PassCodeView, the way a user enters a PIN. */
    fun enterPin(id: Int, pin: String) {
        val keypad = view<ViewGroup>(id)
        pin.forEach { digit -> keys(keypad).first { it.text.toString() == digit.toString() }.performClick() }
        idle()
    }

    private fun keys(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { keys(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Signs a new phone number up through the app's screens (phone, PIN twice, the code from the
     * stand-in server's log, onboarding) and returns on the main screen.
     */
    fun signUp(phone: String = newPhone(), pin: String = "1357"): String {
        waitForScreen<PhoneFragment>()
        type(R.id.loginPhone, "+$phone")
        click(R.id.loginNext)
        waitForScreen<PinCreateFragment>()
        enterPin(R.id.pinPassCode, pin)
        waitForScreen<PinConfirmFragment>()
        enterPin(R.id.pinPassCode, pin)
        waitForScreen<ValidationFragment>()
        type(R.id.validationCode, smsCode(phone))
        click(R.id.validationNext)
        waitForScreen<OnboardingFragment>()
        click(R.id.onboardingAction)
        waitForScreen<MainFragment>()
        return phone
    }

    /** The last code that the stand-in server sent by SMS to the phone. */
    fun smsCode(phone: String): String = StubServer.log().last { it.startsWith("SMS to $phone:") }
        .substringAfter("code ").substringBefore(" ")

    fun savePicture(name: String, root: View = activity.window.decorView): File {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
