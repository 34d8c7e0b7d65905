/*
 * Exercises the main screen of a signed-up user and what it leads to. The tests cover the paged
 * payment history in the bottom sheet and its offline copy, and navigation from tiles, tabs and
 * toolbar. They also cover the help pager, first-visit hints, the back-to-exit toast and the
 * bottom bar hiding with the keyboard. Payments are made with payInternet under the session token,
 * or written straight into CacheRepository for tests that start offline through the splash. The
 * helpers read the history by binding fresh view holders, so rows off screen count too, and they
 * scroll with drags.
 */
package com.briveto.qrpay.ui.main

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.briveto.qrpay.R
import com.briveto.qrpay.data.local.CacheRepository
import com.briveto.qrpay.data.network.models.service.responses.HistoryEntry
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.AppRunner.Companion.serverCall
import com.briveto.qrpay.ui.login.common.SplashFragment
import com.briveto.qrpay.ui.main.UserActions.drag
import com.briveto.qrpay.ui.main.UserActions.payInternet
import com.briveto.qrpay.ui.main.UserActions.pullDown
import com.briveto.qrpay.ui.main.UserActions.saveScreen
import com.briveto.qrpay.ui.main.UserActions.sessionToken
import com.briveto.qrpay.ui.main.UserActions.swipeLeft
import com.briveto.qrpay.ui.main.UserActions.tap
import com.briveto.qrpay.ui.payment.services.billsList.BillsListFragment
import com.briveto.qrpay.ui.payment.services.receive.ReceiveFragment
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment
import com.briveto.qrpay.ui.scanner.ScannerFragment
import com.briveto.qrpay.ui.settings.SettingsFragment
import com.briveto.qrpay.ui.wallet.WalletMainFragment
import com.briveto.qrpay.utils.views.HintOverlayLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The main screen and what it leads to, as a new user meets them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {

    @Test
    fun historyListsPaymentsUnderTheirDayLoadsMoreOnScrollAndRefreshesOnPull() {
        val app = AppRunner()
        app.signUp()
        // A freshly signed-up user has no payments, so the empty-history texts show first.
        app.waitFor("the empty history") { app.texts().contains("No payments yet") }
        assertTrue(app.texts().contains("Your payments will show here."))

        val token = app.sessionToken()
        // Twelve payments overflow one page: the first page holds ten, leaving two for the second.
        repeat(12) { payInternet(token) }
        // Payments made after the list loaded appear only once the pull refreshes it.
        app.pullDown(app.view(R.id.mainRefresh))
        app.waitFor("the first page") { app.payments().size == 10 }
        // Every payment is from today and the list starts with their day, so row 0 is today's
        // header in the long uk-UA form.
        assertEquals(today(), app.rows()[0])

        app.scrollHistoryToEnd()
        app.waitFor("the second page") { app.payments().size == 12 }
        app.savePicture("main-history-end")
        // Twelve payment rows plus one header, since every payment falls on the same day.
        assertEquals("one day, one header", 13, app.rows().size)

        // back from another screen the history starts again at its newest page, each payment once
        app.click(R.id.mainToolbarInfo)
        app.waitForScreen<HelpFragment>()
        // Made while the help screen is open, so the main screen must fetch it when it comes back.
        payInternet(token, amount = 2500)
        app.back<MainFragment>()
        // Row 0 is the day's header, so row 1 is the newest payment; the amount 2500 is shown as
        // 25.00 UAH.
        app.waitFor("the new payment") { app.rows(R.id.itemHistoryPaymentAmount)[1] == "25.00 UAH" }
        app.scrollHistoryToEnd()
        // Thirteen means that, after the list starts again, each of the twelve earlier payments
        // and the new one appears exactly once.
        app.waitFor("the second page") { app.payments().size == 13 }
    }

    @Test
    fun aRecycledHistoryRowKeepsNothingOfTheRowBefore() {
        // Twenty full entries and a last, older one with only a token and a date; scrolling to the
        // end makes the list reuse views that showed full entries for the bare one.
        cache().storeTransactionsHistory((1..20).map { entry("p$it", "2026-03-02 09:00:00") } + HistoryEntry(token = "x", createdAt = "2026-03-01 09:00:00"))
        val app = startOffline()
        // payments() counts payment rows only, so the day headers are not part of the 21.
        app.waitFor("the stored history") { app.payments().size == 21 }
        app.scrollHistoryToEnd()
        val list = app.view<RecyclerView>(R.id.bottomSheetRecycler)
        // The view actually laid out for the last position, unlike rows(), which binds fresh
        // holders.
        val row = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView
        // Status, name and amount must all be empty: binding the bare entry has to clear every
        // field that an earlier entry filled.
        assertEquals(listOf("", "", ""), listOf(R.id.itemHistoryPaymentStatus, R.id.itemHistoryPaymentName, R.id.itemHistoryPaymentAmount)
            .map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun historyOfManyDaysHasAHeaderEachDayAndSurvivesABadDate() {
        // Two entries on the newest day, one on the day before, one some days earlier, and d with
        // its date written day first.
        cache().storeTransactionsHistory(listOf(
            entry("a", "2026-03-02 09:00:00"), entry("b", "2026-03-02 08:00:00"),
            entry("c", "2026-03-01 18:00:00"), entry("e", "2026-02-27 10:00:00"), entry("d", "01.02.2026 10:00:00")
        ))
        val app = startOffline()
        app.waitFor("the stored history") { app.payments().size == 5 }
        // d's date, in another form, sorts last and starts no day of its own
        assertEquals(listOf("2 березня 2026 р.", "a", "b", "1 березня 2026 р.", "c", "27 лютого 2026 р.", "e", "d"), app.rows())
    }

    @Test
    fun aPageThatFailedToLoadIsAskedForAgain() {
        val app = AppRunner()
        val phone = app.signUp()
        // Twelve payments, so that the history has a second page to fail on.
        repeat(12) { payInternet(app.sessionToken()) }
        app.pullDown(app.view(R.id.mainRefresh))
        app.waitFor("the first page") { app.payments().size == 10 }

        // the server is out of reach while the next page is asked for, then back with the same user
        StubServer.stop()
        // With the server stopped, the request for the second page fails while the list sits at
        // its end.
        app.scrollHistoryToEnd()
        StubServer.start()
        // A new token for the same phone, written into the preferences below so that the app's
        // next requests carry it.
        val token = signUpOverHttp(phone)
        // Twelve payments again under the new token, so the retried page has payments to return.
        repeat(12) { payInternet(token) }
        app.activity.getSharedPreferences("QR_PAY_PREFERENCES", Context.MODE_PRIVATE).edit().putString("AUTH_TOKEN", token).commit()

        // back up the list a little, and down to its end again
        app.view<RecyclerView>(R.id.bottomSheetRecycler).let { app.drag(it, it.width / 2f, it.height * 0.3f, it.width / 2f, it.height * 0.6f) }
        app.scrollHistoryToEnd()
        // Twelve rows means the page that failed was asked for again once the list reached its end
        // a second time.
        app.waitFor("the second page") { app.payments().size == 12 }
    }

    @Test
    fun offlineTheStoredFirstPageShowsAndOtherTabsAskToLogInAgain() {
        val app = AppRunner()
        app.signUp()
        repeat(3) { payInternet(app.sessionToken()) }
        app.pullDown(app.view(R.id.mainRefresh))
        app.waitFor("the history") { app.payments().size == 3 }
        // Destroying the activity ends this run; the three loaded payments stay stored for the
        // offline start.
        app.controller.pause().stop().destroy()

        val offline = startOffline()
        offline.waitFor("the stored history") { offline.payments().size == 3 }
        // The wallet tab needs a connection, so offline it offers a new login in a dialog instead
        // of opening.
        offline.tab(R.id.wallet)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("This needs a connection. Log in again?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertTrue(offline.screen is MainFragment)
    }

    @Test
    fun tilesTabsAndToolbarOpenTheirScreens() {
        val app = AppRunner()
        app.signUp()
        app.click(R.id.mainToReceiveFragment)
        app.waitForScreen<ReceiveFragment>()
        app.back<MainFragment>()
        app.click(R.id.mainToTransferFragment)
        app.waitForScreen<TransferFragment>()
        app.back<MainFragment>()
        app.click(R.id.mainToScanFragment)
        app.waitForScreen<ScannerFragment>()
        app.back<MainFragment>()

        app.tab(R.id.wallet)
        app.waitForScreen<WalletMainFragment>()
        app.tab(R.id.billList)
        app.waitForScreen<BillsListFragment>()
        app.tab(R.id.transfer)
        app.waitForScreen<TransferFragment>()
        app.tab(R.id.receive)
        app.waitForScreen<ReceiveFragment>()
        app.tab(R.id.main)
        app.waitForScreen<MainFragment>()

        // The settings button is found as the toolbar's first ImageButton child, which is its
        // navigation button.
        app.view<Toolbar>(R.id.mainToolbar).let { bar ->
            (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        }
        app.waitForScreen<SettingsFragment>()
        app.back<MainFragment>()
        app.click(R.id.mainToolbarInfo)
        app.waitForScreen<HelpFragment>()
    }

    @Test
    fun helpHasThreePagesAndItsTabsFollowTheSwipes() {
        val app = AppRunner()
        app.signUp()
        app.click(R.id.mainToolbarInfo)
        app.waitForScreen<HelpFragment>()
        val tabs = app.view<TabLayout>(R.id.helpProgress)
        assertEquals(3, tabs.tabCount)
        assertEquals("Scan", app.view<TextView>(R.id.helpTitle).text)

        app.swipeLeft(app.view(R.id.helpImageRecycler), flick = false)
        // Each swipe moves the pager one page, and the tab strip follows it to the matching
        // position.
        app.waitFor("the second page") { tabs.selectedTabPosition == 1 }
        assertEquals("Pay", app.view<TextView>(R.id.helpTitle).text)
        app.swipeLeft(app.view(R.id.helpImageRecycler), flick = false)
        app.waitFor("the third page") { tabs.selectedTabPosition == 2 }
        assertEquals("Done", app.view<TextView>(R.id.helpTitle).text)
        app.savePicture("help-3")
    }

    @Test
    fun eachTopScreenShowsItsHintsOnItsFirstVisitOnly() {
        val app = AppRunner()
        app.signUp()
        app.tab(R.id.wallet)
        // The hints appear some time after the tab opens, so the test polls for them.
        app.waitFor("the wallet's hints") { app.hint() != null }
        assertEquals("Wallet", app.hint())
        app.swipeLeft(app.overlay()!!)
        assertEquals("Link a Masterpass wallet here.", app.hint())
        app.savePicture("hints-wallet-2")
        app.tap(app.overlay()!!)
        assertEquals("a tap before the last hint moves nothing", "Link a Masterpass wallet here.", app.hint())
        app.swipeLeft(app.overlay()!!)
        assertEquals("Your saved cards are here.", app.hint())
        // On the last hint a tap closes the overlay, which is then gone from the content view.
        app.tap(app.overlay()!!)
        assertNull(app.overlay())

        // Each other top tab shows its own first hint; its close button removes the overlay at
        // once.
        for ((tab, first) in listOf(R.id.receive to "Receive", R.id.billList to "Bills", R.id.transfer to "Transfer")) {
            app.tab(tab)
            app.waitFor("the hints of $first") { app.hint() != null }
            assertEquals(first, app.hint())
            app.overlay()!!.closeHintsButton.performClick()
            assertNull(app.overlay())
        }

        app.tab(R.id.wallet)
        app.waitForScreen<WalletMainFragment>()
        // Twenty idle passes give a late overlay time to appear before the check that none shows.
        repeat(20) { app.idle() }
        assertNull("hints show once", app.overlay())
    }

    @Test
    fun backOnTheMainScreenAsksOnceThenLeavesIfPressedAgainWithinTwoSeconds() {
        val app = AppRunner()
        app.signUp()
        // The first back only shows the toast; the activity keeps running.
        app.activity.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(app.activity.isFinishing)
        // A real sleep of 2100 ms, just past the two-second window named in the test.
        Thread.sleep(2100)
        app.idle()
        // Clears the earlier toast, so the next check can only see a toast shown after the wait.
        ShadowToast.reset()
        app.activity.onBackPressed()
        assertEquals("after two seconds it asks again", "Press back again to exit", ShadowToast.getTextOfLatestToast())
        app.activity.onBackPressed()
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun theBottomBarHidesWhileTheKeyboardIsOpen() {
        val app = AppRunner()
        app.signUp()
        app.tab(R.id.transfer)
        app.waitFor("the transfer screen's hints") { app.overlay() != null }
        // The transfer screen's first-visit hints are closed before the form is touched.
        app.overlay()!!.closeHintsButton.performClick()
        val bar = app.view<View>(R.id.bottomAppBarContainer)
        assertTrue(bar.isShown)

        val amount = app.view<TextInputLayout>(R.id.tilSumm).editText!!
        val form = app.view<View>(R.id.scrollView)
        // Drags the form upward so the amount field is in reach before it is tapped.
        app.drag(form, form.width / 2f, form.height * 0.9f, form.width / 2f, form.height * 0.1f, hold = true)
        app.tap(amount)
        app.waitFor("the bar to hide") { !bar.isShown }
        app.saveScreen("keyboard-open")
        // Closing the keyboard through InputMethodManager must bring the bar back.
        app.activity.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(amount.windowToken, 0)
        app.waitFor("the bar to come back") { bar.isShown }
    }

    // ---- helpers ----

    /** The rows of the history as the list shows them: a day's header, or a payment's name (or other field). */
    private fun AppRunner.rows(field: Int = R.id.itemHistoryPaymentName): List<String> {
        // Each position is bound into a fresh view holder, so rows off screen are read too. A row
        // with itemHistoryHeaderText is a header; any other row gives the field asked for.
        val list = view<RecyclerView>(R.id.bottomSheetRecycler)
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { position ->
            val row = adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
            (row.findViewById<TextView>(R.id.itemHistoryHeaderText) ?: row.findViewById(field)).text.toString()
        }
    }

    /** The payments that the history lists. */
    private fun AppRunner.payments(): List<Int> = view<RecyclerView>(R.id.bottomSheetRecycler).adapter!!.let { adapter ->
        (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 1 }
    }

    /** Drags the history sheet up to full height, then the list to its end. */
    private fun AppRunner.scrollHistoryToEnd() {
        val sheet = view<View>(R.id.mainBottomSheet)
        // A top above zero means the sheet is not fully up. Dragging from y 20 to 20 minus top
        // lifts it by exactly that much, so a top of 600 gives a drag from 20 to -580.
        if (sheet.top > 0) drag(sheet, sheet.width / 2f, 20f, sheet.width / 2f, 20f - sheet.top)
        repeat(20) { idle() }
        val list = view<RecyclerView>(R.id.bottomSheetRecycler)
        // Three long upward drags, each from 80% to 10% of the list's height, with idle passes
        // between them so a page can load before the next drag.
        repeat(3) {
            drag(list, list.width / 2f, list.height * 0.8f, list.width / 2f, list.height * 0.1f)
            repeat(10) { idle() }
        }
    }

    private fun AppRunner.tab(id: Int) {
        // Clicks the menu item's view inside the bottom navigation, then idles so the tab switch
        // runs.
        view<BottomNavigationView>(R.id.bottomNavigation).findViewById<View>(id).performClick()
        idle()
    }

    private inline fun <reified T : androidx.fragment.app.Fragment> AppRunner.back() {
        activity.onBackPressed()
        waitForScreen<T>()
    }

    private fun AppRunner.overlay(): HintOverlayLayout? {
        // Hint overlays are direct children of the content view; the first one found is returned,
        // or null when none shows.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<HintOverlayLayout>().firstOrNull()
    }

    private fun AppRunner.hint(): String? = overlay()?.findViewById<TextView>(R.id.billHintText)?.text?.toString()

    private fun startOffline(): AppRunner {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Without active network info the splash offers the offline choice, and the device stays
        // offline for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val app = AppRunner()
        app.waitForScreen<SplashFragment>()
        app.waitFor("the offline choice") { app.activity.findViewById<View>(R.id.splashOffline).isShown }
        app.click(R.id.splashOffline)
        app.waitForScreen<MainFragment>()
        return app
    }

    /**
     * Writes history straight into the Realm-backed cache, so offline tests start with it and need
     * no server.
     */
    private fun cache() = CacheRepository(RuntimeEnvironment.getApplication(), Gson(), Realm.getDefaultInstance())

    private fun entry(token: String, createdAt: String) =
        HistoryEntry(token = token, serviceName = token, status = 1, amount = 1500, createdAt = createdAt)

    /**
     * Today's date in the long uk-UA form, the same form the day headers use.
     */
    private fun today() = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, java.util.Locale("uk", "UA")).format(java.util.Date())

    /** Signs the phone up on the stand-in server over HTTP (a new server that lost its users). */
    private fun signUpOverHttp(phone: String): String {
        val created = serverCall("user/create", JsonObject().apply {
            addProperty("lang", "uk"); addProperty("pin", "1357"); addProperty("phone", phone)
        })
        // Reads the code from the newest SMS line for this phone: the text between "code " and the
        // next space, so "... code 4821 ..." yields 4821.
        val code = StubServer.log().last { it.startsWith("SMS to $phone:") }.substringAfter("code ").substringBefore(" ")
        // Activating with user_id and the SMS code returns the auth token that the test passes on.
        return serverCall("user/updateinfo", JsonObject().apply {
            addProperty("lang", "uk"); addProperty("user_id", created["user_id"].asInt); addProperty("activate_code", code)
        })["authToken"].asString
    }
}
