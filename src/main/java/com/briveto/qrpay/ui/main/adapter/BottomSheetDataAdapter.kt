/*
 * Shows a mixed list of history headers, payment entries and notifications in one RecyclerView,
 * picking each row's layout from its item's runtime type. setData swaps in a new list and redraws
 * every row, and onBindViewHolder then fills the row by casting the item to that same type. It
 * also serves the sticky-header decoration: it finds the nearest header at or above a position,
 * binds its text into the pinned view and names its layout. Items of any other type get a blank
 * View row that is never filled.
 */
package com.briveto.qrpay.ui.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.HistoryEntry
import com.briveto.qrpay.ui.main.adapter.models.HistoryHeader
import com.briveto.qrpay.ui.main.adapter.models.HistoryNotification
import com.briveto.qrpay.utils.views.UniversalViewHolder
import kotlinx.android.synthetic.main.item_history_header.view.*
import kotlinx.android.synthetic.main.item_history_notification.view.*
import kotlinx.android.synthetic.main.item_history_payment.view.*

class BottomSheetDataAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    StickyHeaderItemDecoration.StickyHeaderInterface {

    // View-type codes returned by getItemViewType and matched in onCreateViewHolder.
    private companion object {
        private const val TAG = "Adapter"
        const val HISTORY_HEADER = 0
        const val HISTORY_PAYMENT = 1
        const val HISTORY_NOTIFICATION = 2
    }

    // Maps status codes to the label put into the status string; a code not listed, such as 4,
    // gives an empty label.
    private val transactionStatus = mapOf(
        0 to "нова",
        1 to "успішна",
        2 to "неуспішна",
        3 to "реверс",
        10 to "в процесі"
    )

    private val layoutInflater = LayoutInflater.from(context)
    private var items = emptyList<Any>()

    // Keeps the given list as the items and asks RecyclerView to rebind every row.
    fun setData(data: List<Any>) {
        this.items = data
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    // Unknown item types map to NO_POSITION (-1), which onCreateViewHolder turns into an empty
    // View.
    override fun getItemViewType(position: Int): Int =
        when (items[position]) {
            is HistoryHeader -> HISTORY_HEADER
            is HistoryEntry -> HISTORY_PAYMENT
            is HistoryNotification -> HISTORY_NOTIFICATION
            else -> RecyclerView.NO_POSITION
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            HISTORY_HEADER ->
                layoutInflater.inflate(R.layout.item_history_header, parent, false)
                    .let { UniversalViewHolder(it) }
            HISTORY_PAYMENT ->
                layoutInflater.inflate(R.layout.item_history_payment, parent, false)
                    .let { UniversalViewHolder(it) }
            HISTORY_NOTIFICATION ->
                layoutInflater.inflate(R.layout.item_history_notification, parent, false)
                    .let { UniversalViewHolder(it) }
            else -> View(context).let { UniversalViewHolder(it) }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A field that is absent is cleared, so a recycled row shows nothing of its earlier entry.
        when (items[position]) {
            is HistoryHeader -> {
                val header = items[position] as HistoryHeader
                holder.itemView.apply {
                    itemHistoryHeaderText.text = header.header
                }
            }
            is HistoryEntry -> {
                val entry = items[position] as HistoryEntry
                holder.itemView.apply {
                    // A null logo loads the default transaction icon instead.
                    Glide.with(context)
                        .load(entry.serviceLogo ?: R.drawable.ic_transaction_history_default)
                        .into(itemHistoryPaymentIcon)
                    entry.status?.let { status ->
                        itemHistoryPaymentStatus.text =
                            context.getString(
                                R.string.history_payment_status,
                                transactionStatus[status] ?: ""
                            )
                    } ?: run { itemHistoryPaymentStatus.text = "" }
                    entry.serviceName?.let { name -> itemHistoryPaymentName.text = name }
                        ?: run { itemHistoryPaymentName.text = "" }
                    // Amounts are in hundredths, so 12345 is passed to the format string as
                    // 123.45.
                    entry.amount?.let { amount ->
                        itemHistoryPaymentAmount.text = context.getString(
                            R.string.history_payment_amount,
                            amount.toFloat() / 100
                        )
                    } ?: run { itemHistoryPaymentAmount.text = "" }
                    // The fee is scaled the same way, so 250 becomes 2.5.
                    entry.fee?.let { fee ->
                        itemHistoryPaymentFee.text = context.getString(
                            R.string.history_payment_commission,
                            fee.toFloat() / 100
                        )
                    } ?: run { itemHistoryPaymentFee.text = "" }
                }
            }
            is HistoryNotification -> {
                val notification = items[position] as HistoryNotification
                holder.itemView.apply {
                    itemHistoryNotificationTitle.text = notification.title
                    itemHistoryNotificationDescription.text = notification.description
                    // The icon id is a drawable resource id, loaded through ResourcesCompat with
                    // no theme.
                    notification.iconId?.let { iconId ->
                        itemHistoryNotificationIcon.setImageDrawable(
                            ResourcesCompat.getDrawable(resources, iconId, null)
                        )
                    } ?: itemHistoryNotificationIcon.setImageDrawable(null)
                }
            }
        }
    }

    // Walks back from itemPosition to the nearest header. With [header, entry, entry], position 2
    // checks 2, then 1, then 0, and returns 0. It returns null if no header is found, and also for
    // a negative position.
    override fun getHeaderPositionForItem(itemPosition: Int): Int? {
        var currentItemPosition = itemPosition
        while (currentItemPosition >= 0) {
            if (isHeader(currentItemPosition)) return currentItemPosition
            else currentItemPosition -= 1
        }
        return null
    }

    // The given position must hold a HistoryHeader, as getHeaderPositionForItem returns; any other
    // item makes the cast throw.
    override fun bindHeaderData(header: View, headerPosition: Int) {
        (items[headerPosition] as HistoryHeader).apply {
            header.itemHistoryHeaderText.text = this.header
        }
    }

    override fun isHeader(itemPosition: Int): Boolean = items[itemPosition] is HistoryHeader

    // Uses the same layout as the header rows, so the pinned header looks like the row it stands
    // for.
    override fun getHeaderLayout(headerPosition: Int): Int = R.layout.item_history_header
}
