/*
 * Lists bills in rows that show a formatted date, a description, an amount converted from
 * hundredths and a status icon. The list only grows through setData and shrinks through removeItem
 * or clear. Each change triggers a full rebind. A tap on a row passes that row's bill to the
 * listener.
 */
package com.briveto.qrpay.ui.payment.services.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.BillsListItem
import com.briveto.qrpay.utils.views.UniversalViewHolder
import kotlinx.android.synthetic.main.item_bills_list.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class BillsAdapter(private val context: Context, private val onSelectBillListener: OnSelectBillListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var items = mutableListOf<BillsListItem>()

    /**
     * Appends to the current items instead of replacing them. To show a fresh list, call clear
     * first, or duplicates will remain.
     */
    fun setData(data: List<BillsListItem>) {
        items.addAll(data)
        notifyDataSetChanged()
    }
    /**
     * An out-of-range position makes removeAt throw IndexOutOfBoundsException.
     */
    fun removeItem(position: Int){
        items.removeAt(position)
        notifyDataSetChanged()
    }

    fun clear(){
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_bills_list, parent, false)
        return UniversalViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val itemView = holder.itemView

        try {
            // The date is read as year-month-day with hyphens and shown as day.month.year. If
            // parsing fails, the raw text is shown in its original order with the hyphens turned
            // into dots. A null billDate becomes the text "null", which fails to parse and is
            // shown as it is.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("uk", "UA"))
            val date = inputFormat.parse(item.billDate.toString())
            val outputFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
            if (date != null) {
                itemView.tvDate.text = outputFormat.format(date)
            }
        } catch (e: ParseException) {
            itemView.tvDate.text = item.billDate.toString().replace("-", ".")
        }

        itemView.tvService.text = item.desc.toString()
        // The amount is stored in hundredths and divided as a float. For example, 12345 gives
        // 123.45, and a null amount gives 0.
        val summ = (item.amount?.toInt()?.div(100f) ?: 0f)
        itemView.tvSumm.text = itemView.context.getString(R.string.bill_summ_value, summ)

        // Status 1 means not paid, 10 means confirmed, and any other value means canceled. A null
        // status shows no icon, also in a recycled view that showed one before.
        item.status?.toInt()?.let { status ->
            when (status) {
                1 -> {
                    itemView.imStatus.setBackgroundResource(R.drawable.ic_billl_not_payed)
                }
                10 -> {
                    itemView.imStatus.setBackgroundResource(R.drawable.ic_bills_confirmed)
                }
                else -> {
                    itemView.imStatus.setBackgroundResource(R.drawable.ic_bill_canceled)
                }
            }
        } ?: itemView.imStatus.setBackgroundResource(0)

        // The listener receives the item captured at this bind, which is not looked up again by
        // position at click time.
        itemView.rootCon.setOnClickListener {
            onSelectBillListener.onSelectBill(item)
        }

    }

    /**
     * Callback for row selection. This adapter calls only onSelectBill.
     */
    interface OnSelectBillListener {
        fun onSelectBill(bill: BillsListItem)
        fun onSettingSelect(bill: BillsListItem)
    }


}
