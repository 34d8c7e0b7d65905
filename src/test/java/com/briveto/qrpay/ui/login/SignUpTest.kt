package com.briveto.qrpay.ui.login

import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.login.common.OnboardingFragment
import com.briveto.qrpay.ui.login.common.PhoneFragment
import com.briveto.qrpay.ui.login.register.PinConfirmFragment
import com.briveto.qrpay.ui.login.register.PinCreateFragment
import com.briveto.qrpay.ui.login.register.ValidationFragment
import com.briveto.qrpay.ui.main.MainFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class SignUpTest {

    @Test
    fun newPhoneNumberSignsUpAndReachesMainScreen() {
        val phone = "380671000001"
        val app = AppRunner()
        app.waitForScreen<PhoneFragment>()
        app.type(R.id.loginPhone, "+$phone")
        app.click(R.id.loginNext)

        app.waitForScreen<PinCreateFragment>()
        app.enterPin(R.id.pinPassCode, "1357")
        app.waitForScreen<PinConfirmFragment>()
        app.enterPin(R.id.pinPassCode, "1357")

        app.waitForScreen<ValidationFragment>()
        app.type(R.id.validationCode, app.smsCode(phone))
        app.click(R.id.validationNext)

        app.waitForScreen<OnboardingFragment>()
        app.click(R.id.onboardingAction)
        app.waitForScreen<MainFragment>()
        println(app.texts())
        app.savePicture("signup-main")
    }
}
