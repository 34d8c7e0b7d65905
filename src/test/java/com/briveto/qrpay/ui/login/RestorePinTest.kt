package com.briveto.qrpay.ui.login

import android.view.View
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.login.LoginSteps.restart
import com.briveto.qrpay.ui.login.common.AuthFragment
import com.briveto.qrpay.ui.login.restore.RestoreConfirmFragment
import com.briveto.qrpay.ui.login.restore.RestorePinFragment
import com.briveto.qrpay.ui.main.MainFragment
import com.briveto.qrpay.ui.main.UserActions.tap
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
        app.type(R.id.validationCode, app.smsCode(phone))
        app.click(R.id.validationNext)
        app.waitFor("the result") { app.view<View>(R.id.validationResult).isShown }
        // the result covers NEXT: a tap sends the used code no second time
        app.tap(app.view(R.id.validationNext))
        app.savePicture("restore-done")

        app.waitForScreen<AuthFragment>()
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        app.enterPin(R.id.authPassCode, "9753")
        app.waitForScreen<MainFragment>()
    }
}
