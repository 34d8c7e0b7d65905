package com.briveto.qrpay.ui

import com.briveto.qrpay.ui.login.common.PhoneFragment
import com.briveto.qrpay.ui.login.common.SplashFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start as a new install sees it; the README's start command runs this and shows what
 * each screen says and where its picture is.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun newInstallShowsSplashThenPhoneScreen() {
        val app = AppRunner()
        app.waitForScreen<SplashFragment>()
        println("Screen: SplashFragment ${app.texts()} -> ${app.savePicture("start-splash")}")

        app.waitForScreen<PhoneFragment>()
        println("Screen: PhoneFragment ${app.texts()} -> ${app.savePicture("start-phone")}")
        assertTrue(app.activity.findViewById<android.view.View>(com.briveto.qrpay.R.id.loginPhone) != null)
    }
}
