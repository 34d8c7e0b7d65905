/*
 * Reports snap position changes from a RecyclerView. Each scroll callback passes through the
 * behavior chosen at that moment. maybeNotifySnapPositionChange then compares the SnapHelper's
 * current position with the last one reported.
 */
package com.briveto.qrpay.ui.main.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.briveto.qrpay.utils.getSnapPosition

/**
 * Tells the listener when the snapped position changes: on every scroll step, or only once the
 * scroll has come to rest.
 */
class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    var behavior: Behavior = Behavior.NOTIFY_ON_SCROLL,
    var onSnapPositionChangeListener: OnSnapPositionChangeListener? = null
) : RecyclerView.OnScrollListener() {

    enum class Behavior {
        NOTIFY_ON_SCROLL,
        NOTIFY_ON_SCROLL_STATE_IDLE
    }

    /**
     * Starts at NO_POSITION, so the first real position found counts as a change.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL) {
            maybeNotifySnapPositionChange(recyclerView)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            maybeNotifySnapPositionChange(recyclerView)
        }
    }

    private fun maybeNotifySnapPositionChange(recyclerView: RecyclerView) {
        val snapPosition = snapHelper.getSnapPosition(recyclerView)
        // Fires only on a change: scrolling from item 2 to 3 calls onScrolled many times, but the
        // listener is called only once, as the value goes from 2 to 3.
        if (this.snapPosition != snapPosition) {
            onSnapPositionChangeListener?.onSnapPositionChange(snapPosition)
            // Updated even when no listener is set, so a listener attached later hears only of
            // later changes.
            this.snapPosition = snapPosition
        }
    }
}
