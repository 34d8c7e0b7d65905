/*
 * Draws a coloured strip with an icon behind a wallet row while the user swipes it left, and stops
 * the add-card row from being swiped at all. ItemTouchHelper calls getMovementFlags to decide what
 * may move and onChildDraw on each frame of a swipe. The drawable, colour and paint are loaded
 * once in the constructor and reused on every frame. The class is abstract, so a subclass must
 * supply onSwiped to act on a finished swipe.
 */
package com.briveto.qrpay.ui.wallet.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.briveto.qrpay.R

/**
 * Drag directions are 0 and swipe is LEFT only, so rows can't be reordered and only leftward
 * swipes start.
 */
abstract class SwipeToDeleteCallback(context: Context) : ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.LEFT) {
    private val icon: Drawable?
    private val background: ColorDrawable
    private val backgroundColor: Int
    private val clearPaint: Paint
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // the "add card" row can't be swiped
        if (viewHolder.itemViewType == WalletAdapter.ITEM_ADD_CARD) return ItemTouchHelper.ACTION_STATE_IDLE
        return super.getMovementFlags(recyclerView, viewHolder)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Never accepts a move; drag is already off through the zero drag flags.
        return false
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // The superclass moves the row by dX; the background and icon are then painted into the
        // strip the row uncovers.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        background.color = backgroundColor
        val itemView = viewHolder.itemView
        val itemHeight = itemView.height
        // Centres the icon vertically and uses the same gap as its inset from the edge: a 200 px
        // row with a 48 px icon gives 76.
        val iconMargin = (itemHeight - icon!!.intrinsicHeight) / 2
        val xMarkTop = itemView.top + (itemView.height - icon.intrinsicHeight) / 2
        val xMarkBottom = icon.intrinsicHeight + xMarkTop
        if (dX > 0) {
            val xMarkLeft = itemView.left + iconMargin + icon.intrinsicWidth
            val xMarkRight = itemView.left + iconMargin
            icon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom)
            background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt() + 30, itemView.bottom)
        } else if (dX < 0) {
            // Icon sits near the right edge: with right 1080, margin 76 and width 48 it spans 956
            // to 1004.
            val xMarkLeft = itemView.right - iconMargin - icon.intrinsicWidth
            val xMarkRight = itemView.right - iconMargin
            icon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom)
            // The strip starts where the shifted row now ends, a further 30 px plus paddingStart
            // back, and ends at the right edge. For example, right 1080, dX -300 and paddingStart
            // 16 give a left edge of 734.
            background.setBounds(itemView.right + dX.toInt() - itemView.paddingStart - 30, itemView.top + itemView.paddingTop, itemView.right, itemView.bottom - itemView.paddingBottom)
        } else {
            // With the row at rest, zero bounds make the background draw nothing.
            background.setBounds(0, 0, 0, 0)
        }
        background.draw(c)
        icon.draw(c)
    }

    private fun clearCanvas(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
        c?.drawRect(left, top, right, bottom, clearPaint)
    }

    init {
        icon = ContextCompat.getDrawable(context, R.drawable.im_edit_card)
        background = ColorDrawable()
        backgroundColor = context.resources.getColor(R.color.colorPrimaryDark)
        // The CLEAR transfer mode erases pixels under anything drawn with this paint.
        clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    }
}
