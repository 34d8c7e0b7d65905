/*
 * Shows a full-screen overlay above the activity's content view and steps through a list of hints
 * on it. An inner counter starts at -1; displayHints adds the overlay and advances to the first
 * hint. Swiping left advances and swiping right goes back. Advancing past the last hint removes
 * the overlay. The overlay is also removed by its close button, by a tap while the last hint
 * shows, and by back presses routed through the activity's listener.
 */
package com.briveto.qrpay.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.briveto.qrpay.ui.BaseActivity
import com.briveto.qrpay.utils.views.HintOverlayLayout
import com.briveto.qrpay.utils.views.OnSwipeListener

class HintsHelper(
    private val activity: Activity,
    tabsPosition: HintOverlayLayout.TabsPosition,
    private val hints: List<HintParams>
) : BaseActivity.BackPressedListener {

    private val hintOverlay = HintOverlayLayout(activity)
    private val rootView = activity.window.decorView.findViewById(android.R.id.content) as ViewGroup
    /**
     * max is the last valid index: with three hints it is 2, so states 0 to 2 are displayed and
     * the next swipe left closes the overlay. With an empty list max is -1, so the first advance
     * closes at once.
     */
    private var hintsState = HintsState(hints.size - 1)

    //region Hint

    data class HintParams(
        val transparentShape: Rect,
        val text: String,
        val position: HintPosition,
        val pointerPosition: PointerPosition,
        val isAdditionalOffsetRequired: Boolean = false
    ) {
        enum class HintPosition {
            TOP,
            BOTTOM
        }

        enum class PointerPosition {
            LEFT,
            CENTER,
            RIGHT
        }
    }

    //endregion

    //region States

    private inner class HintsState(val max: Int) {
        var state: Int = -1
            private set

        fun nextHint() {
            if (state + 1 <= max) {
                state++
                hintOverlay.displayHint(hints[state], state)
            } else if (state + 1 > max) {
                // Past the last hint: close the overlay
                closeHints()
            }
        }

        fun previousHint() {
            // At the first hint, a swipe right leaves the state unchanged.
            if (state - 1 >= 0) {
                state--
                hintOverlay.displayHint(hints[state], state)
            }
        }
    }

    //endregion

    //region Back button listener

    override fun onBackButtonPressed() {
        rootView.removeView(hintOverlay)
    }

    //endregion

    init {
        (activity as BaseActivity).setBackPressedListener(this)

        hintOverlay.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        hintOverlay.id = View.generateViewId()
        // A clickable view consumes its touch events, so touches on the overlay are not passed on
        // to the views beneath it.
        hintOverlay.isClickable = true
        hintOverlay.isFocusable = true
        hintOverlay.setOnTouchListener(object : OnSwipeListener(activity) {
            override fun onSwipeLeft() {
                hintsState.nextHint()
            }

            override fun onSwipeRight() {
                hintsState.previousHint()
            }

            override fun onSwipeBottom() {}

            override fun onSwipeTop() {}
        })

        hintOverlay.closeHintsButton.setOnClickListener {
            closeHints()
            rootView.removeView(hintOverlay)
        }

        hintOverlay.setOnClickListener {
            // A tap closes the overlay only when the last hint is showing. Taps on earlier hints
            // do nothing.
            if (hintsState.state == hintsState.max) {
                closeHints()
            }
        }

        // Tabs are set up only when there are at least two hints.
        if (hints.size > 1) {
            hintOverlay.initTabs(hints.size, tabsPosition)
        }
    }

    fun displayHints() {
        rootView.addView(hintOverlay)
        // Moves the state from -1 to 0 and shows the first hint.
        hintsState.nextHint()
    }

    fun closeHints() {
        rootView.removeView(hintOverlay)
    }

    private companion object {
        private const val TAG = "HintsHelper"
    }
}
