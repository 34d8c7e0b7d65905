package com.briveto.qrpay.ui.login

import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.login.LoginSteps.dialog
import com.briveto.qrpay.ui.login.LoginSteps.smsRetrieved
import com.briveto.qrpay.ui.login.common.OnboardingFragment
import com.briveto.qrpay.ui.login.common.PhoneFragment
import com.briveto.qrpay.ui.login.register.PinConfirmFragment
import com.briveto.qrpay.ui.login.register.PinCreateFragment
import com.briveto.qrpay.ui.login.register.ValidationFragment
import com.briveto.qrpay.ui.main.MainFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignUpTest {

    @Test
    fun newNumberSignsUpWithTheCodeThatTheSmsRetrieverHandsOver() {
        val app = AppRunner()
        val phone = AppRunner.newPhone()
        app.waitForScreen<PhoneFragment>()
        app.type(R.id.loginPhone, "+$phone")
        app.click(R.id.loginNext)
        app.waitForScreen<PinCreateFragment>()
        app.enterPin(R.id.pinPassCode, "1357")
        app.waitForScreen<PinConfirmFragment>()
        app.enterPin(R.id.pinPassCode, "1375")
        assertTrue(app.texts().toString(), "The PINs do not match" in app.texts())
        app.savePicture("signup-pin-mismatch")
        app.enterPin(R.id.pinPassCode, "1357")
        app.waitForScreen<ValidationFragment>()
        app.savePicture("signup-validation")

        val code = app.smsCode(phone)
        smsRetrieved(app, "<#> QR Pay: your code is $code\nFA+9qCX9VSu")
        app.waitForScreen<OnboardingFragment>()
        app.savePicture("signup-onboarding")
        app.click(R.id.onboardingAction)
        app.waitForScreen<MainFragment>()
        app.savePicture("signup-main")
    }

    @Test
    fun malformedNumbersAndAWrongCodeAreRefusedWithTheirMessages() {
        val app = AppRunner()
        app.waitForScreen<PhoneFragment>()
        for (number in listOf("0", "+1 202 555 0100")) {
            app.type(R.id.loginPhone, number)
            app.click(R.id.loginNext)
            assertTrue("Enter a valid phone number" in dialog(app))
        }
        app.type(R.id.loginPhone, "+38067123")
        app.click(R.id.loginNext)
        assertTrue("The phone number is not valid" in dialog(app))
        assertTrue(app.screen is PhoneFragment)

        // The retriever gives up; the code is typed, wrong first.
        val phone = AppRunner.newPhone()
        app.type(R.id.loginPhone, "+$phone")
        app.click(R.id.loginNext)
        app.waitForScreen<PinCreateFragment>()
        app.enterPin(R.id.pinPassCode, "2468")
        app.waitForScreen<PinConfirmFragment>()
        app.enterPin(R.id.pinPassCode, "2468")
        app.waitForScreen<ValidationFragment>()
        smsRetrieved(app, null)
        val code = app.smsCode(phone)
        app.type(R.id.validationCode, if (code == "0000") "1111" else "0000")
        app.click(R.id.validationNext)
        assertTrue("The code is wrong or has expired" in dialog(app))
        app.type(R.id.validationCode, code)
        app.click(R.id.validationNext)
        app.waitForScreen<OnboardingFragment>()
    }
}
