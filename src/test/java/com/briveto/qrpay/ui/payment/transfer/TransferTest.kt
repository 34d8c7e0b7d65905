/*
 * Drives the transfer screen end to end through AppRunner against StubServer, checking both what
 * the user sees and what the app sends. Each test signs up, opens the screen with openTransfer,
 * fills the sending and receiving pagers with typeIn or pickFromAllCards, types an amount and
 * waits for the fee, which appears only after the server has validated the amount. Payment then
 * runs through the 3-D Secure screen via payAndWaitForResult. Assertions read views, toasts and
 * dialogs, and StubServer's request log, whose entries begin with the method and path.
 */
package com.briveto.qrpay.ui.payment.transfer

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.main.MainFragment
import com.briveto.qrpay.ui.payment.services.PickWalletCardFragment
import com.briveto.qrpay.ui.payment.services.ServicePayment3dsFragment
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransferTest {

    @Test
    fun typedCardToTypedCardPaysTheExactAmountAfterItsFeeIsShown() {
        val app = AppRunner()
        app.signUp()
        app.openTransfer()
        app.typeCardFrom("4111111111111111", "1230", "123")
        app.typeIn(R.id.pagerTo, R.id.edCardPan, "5555555555554444")
        // Amounts travel in hundredths: typing 8.15 must lead to a validation request carrying
        // "815".
        app.type(R.id.edSumm, "8.15")
        app.waitForFee()
        // tvFee stays hidden until validation returns, so its text is read only after waitForFee.
        assertEquals("Fee 5.00 UAH", app.view<TextView>(R.id.tvFee).text.toString())
        app.savePicture("transfer-typed-fee")

        app.payAndWaitForResult()
        app.savePicture("transfer-typed-result")
        assertTrue(app.texts().contains("Payment successful"))
        // lastAnswer takes the newest validation request, the one made for the final amount rather
        // than an earlier edit.
        assertTrue(lastAnswer("transaction/valid").contains("\"amount\":\"815\""))
    }

    @Test
    fun savedCardPaysAfterItsCvvAndReceivesThroughTheAllCardsLists() {
        val app = AppRunner()
        app.signUp()
        app.openTransfer()
        app.typeCardFrom("4111111111111111", "1230", "123")
        app.typeIn(R.id.pagerTo, R.id.edCardPan, "5555555555554444")
        app.type(R.id.edSumm, "10")
        app.waitForFee()
        app.payAndWaitForResult()
        // The switch on the result page asks for the card to be saved; the toast checked below
        // confirms it once the action button has returned to the main screen.
        app.view<Switch>(R.id.paymentWebSaveCard).isChecked = true
        app.click(R.id.paymentWebAction)
        app.waitForScreen<MainFragment>()
        assertEquals("The card is saved", ShadowToast.getTextOfLatestToast())

        // From the saved card, picked in the full list, to a typed card: the CVV is asked for.
        app.openTransfer()
        // Index 0 of the full list is expected to be the card saved above; the CVV dialog below
        // shows its masked number.
        app.pickFromAllCards(R.id.tvAllCardsFrom, 0)
        app.typeIn(R.id.pagerTo, R.id.edCardPan, "5555555555554444")
        app.type(R.id.edSumm, "20")
        app.waitForFee()
        app.click(R.id.btnPay)
        // Paying from a saved card opens a dialog for its CVV instead of going straight to 3-D
        // Secure.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("4111 11** **** 1111", dialog.findViewById<TextView>(R.id.tvPan).text.toString())
        dialog.findViewById<TextView>(R.id.edCardCvv).text = "123"
        dialog.findViewById<View>(R.id.btnAccept).performClick()
        app.waitForScreen<ServicePayment3dsFragment>()
        app.waitFor("the 3-D Secure result") { app.view<View>(R.id.paymentWebResult).visibility == View.VISIBLE }
        assertTrue(app.texts().contains("Payment successful"))
        app.click(R.id.paymentWebAction)
        app.waitForScreen<MainFragment>()

        // From a typed card to the saved card, picked in the full list of recipients.
        app.openTransfer()
        app.typeCardFrom("5555555555554444", "1129", "321")
        app.pickFromAllCards(R.id.tvAllCardsTo, 0)
        app.savePicture("transfer-to-saved-card")
        app.type(R.id.edSumm, "30")
        app.waitForFee()
        // With a saved recipient picked, the recipient pager holds two pages.
        assertEquals(2, app.view<ViewPager2>(R.id.pagerTo).adapter!!.itemCount)
        app.payAndWaitForResult()
        assertTrue(app.texts().contains("Payment successful"))
        // write_off is in hundredths: 3500 is the 3000 of the 30 UAH amount plus 500 on top.
        assertTrue(StubServer.log().any { it.startsWith("POST /transaction/valid") && it.contains("\"write_off\":3500") })

        // A long press shows the saved card's full number in both lists, whose rows are bound
        // again: each field keeps one set of watchers, and the collapsed card form opens again.
        app.click(R.id.paymentWebAction)
        app.waitForScreen<MainFragment>()
        app.openTransfer()
        // Counts the text watchers on one field id in each pager, pagerFrom first, so a rebind
        // that adds watchers without removing the old ones changes the list.
        val watchers = { field: Int ->
            listOf(R.id.pagerFrom, R.id.pagerTo).map { shadowOf(app.view<View>(it).findViewById<TextView>(field)).watchers.size }
        }
        val pans = watchers(R.id.edCardPan)
        val form = app.view<View>(R.id.pagerFrom).findViewById<View>(R.id.conExpanded)
        // The expanded form's height before the long press; the wait below passes once the form is
        // back at this height.
        val formHeight = form.height
        // Page 1 of the sending pager is the saved card. Idling lets ViewPager2 lay it out, so its
        // holder exists in the pager's first child, its internal RecyclerView, before the long
        // press.
        app.view<ViewPager2>(R.id.pagerFrom).currentItem = 1
        app.idle()
        (app.view<ViewGroup>(R.id.pagerFrom).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        // The full number must appear twice, once in each pager, which proves both lists were
        // bound again.
        app.waitFor("the full number") { app.texts().count { it == "4111 1111 1111 1111" } == 2 }
        app.view<ViewPager2>(R.id.pagerFrom).currentItem = 0
        app.waitFor("the card form") { form.height == formHeight }
        // The number fields end with as many watchers as before, and the saved card's number field
        // has exactly one in each pager.
        assertEquals(pans, watchers(R.id.edCardPan))
        assertEquals(listOf(1, 1), watchers(R.id.itemWalletCardNumber))
    }

    @Test
    fun wrongAmountOrMissingCardShowsItsMessage() {
        val app = AppRunner()
        app.signUp()
        app.openTransfer()
        // An amount of 3 is under the minimum, so the error shows without waiting for the server.
        app.type(R.id.edSumm, "3")
        assertEquals(View.VISIBLE, app.view<View>(R.id.tvError).visibility)
        assertEquals("The amount must be at least 5 UAH", app.view<TextView>(R.id.tvError).text.toString())
        app.type(R.id.edSumm, "20000")
        // An amount over the limit is not kept as typed: the field ends at 14999.
        assertEquals("14999", app.view<TextView>(R.id.edSumm).text.toString())

        app.type(R.id.edSumm, "50")
        app.waitForFee()
        // A valid amount hides the error; pay then fails only because no card is filled in, and
        // the screen stays open.
        assertEquals(View.GONE, app.view<View>(R.id.tvError).visibility)
        app.click(R.id.btnPay)
        assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast())
        assertTrue(app.screen is TransferFragment)

        // A sending card's expiry typed in part, or with a month 13, is no card.
        app.typeIn(R.id.pagerTo, R.id.edCardPan, "5555555555554444")
        for (expiry in listOf("1", "1330")) {
            app.typeCardFrom("4111111111111111", expiry, "123")
            // Counting toasts shows that each press adds exactly one, so the text checked comes
            // from this press and not an earlier one.
            val toasts = ShadowToast.shownToastCount()
            app.click(R.id.btnPay)
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast())
        }
        assertTrue(app.screen is TransferFragment)

        // Left within half a second of a tap on the amount, the screen's delayed scroll finds no view.
        app.view<View>(R.id.edSumm).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        app.activity.onBackPressed()
        app.waitForScreen<MainFragment>()
        // Running the main looper for a full second goes past the half-second delay, so the scroll
        // runs after the screen is gone; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun declinedCardAndFailedValidationsShowTheirErrorsAndValidationRunsAgain() {
        val app = AppRunner()
        app.signUp()
        app.openTransfer()
        // StubServer declines this card, so the result page shows the bank's refusal rather than
        // success.
        app.typeCardFrom("4000000000000002", "1230", "123")
        app.typeIn(R.id.pagerTo, R.id.edCardPan, "5555555555554444")
        app.type(R.id.edSumm, "10")
        app.waitForFee()
        app.payAndWaitForResult()
        assertTrue(app.texts().contains("The card was declined by its bank"))
        app.click(R.id.paymentWebAction)
        app.waitForScreen<MainFragment>()

        app.openTransfer()
        app.typeCardFrom("4111111111111111", "1230", "123")
        app.typeIn(R.id.pagerTo, R.id.edCardPan, "5555555555554444")
        // With the server down, the validation started by the new amount fails and opens the
        // connection error dialog.
        StubServer.stop()
        app.type(R.id.edSumm, "10")
        app.waitFor("the connection error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(app.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Something went wrong. Try again later."))
        ShadowDialog.getLatestDialog().dismiss()

        // The restarted server has forgotten the session: its refusal is no success.
        StubServer.start()
        // Validations are counted before the next amount, proving that the change to 11 sends
        // exactly one new request.
        val validations = StubServer.log().count { it.startsWith("POST /transaction/valid") }
        app.type(R.id.edSumm, "11")
        app.waitFor("the server's refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(validations + 1, StubServer.log().count { it.startsWith("POST /transaction/valid") })
        assertTrue(app.texts(ShadowDialog.getLatestDialog().window!!.decorView)
            .contains("The session has expired, please sign in again"))
        // The refused validation leaves the fee hidden, and pressing pay sends no create request.
        assertFalse(app.view<View>(R.id.tvFee).visibility == View.VISIBLE)
        app.click(R.id.btnPay)
        assertFalse(StubServer.log().last().startsWith("POST /transaction/create"))
    }

    /**
     * The space after the path makes the match exact, so a longer path with the same start is not
     * taken.
     */
    private fun lastAnswer(call: String) = StubServer.log().last { it.startsWith("POST /$call ") }
}

/** The transfer tile of the main screen, then the wallet's cards loaded into both pagers. */
internal fun AppRunner.openTransfer() {
    waitForScreen<MainFragment>()
    click(R.id.mainToTransferFragment)
    waitForScreen<TransferFragment>()
    // The pagers fill in asynchronously; the wait ends once the recipient pager has its
    // card-number field.
    waitFor("the card entry pages") { view<View>(R.id.pagerTo).findViewById<View>(R.id.edCardPan) != null }
}

internal fun AppRunner.typeIn(pager: Int, field: Int, text: String) {
    // Sets the field found inside the given pager, then idles so its watchers and posted work run
    // before the next step.
    view<View>(pager).findViewById<TextView>(field).text = text
    idle()
}

internal fun AppRunner.typeCardFrom(number: String, expiry: String, cvv: String) {
    // All three fields belong to the sending pager and are filled in the order number, expiry,
    // CVV.
    typeIn(R.id.pagerFrom, R.id.edCardPan, number)
    typeIn(R.id.pagerFrom, R.id.edCardExpiryDate, expiry)
    typeIn(R.id.pagerFrom, R.id.edCardCvv, cvv)
}

/** The fee shows once the amount has rested 2 s and the server has validated it. */
internal fun AppRunner.waitForFee() = waitFor("the fee") { view<View>(R.id.tvFee).visibility == View.VISIBLE }

internal fun AppRunner.payAndWaitForResult() {
    // Pay leads to the 3-D Secure screen; the wait ends when its result block becomes visible.
    click(R.id.btnPay)
    waitForScreen<ServicePayment3dsFragment>()
    waitFor("the 3-D Secure result") { view<View>(R.id.paymentWebResult).visibility == View.VISIBLE }
}

/** Opens the full list of cards by its "all cards" link and picks the card at index. */
internal fun AppRunner.pickFromAllCards(link: Int, index: Int) {
    click(link)
    waitForScreen<PickWalletCardFragment>()
    // The list loads asynchronously, so the holder at index is waited for before it is tapped.
    waitFor("the card list") { view<RecyclerView>(R.id.rvCards).findViewHolderForAdapterPosition(index) != null }
    view<RecyclerView>(R.id.rvCards).findViewHolderForAdapterPosition(index)!!.itemView
        .findViewById<View>(R.id.rootCard).performClick()
    // Tapping the row's rootCard returns to the transfer screen; idle lets the pager take the
    // chosen card.
    waitForScreen<TransferFragment>()
    idle()
}
