/*
 * Feeds a RecyclerView with a mixed list of payment sources: a manual card entry form, tokenized
 * cards and Masterpass cards. getItemViewType picks each row's type from the item's runtime class,
 * and each type is inflated from its own layout. The entry form writes what the user types
 * straight into the EnterCardFromItem it shows, so getEnteredData returns live values, and
 * setScannedCardData pushes scanner results into that item and rebinds. Each bind of the entry row
 * replaces onUpdateItemFromListener with an object tied to that row's views, which callers use to
 * animate the expanded section, change the CVV keyboard action or disable input. The three entry
 * fields share one focus listener that uses focusTime, focusTarget and minDelta to pull focus back
 * after a quick loss.
 */
package com.briveto.qrpay.ui.payment.services.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardItem
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.utils.forceShowKeyboard
import com.briveto.qrpay.utils.views.MaskWatcher
import com.briveto.qrpay.utils.views.UniversalViewHolder

/**
 * scan runs when the scan icon in the entry row is tapped; copyCardNumber receives the token card
 * that was long-pressed.
 */
class CardFromAdapter(private val context: Context, private val scan: () -> Unit, private val copyCardNumber: (ItemTokenCard) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val REQUEST_CODE_SCAN_CARD_FROM = 0
        /**
         * View types returned by getItemViewType; any other item class maps to -1 and gets an
         * empty View with nothing bound to it.
         */
        const val ENTER_CARD = 0
        const val TOKENIZE_CARD = 1
        const val MASTERPASS_CARD = 2
    }

    /**
     * Backs the manual entry row; the text watchers overwrite these fields on every edit, storing
     * blank input as an empty string rather than null.
     */
    data class EnterCardFromItem(
        var cardNumber: String? = null,
        var expireDate: String? = null,
        var cvv: String? = null
    )

    /**
     * Holds rows of three unrelated classes, so it is typed Any and sorted by is-checks; the entry
     * row always reads index 0, so an EnterCardFromItem is expected first.
     */
    private var items = mutableListOf<Any>()
    private val layoutInflater = LayoutInflater.from(context)

    /**
     * Null until the entry row is first bound; each later bind of that row replaces it, so it
     * drives the most recently bound entry views.
     */
    var onUpdateItemFromListener: OnUpdateItemFromListener? = null
        private set

    /**
     * expand and collapse only animate when this flag differs from the requested state; starting
     * at true makes collapse the first call that has an effect.
     */
    var isExpanded = true

    /**
     * focusTime and focusTarget record the last accepted focus gain; minDelta is the window in
     * milliseconds that the focus listener compares against.
     */
    var focusTime = 0L
    var focusTarget: View? = null
    val minDelta = 300

    fun addItem(item: Any) {
        items.add(item)
        notifyDataSetChanged()
    }

    /**
     * Appends rather than replacing, so clear() must run first to reload the list.
     */
    fun setData(data: List<Any>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setScannedCardData(pan: String?, expiryDate: String?) {
        // Throws if the list is empty or its first item is not an EnterCardFromItem.
        val item = items.first() as EnterCardFromItem
        // A null pan keeps the current number, while a null expiryDate clears the stored date; the
        // rebind then puts both into the fields through setText.
        pan?.let { item.cardNumber = it }
        item.expireDate = expiryDate

        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own mutable list, so the entry item inside it reflects edits made
     * after this call.
     */
    fun getEnteredData(): List<Any> = items

    fun getItem(position: Int) = items[position]

    fun getCardPositionById(id: Int): Int? {
        // Returns the index of the first token card with this id, or null when none matches; a
        // token card with a null id checked before the match throws on !!.
        return items
            .find { it is ItemTokenCard && it.id!! == id }
            ?.let { items.indexOf(it) }
    }

    fun updateTokenizedCardNumber(id: Int, pan: String) {
        // first throws NoSuchElementException when no token card has this id; the card is changed
        // in place and the whole list rebinds.
        val tokenizedCard = items.filterIsInstance<ItemTokenCard>().first { it.id == id }
        tokenizedCard.pan = pan
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]

        return when (item) {
            is EnterCardFromItem -> ENTER_CARD
            is ItemTokenCard -> TOKENIZE_CARD
            is MasterpassCardItem -> MASTERPASS_CARD
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ENTER_CARD -> {
                val v = layoutInflater.inflate(R.layout.item_enter_card_from, parent, false)
                UniversalViewHolder(v)
            }

            TOKENIZE_CARD -> {
                val v = layoutInflater.inflate(R.layout.item_tokenize_card, parent, false)
                UniversalViewHolder(v)
            }

            MASTERPASS_CARD -> {
                val v = layoutInflater.inflate(R.layout.item_masterpass_card, parent, false)
                UniversalViewHolder(v)
            }

            else -> UniversalViewHolder(View(context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ENTER_CARD -> {
                val view = holder.itemView

                // Uses index 0 instead of position; if that item is not an EnterCardFromItem, item
                // is null and the watchers store nothing.
                val item = items[0] as? EnterCardFromItem

                view.findViewById<TextInputEditText>(R.id.edCardPan).removeBoundWatchers()
                view.findViewById<TextInputEditText>(R.id.edCardExpiryDate).removeBoundWatchers()
                view.findViewById<TextInputEditText>(R.id.edCardCvv).removeBoundWatchers()
                view.findViewById<TextInputEditText>(R.id.edCardPan).addBoundWatcher(MaskWatcher("#### #### #### ####"))
                view.findViewById<TextInputEditText>(R.id.edCardExpiryDate).addBoundWatcher(MaskWatcher("##/##"))

                view.findViewById<TextInputEditText>(R.id.edCardPan).addBoundWatcher(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        item?.cardNumber = if (s.isNullOrBlank()) "" else s.toString()

                        // The PAN mask gives 19 characters for a full number (16 digits plus 3
                        // spaces), so a complete number moves focus to the expiry field.
                        if (s?.length ?: 0 == 19) {
                            view.findViewById<TextInputEditText>(R.id.edCardExpiryDate).requestFocus()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })

                view.findViewById<TextInputEditText>(R.id.edCardPan).onFocusChangeListener = onFocusChangeListener

                view.findViewById<TextInputEditText>(R.id.edCardExpiryDate).addBoundWatcher(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        item?.expireDate = if (s.isNullOrBlank()) "" else s.toString()

                        // A full ##/## value is 5 characters, which moves focus to the CVV field.
                        if (s?.length ?: 0 == 5) {
                            view.findViewById<TextInputEditText>(R.id.edCardCvv).requestFocus()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })

                view.findViewById<TextInputEditText>(R.id.edCardExpiryDate).onFocusChangeListener = onFocusChangeListener

                view.findViewById<TextInputEditText>(R.id.edCardCvv).addBoundWatcher(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // The CVV is stored as typed, but it is not written back into the field on
                        // rebind; only the number and expiry are.
                        item?.cvv = if (s.isNullOrBlank()) "" else s.toString()

                        if (s?.length ?: 0 == 5) {
                            view.findViewById<TextInputEditText>(R.id.edCardCvv).requestFocus()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })

                view.findViewById<TextInputEditText>(R.id.edCardCvv).onFocusChangeListener = onFocusChangeListener

                view.findViewById<AppCompatImageView>(R.id.imScan).setOnClickListener {
                    scan()
                }

                if (item != null) {
                    // The watchers are attached above before setText, so restored text passes
                    // through the masks and is written back into item.
                    view.findViewById<TextInputEditText>(R.id.edCardPan).setText(item.cardNumber)
                    view.findViewById<TextInputEditText>(R.id.edCardExpiryDate).setText(item.expireDate)
                }

                val expandedLayoutParams = view.findViewById<ConstraintLayout>(R.id.conExpanded).layoutParams
                // The height is taken from the layout params at the row's first bind and kept in
                // the view's tag, as a collapse leaves 0 there. Both height animators run between
                // 0 and this value.
                val expandedHeight = (view.findViewById<ConstraintLayout>(R.id.conExpanded).tag ?: expandedLayoutParams.height) as Int
                view.findViewById<ConstraintLayout>(R.id.conExpanded).tag = expandedHeight

                val rootLayoutParams = view.findViewById<CardView>(R.id.rootEnterCard).layoutParams
                val rootHeight = rootLayoutParams.height

                val toBigAnimExpanded = ValueAnimator.ofInt(0, expandedHeight).setDuration(200L)
                val toSmallAnimExpanded = ValueAnimator.ofInt(expandedHeight, 0).setDuration(200L)

                val expandedFadeInA = ObjectAnimator.ofFloat(view.findViewById<ConstraintLayout>(R.id.conExpanded), "alpha", 0f, 1f).setDuration(100L)
                val expandedFadeOutA = ObjectAnimator.ofFloat(view.findViewById<ConstraintLayout>(R.id.conExpanded), "alpha", 1f, 0f).setDuration(100L)

                // Each frame writes the animated height into the section's layout params and calls
                // requestLayout, because changing the params field alone does not re-measure the
                // view.
                toBigAnimExpanded.addUpdateListener { animation ->
                    val currentHeight = animation.animatedValue as Int
                    view.findViewById<ConstraintLayout>(R.id.conExpanded).layoutParams.height = currentHeight
                    view.findViewById<ConstraintLayout>(R.id.conExpanded).requestLayout()
                }

                toSmallAnimExpanded.addUpdateListener { animation ->
                    val currentHeight = animation.animatedValue as Int
                    view.findViewById<ConstraintLayout>(R.id.conExpanded).layoutParams.height = currentHeight
                    view.findViewById<ConstraintLayout>(R.id.conExpanded).requestLayout()
                }

                // Expanding grows the section in 200 ms and then fades it in over 100 ms;
                // collapsing shrinks and fades it together, so it ends after 200 ms.
                val enterExpandedAnim = AnimatorSet()
                enterExpandedAnim.play(expandedFadeInA).after(toBigAnimExpanded)
                enterExpandedAnim.interpolator = AccelerateDecelerateInterpolator()

                val exitExpandedAnim = AnimatorSet()
                exitExpandedAnim.play(toSmallAnimExpanded).with(expandedFadeOutA)
                exitExpandedAnim.interpolator = AccelerateDecelerateInterpolator()

                // Built anew on every bind of this row, capturing this bind's animators and views.
                onUpdateItemFromListener = object : OnUpdateItemFromListener {
                    override fun expand() {
                        if (!isExpanded) {
                            enterExpandedAnim.start()
                            isExpanded = true
                        }
                    }

                    override fun collapse() {
                        if (isExpanded) {
                            exitExpandedAnim.start()
                            isExpanded = false
                        }
                    }

                    override fun updateNextFocusForward() {
                        // Sets the CVV keyboard's action to Done.
                        view.findViewById<TextInputEditText>(R.id.edCardCvv).imeOptions = EditorInfo.IME_ACTION_DONE
                    }

                    override fun blockEntering() {
                        // Disables the three fields and the scan icon; nothing in this adapter
                        // enables them again.
                        view.findViewById<TextInputEditText>(R.id.edCardPan).isEnabled = false
                        view.findViewById<TextInputEditText>(R.id.edCardExpiryDate).isEnabled = false
                        view.findViewById<TextInputEditText>(R.id.edCardCvv).isEnabled = false
                        view.findViewById<AppCompatImageView>(R.id.imScan).isEnabled = false
                    }
                }
            }

            TOKENIZE_CARD -> {
                val view = holder.itemView

                // Token and Masterpass rows read their item by position, unlike the entry row.
                val item = items[position] as? ItemTokenCard

                // Glide loads the card logo into the image view, replacing what a recycled row
                // showed.
                item?.let { item ->
                    Glide
                        .with(context)
                        .load(item.logo)
                        .into(view.findViewById<AppCompatImageView>(R.id.itemWalletCardLogo))

                    view.findViewById<AppCompatTextView>(R.id.itemWalletCardName).text = item.name ?: ""
                    view.findViewById<AppCompatTextView>(R.id.itemWalletCardNumber).removeBoundWatchers()
                    // The number view gets the same 19-character PAN mask as the entry field
                    // before its text is set.
                    view.findViewById<AppCompatTextView>(R.id.itemWalletCardNumber).addBoundWatcher(MaskWatcher("#### #### #### ####"))
                    view.findViewById<AppCompatTextView>(R.id.itemWalletCardNumber).text = item.pan ?: ""

                    // Returning true consumes the long press, so no click follows it.
                    view.setOnLongClickListener {
                        copyCardNumber(item)

                        return@setOnLongClickListener true
                    }
                }
            }

            MASTERPASS_CARD -> {
                val view = holder.itemView

                val item = items[position] as? MasterpassCardItem

                // Binds like the token row, but without a logo or a long-press copy.
                item?.let { item ->
                    view.findViewById<AppCompatTextView>(R.id.itemWalletCardName).text = item.name ?: ""
                    view.findViewById<AppCompatTextView>(R.id.itemWalletCardNumber).removeBoundWatchers()
                    view.findViewById<AppCompatTextView>(R.id.itemWalletCardNumber).addBoundWatcher(MaskWatcher("#### #### #### ####"))
                    view.findViewById<AppCompatTextView>(R.id.itemWalletCardNumber).text = item.pan ?: ""
                }
            }
        }
    }

    /**
     * Implemented only by the object created when the entry row binds; callers reach it through
     * onUpdateItemFromListener.
     */
    interface OnUpdateItemFromListener {
        fun expand()
        fun collapse()
        fun updateNextFocusForward()
        fun blockEntering()
    }

    // Takes focus back when a field loses it within minDelta ms of gaining it.
    private val onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        val newFocusTime = System.currentTimeMillis()
        val delta = (newFocusTime - focusTime)
        if (hasFocus) {
            // A gain is recorded only if more than minDelta ms have passed since the last recorded
            // gain. For example, with gains at 1000 and 1200 ms, focusTime stays 1000 and the
            // keyboard is not forced a second time.
            if (delta > minDelta) {
                focusTime = newFocusTime
                focusTarget = v
                context.forceShowKeyboard()
            }
        } else if (delta <= minDelta && v == focusTarget) {
            // When the recorded target loses focus within minDelta, the code asks for focus back:
            // a field gained at 1000 ms and lost at 1150 gives delta 150, which is at most 300.
            // post defers the request until the current focus change has finished.
            focusTarget?.post {
                focusTarget?.requestFocus()
                context.forceShowKeyboard()
            }
        }
    }
}
