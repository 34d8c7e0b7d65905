/*
 * Creates bills on the receive screen of a newly signed-up user and checks each one on screen and
 * as the server's getList returns it; one bill is also paid and its transaction read back. Amounts
 * are typed in UAH and stored in kopecks, so 100 typed is 10000 stored. Failure paths come from
 * stopping the stub server while the app depends on it and starting it again afterwards. The last
 * test also checks that amounts under the minimum never reach the server.
 */
package com.briveto.qrpay.ui.bills

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.bills.BillSteps.call
import com.briveto.qrpay.ui.bills.BillSteps.card
import com.briveto.qrpay.ui.bills.BillSteps.newUser
import com.briveto.qrpay.ui.bills.BillSteps.openReceive
import com.briveto.qrpay.ui.bills.BillSteps.pause
import com.briveto.qrpay.ui.bills.BillSteps.pay
import com.briveto.qrpay.ui.bills.BillSteps.session
import com.briveto.qrpay.ui.bills.BillSteps.typeAmount
import com.briveto.qrpay.ui.bills.BillSteps.visit
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment
import com.briveto.qrpay.ui.payment.services.receive.ReceiveFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Job 1: creating a bill on the receive screen, and the rules of its amount, card and fee. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiveBillTest {

    @Test
    fun billToTypedCardOpensItsDetailsWithLinkAndFee() {
        val app = AppRunner()
        app.newUser()
        app.openReceive()
        app.type(R.id.edCardPan, "4111111111111111")
        app.type(R.id.edComment, "for lunch")
        // The fee is on the payer here, so the receiver gets the 100 typed: the fee is 5.00 and
        // the payer pays 105.00.
        app.typeAmount("100")
        assertEquals("Fee 5.00 UAH", app.view<TextView>(R.id.tvFee).text.toString())
        app.savePicture("bill-create")
        app.click(R.id.btnPay)
        app.waitForScreen<BillDetailsFragment>()
        app.savePicture("bill-created")

        val bill = call("billP2P/getList", "authToken" to session())["data"].asJsonArray.single().asJsonObject
        assertEquals(10000, bill["amount"].asInt)
        assertEquals("4111111111111111", bill["card"].asString)
        assertEquals("for lunch", bill["desc"].asString)
        assertFalse(bill["receiver_fee"].asBoolean)
        val texts = app.texts()
        assertTrue(texts.toString(), texts.contains(bill["link"].asString))
        assertEquals(listOf("You receive", "100.00 UAH", "Fee", "5.00 UAH", "Payer pays", "105.00 UAH"),
            texts.subList(texts.indexOf("You receive"), texts.indexOf("You receive") + 6))
    }

    /** A saved card as the receiver, who pays the fee: the bill is for what the receiver gets. */
    @Test
    fun billToSavedCardWithFeeOnReceiver() {
        val app = AppRunner()
        app.newUser()
        val session = session()
        // The saved card is made through the server, then its 3-D Secure page is visited. The list
        // then holds it alone, and its id is what the bill stores as card.
        visit(call("tokenCard/create", "authToken" to session, "name_card" to "Salary",
            "billing" to card("4242424242424242"))["url3ds"].asString)
        val cardId = call("tokenCard/getList", "authToken" to session)["data"].asJsonArray.single().asJsonObject["id"].asInt
        app.openReceive()
        // Selects page 1 of pagerTo directly rather than by swiping; the bill then goes to the
        // saved card, which the server records as type_recipient 2 with the card's id.
        app.view<ViewPager2>(R.id.pagerTo).currentItem = 1
        app.click(R.id.rbReceiver)
        app.typeAmount("20")
        // The fee is on the receiver: 20 typed is what the payer pays, and 20 - 5 gives 15.00
        // received.
        assertEquals("You receive 15.00 UAH, fee 5.00 UAH", app.view<TextView>(R.id.tvFee).text.toString())
        app.click(R.id.btnPay)
        app.waitForScreen<BillDetailsFragment>()
        val texts = app.texts()
        assertEquals(listOf("You receive", "15.00 UAH", "Fee", "5.00 UAH", "Payer pays", "20.00 UAH"),
            texts.subList(texts.indexOf("You receive"), texts.indexOf("You receive") + 6))

        val bill = call("billP2P/getList", "authToken" to session)["data"].asJsonArray.single().asJsonObject
        assertEquals(2, bill["type_recipient"].asInt)
        assertEquals(cardId.toString(), bill["card"].asString)
        assertEquals(1500, bill["amount"].asInt)
        assertTrue(bill["receiver_fee"].asBoolean)
        // Paid, the receiver gets 15.00 and the payer pays the fee on top, as the screen said.
        pay(session, bill["link"].asString)
        // The user's first transaction is the payment just made: 1500 to the receiver and a 500
        // fee.
        val paid = call("transaction/users", "authToken" to session)["data"].asJsonArray[0].asJsonObject
        assertEquals(1500, paid["amount"].asInt)
        assertEquals(500, paid["fee"].asInt)

        // Its full number asked for (a long press) with the server gone: the failure shows, the loader goes.
        app.click(R.id.billDetailsAction)
        app.waitForScreen<ReceiveFragment>()
        app.view<ViewPager2>(R.id.pagerTo).currentItem = 1
        app.idle()
        StubServer.stop()
        (app.view<ViewPager2>(R.id.pagerTo).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!
            .itemView.performLongClick()
        app.waitFor("the error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(app.view<View>(R.id.paymentLoader).isShown)
        StubServer.start()
    }

    @Test
    fun amountCardAndValidationRules() {
        val app = AppRunner()
        app.newUser()
        app.openReceive()
        // Only log lines after this index are searched, so calls made during sign-up don't count.
        val start = StubServer.log().size
        val error = app.view<TextView>(R.id.tvError)
        // The minimum is 5 UAH with the fee on the payer and 11 UAH with it on the receiver; both
        // amounts are rejected on the screen.
        app.type(R.id.edSumm, "4")
        assertEquals("The amount must be at least 5 UAH", error.text.toString())
        assertTrue(error.isShown)
        app.click(R.id.rbReceiver)
        app.type(R.id.edSumm, "10")
        assertEquals("The amount must be at least 11 UAH", error.text.toString())
        assertTrue(error.isShown)
        // The pause gives any delayed validation time to go out, and none may reach the server for
        // these amounts.
        app.pause(2500)
        assertFalse(StubServer.log().drop(start).any { it.contains("/transaction/valid") })

        // A sum with cents is validated to the kopeck.
        app.typeAmount("16.05")
        // The fee is taken off to the kopeck: 16.05 - 5.00 = 11.05.
        assertEquals("You receive 11.05 UAH, fee 5.00 UAH", app.view<TextView>(R.id.tvFee).text.toString())

        // No card: the validated bill is not sent.
        app.typeAmount("12")
        assertFalse(error.isShown)
        app.click(R.id.btnPay)
        // The toast is matched exactly as the app shows it, and no createNew call may follow,
        // since no card was typed.
        assertEquals("Введені невірні дані", ShadowToast.getTextOfLatestToast())
        assertFalse(StubServer.log().drop(start).any { it.contains("/billP2P/createNew") })

        // A validation that fails (the server gone) does not keep the next one from going out;
        // the next one's refusal (the session gone with the server's state) is shown, not a fee.
        StubServer.stop()
        // 30 with the server down brings the error dialog. After the restart the server no longer
        // knows the session, so 40 is refused. The refusal must mention the session, show no fee
        // and leave the pay button disabled.
        app.type(R.id.edSumm, "30")
        app.waitFor("the error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        StubServer.start()
        app.type(R.id.edSumm, "40")
        app.waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        app.idle()
        val refusal = app.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(refusal.toString(), refusal.any { it.contains("session", ignoreCase = true) })
        assertFalse(app.view<View>(R.id.tvFee).isShown)
        assertFalse(app.view<View>(R.id.btnPay).isEnabled)
    }
}
