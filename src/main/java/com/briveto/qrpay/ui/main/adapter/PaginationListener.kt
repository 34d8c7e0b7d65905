/*
 * Asks a subclass to load the next page once the list has been scrolled to its end. The load only
 * happens when the subclass's loading, last-page, history-shown and local-data checks all allow
 * it.
 */
package com.briveto.qrpay.ui.main.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    abstract fun getPageSize(): Int
    abstract fun isLoading(): Boolean
    abstract fun isLastPage(): Boolean
    abstract fun isHistoryDisplayed(): Boolean
    abstract fun isLocal(): Boolean

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val totalItemCount = layoutManager.itemCount
        val visibleItemCount = layoutManager.childCount
        val firstItemPosition = layoutManager.findFirstVisibleItemPosition()

        if (!isLoading() && !isLastPage() && isHistoryDisplayed() && !isLocal()) {
            // With a page size of 20, 25 items and 7 visible from position 18 give 25 >= 25, so it
            // loads; a first position of 0, or 20 items or fewer, never load.
            if ((visibleItemCount + firstItemPosition) >= totalItemCount
                && firstItemPosition > 0 && totalItemCount > getPageSize()
            ) {
                loadNextPage()
            }
        }
    }

    abstract fun loadNextPage()

    private companion object {
        private const val TAG = "PaginationListener"
    }
}
