/*
 * Covers the wallet's token cards through AppRunner against the stub server. addCard walks from
 * the main screen to the card form, records what the form shows, and returns the 3-D Secure page's
 * result. openCards leaves that page and reads the card list. The tests add an accepted card and
 * read it back masked, and add a declined card to use its row's copy, rename and remove actions.
 * They also check that an expired or impossible date never sends a create request.
 */
package com.briveto.qrpay.ui.wallet

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.wallet.WalletSteps.dialog
import com.briveto.qrpay.ui.wallet.WalletSteps.expiry
import com.briveto.qrpay.ui.wallet.WalletSteps.fillCard
import com.briveto.qrpay.ui.wallet.WalletSteps.openWallet
import com.briveto.qrpay.ui.wallet.WalletSteps.row
import com.briveto.qrpay.ui.wallet.WalletSteps.rows
import com.briveto.qrpay.ui.wallet.WalletSteps.secureResult
import com.briveto.qrpay.ui.wallet.tokencard.AddTokenCardFragment
import com.briveto.qrpay.ui.wallet.tokencard.TokenCardWalletFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The token cards of the wallet: adding one through its 3-D Secure page, and the list's actions. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TokenCardWalletTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own runner.
     */
    private val app = AppRunner()
    /** The number and expiry as the last card form showed them. */
    private var form = listOf<String>()

    /** From the main screen: wallet, my cards, the add row, the form, its 3-D Secure page. */
    private fun addCard(name: String, number: String): String {
        openWallet(app)
        app.click(R.id.conMyCards)
        app.waitForScreen<TokenCardWalletFragment>()
        // Called only for its wait on the loader. With no cards yet, row 0 is the add row, which
        // opens the form.
        rows(app, R.id.rvCards)
        row(app, R.id.rvCards, 0).performClick()
        app.waitForScreen<AddTokenCardFragment>()
        fillCard(app, name, number)
        println("Add card: ${app.texts()} -> ${app.savePicture("wallet-token-add")}")
        // Read before the click, so form holds the values as the form formats them.
        form = listOf(R.id.addCardNumber, R.id.addCardDate).map { app.view<TextView>(it).text.toString() }
        app.click(R.id.addCardAction)
        app.waitForScreen<Wallet3dsFragment>()
        // The test stays on the 3-D Secure screen; openCards is the way back from it.
        return secureResult(app)
    }

    private fun openCards(): List<List<String>> {
        // webAction leaves the 3-D Secure screen for the wallet main screen.
        app.click(R.id.webAction)
        app.waitForScreen<WalletMainFragment>()
        app.click(R.id.conMyCards)
        app.waitForScreen<TokenCardWalletFragment>()
        return rows(app, R.id.rvCards)
    }

    @Test
    fun addedCardPassesItsSecurePageAndShowsActive() {
        app.signUp()
        assertEquals("The card is added", addCard("Salary", "4111111111111111"))
        // expiry() gives MMyy, and chunked(2) joined by "/" turns it into MM/yy. The number is
        // expected in groups of four digits.
        assertEquals(listOf("4111 1111 1111 1111", expiry().chunked(2).joinToString("/")), form)
        println("3-D Secure: ${app.texts()} -> ${app.savePicture("wallet-token-3ds")}")

        val rows = openCards()
        println("My cards: ${app.texts()} -> ${app.savePicture("wallet-token-list")}")
        assertEquals(listOf(listOf("Salary", "4111 11** **** 1111"), listOf("Додати картку в гаманець")), rows)
    }

    @Test
    fun cardListCopiesRenamesAndRemoves() {
        app.signUp()
        // The declined test card stays unconfirmed after its page.
        assertEquals("The card was declined by its bank", addCard("Salary", "4000000000000002"))
        // A declined card is still listed, with a third text for its waiting state.
        assertEquals(listOf("Salary", "4000 00** **** 0002", "Waiting for approval"), openCards()[0])
        println("My cards: ${app.texts()} -> ${app.savePicture("wallet-token-waiting")}")

        // A long press shows the full number in the row and copies it without spaces to the
        // clipboard, with a toast.
        row(app, R.id.rvCards, 0).performLongClick()
        app.waitFor("the full number") { rows(app, R.id.rvCards)[0][1] == "4000 0000 0000 0002" }
        val clipboard = app.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("4000000000000002", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Card number copied", ShadowToast.getTextOfLatestToast())

        row(app, R.id.rvCards, 0).findViewById<View>(R.id.imSettings).performClick()
        // Edit reopens the card form. Only the name is retyped, and saving returns to the list
        // with the new name.
        dialog().findViewById<View>(R.id.rbEdit).performClick()
        app.waitForScreen<AddTokenCardFragment>()
        app.type(R.id.addCardName, "Rent")
        app.click(R.id.addCardAction)
        app.waitForScreen<TokenCardWalletFragment>()
        app.waitFor("the new name") { rows(app, R.id.rvCards)[0][0] == "Rent" }

        row(app, R.id.rvCards, 0).findViewById<View>(R.id.imSettings).performClick()
        println("Sheet: ${WalletSteps.dialogTexts(app)}")
        dialog().findViewById<View>(R.id.rbRemove).performClick()
        // Removing the only card shows the empty text, while the recycler still holds the add row.
        app.waitFor("the empty list") { app.texts().contains("No cards yet") }
        println("My cards: ${app.texts()} -> ${app.savePicture("wallet-token-removed")}")
        assertEquals(listOf(listOf("Додати картку в гаманець")), rows(app, R.id.rvCards))
    }

    @Test
    fun cardFormRefusesAnExpiredDate() {
        app.signUp()
        openWallet(app)
        app.click(R.id.conMyCards)
        app.waitForScreen<TokenCardWalletFragment>()
        rows(app, R.id.rvCards)
        row(app, R.id.rvCards, 0).performClick()
        app.waitForScreen<AddTokenCardFragment>()
        fillCard(app, "Old", "4111111111111111", expiry(monthsAgo = 1))
        // The log size before the click lets the last check look only at requests made by these
        // clicks.
        val logged = StubServer.log().size
        app.click(R.id.addCardAction)
        assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // no month 13, though its year is ahead
        app.type(R.id.addCardDate, "13" + expiry(monthsAgo = -12).takeLast(2))
        app.click(R.id.addCardAction)
        assertEquals("Fill in all fields", ShadowToast.getTextOfLatestToast())
        // No card-create request reached the server, and the form is still the current screen.
        assertTrue(StubServer.log().drop(logged).none { "tokenCard/create" in it })
        assertTrue(app.screen is AddTokenCardFragment)
    }
}
