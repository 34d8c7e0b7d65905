/*
 * Tests the PIN screen of a user who logged out or restarted: wrong PINs, the app's own lock after
 * three refusals, the server's lock, and fingerprint login. Each test signs up through AppRunner
 * and reaches the PIN screen through LoginSteps. Refusals are timed by counting sign-in requests
 * in StubServer's log, so a hint is matched only after the server has answered. The app's lock is
 * driven by moving the INCORRECT_PIN_TIMESTAMP preference back in time rather than by waiting.
 */
package com.briveto.qrpay.ui.login

import android.content.Context
import android.view.View
import android.widget.TextView
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.login.LoginSteps.fingerprintSensor
import com.briveto.qrpay.ui.login.LoginSteps.logOut
import com.briveto.qrpay.ui.login.LoginSteps.pinChecks
import com.briveto.qrpay.ui.login.LoginSteps.restart
import com.briveto.qrpay.ui.login.common.AuthFragment
import com.briveto.qrpay.ui.login.common.PhoneFragment
import com.briveto.qrpay.ui.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LogInTest {

    /**
     * A getter, so each use fetches the running application's preferences; the tests edit the lock
     * timestamp here, and the app acts on the change.
     */
    private val preferences
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("QR_PAY_PREFERENCES", Context.MODE_PRIVATE)

    private fun hint(app: AppRunner) = app.view<TextView>(R.id.authPinHint).text.toString()

    /** Enters a PIN that is refused; waits for the server's answer, its hint, and the hint turning back. */
    private fun refused(app: AppRunner, pin: String, expected: String) {
        val asked = pinChecks()
        app.enterPin(R.id.authPassCode, pin)
        // Requiring a new sign-in request keeps the previous refusal's hint, which may have the
        // same text, from satisfying the wait.
        app.waitFor("the hint \"$expected\"") { pinChecks() > asked && hint(app) == expected }
        // Returning only after the hint resets lets the next call wait for fresh text.
        app.waitFor("the hint to turn back") { hint(app) == "Enter your PIN" }
    }

    /** The PIN screen of a signed-up user who logged out and gave the number again. */
    private fun pinScreen(app: AppRunner, phone: String): AuthFragment {
        app.type(R.id.loginPhone, "+$phone")
        app.click(R.id.loginNext)
        return app.waitForScreen()
    }

    @Test
    fun knownNumberGoesToThePinScreenWhereOnlyTheRightPinOpensTheMainScreen() {
        val app = AppRunner()
        val phone = app.signUp(pin = "4321")
        logOut(app)
        pinScreen(app, phone)
        app.enterPin(R.id.authPassCode, "1234")
        app.waitFor("the wrong PIN's hint") { hint(app) == "Wrong PIN" }
        app.savePicture("login-wrong-pin")
        app.enterPin(R.id.authPassCode, "4321")
        app.waitForScreen<MainFragment>()
    }

    @Test
    fun threeWrongPinsLockInputForFiveMinutesAndARightPinAfterwardsSetsNoLock() {
        val app = AppRunner()
        val phone = app.signUp(pin = "4321")
        logOut(app)
        pinScreen(app, phone)
        repeat(3) { refused(app, "1111", "Wrong PIN") }
        val asked = pinChecks()
        app.enterPin(R.id.authPassCode, "4321")
        // The hint counts down a five-minute lock, so soon after the lock starts it reads 4
        // minutes and some seconds.
        app.waitFor("the lock") { hint(app).matches(Regex("Too many attempts. Try again in 4 minutes \\d+ seconds")) }
        app.savePicture("login-locked")
        app.waitFor("the hint to turn back") { hint(app) == "Enter your PIN" }

        // Backdating the timestamp by 30 seconds leaves 5:00 - 0:30 = 4 minutes 30 seconds, which
        // is matched exactly.
        preferences.edit().putLong("INCORRECT_PIN_TIMESTAMP", System.currentTimeMillis() - 30_000).commit()
        app.enterPin(R.id.authPassCode, "4321")
        app.waitFor("the time left") { hint(app) == "Too many attempts. Try again in 4 minutes 30 seconds" }
        // The count was read before the first locked attempt, so neither locked PIN reached the
        // server.
        assertEquals("no PIN goes to the server while locked", asked, pinChecks())

        // A timestamp five minutes old ends the lock: the right PIN opens the main screen, and the
        // key is removed.
        preferences.edit().putLong("INCORRECT_PIN_TIMESTAMP", System.currentTimeMillis() - 5 * 60_000).commit()
        app.enterPin(R.id.authPassCode, "4321")
        app.waitForScreen<MainFragment>()
        assertFalse(preferences.contains("INCORRECT_PIN_TIMESTAMP"))
    }

    @Test
    fun theServersOwnLockShowsTooManyAttempts() {
        var app = AppRunner()
        val phone = app.signUp(pin = "4321")
        logOut(app)
        pinScreen(app, phone)
        repeat(2) { refused(app, "1111", "Wrong PIN") }
        // The app counts anew after a restart; the server does not, and its fourth wrong PIN locks.
        app = restart(app)
        app.waitForScreen<PhoneFragment>()
        pinScreen(app, phone)
        // This is the server's third wrong PIN but the app's first since the restart, so the app
        // shows only its usual refusal.
        refused(app, "1111", "Wrong PIN")
        // This is the server's fourth wrong PIN while the app has counted two, so the lock text
        // comes from the server's answer.
        refused(app, "1111", "Too many attempts")
        // Even the right PIN is answered with the lock text, and the PIN screen stays.
        refused(app, "4321", "Too many attempts")
        assertTrue(app.screen is AuthFragment)
    }

    @Test
    fun fingerprintLogsInWhereItIsEnabled() {
        val sensor = fingerprintSensor()
        var app = AppRunner()
        app.signUp()
        app = restart(app)
        app.waitForScreen<AuthFragment>()
        app.waitFor("the fingerprint layout") { app.view<View>(R.id.authFingerprintLayout).isShown }
        app.savePicture("login-fingerprint")
        // Reports a successful authentication to the fingerprint callback the app registered, as a
        // touch on an enrolled finger would.
        sensor.authenticationSucceeds()
        app.waitForScreen<MainFragment>()
    }
}
