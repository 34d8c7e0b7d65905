/*
 * Restores a forgotten PIN after a restart. From the PIN screen the user sets a new PIN, then
 * confirms it with the SMS code through confirmNewPin, which leads back to the PIN screen. There
 * no dialog may be left showing, and the new PIN opens the main screen.
 */
package com.briveto.qrpay.ui.login

import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.login.LoginSteps.confirmNewPin
import com.briveto.qrpay.ui.login.LoginSteps.restart
import com.briveto.qrpay.ui.login.common.AuthFragment
import com.briveto.qrpay.ui.login.restore.RestoreConfirmFragment
import com.briveto.qrpay.ui.login.restore.RestorePinFragment
import com.briveto.qrpay.ui.main.MainFragment
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RestorePinTest {

    @Test
    fun forgottenPinIsReplacedWithTheCodeFromTheSms() {
        var app = AppRunner()
        val phone = app.signUp(pin = "1357")
        app = restart(app)
        app.waitForScreen<AuthFragment>()
        app.click(R.id.authPinRestore)
        app.waitForScreen<RestorePinFragment>()
        app.savePicture("restore-new-pin")
        app.enterPin(R.id.pinPassCode, "9753")
        app.waitForScreen<RestoreConfirmFragment>()
        confirmNewPin(app, phone, "restore-done")

        app.waitForScreen<AuthFragment>()
        // If no dialog was ever shown, getLatestDialog gives null; the safe call together with ==
        // true also counts that as not showing.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        app.enterPin(R.id.authPassCode, "9753")
        app.waitForScreen<MainFragment>()
    }
}
