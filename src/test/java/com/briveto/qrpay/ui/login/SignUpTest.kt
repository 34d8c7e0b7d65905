package com.briveto.qrpay.ui.login

import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.main.MainFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    @Test
    fun newPhoneNumberSignsUpAndReachesMainScreen() {
        val app = AppRunner()
        app.signUp()
        assertTrue(app.screen is MainFragment)
    }
}
