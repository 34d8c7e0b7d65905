/*
 * Covers registration of a new number: phone entry, PIN creation and confirmation, and SMS code
 * validation, up to onboarding and the main screen. The first test delivers the code through a
 * simulated SMS Retriever broadcast. The second rejects malformed numbers, lets the retriever time
 * out, waits for the resend link, and types a wrong code and then the right one. Codes come from
 * AppRunner.smsCode, and StubServer's log counts the SMS sent to the number.
 */
package com.briveto.qrpay.ui.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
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
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignUpTest {

    /**
     * Counts the SMS lines sent to this number in StubServer's log; a rise after the resend tap
     * marks the new code.
     */
    private fun sms(phone: String) = StubServer.log().count { it.startsWith("SMS to $phone:") }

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
        // The mismatch shows its message on the confirm screen at once, so no wait comes before
        // the check; the screen's texts go into the failure message.
        assertTrue(app.texts().toString(), "The PINs do not match" in app.texts())
        app.savePicture("signup-pin-mismatch")
        app.enterPin(R.id.pinPassCode, "1357")
        app.waitForScreen<ValidationFragment>()
        app.savePicture("signup-validation")

        val code = app.smsCode(phone)
        // The code sits inside the message text, so signing up depends on the app taking it out of
        // the broadcast SMS.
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
        // Both numbers are refused with the same message; dialog() also closes each dialog before
        // the next try.
        for (number in listOf("0", "+1 202 555 0100")) {
            app.type(R.id.loginPhone, number)
            app.click(R.id.loginNext)
            assertTrue("Enter a valid phone number" in dialog(app))
        }
        app.type(R.id.loginPhone, "+38067123")
        app.click(R.id.loginNext)
        // This number gets a different message, and the app stays on the phone screen.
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
        // A null message makes the broadcast report TIMEOUT, which leaves the code to be typed.
        smsRetrieved(app, null)
        // When the countdown ends, the link asks the server for a new code, which replaces the first.
        val sent = sms(phone)
        val link = app.view<TextView>(R.id.validationResendCode)
        // Seventy seconds is the limit for waiting until the link's text changes.
        app.waitFor("the resend link", seconds = 70) { link.text.toString() == "Send the code again" }
        (link.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(link) }
        app.waitFor("a new code") { sms(phone) > sent }
        val code = app.smsCode(phone)
        // Picks a code that is sure to be wrong: 0000, or 1111 when 0000 is the real code.
        app.type(R.id.validationCode, if (code == "0000") "1111" else "0000")
        app.click(R.id.validationNext)
        assertTrue("The code is wrong or has expired" in dialog(app))
        app.type(R.id.validationCode, code)
        app.click(R.id.validationNext)
        app.waitForScreen<OnboardingFragment>()
    }
}
