/*
 * Backs the wallet list with one mixed list of token cards and Masterpass cards, plus one add-card
 * header row kept at its end. Each entry maps to a view type and is bound to its row layout. Taps
 * and long presses leave through CardListener. setData replaces the whole list and appends the
 * header again. removeItem, removeCardByAlias and updateTokenizedCardNumber edit the list in
 * place. Each change that goes through calls notifyDataSetChanged, which rebinds every row. The
 * swipe callback checks ITEM_ADD_CARD to keep the header row from being swiped.
 */
package com.briveto.qrpay.ui.wallet.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardItem
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.ui.main.adapter.models.PaymentHeader
import com.briveto.qrpay.utils.views.MaskWatcher
import com.briveto.qrpay.utils.views.UniversalViewHolder

import kotlinx.android.synthetic.main.item_wallet_add_card.view.*
import kotlinx.android.synthetic.main.item_wallet_card.view.*

class WalletAdapter(private val context: Context, private var cardListener: CardListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    // Holds items of any type; only PaymentHeader, ItemTokenCard and MasterpassCardItem get a real
    // row.
    private var items: MutableList<Any> = mutableListOf()

    init {
        // The header is present before any setData, so an empty wallet still shows the add-card
        // row.
        items.add(PaymentHeader("Додати картку в гаманець"))
    }

    companion object{
        const val ITEM_ADD_CARD = 0
        const val ITEM_CARD = 1
    }

    // The given order is kept, with the header always placed last.
    fun setData(data: List<Any>) {
        items.clear()
        items.addAll(data.toMutableList())
        items.add(PaymentHeader("Додати картку в гаманець"))
        notifyDataSetChanged()
    }
    // Indexes straight into the list, so an out-of-range position throws.
    fun getItem(position: Int) : Any = items[position]
    // This also drops the header, so no add-card row shows until the next setData.
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
    // The position counts the header too, so passing the last index removes the add-card row.
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyDataSetChanged()
    }

    fun removeCardByAlias(cardAliasName: String){
        // Matches only Masterpass cards by name; if several share a name, the last one goes. With
        // no match, nothing changes and no refresh is sent.
        val itemRemove = items.indexOfLast { it is MasterpassCardItem && it.name == cardAliasName }
        if(itemRemove != -1){
            items.removeAt(itemRemove)
            notifyDataSetChanged()
        }
    }

    fun updateTokenizedCardNumber(id: Int, pan: String){
        // first throws NoSuchElementException when no token card has this id.
        val itemUpdate = items.filterIsInstance<ItemTokenCard>().first { it.id == id }
        itemUpdate.pan = pan
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    // Any other item type gets -1; onCreateViewHolder gives it a bare View and no bind branch
    // touches it.
    override fun getItemViewType(position: Int): Int {
        return when(items[position]){
            is PaymentHeader -> ITEM_ADD_CARD
            is ItemTokenCard -> ITEM_CARD
            is MasterpassCardItem -> ITEM_CARD
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            ITEM_ADD_CARD -> {
                UniversalViewHolder(layoutInflater.inflate(R.layout.item_wallet_add_card, parent, false)) }
            ITEM_CARD -> {
                // The number's mask is added once per row view, not on each bind of a recycled row.
                UniversalViewHolder(layoutInflater.inflate(R.layout.item_wallet_card, parent, false)
                    .apply { itemWalletCardNumber.addTextChangedListener(MaskWatcher("#### #### #### ####")) }) }
            else -> {
                UniversalViewHolder(View(context))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is PaymentHeader -> holder.itemView.run {
                itemWalletAddCardTitle.text = item.header
                setOnClickListener { cardListener.addCard() } }
            is ItemTokenCard -> holder.itemView.run {
                // Glide loads the card's logo source into the logo view.
                Glide.with(context).load(item.logo).into(itemWalletCardLogo)
                itemWalletCardName.text = item.name
                itemWalletCardNumber.text = item.pan
                imSettings.setOnClickListener { cardListener.onSelectCard(item) }

                // Only an explicit false shows the approval notice; a null isActive counts as
                // active and hides it.
                if(item.isActive == false) {
                    itemWalletCardStatus.visibility = View.VISIBLE
                    itemWalletCardStatus.text = context.getString(R.string.waiting_for_approval)
                }else{
                    itemWalletCardStatus.visibility = View.GONE
                }
                // Returning true consumes the long press so it goes no further.
                setOnLongClickListener { cardListener.getCardNumber(item)
                    return@setOnLongClickListener true
                } }
            is MasterpassCardItem -> holder.itemView.run {
                var cardLogo = R.drawable.ic_masterpass_card
                when {
                    // A PAN starting with 4 gets the Visa drawable. A PAN starting with 5, or a
                    // null PAN, keeps the default Masterpass logo.
                    item.pan?.startsWith("4") == true -> {
                        cardLogo = R.drawable.ic_visa_masterpass
                    }
                    item.pan?.startsWith("5") == true -> {
                    }
                }
                // The status is always hidden here because a recycled view may still show a token
                // card's notice.
                itemWalletCardStatus.visibility = View.GONE
                itemWalletCardLogo.setImageDrawable(ResourcesCompat.getDrawable(resources, cardLogo, null))
                itemWalletCardName.text = item.name
                itemWalletCardNumber.text = item.pan
                imSettings.setOnClickListener { cardListener.onSelectCard(item) }
                // A row view recycled from a token card drops that card's long press.
                setOnLongClickListener(null)
            } }
    }

    interface CardListener{
        fun addCard()
        /**
         * Callers may omit the card, in which case it defaults to null.
         */
        fun getCardNumber(card: ItemTokenCard? = null)
        fun onSelectCard(card: Any)
    }
}
