/*
 * Supplies the help carousel's pages from a fixed list of three drawable resources. Each page is
 * inflated from item_help, and Glide loads the drawable for its position into the page's image.
 */
package com.briveto.qrpay.ui.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.briveto.qrpay.R
import com.briveto.qrpay.utils.views.UniversalViewHolder
import kotlinx.android.synthetic.main.item_help.view.*

class HelpAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater = LayoutInflater.from(context)
    // The list order sets which image each page index shows, and its size of three matches the
    // help screen's three tabs.
    private var items = listOf(R.drawable.help_scan, R.drawable.help_pay, R.drawable.help_done)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        layoutInflater.inflate(R.layout.item_help, parent, false)
            .let { UniversalViewHolder(it) }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Glide.with(context).load(items[position])
            .into(holder.itemView.helpImage)
    }
}
