/*
 * Shows tokenized cards and Masterpass cards together in one RecyclerView, with every row using
 * the same wallet-card layout. All items sit in one untyped list. getItemViewType picks a view
 * type from each item's runtime class, onCreateViewHolder inflates a view for that type, and
 * onBindViewHolder fills the row and wires its taps. A tap reports the row position through
 * OnSelectCardListener, and a long-press on a tokenized card passes that card to copyCardNumber.
 * setData only appends, so callers call clear first to replace the list; updateTokenizedCardNumber
 * edits a held card in place and then rebinds.
 */
package com.briveto.qrpay.ui.payment.services.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardItem
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.utils.views.MaskWatcher
import com.briveto.qrpay.utils.views.UniversalViewHolder
import kotlinx.android.synthetic.main.item_wallet_card.view.*

class PickWalletCardAdapter(
    private val context: Context,
    private val copyCardNumber: (card: ItemTokenCard) -> Unit,
    private val onSelectCardListener: OnSelectCardListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The value passed in is the row's adapter position captured when the row was bound, not a
    // field of the card.
    interface OnSelectCardListener {
        fun onSelectCardId(id: Int)
    }

    // View types chosen from an item's class; an item of any other class gets -1.
    companion object {
        const val TOKENIZE_CARD = 1
        const val MASTERPASS_CARD = 2
    }

    private val layoutInflater = LayoutInflater.from(context)
    // Typed as Any so both card classes can share one list; each element's class decides the row's
    // view type.
    private val items = ArrayList<Any>()

    fun setData(data: List<ItemTokenCard>) {
        // Adds to whatever is already held, so two calls with 2 and then 3 cards give 5 rows.
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyDataSetChanged()
    }

    fun updateTokenizedCardNumber(cardId: Int, pan: String) {
        // Searches tokenized cards only, and first throws NoSuchElementException when no card has
        // cardId. The found object is changed in place, so the full rebind shows the new pan.
        val card = items.filterIsInstance<ItemTokenCard>().first { it.id == cardId }
        card.pan = pan
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Any other class returns -1; that row gets a bare View from onCreateViewHolder, and
        // onBindViewHolder has no branch for it.
        return when (items[position]) {
            is ItemTokenCard -> TOKENIZE_CARD
            is MasterpassCardItem -> MASTERPASS_CARD
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TOKENIZE_CARD -> {
                val view = layoutInflater.inflate(R.layout.item_wallet_card, parent, false)
                UniversalViewHolder(view)
            }
            MASTERPASS_CARD -> {
                val view = layoutInflater.inflate(R.layout.item_wallet_card, parent, false)
                UniversalViewHolder(view)
            }
            else -> {
                val view = View(context)
                UniversalViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TOKENIZE_CARD -> {
                val item = items[position] as? ItemTokenCard
                item?.let {
                    with(holder.itemView) {
                        // Uses the bundled Mastercard drawable when the card has no logo.
                        Glide.with(context)
                            .load(it.logo ?: R.drawable.ic_mastercard)
                            .into(itemWalletCardLogo)
                        // A recycled row still carries watchers from its previous card, so they
                        // are removed before this bind's single mask watcher is added.
                        itemWalletCardNumber.removeBoundWatchers()
                        itemWalletCardNumber.addBoundWatcher(
                            MaskWatcher(
                                "#### #### #### ####"
                            )
                        )
                        itemWalletCardName.text = it.name
                        itemWalletCardNumber.text = it.pan
                        imSettings.visibility = View.GONE
                        rootCard.setOnClickListener {
                            // Sends the position captured at this bind as the selected id.
                            onSelectCardListener.onSelectCardId(position)
                        }
                        // Only tokenized rows get a long-press; returning true consumes the event.
                        setOnLongClickListener {
                            copyCardNumber.invoke(item)
                            true
                        }
                    }
                }
            }
            MASTERPASS_CARD -> {
                val item = items[position] as? MasterpassCardItem
                item?.let {
                    with(holder.itemView) {
                        // Masterpass rows always show the fixed Masterpass drawable, whatever the
                        // item holds.
                        Glide.with(context)
                            .load(R.drawable.ic_masterpass_card)
                            .into(itemWalletCardLogo)
                        itemWalletCardNumber.removeBoundWatchers()
                        itemWalletCardNumber.addBoundWatcher(
                            MaskWatcher(
                                "#### #### #### ####"
                            )
                        )
                        itemWalletCardName.text = it.name
                        itemWalletCardNumber.text = it.pan
                        imSettings.visibility = View.GONE
                        rootCard.setOnClickListener {
                            onSelectCardListener.onSelectCardId(position)
                        }
                    }
                }
            }
        }
    }
}
