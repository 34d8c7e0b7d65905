/*
 * Drives the settings screen of a signed-up user through AppRunner under Robolectric, step by step
 * as a user would. The first test compares the shown phone with the one signUp returned and flips
 * the fingerprint switch, then reopens settings to see the change kept. It then follows the
 * tariffs screen out to its offer link, and logs out and restarts to see the phone screen again.
 * The second test changes the PIN and, after a restart, checks that the old PIN is refused and the
 * new one opens the main screen.
 */
package com.briveto.qrpay.ui.settings

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.login.LoginSteps.confirmNewPin
import com.briveto.qrpay.ui.login.LoginSteps.fingerprintSensor
import com.briveto.qrpay.ui.login.LoginSteps.openSettings
import com.briveto.qrpay.ui.login.LoginSteps.restart
import com.briveto.qrpay.ui.login.LoginSteps.toolbarButton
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {

    @Test
    fun settingsShowThePhoneKeepTheFingerprintSwitchOpenTheTariffsAndLogOut() {
        // Called before the AppRunner is made; the switch is then expected to be on right after
        // sign-up.
        fingerprintSensor()
        var app = AppRunner()
        val phone = app.signUp()
        openSettings(app)
        app.savePicture("settings")
        // Only the digits of the shown phone are compared, so any formatting around them does not
        // matter.
        assertEquals(phone, app.view<TextView>(R.id.settingsPhone).text.filter { it.isDigit() }.toString())
        assertTrue("enabled at sign-up", app.view<SwitchCompat>(R.id.settingsFingerprintSwitch).isChecked)
        app.click(R.id.settingsFingerprintSwitch)
        // Leaving through the toolbar and opening settings again makes the switch show its stored
        // state, not just what the click left on the view.
        toolbarButton(app, R.id.settingsToolbar)
        openSettings(app)
        assertFalse(app.view<SwitchCompat>(R.id.settingsFingerprintSwitch).isChecked)

        app.click(R.id.settingsTariffsContainer)
        app.waitForScreen<TariffsFragment>()
        app.savePicture("settings-tariffs")
        app.click(R.id.tariffsOfferCard)
        // The offer card starts an activity rather than a screen. Robolectric's shadow application
        // records started activities, and nextStartedActivity takes the latest one off that
        // record.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/offer", opened.dataString)
        toolbarButton(app, R.id.tariffsToolbar)

        app.waitForScreen<SettingsFragment>()
        app.click(R.id.settingsLogoutContainer)
        app.waitForScreen<PhoneFragment>()
        // restart hands back a new runner, which is why app is a var. Seeing the phone screen
        // again shows the logout held across the restart.
        app = restart(app)
        app.waitForScreen<PhoneFragment>()
    }

    @Test
    fun pinChangedInSettingsIsTheOneThatWorksAtTheNextLogIn() {
        var app = AppRunner()
        val phone = app.signUp(pin = "1357")
        openSettings(app)
        app.click(R.id.settingsPinContainer)
        app.waitForScreen<PinChangeFragment>()
        app.savePicture("settings-pin-change")
        app.enterPin(R.id.pinPassCode, "2468")
        app.waitForScreen<PinChangeConfirmFragment>()
        confirmNewPin(app, phone, "settings-pin-changed")
        app.waitForScreen<SettingsFragment>()
        // No dialog may be left showing. The safe call also counts the case with no dialog at all
        // as a pass.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)

        app = restart(app)
        app.waitForScreen<AuthFragment>()
        app.enterPin(R.id.authPassCode, "1357")
        // The hint is polled rather than read once, because the refusal shows only after the PIN
        // is entered.
        app.waitFor("the old PIN refused") { app.view<TextView>(R.id.authPinHint).text.toString() == "Wrong PIN" }
        app.enterPin(R.id.authPassCode, "2468")
        app.waitForScreen<MainFragment>()
    }
}
