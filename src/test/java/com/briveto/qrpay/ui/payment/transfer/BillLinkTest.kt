/*
 * Creates a payment bill through ServicesViewModel, opens its link the way the scanner does, and
 * pays it from the transfer screen. The recipient card and amount arrive locked, and the comment
 * is shown. Opening the same link after payment gets the server's refusal in a dialog over the
 * main screen. The last check confirms from the server's log that a transaction request carried
 * the url3ds field.
 */
package com.briveto.qrpay.ui.payment.transfer

import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.BillP2PResponse
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.main.MainFragment
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BillLinkTest {

    @Test
    fun billLinkLocksRecipientAndAmountShowsCommentAndPaysTheBill() {
        val app = AppRunner()
        app.signUp()
        // The amount 12345 shows as 123.45 on the screen, so the view model takes the amount in
        // hundredths.
        val link = app.createBill("5555555555554444", "12345", "For the concert tickets")
        assertTrue(link.startsWith("https://pay.merchant-one.example/to-card/"))

        app.openBillLink(link)
        app.waitForScreen<TransferFragment>()
        // The comment filling in is the test's sign that the bill has loaded.
        app.waitFor("the bill") { app.view<TextView>(R.id.edComment).text.isNotEmpty() }
        assertEquals("5555 5555 5555 4444", app.view<View>(R.id.pagerTo).findViewById<TextView>(R.id.edCardPan).text.toString())
        assertFalse(app.view<View>(R.id.pagerTo).findViewById<TextView>(R.id.edCardPan).isEnabled)
        // Swiping the recipient pager is turned off as well, so the recipient cannot be changed by
        // paging either.
        assertFalse(app.view<ViewPager2>(R.id.pagerTo).isUserInputEnabled)
        assertEquals("123.45", app.view<TextView>(R.id.edSumm).text.toString())
        assertFalse(app.view<View>(R.id.edSumm).isEnabled)
        assertEquals("For the concert tickets", app.view<TextView>(R.id.edComment).text.toString())
        app.typeCardFrom("4111111111111111", "1230", "123")
        app.waitForFee()
        // Scrolling far past the end puts the form's bottom into the saved picture.
        app.view<ScrollView>(R.id.scrollView).scrollTo(0, 10_000)
        app.savePicture("bill-link")

        app.payAndWaitForResult()
        assertTrue(app.texts().contains("Payment successful"))
        app.click(R.id.paymentWebAction)
        app.waitForScreen<MainFragment>()

        // The server has the bill paid: its link now gives the server's refusal and leaves the screen.
        app.openBillLink(link)
        // Both must hold at once: the refusal dialog is showing and the screen is back on main.
        app.waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true && app.screen is MainFragment }
        assertTrue(app.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("The bill is already paid"))
        assertTrue(StubServer.log().any { it.startsWith("POST /transaction/create") && it.contains("url3ds") })
    }

    /** The bill that the signed-up user asks for, made through the app's view model; its link. */
    private fun AppRunner.createBill(card: String, amount: String, comment: String): String {
        // This works only from the main screen; the cast fails anywhere else.
        val main = screen as MainFragment
        // The model is fetched for the main fragment with that fragment's own factory.
        val model = ViewModelProvider(main, main.viewModelFactory)[ServicesViewModel::class.java]
        model.billP2P(1, card, amount, comment, false, false)
        // The status can hold other Loaded states, so the wait is for one whose type is BillP2P.
        waitFor("the bill's link") { (model.status.value as? ServicesViewModel.LoadingStatus.Loaded)?.type == ServicesViewModel.DataType.BillP2P }
        return ((model.status.value as ServicesViewModel.LoadingStatus.Loaded).data as BillP2PResponse).link
    }

    /** What the scanner does with a card-transfer link: the transfer screen with the bill's token. */
    private fun AppRunner.openBillLink(link: String) {
        // The token is everything after to-card/ in the link.
        activity.navController.navigate(R.id.action_global_transferFragment, bundleOf("BILL_TOKEN" to link.substringAfter("to-card/")))
        idle()
    }
}
