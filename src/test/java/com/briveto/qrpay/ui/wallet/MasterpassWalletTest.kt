/*
 * Covers the conMsWallet row of the wallet in three states of the stub server. A new user reaches
 * the create screen and makes the wallet by adding a card through the card form and its 3-D Secure
 * page. A phone whose account exists is asked for an SMS code, with a resend countdown stepped by
 * a TestScheduler. When the status request fails, the row's spinner must still stop. The helpers
 * share one AppRunner per test, and the @After hook resets the RxJava scheduler handler that the
 * SMS test replaces.
 */
package com.briveto.qrpay.ui.wallet

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.wallet.WalletSteps.dialog
import com.briveto.qrpay.ui.wallet.WalletSteps.dialogTexts
import com.briveto.qrpay.ui.wallet.WalletSteps.expiry
import com.briveto.qrpay.ui.wallet.WalletSteps.fillCard
import com.briveto.qrpay.ui.wallet.WalletSteps.openWallet
import com.briveto.qrpay.ui.wallet.WalletSteps.row
import com.briveto.qrpay.ui.wallet.WalletSteps.rows
import com.briveto.qrpay.ui.wallet.WalletSteps.secureResult
import com.briveto.qrpay.ui.wallet.masterpasas.AboutMasterpassWalletFragment
import com.briveto.qrpay.ui.wallet.masterpasas.AddMasterpassCardFragment
import com.briveto.qrpay.ui.wallet.masterpasas.ConnectMasterpassWalletFragment
import com.briveto.qrpay.ui.wallet.masterpasas.CreateMasterpassWalletFragment
import com.briveto.qrpay.ui.wallet.masterpasas.MasterpassWalletFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/** The Masterpass wallet: its row by account status, creating it with a card, linking one that exists. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MasterpassWalletTest {

    private val app = AppRunner()
    /**
     * The list ends with this row after its cards; a list with no cards is this row alone.
     */
    private val addRow = listOf("Додати картку в гаманець")

    /**
     * Runs after each test, so the TestScheduler installed as the computation scheduler does not
     * leak into the next test.
     */
    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    /**
     * Expects the wallet main screen to be showing. Returns each row of the list as its texts.
     */
    private fun openMasterpass(): List<List<String>> {
        app.click(R.id.conMsWallet)
        app.waitForScreen<MasterpassWalletFragment>()
        return rows(app, R.id.masterpassWalletRecycler)
    }

    @Test
    fun newUserCreatesWalletByAddingCardThenDeletesIt() {
        app.signUp()
        openWallet(app)
        app.click(R.id.conMsWallet)
        app.waitForScreen<CreateMasterpassWalletFragment>()
        println("Create: ${app.texts()} -> ${app.savePicture("wallet-mp-create")}")
        app.click(R.id.masterpassCreateHelp)
        app.waitForScreen<AboutMasterpassWalletFragment>()
        app.click(R.id.masterpassAddCardAction)
        app.waitForScreen<AddMasterpassCardFragment>()

        // The first expiry is a month in the past, and the form must refuse it with a toast. Then
        // "1" is too short, and month 13 of a later year fails too. Only the current month gets
        // through to the 3-D Secure page.
        fillCard(app, "Travel", "5555555555554444", expiry(monthsAgo = 1))
        app.click(R.id.addCardAction)
        assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast())
        // The toast is cleared between tries so that each assertion sees the toast from its own
        // click.
        ShadowToast.reset()
        app.type(R.id.addCardDate, "1")
        app.click(R.id.addCardAction)
        assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // takeLast(2) keeps the two year digits of a date a year ahead, so the field reads 13
        // followed by that year.
        app.type(R.id.addCardDate, "13" + expiry(monthsAgo = -12).takeLast(2))
        app.click(R.id.addCardAction)
        assertEquals("no month 13", "Fill in all fields", ShadowToast.getTextOfLatestToast())
        app.type(R.id.addCardDate, expiry())
        app.click(R.id.addCardAction)
        app.waitForScreen<Wallet3dsFragment>()
        assertEquals("The Masterpass wallet is created", secureResult(app))

        app.click(R.id.webAction)
        app.waitForScreen<WalletMainFragment>()
        // The row's disable overlay has to be gone before the row is clicked, the same wait that
        // openWallet makes.
        waitForStatus()
        val cards = openMasterpass()
        println("Masterpass: ${app.texts()} -> ${app.savePicture("wallet-mp-list")}")
        // The number keeps its first six and last four digits, grouped in fours: 5555555555554444
        // is shown as 5555 55** **** 4444.
        assertEquals(listOf(listOf("Travel", "5555 55** **** 4444"), addRow), cards)

        // The settings icon of the first row opens a sheet whose only choice is Remove. After
        // removal the list falls back to the add row alone.
        row(app, R.id.masterpassWalletRecycler, 0).findViewById<View>(R.id.imSettings).performClick()
        assertEquals(listOf("Remove"), dialogTexts(app))
        dialog().findViewById<View>(R.id.rbRemove).performClick()
        app.waitFor("the card gone") { rows(app, R.id.masterpassWalletRecycler) == listOf(addRow) }
    }

    @Test
    fun existingWalletLinksWithSmsCodeAfterResend() {
        // The phone is built from the last five digits of a fresh number, with fixed digits around
        // them. For this phone the test expects the connect screen instead of the create screen.
        val phone = AppRunner.newPhone().let { "38067" + it.takeLast(5) + "99" }
        app.signUp(phone)
        openWallet(app)
        val clock = TestScheduler()
        // From here on, computation-scheduler timers move only when clock is advanced, so each
        // second of the countdown is stepped by hand.
        RxJavaPlugins.setComputationSchedulerHandler { clock }

        app.click(R.id.conMsWallet)
        app.waitForScreen<ConnectMasterpassWalletFragment>()
        var resend = app.view<TextView>(R.id.connectMasterpassResendCode)
        // The countdown as the test steps it: 60 at the start, 59 after one step, 58 after a
        // recreate and one more step. After 59 further seconds the text becomes the resend link.
        assertEquals("Send again in 60 s", resend.text.toString())
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        app.waitFor("the countdown") { resend.text.toString() == "Send again in 59 s" }
        println("Code: ${app.texts()} -> ${app.savePicture("wallet-mp-code")}")
        // the phone turned, the countdown goes on a second at a time
        app.controller.recreate()
        app.waitForScreen<ConnectMasterpassWalletFragment>()
        resend = app.view(R.id.connectMasterpassResendCode)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        app.waitFor("the countdown") { resend.text.toString() == "Send again in 58 s" }
        clock.advanceTimeBy(59, TimeUnit.SECONDS)
        app.waitFor("the resend link") { resend.text.toString() == "Send the code again" }
        // Counting the log before the tap lets the test tell the new SMS apart from earlier ones
        // to this phone.
        val sent = smsCount(phone)
        (resend.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(resend) }
        app.waitFor("a new code") { smsCount(phone) == sent + 1 }
        // After a resend the countdown starts over at 60 s.
        assertEquals("Send again in 60 s", resend.text.toString())

        val code = app.smsCode(phone)
        // Each digit goes up by one, and 9 wraps to 0. The typed code keeps its length but differs
        // in every position, so 1290 becomes 2301.
        app.type(R.id.connectMasterpassCode, code.map { if (it == '9') '0' else it + 1 }.joinToString(""))
        app.click(R.id.connectMasterpassNext)
        app.waitFor("the refusal") { dialogTexts(app).contains("The code is wrong") }
        // A refused code empties the code field.
        assertEquals("", app.view<TextView>(R.id.connectMasterpassCode).text.toString())
        dialog().dismiss()

        app.type(R.id.connectMasterpassCode, code)
        app.click(R.id.connectMasterpassNext)
        app.waitForScreen<WalletMainFragment>()
        waitForStatus()
        // The linked account brings a card that the user never added, masked like any other card.
        assertEquals(listOf(listOf("Masterpass card", "5168 75** **** 4321"), addRow), openMasterpass())
        println("Masterpass: ${app.texts()} -> ${app.savePicture("wallet-mp-linked")}")
    }

    @Test
    fun theMasterpassRowStopsItsSpinnerWhenItsStatusFails() {
        app.signUp()
        // With the stub server stopped, the status request fails and an error dialog appears, yet
        // the row's loader must be gone.
        StubServer.stop()
        app.click(R.id.wallet)
        app.waitFor("the error") { dialogTexts(app).isNotEmpty() }
        assertEquals(View.GONE, app.view<View>(R.id.msWalletLoader).visibility)
        dialog().dismiss()

        // a server that lost the session answers with an error code
        StubServer.start()
        // Going to the main tab and back makes the wallet screen load its status again. The
        // spinner stops, and the disable overlay stays visible after the error answer.
        app.click(R.id.main)
        app.click(R.id.wallet)
        app.waitForScreen<WalletMainFragment>()
        app.waitFor("the spinner to stop") { app.view<View>(R.id.msWalletLoader).visibility == View.GONE }
        assertEquals(View.VISIBLE, app.view<View>(R.id.msWalletDisable).visibility)
    }

    /**
     * Done once the row's disable overlay is gone.
     */
    private fun waitForStatus() =
        app.waitFor("the Masterpass status") { app.view<View>(R.id.msWalletDisable).visibility == View.GONE }

    /**
     * Counts the stub server's log lines for SMS messages sent to this phone.
     */
    private fun smsCount(phone: String) = StubServer.log().count { it.startsWith("SMS to $phone:") }
}
