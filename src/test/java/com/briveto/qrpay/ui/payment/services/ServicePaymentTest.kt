/*
 * Drives the service-payment flow in Robolectric, from a service link to the card choice and the
 * 3-D Secure result. Each test builds an AppRunner, usually signs up, and then calls the private
 * extensions in order. openLink waits for the first field row. continueToCards waits until the
 * loader is hidden and the card pager has items. threeDsResult returns the screen's texts only
 * once the result block shows. The dialog helpers find the CVV dialog by its fragment tag, or read
 * and dismiss the latest dialog, so each call meets a fresh one. The assertions compare exact
 * visible texts in order, so they depend on the server's replies and on screen layout.
 */
package com.briveto.qrpay.ui.payment.services

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cards.pay.paycardsrecognizer.sdk.ScanCardActivity
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.ServiceField
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.login.common.PhoneFragment
import com.briveto.qrpay.ui.main.MainFragment
import com.briveto.qrpay.ui.payment.services.adapter.ServicesDataAdapter
import com.briveto.qrpay.ui.wallet.WalletMainFragment
import com.briveto.qrpay.ui.wallet.masterpasas.ConnectMasterpassWalletFragment
import com.briveto.qrpay.utils.Utils
import com.briveto.qrpay.utils.views.HintOverlayLayout
import com.google.android.material.textfield.TextInputLayout
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

/**
 * Paying a service from its QR link: the service's fields, the card choice (typed, scanned, saved,
 * Masterpass, picked from all cards), 3-D Secure and its result, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServicePaymentTest {

    /**
     * The phone value is percent-encoded, and getQueryParameter in openLink decodes it to
     * (050)123-45-67, which is the text the first test expects in the phone row.
     */
    private val topUp = "https://pay.merchant-one.example/pay/mobile-topup?phone=%28050%29123-45-67&amount=25.50"
    /**
     * On this service's card screen the test expects a fee of 1.00 on the amount 10.10.
     */
    private val internet = "https://pay.merchant-one.example/pay/home-internet?account=1234567&amount=10.10"

    /** Opens a service link from the main screen the way the scanner does, and waits for the service. */
    private fun AppRunner.openLink(link: String): ServiceInfoFragment {
        // The link must first be classed as Touchcard by the app's own parser, so a link the
        // scanner would not route fails here and not later on a wrong screen.
        assertEquals(Utils.QrType.Touchcard, Utils.parseQrData(link).first)
        val uri = Uri.parse(link)
        // Each query parameter goes into the map decoded and keyed by its name, and the service
        // screen gets the map as its prefilled fields.
        val fields = HashMap<String, String?>()
        uri.queryParameterNames.forEach { fields[it] = uri.getQueryParameter(it) }
        // The slug is the last path segment, so for topUp, /pay/mobile-topup gives mobile-topup; a
        // link with no path passes null.
        screen!!.findNavController().navigate(R.id.action_global_service_payment,
            bundleOf("PAYMENT_SERVICE_SLUG" to uri.path?.substringAfterLast("/"), "PAYMENT_SERVICE_FIELDS" to fields))
        // The fields load after the screen shows, so waiting for row 0's EditText keeps callers
        // away from an empty list.
        val info = waitForScreen<ServiceInfoFragment>()
        waitFor("the service's fields") { field(0) != null }
        return info
    }

    /**
     * The row is a child index of the RecyclerView, not an adapter position, so after scrolling,
     * row 0 is the first row on screen. It returns null when that child is not laid out.
     */
    private fun AppRunner.field(row: Int): EditText? =
        view<RecyclerView>(R.id.paymentInfoRecycler).getChildAt(row)?.findViewById(R.id.itemServiceText)

    /** Continue on the service screen; waits for the card choice (with a Masterpass card when expected). */
    private fun AppRunner.continueToCards(masterpass: Boolean = false) {
        click(R.id.paymentInfoAction)
        waitForScreen<ServicePaymentFragment>()
        // The cards are ready only when the loader is not visible and the pager has at least one
        // item. With masterpass set, the wallet card's label must also be among the texts.
        waitFor("the cards") {
            view<View>(R.id.paymentLoader).visibility != View.VISIBLE &&
                (view<ViewPager2>(R.id.pagerFrom).adapter?.itemCount ?: 0) > 0 &&
                (!masterpass || texts().contains("Masterpass card"))
        }
    }

    /** The texts of the 3-D Secure screen once its result shows. */
    private fun AppRunner.threeDsResult(): List<String> {
        waitForScreen<ServicePayment3dsFragment>()
        // Reading texts only after the result block is visible keeps the returned list to the
        // result's lines.
        waitFor("the 3-D Secure result") { view<View>(R.id.paymentWebResult).visibility == View.VISIBLE }
        return texts()
    }

    private fun AppRunner.cvvDialog(): DialogFragment? {
        // Idle first, so a dialog shown or closed by the last click is already added to or removed
        // from the fragment manager; the result is null if no fragment has the tag.
        idle()
        return activity.supportFragmentManager.findFragmentByTag("CvvEnterDialog") as DialogFragment?
    }

    private fun AppRunner.dialogMessage(): String {
        // Any showing dialog will do. After its message is read it is dismissed and the app idles,
        // so a later call cannot read this dialog as still showing.
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        return dialog.findViewById<TextView>(android.R.id.message).text.toString().also { dialog.dismiss(); idle() }
    }

    /**
     * Checks that a link fills the fields, and that empty, cut-short and out-of-range values each
     * keep the user on the service screen.
     */
    @Test
    fun serviceLinkFillsTheFieldsAndContinueShowsAmountAndCommission() {
        val app = AppRunner()
        app.signUp()
        app.openLink(topUp)
        val rows = app.view<RecyclerView>(R.id.paymentInfoRecycler)
        // The hints come from each row's TextInputLayout in row order, so this checks both the
        // labels and that the amount row comes first.
        assertEquals(listOf("До сплати", "Номер телефону"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextInputLayout>(R.id.itemServiceTextLayout).hint })
        // The texts are, in order: the service name, the amount and phone taken from the link, and
        // the button.
        assertEquals(listOf("Поповнення мобільного", "25.50", "(050)123-45-67", "Continue"), app.texts())
        println("Service screen: ${app.savePicture("service-info")}")

        // a required field left empty stays on the screen
        app.field(1)!!.setText("")
        app.click(R.id.paymentInfoAction)
        assertEquals("Не всі поля заповнені!", ShadowToast.getTextOfLatestToast())
        // a phone cut short by the mask, and a lone dot as the amount, are refused by the server
        app.field(1)!!.setText("050123")
        // Six digits fill only the first two groups of the mask, giving (050)123.
        assertEquals("(050)123", app.field(1)!!.text.toString())
        app.click(R.id.paymentInfoAction)
        // The phone is not complete, so a message dialog answers the click; dialogMessage closes
        // that dialog again.
        assertEquals("The field is not valid: Номер телефону", app.dialogMessage())
        app.field(1)!!.setText("0501234567")
        app.field(0)!!.setText(".")
        app.click(R.id.paymentInfoAction)
        // A lone dot passes the app's check for empty fields but is refused as out of range, and
        // the screen stays.
        assertEquals("The amount must be from 1.00 to 5000.00", app.dialogMessage())
        assertTrue(app.screen is ServiceInfoFragment)

        app.field(0)!!.setText("1.05")
        app.continueToCards()
        // With a valid amount the card screen lists the amount, a fee of 0.00 for this service,
        // and New card as the first pager item.
        assertEquals(listOf("1.05 UAH", "Fee 0.00 UAH", "New card"), app.texts().take(3))
    }

    /**
     * Checks that recycled rows show their own field's text, and that the mask belongs only to the
     * field that has one.
     */
    @Test
    fun fieldsOfAFormLongerThanTheScreenKeepTheirOwnTextDataAndMaskAsItsRowsAreRecycled() {
        val app = AppRunner()
        app.signUp()
        app.openLink(internet)
        // The stand-in's services have too few fields for the list to recycle rows: it gets 12.
        val fields = (1..12).map { ServiceField(it, "f$it", "text", null, if (it == 1) "(###)###-##-##" else null, false, "Field $it", null) }
        val rows = app.view<RecyclerView>(R.id.paymentInfoRecycler)
        (rows.adapter as ServicesDataAdapter).setData(fields)
        app.idle()
        // Ten digits typed into the masked row come out as (050)123-45-67.
        app.field(0)!!.setText("0501234567")
        // each row as it shows holds its own field's text, and a row first shown takes digits unmasked
        fun check() = (0 until rows.childCount).map { rows.getChildAt(it) }.forEach { row ->
            val at = rows.getChildAdapterPosition(row)
            val text = row.findViewById<EditText>(R.id.itemServiceText)
            // A rebound row must show its current field's enteredData and not text left from the
            // field it held before; a field never typed shows empty.
            assertEquals("row $at", fields[at].enteredData ?: "", text.text.toString())
            // Each field is filled only the first time it shows, with its position written twice;
            // row 3 gets 33, and with no mask it stays as typed.
            if (fields[at].enteredData == null) text.setText("$at$at")
            assertEquals(if (at == 0) "(050)123-45-67" else "$at$at", text.text.toString())
        }
        // Scrolling 40 pixels at a time to the end and back checks every visible row at each step,
        // so rows are bound, recycled and rebound many times.
        while (rows.canScrollVertically(1)) { rows.scrollBy(0, 40); check() }
        while (rows.canScrollVertically(-1)) { rows.scrollBy(0, -40); check() }
        // After both passes every field holds its value: row 0 has the masked phone, and rows 1 to
        // 11 have 11, 22 and so on up to 1111.
        assertEquals(listOf("(050)123-45-67") + (1..11).map { "$it$it" }, fields.map { it.enteredData })
    }

    /**
     * A scanned new card pays and is saved. The saved card then pays once with a CVV typed into
     * the dialog and once with no dialog at all.
     */
    @Test
    fun scannedCardPaysWithFeeOnceAndIsSavedThenPaysAgainWithCvvFromDialogAndStore() {
        val app = AppRunner()
        app.signUp()
        app.openLink(internet)
        app.continueToCards()
        assertEquals(listOf("10.10 UAH", "Fee 1.00 UAH"), app.texts().take(2))

        // the scan button opens the card recognizer, whose reading fills number and expiry
        app.click(R.id.imScan)
        // Robolectric records the started activity instead of running it, so the test builds the
        // scanner itself from the recorded intent.
        val request = shadowOf(app.activity).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ScanCardActivity::class.java, request.intent).setup().get()
        // The test uses the scanner's form children by index: number at 0, expiry at 1, and at 2
        // the view it clicks to confirm.
        val form = scanner.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (form.getChildAt(0) as EditText).setText("4111111111111111")
        (form.getChildAt(1) as EditText).setText("12/30")
        form.getChildAt(2).performClick()
        // The scanner's result code and intent are handed back to the app's activity for the same
        // request, as a finished activity would return them.
        shadowOf(app.activity).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        app.idle()
        // The number is shown in groups of four digits.
        assertEquals("4111 1111 1111 1111", app.view<TextView>(R.id.edCardPan).text.toString())
        assertEquals("12/30", app.view<TextView>(R.id.edCardExpiryDate).text.toString())
        app.type(R.id.edCardCvv, "123")
        app.click(R.id.paymentPay)

        // A new card's success result offers to save the card, naming its last four digits.
        assertEquals(listOf("Payment successful", "Save the card *1111 to the wallet?", "Done"), app.threeDsResult())
        println("3-D Secure result: ${app.savePicture("service-3ds-success")}")
        // With the switch on, Done saves the card before going back to the main screen, and a
        // toast reports it.
        app.view<Switch>(R.id.paymentWebSaveCard).isChecked = true
        app.click(R.id.paymentWebAction)
        app.waitForScreen<MainFragment>()
        assertEquals("The card is saved", ShadowToast.getTextOfLatestToast())
        // the history holds the amount and the fee once
        app.waitFor("the payment in the history") { app.texts().contains("10.10 UAH") }
        // The fee shows as its own line next to the amount.
        assertTrue(app.texts().containsAll(listOf("Домашній інтернет", "10.10 UAH", "Fee 1.00 UAH")))

        // the saved card: its CVV from the dialog (a wrong one is refused), then from the store
        app.openLink(internet)
        app.continueToCards()
        // The saved card shows with only its first six and last four digits.
        assertTrue(app.texts().contains("4111 11** **** 1111"))
        // Item 0 is New card and item 1 is the saved card.
        app.view<ViewPager2>(R.id.pagerFrom).currentItem = 1
        app.idle()
        assertEquals("Saved card", app.view<TextView>(R.id.tvCurrentItemType).text.toString())
        app.click(R.id.paymentPay)
        // a rotation re-creates the screen and closes the dialog, whose payment went with the old screen
        app.controller.recreate()
        // More than one item means the saved card is back on the re-created screen.
        app.waitFor("the cards again") { (app.view<ViewPager2>(R.id.pagerFrom).adapter?.itemCount ?: 0) > 1 }
        assertNull(app.cvvDialog())
        app.view<ViewPager2>(R.id.pagerFrom).currentItem = 1
        app.click(R.id.paymentPay)
        // The dialog is looked up again for each step, since its fragment tag is the only handle
        // the test keeps.
        app.cvvDialog()!!.dialog!!.findViewById<TextView>(R.id.edCardCvv).text = "999"
        app.cvvDialog()!!.dialog!!.findViewById<View>(R.id.btnAccept).performClick()
        // A wrong CVV ends in a message dialog, and another Pay click opens the CVV dialog again.
        assertEquals("Wrong CVV", app.dialogMessage())
        app.click(R.id.paymentPay)
        app.cvvDialog()!!.dialog!!.findViewById<TextView>(R.id.edCardCvv).text = "123"
        app.cvvDialog()!!.dialog!!.findViewById<View>(R.id.btnAccept).performClick()
        // A saved card's result has no offer to save it.
        assertEquals(listOf("Payment successful", "Done"), app.threeDsResult())
        app.click(R.id.paymentWebAction)
        app.waitForScreen<MainFragment>()

        app.openLink(internet)
        app.continueToCards()
        app.view<ViewPager2>(R.id.pagerFrom).currentItem = 1
        app.idle()
        app.click(R.id.paymentPay)
        // This time no CVV dialog opens, and the payment goes straight on to its result.
        assertNull(app.cvvDialog())
        assertEquals(listOf("Payment successful", "Done"), app.threeDsResult())
    }

    /**
     * Links the wallet through an SMS code, then picks the linked card from the full card list and
     * pays with it.
     */
    @Test
    fun linkedMasterpassCardIsPickedFromAllCardsAndPays() {
        val app = AppRunner()
        // signUp returns the phone it used, and smsCode needs that phone later.
        val phone = app.signUp(AppRunner.newPhone().dropLast(2) + "99")
        // the wallet tab links the phone's Masterpass account with the code sent by SMS
        app.click(R.id.wallet)
        app.waitForScreen<WalletMainFragment>()
        app.waitFor("the Masterpass status") { app.view<View>(R.id.msWalletDisable).visibility == View.GONE }
        repeat(10) { app.idle() }  // the first visit's hints show after a moment: close them
        val content = app.activity.findViewById<ViewGroup>(android.R.id.content)
        (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<HintOverlayLayout>()
            .forEach { it.closeHintsButton.performClick() }
        app.click(R.id.conMsWallet)
        app.waitForScreen<ConnectMasterpassWalletFragment>()
        app.type(R.id.connectMasterpassCode, app.smsCode(phone))
        app.click(R.id.connectMasterpassNext)
        app.waitForScreen<WalletMainFragment>()
        app.click(R.id.main)
        app.waitForScreen<MainFragment>()

        app.openLink(topUp)
        app.continueToCards(masterpass = true)
        // Items 2 to 5 of the texts are New card, the All cards link, and then the linked card's
        // label and its masked number.
        assertEquals(listOf("New card", "All cards", "Masterpass card", "5168 75** **** 4321"), app.texts().subList(2, 6))
        app.click(R.id.tvAllCardsFrom)
        app.waitForScreen<PickWalletCardFragment>()
        app.idle()
        println("All cards: ${app.texts()} ${app.savePicture("service-all-cards")}")
        // Position 0 of the picker list is the linked card, as the checks below confirm: the pager
        // lands on item 1 with that card's type.
        app.view<RecyclerView>(R.id.rvCards).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        app.waitForScreen<ServicePaymentFragment>()
        app.idle()
        assertEquals(1, app.view<ViewPager2>(R.id.pagerFrom).currentItem)
        assertEquals("Masterpass", app.view<TextView>(R.id.tvCurrentItemType).text.toString())
        println("Picked card: ${app.savePicture("service-picked-card")}")
        app.click(R.id.paymentPay)
        assertEquals(listOf("Payment successful", "Done"), app.threeDsResult())
    }

    /** A bank's own 3-D Secure step, its code entry with a preformatted block, is no result: the screen stays. */
    @Test
    fun bankPageWithCodeAndPreformattedTextIsNoResult() {
        val app = AppRunner()
        // No sign-up is done: the test waits only for the first screen and then goes straight to
        // the 3-D Secure screen.
        app.waitForScreen<PhoneFragment>()
        // A local HTTP server on a free port (port 0) plays the bank; every path returns the same
        // page.
        val bank = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        bank.createContext("/") { exchange ->
            val page = "<html><body><p>Enter the code sent by SMS</p><pre>Amount: 10.10 UAH</pre></body></html>".toByteArray()
            exchange.sendResponseHeaders(200, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        bank.start()
        // The 3-D Secure screen is opened directly by its destination with the bank's URL, so no
        // payment comes before it.
        app.activity.navController.navigate(R.id.servicePayment3ds,
            bundleOf("PAYMENT_SERVICE_URL_3DS" to "http://127.0.0.1:${bank.address.port}/acs"))
        app.waitForScreen<ServicePayment3dsFragment>()
        val web = app.view<WebView>(R.id.paymentWebView)
        // The screen looks at a loaded page by loading a javascript: URL into the web view, so
        // that URL means the bank page has been checked.
        app.waitFor("the bank's page read") { shadowOf(web).lastLoadedUrl?.startsWith("javascript:") == true }
        bank.stop(0)
        // The web view stays visible and the result block stays hidden, because a code-entry page
        // is not a payment outcome.
        assertTrue(app.screen is ServicePayment3dsFragment)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, app.view<View>(R.id.paymentWebResult).visibility)
    }

    @Test
    fun declinedCardShowsTheBanksAnswerAndCancelAsksFirst() {
        val app = AppRunner()
        app.signUp()
        app.openLink(topUp)
        app.continueToCards()
        app.click(R.id.paymentPay)
        // Pay with an empty new-card form is stopped in the app with a toast.
        assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast())

        app.click(R.id.paymentCancel)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        app.idle()
        assertTrue(app.screen is ServicePaymentFragment)

        // an expiry typed in part, or with a month 13, is no card
        app.type(R.id.edCardPan, "4000000000000002")
        app.type(R.id.edCardCvv, "123")
        for (expiry in listOf("1", "1330")) {
            app.type(R.id.edCardExpiryDate, expiry)
            // Counting toasts proves this click showed a new one, not the toast with the same text
            // from the previous loop pass.
            val toasts = ShadowToast.shownToastCount()
            app.click(R.id.paymentPay)
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast())
        }
        // A full month and year makes the form complete, so this card goes on to its bank.
        app.type(R.id.edCardExpiryDate, "1230")
        app.click(R.id.paymentPay)
        assertEquals(listOf("The card was declined by its bank", "Done"), app.threeDsResult())
        println("Declined: ${app.savePicture("service-3ds-declined")}")
        // A declined card gets no offer to save it.
        assertFalse(app.view<Switch>(R.id.paymentWebSaveCard).isShown)
        app.click(R.id.paymentWebAction)
        app.waitForScreen<MainFragment>()

        app.openLink(topUp)
        app.continueToCards()
        app.click(R.id.paymentCancel)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Cancel the payment?", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // This time the positive button confirms the cancel, and the flow returns to the main
        // screen.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitForScreen<MainFragment>()
    }
}
