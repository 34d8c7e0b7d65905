/*
 * Checks reading a payment card held to the phone. When the user is signed in, the activity opens
 * the transfer screen with the card number filled. Before log-in, the phone screen stays put, and
 * NFCCallbackHandler, called directly on the card's tag, reports the number and the expiry as
 * MM/YY.
 */
package com.briveto.qrpay.ui.payment.transfer

import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.login.common.PhoneFragment
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment
import com.briveto.qrpay.utils.NFCCallbackHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubdevice.PaymentCardStandIn
import java.time.YearMonth
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NfcCardTest {

    @Before
    fun phoneHasNfc() {
        // Robolectric reports no NFC feature unless one is set, so the feature is set before each
        // test builds its app.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    }

    @Test
    fun cardHeldToThePhoneOpensTransferWithItsNumber() {
        val app = AppRunner()
        app.signUp()
        PaymentCardStandIn("4111111111111111", YearMonth.of(2030, 12)).holdTo(app.activity)
        app.waitForScreen<TransferFragment>()
        app.waitFor("the card's number") {
            // A missing field reads as the string null, so the comparison fails and the wait goes
            // on until the page is bound.
            app.view<View>(R.id.pagerTo).findViewById<TextView>(R.id.edCardPan)?.text.toString() == "4111 1111 1111 1111"
        }
        app.savePicture("transfer-nfc")
    }

    @Test
    fun readerTakesNumberAndExpiryFromTheCardAndOpensNothingBeforeLogIn() {
        val app = AppRunner()
        app.waitForScreen<PhoneFragment>()
        val card = PaymentCardStandIn("5555555555554444", YearMonth.of(2029, 8))
        card.holdTo(app.activity)
        app.idle()
        // Before log-in, the card leaves the phone screen in place.
        assertTrue(app.screen is PhoneFragment)

        var read: Pair<String, String>? = null
        // The callback only stores what it receives and rethrows any error.
        val reader = NFCCallbackHandler(object : NFCCallbackHandler.NFCCallback {
            override fun onCardDataReceived(cardNumber: String, expiryDate: String) { read = cardNumber to expiryDate }
            override fun onError(error: Throwable) = throw error
        })
        // onTagDiscovered runs on its own thread, and join waits for it to end, so read is set
        // before the check.
        thread { reader.onTagDiscovered(card.tag) }.join()
        app.idle()
        // August 2029 comes back as 08/29.
        assertEquals("5555555555554444" to "08/29", read)
    }
}
