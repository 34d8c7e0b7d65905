/*
 * Drives the bills list through the app's screens. A new user signs up, twelve bills are made by
 * direct server calls with the session token read from the server's log, and one of them is paid.
 * The test then switches tabs, waiting each time on the adapter's item count because rows arrive
 * from the server asynchronously. It opens one bill's details and finally stops the server to see
 * which page a retried scroll asks for.
 */
package com.briveto.qrpay.ui.bills

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.bills.BillSteps.call
import com.briveto.qrpay.ui.bills.BillSteps.newUser
import com.briveto.qrpay.ui.bills.BillSteps.pay
import com.briveto.qrpay.ui.bills.BillSteps.rows
import com.briveto.qrpay.ui.bills.BillSteps.session
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment
import com.briveto.qrpay.ui.payment.services.billsList.BillsListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer

/** Job 3: the bills list's tabs, its next page, and a bill's details from it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BillsListTest {

    @Test
    fun tabsShowPaidUnpaidAndTemplatesAndScrollingLoadsNextPage() {
        val app = AppRunner()
        app.newUser()
        // Twelve bills (11.00 to 22.00 UAH) made outside the app: the first one paid, the last
        // one a template.
        val session = session()
        // Amounts are in kopecks: bill n costs 1000 + n * 100, so bill 1 is 11.00 UAH, bill 2 is
        // 12.00 UAH and bill 12 is 22.00 UAH; links[n - 1] is bill n's link.
        val links = (1..12).map { n ->
            call("billP2P/createNew", "authToken" to session, "type_recipient" to 1, "recipient" to "4111111111111111",
                "amount" to 1000 + n * 100, "desc" to "bill $n", "receiver_fee" to false, "is_template" to (n == 12))["link"].asString
        }
        pay(session, links[0])

        app.click(R.id.billList)
        app.waitForScreen<BillsListFragment>()
        val list = app.view<RecyclerView>(R.id.rvBills)
        // Only bill 1 is paid, so the first tab holds one row whose last text is its amount.
        app.waitFor("the paid bills") { list.adapter!!.itemCount == 1 }
        assertEquals("11.00 UAH", app.rows().single().last())

        app.click(R.id.btnNotPayed)
        // Bills 2 to 12 are unpaid, template included, eleven in all. The first load brings ten,
        // newest first, so bill 2 only arrives with the next page.
        app.waitFor("the unpaid bills") { list.adapter!!.itemCount == 10 }
        assertEquals(listOf("bill 12", "bill 11"), app.rows().take(2).map { it.first() })
        app.savePicture("bills-unpaid")
        list.scrollBy(0, 10_000)
        app.waitFor("the next page") { list.adapter!!.itemCount == 11 }
        // Bill 2 is at position 10; scrolling to it lays its row out, so it is the last child that
        // rows() reads.
        list.scrollToPosition(10)
        app.idle()
        assertEquals(listOf("bill 2", "12.00 UAH"), app.rows().last().let { listOf(it.first(), it.last()) })

        app.click(R.id.btnTemplates)
        app.waitFor("the templates") { list.adapter!!.itemCount == 1 }
        assertEquals("bill 12", app.rows().single().first())

        app.click(R.id.btnNotPayed)
        app.waitFor("the unpaid bills") { list.adapter!!.itemCount == 10 }
        // Position 1 is bill 11: 2100 kopecks with the fee on the payer, so its details read
        // 21.00, 5.00 and 26.00, and its link is links[10].
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rootCon).performClick()
        app.waitForScreen<BillDetailsFragment>()
        app.waitFor("the fee") { app.texts().contains("26.00 UAH") }
        val texts = app.texts()
        assertEquals(listOf("You receive", "21.00 UAH", "Fee", "5.00 UAH", "Payer pays", "26.00 UAH"),
            texts.subList(texts.indexOf("You receive"), texts.indexOf("You receive") + 6))
        assertTrue(texts.containsAll(listOf("bill 11", "Edit", "Save as template", "Delete")))
        assertTrue(texts.contains(links[10]))

        // A next page that fails (the server gone) is the page that the next scroll asks for.
        app.click(R.id.billDetailsAction)
        app.waitForScreen<BillsListFragment>()
        val again = app.view<RecyclerView>(R.id.rvBills)
        app.waitFor("the unpaid bills") { again.adapter!!.itemCount == 10 }
        // With the server stopped, the next page fails and a dialog shows. After the restart the
        // list is scrolled up and back down so its end is reached again, and the last BillsList
        // log line must ask for page 2 again.
        StubServer.stop()
        again.scrollBy(0, 10_000)
        app.waitFor("the error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        StubServer.start()
        again.scrollBy(0, -200)
        again.scrollBy(0, 10_000)
        app.idle()
        assertEquals("page = 2", ShadowLog.getLogsForTag("BillsList").last().msg.substringAfterLast(", "))
    }
}
