/*
 * Runs vending purchases from a machine's QR link through AppRunner and StubServer. scan enters
 * the vending flow as the scanner would; the screens move from VendingStatusFragment to
 * VendingPaymentFragment and back to status, or on to VendingCancelFragment, and each test ends on
 * the main screen. The payment countdown and the busy-machine retries are driven by clock, which
 * replaces Rx's computation scheduler with a TestScheduler until the After method resets
 * RxJavaPlugins. What the server was asked to do is checked through StubServer's request log.
 */
package com.briveto.qrpay.ui.payment.vending

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.TokenCardCreateResponse
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.main.MainFragment
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel
import com.briveto.qrpay.utils.Utils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.concurrent.TimeUnit
import stubserver.StubServer

/**
 * Vending from a machine's QR link against the stand-in server: cm-1001 online (2500 a product),
 * cm-1002 always busy, cm-1003 offline. Each read of the session moves it one step.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VendingTest {

    /**
     * Resetting RxJavaPlugins after every test drops the scheduler handler set by clock, so later
     * tests run in real time.
     */
    @After
    fun realClock() = RxJavaPlugins.reset()

    @Test
    fun typedCardBuysFromTheMachine() {
        val app = AppRunner()
        app.signUp()
        app.scan("cm-1001")
        app.waitForText("Order the next one")
        app.waitForText("Choose a product on the machine")
        // The countdown starts above two minutes; the seconds vary with how long the test took to
        // reach this point.
        assertTrue(app.texts().any { it.matches(Regex("The session closes in 2 min \\d+ s")) })
        app.savePicture("vending-select")
        // The app moves on to payment by itself after the machine's product step.
        app.waitForScreen<VendingPaymentFragment>()
        // 25.00 UAH is the 2500 product price written in hundredths.
        app.waitForText("25.00 UAH")
        // an unfinished expiry date or a 13th month is refused on the form
        listOf("1", "1330").forEach { expiry ->
            ShadowToast.reset()
            // Toasts were reset just above, so the check below sees only this attempt's message.
            app.payWithTypedCard("4111111111111111", expiry)
            assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast())
        }
        app.payWithTypedCard("4111111111111111")
        app.waitForScreen<VendingStatusFragment>()
        app.waitForText("Preparing")
        app.waitForText("Take your product")
        app.savePicture("vending-done")
        app.waitForScreen<MainFragment>()
        // The last pay request logged must report success.
        assertTrue(StubServer.log().last { it.startsWith("POST /api/payment/pay/") }.contains("\"success\""))
    }

    @Test
    fun declinedCardShowsItsErrorThenSavedCardPaysWithItsCvv() {
        val app = AppRunner()
        app.signUp()
        app.saveCard("4111111111111111", "12/30", "321")
        app.scan("cm-1001")
        app.waitForScreen<VendingPaymentFragment>(15)
        // A count of 2 means the card saved above has been added next to the typed-card page.
        app.waitFor("the saved card") { app.view<ViewPager2>(R.id.pagerFrom).adapter!!.itemCount == 2 }
        app.savePicture("vending-payment")
        app.payWithTypedCard("4000000000000002")
        app.waitFor("the error") { app.dialogTexts().contains("Payment error") }
        // The error dialog's positive button dismisses it and leaves the payment screen open for a
        // second try.
        app.savePicture("vending-declined", ShadowDialog.getLatestDialog().window!!.decorView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Page 1 is the saved card; paying with it asks for its CVV in the dialog tagged
        // CvvEnterDialog.
        app.view<ViewPager2>(R.id.pagerFrom).currentItem = 1
        app.click(R.id.paymentPay)
        val cvv = app.activity.supportFragmentManager.findFragmentByTag("CvvEnterDialog") as DialogFragment
        cvv.dialog!!.findViewById<TextView>(R.id.edCardCvv).text = "321"
        cvv.dialog!!.findViewById<TextView>(R.id.btnAccept).performClick()
        app.waitForScreen<VendingStatusFragment>()
        app.waitForText("Take your product")
        app.waitForScreen<MainFragment>()
        // The last two pay requests are the declined typed card, then the saved card.
        val payments = StubServer.log().filter { it.startsWith("POST /api/payment/pay/") }.takeLast(2)
        assertTrue(payments[0].contains("\"error\"") && payments[1].contains("\"success\""))
        // the CVV is not written to the app's preferences
        assertFalse(app.activity.getSharedPreferences("QR_PAY_PREFERENCES", Context.MODE_PRIVATE).all.containsValue("321"))
    }

    @Test
    fun cancelOnTheMachineScreenEndsTheSession() {
        val app = AppRunner()
        app.signUp()
        app.scan("cm-1001")
        app.waitForText("Choose a product on the machine")
        // The status screen's action button cancels while the machine waits for a product choice.
        app.click(R.id.vendingStatusAction)
        app.waitForScreen<VendingCancelFragment>()
        assertTrue(app.texts().contains("The session is closed"))
        app.savePicture("vending-cancelled")
        // sessionCancelled confirms that the server logged a successful cancel for this session,
        // not only that the screen changed.
        assertTrue(sessionCancelled())
        app.click(R.id.vendingCancelAction)
        app.waitForScreen<MainFragment>()
    }

    @Test
    fun countdownRunningOutOnThePaymentScreenEndsTheSession() {
        val app = AppRunner()
        app.signUp()
        app.scan("cm-1001")
        app.waitForText("Order the next one")
        // From here on, Rx timers on the computation scheduler move only when this clock is
        // advanced.
        val clock = app.clock()
        app.waitForScreen<VendingPaymentFragment>(15)
        app.waitFor("the cards") { app.view<ViewPager2>(R.id.pagerFrom).adapter!!.itemCount == 1 }
        // After 149 s the countdown shows 1 s, so it runs 150 s on this clock; one more second
        // ends the session and opens the cancel screen.
        clock.advanceTimeBy(149, TimeUnit.SECONDS)
        app.waitForText("The session closes in 0 min 1 s")
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        app.waitForScreen<VendingCancelFragment>()
        // The cancel request can follow the screen change, so it is waited for.
        app.waitFor("the cancellation") { sessionCancelled() }
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitForScreen<MainFragment>()
    }

    @Test
    fun busyMachineIsRetriedThenGivenUpAndOfflineOneSaysSo() {
        val app = AppRunner()
        app.signUp()
        val clock = app.clock()
        // Start attempts logged before this scan are counted so that the two expected below belong
        // to this scan.
        val tries = StubServer.log().count { it.startsWith("GET /start/cm-1002") }
        app.scan("cm-1002")
        app.waitForText("The machine is busy, please wait")
        // Four seconds of test time bring a retry, making two attempts; 11 s more, 15 s in all,
        // and the app gives up with the no-connection message.
        clock.advanceTimeBy(4, TimeUnit.SECONDS)
        app.waitFor("a second try") { StubServer.log().count { it.startsWith("GET /start/cm-1002") } == tries + 2 }
        clock.advanceTimeBy(11, TimeUnit.SECONDS)
        app.waitForText("No connection to the machine")
        app.waitForScreen<MainFragment>()

        app.scan("cm-1003")
        // An offline machine is reported in a dialog whose positive button returns to the main
        // screen.
        app.waitFor("the offline dialog") { app.dialogTexts().contains("The machine is offline") }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.waitForScreen<MainFragment>()
    }

    /** Opens the machine's QR link the way the scanner does. */
    private fun AppRunner.scan(machine: String) {
        val link = "https://vending.merchant-three.example/start/$machine"
        // The link must parse as a QrPay code before it is handed to the vending destination under
        // VENDING_URL.
        assertEquals(Utils.QrType.QrPay, Utils.parseQrData(link).first)
        screen!!.findNavController().navigate(R.id.action_global_vending, bundleOf("VENDING_URL" to link))
        idle()
    }

    /** Whether the server cancelled the last session that cm-1001 started. */
    private fun sessionCancelled(): Boolean {
        // The session id is cut from the last cm-1001 start entry: the text after "uuid":" up to
        // the next quote.
        val session = StubServer.log().last { it.startsWith("GET /start/cm-1001") }.substringAfter("\"uuid\":\"").substringBefore("\"")
        // The space after the id stops a longer id with the same start from matching.
        return StubServer.log().any { it.startsWith("POST /api/payment/cancel/$session ") && it.contains("\"success\"") }
    }

    private fun AppRunner.waitForText(text: String) = waitFor(text) { texts().contains(text) }

    private fun AppRunner.payWithTypedCard(number: String, expiry: String = "1230") {
        // The card form appears after the payment screen, so its number field is waited for.
        waitFor("the card entry") { activity.findViewById<View>(R.id.edCardPan) != null }
        type(R.id.edCardPan, number)
        type(R.id.edCardExpiryDate, expiry)
        // The CVV is always 123 here; the expiry defaults to 1230.
        type(R.id.edCardCvv, "123")
        click(R.id.paymentPay)
    }

    /** Rx's timers (the countdown, the retries) move only when the test moves this clock. */
    private fun AppRunner.clock() = TestScheduler().also { clock -> RxJavaPlugins.setComputationSchedulerHandler { clock } }

    /** A card saved in the wallet through the app's view model, confirmed on its 3-D Secure page. */
    private fun AppRunner.saveCard(number: String, expiry: String, cvv: String) {
        val main = screen as MainFragment
        // Fetched with the main screen as owner and its factory, so it is the view model instance
        // that screen uses.
        val wallet = ViewModelProvider(main, main.viewModelFactory)[WalletViewModel::class.java]
        wallet.createTokenCard("Salary", number, expiry, cvv)
        var page: String? = null
        // Waits until the status holds a Loaded TokenCardCreateResponse that carries a 3-D Secure
        // URL.
        waitFor("the 3-D Secure page") {
            page = ((wallet.status.value as? WalletViewModel.LoadingStatus.Loaded)?.data as? TokenCardCreateResponse)?.url3ds
            page != null
        }
        // The page is fetched directly over HTTP, and its body is not used.
        URL(page).readText()
    }

    /**
     * Texts of the latest dialog while it shows, otherwise an empty list, so waits can poll before
     * any dialog exists.
     */
    private fun AppRunner.dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()
}
