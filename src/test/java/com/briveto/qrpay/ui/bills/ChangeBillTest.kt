/*
 * Follows a bill after its creation: it is edited on the receive screen, saved as a template and
 * deleted; a validation is refused by the server; and bills are opened and edited in a
 * comma-decimal locale. Bills are made either on the receive screen or by direct server calls that
 * use the session taken from the server's log. Every step waits on a screen, a toast or the list's
 * rows before asserting, because the app gets its data from the stub server asynchronously.
 * Results are checked on screen and again by asking the server for the list.
 */
package com.briveto.qrpay.ui.bills

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.bills.BillSteps.call
import com.briveto.qrpay.ui.bills.BillSteps.newUser
import com.briveto.qrpay.ui.bills.BillSteps.openReceive
import com.briveto.qrpay.ui.bills.BillSteps.pause
import com.briveto.qrpay.ui.bills.BillSteps.rows
import com.briveto.qrpay.ui.bills.BillSteps.session
import com.briveto.qrpay.ui.bills.BillSteps.typeAmount
import com.briveto.qrpay.ui.login.LoginSteps.dialog
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment
import com.briveto.qrpay.ui.payment.services.billsList.BillsListFragment
import com.briveto.qrpay.ui.payment.services.receive.ReceiveFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Job 4: a bill from the list is edited on the receive screen, saved as a template, and deleted. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChangeBillTest {

    /**
     * Opens the bill at position 0 of the given tab. The last wait needs the text after "Payer
     * pays" to end in UAH, so the sums are in place before a caller reads the texts.
     */
    private fun AppRunner.openFirstBill(tab: Int) {
        click(tab)
        waitFor("the bills") { view<RecyclerView>(R.id.rvBills).adapter!!.itemCount > 0 }
        view<RecyclerView>(R.id.rvBills).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.rootCon).performClick()
        waitForScreen<BillDetailsFragment>()
        waitFor("the fee") { texts().contains("Payer pays") && texts()[texts().indexOf("Payer pays") + 1].endsWith("UAH") }
    }

    @Test
    fun billIsEditedSavedAsTemplateAndDeleted() {
        val app = AppRunner()
        app.newUser()
        app.openReceive()
        app.type(R.id.edCardPan, "4111111111111111")
        app.type(R.id.edComment, "for lunch")
        // The fee goes on the receiver: the 20 typed is what the payer pays, so the bill is for
        // 15.00 and the fee is 5.00.
        app.click(R.id.rbReceiver)
        app.typeAmount("20")
        app.click(R.id.btnPay)
        app.waitForScreen<BillDetailsFragment>()
        app.click(R.id.billDetailsAction)
        app.waitForScreen<ReceiveFragment>()
        app.pause(300)

        // Edit: the receive screen comes back with the bill's card, the sum its payer pays and
        // its comment, without the bottom bar; saved, the list shows the new sum.
        app.click(R.id.billList)
        app.waitForScreen<BillsListFragment>()
        app.openFirstBill(R.id.btnNotPayed)
        app.click(R.id.billDetailsInfoActionEdit)
        app.waitForScreen<ReceiveFragment>()
        // The card comes back grouped in fours. The sum shown is the payer's 20.00, not the 15.00
        // received, and the fee choice is still the receiver.
        app.waitFor("the bill's card") { app.view<TextView>(R.id.edCardPan).text.toString() == "4111 1111 1111 1111" }
        assertEquals("20.00", app.view<TextView>(R.id.edSumm).text.toString())
        assertEquals("for lunch", app.view<TextView>(R.id.edComment).text.toString())
        assertTrue(app.view<RadioButton>(R.id.rbReceiver).isChecked)
        assertFalse(app.view<RadioButton>(R.id.rbSender).isChecked)
        assertEquals("Save bill", app.view<TextView>(R.id.btnPay).text.toString())
        assertFalse(app.view<View>(R.id.bottomAppBarContainer).isShown)
        app.savePicture("bill-edit")
        // With the fee still on the receiver, 30 gives 25.00 received and 5.00 fee. The saved bill
        // must hold 2500 kopecks, the same card and receiver_fee true, both in the list row and
        // through getList.
        app.typeAmount("30")
        assertEquals("You receive 25.00 UAH, fee 5.00 UAH", app.view<TextView>(R.id.tvFee).text.toString())
        app.click(R.id.btnPay)
        app.waitForScreen<BillsListFragment>()
        assertEquals("The bill is changed", ShadowToast.getTextOfLatestToast())
        app.waitFor("the changed bill") { app.rows().singleOrNull()?.last() == "25.00 UAH" }
        val session = session()
        val bill = call("billP2P/getList", "authToken" to session)["data"].asJsonArray.single().asJsonObject
        assertEquals(2500, bill["amount"].asInt)
        assertEquals("4111111111111111", bill["card"].asString)
        assertTrue(bill["receiver_fee"].asBoolean)

        // Saved as a template, it is under the templates, where it is deleted.
        app.openFirstBill(R.id.btnNotPayed)
        app.click(R.id.billDetailsInfoActionSaveTemplate)
        app.waitFor("the template") { ShadowToast.getTextOfLatestToast() == "Template saved" }
        app.click(R.id.billDetailsAction)
        app.waitForScreen<BillsListFragment>()
        app.openFirstBill(R.id.btnTemplates)
        // A template's details have no billDetailsInfoActions block; it has its own delete action.
        assertFalse(app.view<View>(R.id.billDetailsInfoActions).isShown)
        // Only log lines after this index are searched, so an earlier remove call cannot end the
        // wait.
        val start = StubServer.log().size
        app.click(R.id.billDetailsInfoActionDeleteTemplate)
        app.waitForScreen<BillsListFragment>()
        app.waitFor("the removal") { StubServer.log().drop(start).any { it.contains("/billP2P/remove -> 200 {\"status\":\"success\"") } }
        // A total of 0 means no bill is left on the server once the template is deleted.
        assertEquals(0, call("billP2P/getList", "authToken" to session)["total"].asInt)
        app.waitFor("the empty list") { app.rows().isEmpty() }
    }

    /** A bill whose validation the server refuses (it no longer knows the session) shows the server's message. */
    @Test
    fun refusedValidationOfABillShowsTheServersMessage() {
        val app = AppRunner()
        app.newUser()
        call("billP2P/createNew", "authToken" to session(), "type_recipient" to 1, "recipient" to "4111111111111111",
            "amount" to 2000, "desc" to "bill", "receiver_fee" to false, "is_template" to false)
        app.click(R.id.billList)
        app.waitForScreen<BillsListFragment>()
        app.click(R.id.btnNotPayed)
        app.waitFor("the bill") { app.rows().size == 1 }
        // Stopping and starting the server drops its state, so it no longer knows the app's
        // session. Opening the bill asks for a validation that the server refuses, and its message
        // must appear in the dialog.
        StubServer.stop()
        StubServer.start()
        app.view<RecyclerView>(R.id.rvBills).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.rootCon).performClick()
        app.waitForScreen<BillDetailsFragment>()
        assertTrue(dialog(app).contains("The session has expired, please sign in again"))
    }

    /**
     * A device whose locale writes decimals with a comma: a receiver-paid bill keeps its sum in the
     * edit; a bill under the 5 UAH that is validated still opens its details.
     */
    @Test
    @Config(qualifiers = "uk")
    fun billsOfTheListOpenAndEditInACommaLocale() {
        val app = AppRunner()
        app.newUser()
        val session = session()
        // The first bill is 300 kopecks (3.00 UAH), under the 5 UAH minimum, with the fee on the
        // payer. The second is 1500 kopecks with the fee on the receiver, which the payer sees as
        // 20.00 UAH.
        for ((amount, receiverFee) in listOf(300 to false, 1500 to true)) {
            call("billP2P/createNew", "authToken" to session, "type_recipient" to 1, "recipient" to "4111111111111111",
                "amount" to amount, "desc" to "bill $amount", "receiver_fee" to receiverFee, "is_template" to false)
        }
        app.click(R.id.billList)
        app.waitForScreen<BillsListFragment>()
        app.click(R.id.btnNotPayed)
        app.waitFor("the bills") { app.rows().size == 2 }
        // Position 1 holds the 3.00 UAH bill, which was created first; its details must open with
        // the bill info action enabled.
        app.view<RecyclerView>(R.id.rvBills).findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<View>(R.id.rootCon).performClick()
        app.waitForScreen<BillDetailsFragment>()
        assertTrue(app.view<View>(R.id.billDetailsBillInfoAction).isEnabled)

        app.click(R.id.billDetailsAction)
        app.waitForScreen<BillsListFragment>()
        app.waitFor("the bills") { app.rows().size == 2 }
        app.openFirstBill(R.id.btnNotPayed)
        // The details follow the locale and show 20,00, while the edit field is expected to hold
        // 20.00 with a dot.
        assertTrue(app.texts().contains("20,00 UAH"))
        app.click(R.id.billDetailsInfoActionEdit)
        app.waitForScreen<ReceiveFragment>()
        app.waitFor("the bill's sum") { app.view<TextView>(R.id.edSumm).text.toString() == "20.00" }
    }
}
