/*
 * Starts an app that already holds a signed-up user, twice. With a network it asks for the PIN and
 * then shows the server's history. Without one, the splash offers to continue offline and the main
 * screen shows the history saved before. StubServer's request log shows that the offline start
 * sends no history request.
 */
package com.briveto.qrpay.ui.login

import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.login.LoginSteps.noConnection
import com.briveto.qrpay.ui.login.LoginSteps.restart
import com.briveto.qrpay.ui.login.LoginSteps.transferMade
import com.briveto.qrpay.ui.login.common.AuthFragment
import com.briveto.qrpay.ui.login.common.SplashFragment
import com.briveto.qrpay.ui.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InstalledAppStartTest {

    private fun historyRequests() = stubserver.StubServer.log().count { it.startsWith("POST /transaction/users") }

    @Test
    fun loggedInUserGetsThePinScreenAndWithoutConnectionTheStoredHistory() {
        var app = AppRunner()
        app.signUp(pin = "8642")
        // Puts a card-to-card transfer into the server's history, giving the main screen the entry
        // whose text the test then waits for.
        transferMade()

        app = restart(app)
        app.waitForScreen<AuthFragment>()
        app.savePicture("start-pin")
        app.enterPin(R.id.authPassCode, "8642")
        app.waitForScreen<MainFragment>()
        app.waitFor("the history") { "Переказ з картки на картку" in app.texts() }

        // Counted after the online history has loaded, so only requests made by the offline start
        // could raise it.
        val historyAsked = historyRequests()
        noConnection()
        app = restart(app)
        app.waitForScreen<SplashFragment>()
        app.waitFor("the offline offer") { "Continue offline" in app.texts() }
        app.savePicture("start-offline-offer")
        app.click(R.id.splashOffline)
        app.waitForScreen<MainFragment>()
        app.waitFor("the stored history") { "Переказ з картки на картку" in app.texts() }
        app.savePicture("start-offline-main")
        assertEquals("offline, no history is asked of the server", historyAsked, historyRequests())
    }
}
