package com.briveto.qrpay.ui.main.adapter

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the section shown at the top of the list pinned over it. The next section's
 * header pushes the pinned one up as it scrolls into its place.
 */
class StickyHeaderItemDecoration(
    private val recyclerView: RecyclerView,
    private val listener: StickyHeaderInterface
) : RecyclerView.ItemDecoration() {

    // One inflated header view per layout, bound again for every draw.
    private val headerViews = mutableMapOf<Int, View>()

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        val topChild = recyclerView.getChildAt(0) ?: return
        val topChildPosition = recyclerView.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return
        val headerPosition = listener.getHeaderPositionForItem(topChildPosition) ?: return

        val header = getHeaderView(headerPosition)
        val nextHeader = getChildInContact(header.height, headerPosition)
        canvas.save()
        // A following header that reaches the pinned one's bottom moves it up by the overlap.
        if (nextHeader != null) canvas.translate(0f, (nextHeader.top - header.height).toFloat())
        header.draw(canvas)
        canvas.restore()
    }

    private fun getHeaderView(headerPosition: Int): View {
        val layoutId = listener.getHeaderLayout(headerPosition)
        val header = headerViews.getOrPut(layoutId) {
            LayoutInflater.from(recyclerView.context).inflate(layoutId, recyclerView, false)
        }
        listener.bindHeaderData(header, headerPosition)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.height, View.MeasureSpec.UNSPECIFIED)
        val layoutParams = header.layoutParams ?: ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        header.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, recyclerView.paddingLeft + recyclerView.paddingRight, layoutParams.width),
            ViewGroup.getChildMeasureSpec(heightSpec, recyclerView.paddingTop + recyclerView.paddingBottom, layoutParams.height)
        )
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        return header
    }

    /**
     * The header row (other than the pinned one) that overlaps the pinned header's area, if any.
     */
    private fun getChildInContact(headerBottom: Int, headerPosition: Int): View? {
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val position = recyclerView.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position == headerPosition) continue
            if (child.top > headerBottom) break
            if (child.bottom > headerBottom && listener.isHeader(position)) return child
        }
        return null
    }

    interface StickyHeaderInterface {
        /** The position of the header of the section that holds itemPosition, or null if none. */
        fun getHeaderPositionForItem(itemPosition: Int): Int?

        @LayoutRes
        fun getHeaderLayout(headerPosition: Int): Int

        fun bindHeaderData(header: View, headerPosition: Int)

        fun isHeader(itemPosition: Int): Boolean
    }
}
