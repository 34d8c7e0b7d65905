/*
 * Hosts the app's navigation graph in one activity and keeps the bottom bar in step with the
 * current screen, the soft keyboard, back presses and NFC card reads. NavController destination
 * changes reach onDestinationChanged, which shows or hides the bar container and can switch the
 * keyboard listener off. A global layout listener on the root view then hides the bar while the
 * keyboard is open on a few destinations. The isLayoutChanging flag, held for about 10 ms after
 * each visibility change, stops the listener reacting to the layout pass it just caused.
 * Bottom-bar taps navigate through global actions unless offline mode is set, in which case a
 * re-login dialog is offered instead.
 */
package com.briveto.qrpay.ui

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavHost
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.briveto.qrpay.R
import com.briveto.qrpay.data.local.ICacheRepository
import com.briveto.qrpay.utils.NFCCallbackHandler
import com.briveto.qrpay.utils.convertDpToPx
import com.briveto.qrpay.utils.disposeBy
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.roundToInt

class BaseActivity : DaggerAppCompatActivity(), NavHost,
    NavController.OnDestinationChangedListener {

    /**
     * Lazy, so the lookup happens only on first use; that first use must come after setContentView
     * in onCreate, when the nav host view exists.
     */
    private val navigationController by lazy { findNavController(R.id.base_nav_host_fragment) }
    /**
     * Holds the back-press reset timer; cleared in onDestroy so a pending timer does not outlive
     * the activity.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * True for two seconds after the first back press on a root screen; a second press within that
     * window exits.
     */
    private var backPressedOnce = false
    /**
     * Keeps keyboardLayoutListener from being registered twice and tells onDestroy whether there
     * is a listener to remove.
     */
    private var isKeyboardListenersAttached = false
    /**
     * Cleared by onDestinationChanged for a receiveEnterFragment opened with CHANGE_BILL_P2P, and
     * set again on every other destination change.
     */
    private var isKeyboardListenerEnabled = true
    /**
     * True while the bar's visibility is being changed, so the layout pass this triggers is
     * ignored; reset 10 ms later.
     */
    private var isLayoutChanging = false

    @Inject lateinit var cacheRepository : ICacheRepository
    private var backPressedListener: BackPressedListener? = null
    /**
     * Set from outside through setOfflineMode; while true, bottom-bar taps offer the re-login
     * dialog instead of navigating.
     */
    private var isOfflineMode = false
    private lateinit var nfcCallbackHandler: NFCCallbackHandler

    /**
     * Used when the visible frame is within the threshold of the content height, meaning the
     * keyboard is closed, so the bar container is shown again.
     */
    private fun onHideKeyboard() {
        isLayoutChanging = true
        Log.i(TAG, "on hide keyboard triggered")
        val bottomNavigation = findViewById<CoordinatorLayout>(R.id.bottomAppBarContainer)
        bottomNavigation.visibility = View.VISIBLE
        // Handler() binds to the calling thread's looper; the global layout callback runs on the
        // main thread, so the reset runs there as well.
        val handler = Handler()
        handler.postDelayed({
            isLayoutChanging = false
        }, 10)

    }

    /**
     * Used when the visible frame is smaller than the content view by more than the threshold,
     * meaning the keyboard is open; GONE removes the bar from layout instead of only hiding it.
     */
    private fun onShowKeyboard() {
        Log.i(TAG, "on show keyboard triggered")
        isLayoutChanging = true
        val bottomNavigation = findViewById<CoordinatorLayout>(R.id.bottomAppBarContainer)
        bottomNavigation.visibility = View.GONE
        val handler = Handler()
        handler.postDelayed({
            isLayoutChanging = false
        }, 10)
    }

    /**
     * Called once from onCreate after setContentView, because R.id.root must already be inflated.
     */
    private fun attachKeyboardListener() {
        if (isKeyboardListenersAttached) return
        val root = findViewById<ConstraintLayout>(R.id.root)
        root.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
        isKeyboardListenersAttached = true
    }

    /**
     * Runs on every layout pass of the root view, so it must ignore the passes caused by its own
     * visibility changes.
     */
    private val keyboardLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            Log.i(TAG, "on global layout change listener triggered")
            val rootLayout = window.decorView.findViewById<View>(android.R.id.content)
            val rect = Rect()
            rootLayout.getWindowVisibleDisplayFrame(rect)
            // The content view's height minus the visible window frame's height; an open keyboard
            // shrinks the frame, so the difference grows.
            val heightDiff = rootLayout.height - rect.height()
            val px = 50f

            // The 50 value, passed through convertDpToPx and rounded, is the cut-off. With a
            // threshold of 150, a heightDiff of 900 calls onShowKeyboard and a heightDiff of 0
            // calls onHideKeyboard.
            val threshold = convertDpToPx(this@BaseActivity, px).roundToInt()
            when {
                // Skips the pass that follows the bar's own change and every pass while a
                // CHANGE_BILL_P2P entry has switched the listener off; destinations matched by no
                // branch also leave the bar alone.
                isLayoutChanging || !isKeyboardListenerEnabled ->
                    return
                navigationController.currentDestination?.id == R.id.mainFragment ||
                    navigationController.currentDestination?.id == R.id.billList ||
                    navigationController.currentDestination?.id == R.id.walletMainFragment ||
                    navigationController.currentDestination?.id == R.id.transferFragment-> {
                    Log.i(TAG, "destination requirement met, height diff = $heightDiff")
                    if (heightDiff <= threshold) {
                        onHideKeyboard()
                    } else {
                        onShowKeyboard()
                    }
                }
                // While the destination declares a CHANGE_BILL_P2P argument, keyboard changes
                // leave the bar as it is.
                navigationController.currentDestination?.id == R.id.receiveEnterFragment -> {
                    // Reads the arguments declared on the destination in the graph, not the Bundle
                    // passed when navigating, so this check can disagree with the one in
                    // onDestinationChanged.
                    val currentDestination = navigationController.currentDestination
                    if (currentDestination != null
                        && !currentDestination.arguments.containsKey("CHANGE_BILL_P2P")) {
                        Log.i(TAG, "receiveEnterFragment has no CHANGE_BILL_P2P key, height diff = $heightDiff")
                        if (heightDiff <= threshold) {
                            onHideKeyboard()
                        } else {
                            onShowKeyboard()
                        }
                    }
                }
            }
        }
    }

    /**
     * The theme is set before super.onCreate and before inflation, so the views use it. The
     * content view must exist before navigationController, the bottom bar or the keyboard listener
     * is touched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        navigationController.addOnDestinationChangedListener(this)

        initBottomNavigation()
        attachKeyboardListener()
        // A card read becomes a navigation to the transfer screen with the card number as
        // RECEIVER_CARD_NFC, but only while cacheRepository reports an authorized user; the expiry
        // date is not passed on, and read errors are only logged.
        nfcCallbackHandler = NFCCallbackHandler(object : NFCCallbackHandler.NFCCallback {
            override fun onCardDataReceived(cardNumber: String, expiryDate: String) {
                if (cacheRepository.isUserAuthorized()) {
                    navigationController.navigate(R.id.action_global_transferFragment, bundleOf(
                        "RECEIVER_CARD_NFC" to cardNumber
                    ))
                }
            }

            override fun onError(error: Throwable) {
                Log.e("Base Activity", "NFC reader error", error)
            }
        })
        nfcCallbackHandler.enableReaderMode(this)
    }

    /**
     * The listener, if one is set, is told about every press but cannot consume it. When no
     * destination lies on the nav host's child back stack and the screen is not authFragment,
     * exiting takes two presses within two seconds; otherwise the press goes straight to the
     * default handling.
     */
    override fun onBackPressed() {
        backPressedListener?.onBackButtonPressed()
        if (supportFragmentManager?.findFragmentById(R.id.base_nav_host_fragment)!!.childFragmentManager!!.backStackEntryCount < 1 &&
            navigationController.currentDestination?.id != R.id.authFragment) {
            if (backPressedOnce) {
                super.onBackPressed()
                return
            }

            backPressedOnce = true
            Toast.makeText(
                this,
                getString(R.string.app_text_exit),
                Toast.LENGTH_SHORT
            )
                .show()
            // Resets the flag after 2 seconds; both subscribe callbacks are empty because only the
            // side effect matters.
            Completable.timer(2L, TimeUnit.SECONDS)
                .doOnComplete { backPressedOnce = false }
                .subscribe({}, {})
                .disposeBy(disposeBag)

            return
        }
        super.onBackPressed()
    }

    override fun getNavController(): NavController = navigationController

    override fun onSupportNavigateUp(): Boolean = navigationController.navigateUp()

    /**
     * Called by NavController on each destination change, starting with the current destination
     * when the listener is added in onCreate.
     */
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        Log.d(TAG, "argument keys: ${navigationController.currentDestination?.arguments?.keys?.joinToString(", ")}")
        Log.d(TAG, "argument keys from bundle: ${arguments?.keySet()?.joinToString(", ")}")
        // Turned back on for every destination; only the receiveEnterFragment case with
        // CHANGE_BILL_P2P in the passed bundle turns it off again.
        isKeyboardListenerEnabled = true

        runOnUiThread {
            when(destination.id) {
                R.id.billList,
                R.id.mainFragment,
                R.id.scannerFragment,
                R.id.walletMainFragment,
                R.id.transferFragment -> {
                    findViewById<CoordinatorLayout>(R.id.bottomAppBarContainer).visibility = View.VISIBLE
                    if (destination.id == R.id.mainFragment) {
                        // Checks the third menu item (index 2) so the bar matches the main screen
                        // even when it is reached without a tap, such as by going back.
                        findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.getItem(2).isChecked = true
                    }
                }
                R.id.receiveEnterFragment -> {
                    // Uses the Bundle passed with the navigation. With CHANGE_BILL_P2P present,
                    // the bar stays hidden and keyboard changes cannot bring it back until the
                    // next destination change.
                    if (arguments != null && arguments.containsKey("CHANGE_BILL_P2P")) {
                        isKeyboardListenerEnabled = false
                        findViewById<CoordinatorLayout>(R.id.bottomAppBarContainer).visibility = View.GONE
                    } else {
                        findViewById<CoordinatorLayout>(R.id.bottomAppBarContainer).visibility = View.VISIBLE
                        if (destination.id == R.id.mainFragment) {
                            findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.getItem(2).isChecked = true
                        }
                    }
                }
                else -> findViewById<CoordinatorLayout>(R.id.bottomAppBarContainer).visibility = View.GONE
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and nothing here clears
     * it.
     */
    fun setBackPressedListener(listener:BackPressedListener) {
        backPressedListener = listener
    }

    interface BackPressedListener {
        fun onBackButtonPressed()
    }

    fun setOfflineMode(status: Boolean) {
        isOfflineMode = status
    }

    private fun initBottomNavigation() {
        // Starts with main selected; the item listener is attached afterwards, so this first
        // selection does not trigger navigation.
        findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.main
        findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnNavigationItemSelectedListener(object: BottomNavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(it: MenuItem): Boolean {
                // When online, a tap on the item already selected returns false and does nothing.
                // A tap on another item navigates through a global action and returns true, so the
                // bar checks it; unknown ids also return true without navigating.
                if (!isOfflineMode) {
                    if (findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId != it.itemId) {
                        when(it.itemId) {
                            R.id.receive -> {
                                navigationController.navigate(R.id.action_global_receiveEnterFragment)
                                return true
                            }
                            R.id.wallet -> {
                                navigationController.navigate(R.id.action_global_walletMainFragment)
                                return true
                            }
                            R.id.main -> {
                                navigationController.navigate(R.id.action_global_to_mainFragment, bundleOf("IS_OFFLINE_MODE" to isOfflineMode))
                                return true
                            }
                            R.id.billList -> {
                                navigationController.navigate(R.id.action_global_billsListFragment)
                                return true
                            }
                            R.id.transfer -> {
                                navigationController.navigate(R.id.action_global_transferFragment)
                                return true
                            }
                            else -> return true
                        }
                    } else return false // false so that the bottom nav. item doesn't get checked
                }
                else {
                    // no checking if code gets here - displays re-login dialog
                    if (navigationController.currentDestination?.id != it.itemId) {
                        // When offline, the dialog appears only if the tapped item's id differs
                        // from the current destination id; every offline path returns false, so
                        // the checked item never changes.
                        displayReLoginDialog()
                        return false
                    }
                }
                return false
            }

        })
    }

    /**
     * Cancel only dismisses the dialog; re-login dismisses it and navigates through the global
     * logout action.
     */
    private fun displayReLoginDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(
                getString(R.string.dialog_title_alert)
            )
            .setMessage(
                getString(R.string.dialog_message_re_login)
            )
            .setPositiveButton(getString(R.string.dialog_cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .setNegativeButton(
                getString(R.string.dialog_re_login),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    navigationController.navigate(R.id.action_global_logout)
                }
            )
                .create()
        dialog.show()
        // Recoloured after show(), because getButton returns the buttons only once the dialog has
        // been shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
            ResourcesCompat.getColor(resources, R.color.colorAccent, null)
        )
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
            ResourcesCompat.getColor(resources, R.color.colorAccent, null)
        )
    }


    /**
     * Drops the pending back-press timer and removes the layout listener from the root view it was
     * added to, before super.onDestroy tears the views down.
     */
    override fun onDestroy() {
        disposeBag.clear()
        if (isKeyboardListenersAttached) {
            val root = findViewById<ConstraintLayout>(R.id.root)
            root.viewTreeObserver.removeOnGlobalLayoutListener(keyboardLayoutListener)
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "BaseActivity"
    }
}
