package com.briveto.qrpay.ui.wallet

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.utils.views.HintOverlayLayout
import org.robolectric.shadows.ShadowDialog
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/** Steps of the wallet's jobs, as a user takes them, for the tests of this package. */
internal object WalletSteps {

    /**
     * The wallet tab of the bottom navigation, once the Masterpass status is in; the hints of a
     * first visit are closed, as a user closes them.
     */
    fun openWallet(app: AppRunner): WalletMainFragment {
        app.click(R.id.wallet)
        val screen = app.waitForScreen<WalletMainFragment>()
        app.waitFor("the Masterpass status") { app.view<View>(R.id.msWalletDisable).visibility == View.GONE }
        repeat(6) { app.idle() }
        val content = app.view<ViewGroup>(android.R.id.content)
        (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<HintOverlayLayout>()
            .forEach { it.closeHintsButton.performClick() }
        app.idle()
        return screen
    }

    /** The card form's expiry as typed: this month, or that many months before it. */
    fun expiry(monthsAgo: Long = 0): String =
        YearMonth.now().minusMonths(monthsAgo).format(DateTimeFormatter.ofPattern("MMyy"))

    fun fillCard(app: AppRunner, name: String, number: String, expiry: String = expiry()) {
        app.type(R.id.addCardName, name)
        app.type(R.id.addCardNumber, number)
        app.type(R.id.addCardDate, expiry)
        app.type(R.id.addCardCvv, "123")
    }

    /** The 3-D Secure screen's result text, once its page is through. */
    fun secureResult(app: AppRunner): String {
        app.waitFor("the 3-D Secure result") { app.view<View>(R.id.webResult).visibility == View.VISIBLE }
        return app.texts(app.view(R.id.webResult)).first()
    }

    /** The rows of a card list, each as its texts, once its loader is gone. */
    fun rows(app: AppRunner, list: Int): List<List<String>> {
        app.waitFor("the list") { app.view<View>(R.id.paymentLoader).visibility == View.GONE }
        val recycler = app.view<RecyclerView>(list)
        return (0 until recycler.childCount).map { app.texts(recycler.getChildAt(it)) }
    }

    fun row(app: AppRunner, list: Int, position: Int): View = app.view<RecyclerView>(list).getChildAt(position)

    /** The dialog or sheet on top, and its texts. */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun dialogTexts(app: AppRunner): List<String> =
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { app.texts(it) }.orEmpty()
}
