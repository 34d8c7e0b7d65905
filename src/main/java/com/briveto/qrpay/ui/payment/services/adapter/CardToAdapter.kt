/*
 * Drives a RecyclerView whose position 0 is always a card-number entry row and whose later
 * positions show saved tokenized cards. The shared `items` list holds both kinds as Any, so the
 * caller must add an EnterCardToItem through addItem before setData appends ItemTokenCard entries.
 * Binding row 0 attaches watchers that copy typed text back into that EnterCardToItem. It also
 * publishes onUpdateItemToListener, so outside code can fill in or lock the field. A focus
 * listener shared through focusTime and focusTarget gives focus back when it is lost within
 * minDelta ms of being gained.
 */
package com.briveto.qrpay.ui.payment.services.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.utils.forceShowKeyboard
import com.briveto.qrpay.utils.views.MaskWatcher
import com.briveto.qrpay.utils.views.UniversalViewHolder

class CardToAdapter(
    internal val context: Context,
    private val scan: () -> Unit,
    internal val copyCardNumber: (ItemTokenCard) -> Unit,
    private val onDataReadyListener: OnDataReadyListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index 0 is treated as the entry row whatever its type; every other index is rendered as a
     * tokenized card.
     */
    private val items: MutableList<Any> = mutableListOf()
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Stays null until row 0 is first bound; each rebind replaces it with an object tied to that
     * row's current view.
     */
    var onUpdateItemToListener: OnUpdateEnterCardToListener? = null

    interface OnUpdateEnterCardToListener {
        fun onUpdateEnterCard(pan: String)
        fun blockEntering()
    }

    interface OnDataReadyListener {
        fun onReady()
    }

    data class EnterCardToItem(
        var cardNumber: String? = null
    )

    companion object {
        const val TAG = "CardToAdapter"
        const val REQUEST_CODE_SCAN_CARD_TO = 1
        /**
         * These two values are the only ones getItemViewType returns.
         */
        const val ENTER_CARD = 0
        const val TOKENIZE_CARD = 1
    }

    fun addItem(item: Any) {
        Log.i(TAG, "adding item")
        items.add(item)
        notifyDataSetChanged()
    }

    /**
     * Appends rather than replaces, so calling it twice without clear() duplicates the cards;
     * onReady fires only after the change notification.
     */
    fun setData(data: List<ItemTokenCard>) {
        Log.i(TAG, "setting data")
        items.addAll(data)
        notifyDataSetChanged()
        onDataReadyListener?.onReady()
    }

    /**
     * Requires a non-empty list starting with an EnterCardToItem: an empty list throws
     * NoSuchElementException and another first type throws ClassCastException. A null pan leaves
     * the stored number unchanged.
     */
    fun setScannedCardData(
        pan: String?
    ) {
        (items.first() as EnterCardToItem).also { updatedItem ->
            pan?.let {
                updatedItem.cardNumber = pan
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own mutable list, so it reflects every later change, including text
     * typed into row 0.
     */
    fun getEnteredData(): List<Any?> {
        return items
    }

    /**
     * Example: with [entry, card id 5, card id 7], id 7 gives index 2; no match gives null. A card
     * with a null id checked before the match throws because of `!!`.
     */
    fun getCardPositionById(id: Int): Int? {
        return items.firstOrNull { item ->
            item is ItemTokenCard && item.id!! == id
        }?.let {
            return items.indexOf(it)
        }
    }

    /**
     * Throws NoSuchElementException when no card has this id; the card's pan is changed in place
     * before a full refresh.
     */
    fun updateTokenizedCardNumber(id: Int, updatedPan: String) {
        val updatingItem = items.filterIsInstance<ItemTokenCard>().first {
            it.id == id
        }
        updatingItem.pan = updatedPan
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(position: Int): Any {
        return items[position]
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ENTER_CARD -> UniversalViewHolder(
                layoutInflater.inflate(
                    R.layout.item_enter_card_to,
                    parent,
                    false
                )
            )

            TOKENIZE_CARD -> UniversalViewHolder(
                layoutInflater.inflate(
                    R.layout.item_tokenize_card,
                    parent,
                    false
                )
            )

            else -> UniversalViewHolder(View(context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Chooses the layout branch by position rather than by view type, which matches
        // getItemViewType's split.
        when (position) {
            0 -> {
                holder.itemView.also { itemView ->
                    val item = items[0] as? EnterCardToItem

                    val pan: TextInputEditText = itemView.findViewById(R.id.edCardPan)

                    // Views are recycled, so clearing earlier watchers keeps repeated binds from
                    // stacking masks and writers.
                    pan.removeBoundWatchers()
                    pan.addBoundWatcher(MaskWatcher("#### #### #### ####"))
                    pan.addBoundWatcher(object : TextWatcher {
                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                            return
                        }

                        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                            return
                        }

                        override fun afterTextChanged(editable: Editable?) {
                            // Blank input is stored as an empty string rather than null.
                            item?.cardNumber = if (editable.isNullOrBlank()) "" else editable.toString()
                        }
                    })

                    pan.onFocusChangeListener = onFocusChangeListener

                    onUpdateItemToListener = object : OnUpdateEnterCardToListener {
                        override fun onUpdateEnterCard(pan: String) {
                            Log.d(TAG, "on update enter card triggered")
                            // The field is looked up from the captured itemView on each call, so
                            // it acts on whichever view row 0 last bound.
                            itemView.findViewById<TextInputEditText>(R.id.edCardPan).setText(pan)
                        }

                        override fun blockEntering() {
                            itemView.findViewById<TextInputEditText>(R.id.edCardPan).isEnabled = false
                            itemView.findViewById<AppCompatImageView>(R.id.imScanTo).isEnabled = false
                        }
                    }


                    // Runs after the watchers are attached, so the restored number is masked and
                    // written back to the item.
                    item?.let {
                        pan.setText(item.cardNumber)
                    }

                    itemView.findViewById<AppCompatImageView>(R.id.imScanTo).setOnClickListener {
                        scan()
                    }
                }
            }

            else -> {
                holder.itemView.also { itemView ->
                    val cardItem = items[position] as? ItemTokenCard

                    val logo: AppCompatImageView = itemView.findViewById(R.id.itemWalletCardLogo)
                    val cardName: AppCompatTextView = itemView.findViewById(R.id.itemWalletCardName)
                    val panTextView: AppCompatTextView = itemView.findViewById(R.id.itemWalletCardNumber)

                    val logoTarget = cardItem?.logo?.let {
                        logo.visibility = View.VISIBLE
                        Glide
                            .with(itemView.context)
                            .load(cardItem.logo)
                            .into(itemView.findViewById<AppCompatImageView>(R.id.itemWalletCardLogo))
                    }

                    // Glide is only called when a logo URL exists; otherwise the target is null
                    // and the image is hidden.
                    if (logoTarget == null) {
                        logo.visibility = View.GONE
                    }

                    if (cardItem?.name != null) {
                        cardName.visibility = View.VISIBLE
                        cardName.text = cardItem.name ?: ""
                    } else {
                        cardName.visibility = View.GONE
                    }

                    panTextView.removeBoundWatchers()
                    panTextView.addBoundWatcher(MaskWatcher("#### #### #### ####"))
                    // Set after the mask watcher is added so the stored pan is displayed in the
                    // masked format.
                    panTextView.text = cardItem?.pan ?: ""

                    if (cardItem != null) {
                        itemView.setOnLongClickListener {
                            copyCardNumber(cardItem)
                            true
                        }
                    }
                }
            }
        }
    }

    /**
     * Position 0 is the entry row; every later position is a tokenized card.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return ENTER_CARD
        }

        return TOKENIZE_CARD
    }


    /**
     * Kept on the adapter rather than per view, so the timing check spans all rows that use the
     * shared listener.
     */
    internal var focusTarget: View? = null
    internal var focusTime: Long = 0

    // Shows the keyboard on focus; if focus is lost right after being gained, it is given back to the same view.
    private val onFocusChangeListener = object : View.OnFocusChangeListener {
        // Example: a gain at t=1000 ms with focusTime 0 records 1000. A loss at 1200 gives an
        // interval of 200 ≤ 300, so focus is reclaimed for the same view. A loss at 1500 gives
        // 500, so it is accepted. A second gain at 1100 is within 300 ms, so it is ignored and
        // focusTime is kept.
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            val currentTime = System.currentTimeMillis()
            val interval = currentTime - focusTime

            if (hasFocus) {
                if (interval > minDelta) {
                    focusTime = currentTime
                    focusTarget = view
                    context.forceShowKeyboard()
                }
            } else {
                if (interval <= minDelta) {
                    if (view == focusTarget) {
                        // Posting defers the request until the current focus change has finished
                        // dispatching.
                        focusTarget?.post(object : Runnable {
                            override fun run() {
                                focusTarget!!.requestFocus()
                                context.forceShowKeyboard()
                            }
                        })
                    }
                }
            }
        }

    }

    /**
     * In milliseconds. It is declared after the listener but read only when a focus change
     * happens, by which time it is initialized.
     */
    internal val minDelta = 300
}
