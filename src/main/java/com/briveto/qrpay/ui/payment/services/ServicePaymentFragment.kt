/*
 * Runs a service payment screen. It shows the amount and commission passed in as arguments and
 * lets the user pick the paying card from a horizontal pager. The first page is a manual entry
 * card, followed by wallet cards loaded through the activity-scoped view model. Selecting a page
 * sets fromCardItem and cardStatus, which validate and the pay button read before asking the view
 * model to create a transaction. A single status observer handles every response: it shows error
 * dialogs, fills the pager, copies card numbers, or hands a 3-D Secure URL to the next screen.
 */
package com.briveto.qrpay.ui.payment.services

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import cards.pay.paycardsrecognizer.sdk.Card
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardItem
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardListResponse
import com.briveto.qrpay.data.network.models.service.requests.BillingCard
import com.briveto.qrpay.data.network.models.service.requests.BillingCardTokenized
import com.briveto.qrpay.data.network.models.service.requests.BillingMasterPassCard
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.data.network.models.service.responses.TokenCardListResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardNumberResponse
import com.briveto.qrpay.data.network.models.service.responses.TransactionCreateResponse
import com.briveto.qrpay.ui.payment.services.adapter.CardFromAdapter
import com.briveto.qrpay.ui.payment.services.transfer.CvvEnterDialog
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.MASTERPASS_STATUS_EXIST
import com.briveto.qrpay.utils.NavigationResult
import com.briveto.qrpay.utils.copyStringToClipboard
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.showToast
import com.briveto.qrpay.utils.views.MarginItemDecorator
import com.briveto.qrpay.utils.currentExpiryMonth
import dagger.android.support.DaggerFragment
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

/**
 * Implements NavigationResult so that the wallet card picker opened from tvAllCardsFrom can report
 * the chosen card back through onNavigationResult.
 */
class ServicePaymentFragment : DaggerFragment(), NavigationResult {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * The view model is scoped to the activity, not to this fragment, so its status stream and
     * masterpassStatus are shared with other fragments of the same activity. Because it is lazy,
     * the injected factory is read only on first use.
     */
    private val servicesViewModel by lazy {
        ViewModelProviders.of(requireActivity(), viewModelFactory).get(ServicesViewModel::class.java)
    }

    /**
     * The first callback starts the card scanner with the "from" request code, and its result
     * comes back in onActivityResult. The second callback receives a tokenized card whose number
     * should be copied.
     */
    private val adapterFrom by lazy {
        CardFromAdapter(requireContext(), {
            startScanner(CardFromAdapter.REQUEST_CODE_SCAN_CARD_FROM)
        }, {
            copyCardNumber(it)
        })
    }

    /**
     * Holds the active tokenized cards (ItemTokenCard) and the Masterpass cards
     * (MasterpassCardItem) together, which is why its type is Any. Both list responses append to
     * it, and the adapter is rebuilt from it each time. It is also sent to the picker screen, so
     * an index into this list is one less than the pager position.
     */
    private var walletCardList: ArrayList<Any> = ArrayList()

    /**
     * Starts as Card to match page 0, the manual entry item. Only detectSendTypeByPosition changes
     * it, as pages are selected.
     */
    internal var cardStatus: CardType = CardType.Card

    /**
     * The adapter item on the selected page. It stays null until onPageSelected first runs.
     * validate and the pay button cast it to the type that cardStatus implies.
     */
    internal var fromCardItem: Any? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        clicks()
        subscribe()
        arguments?.let {
            // The amount arrives in minor units, so 12345 becomes 123.45. A missing key reads as 0
            // and shows 0.0.
            val amountFloat = it.getLong("PAYMENT_SERVICE_AMOUNT").toFloat() / 100
            requireView().findViewById<AppCompatTextView>(R.id.paymentAmount).text = getString(R.string.payment_price_template, amountFloat)
        }

        arguments?.let {
            // The commission uses the same minor-unit scaling: 250 is shown as 2.5.
            val commissionFloat = it.getLong("PAYMENT_SERVICE_COMMISSION").toFloat() / 100
            requireView().findViewById<AppCompatTextView>(R.id.paymentCommission).text = getString(R.string.payment_commission_template, commissionFloat)
        }

        // An item count of at most one means only the manual entry item, or nothing, is loaded.
        // The adapter lives as long as the fragment instance, so returning to a view whose cards
        // are already in the pager skips both list requests.
        if (adapterFrom.itemCount <= 1) {
            servicesViewModel.getTokenCardList()
            // Masterpass cards are requested only when the shared status equals
            // MASTERPASS_STATUS_EXIST. Otherwise the pager shows just the manual entry item and
            // tokenized cards.
            if (servicesViewModel.masterpassStatus == MASTERPASS_STATUS_EXIST) {
                servicesViewModel.getMasterpassCardList()
            }
        }
        // This sets the initial state of the "all cards" link. Each successful list response sets
        // it again from the size of walletCardList.
        if (adapterFrom.itemCount <= 1) requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
            View.INVISIBLE
        else requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
            View.VISIBLE
    }

    /**
     * PICKED_CARD is an index into walletCardList, as the picker received it. getInt returns 0
     * when the key is absent, which selects the first wallet card. Jumping without animation still
     * fires onPageSelected, so fromCardItem and cardStatus follow the new page.
     */
    override fun onNavigationResult(result: Bundle) {
        val pickedCardPos = result.getInt("PICKED_CARD")
        when (result.get("PICK_KEY")) {
            // The pager's first page is the manual entry item, so wallet cards start at 1
            "pick_from" -> requireView().findViewById<ViewPager2>(R.id.pagerFrom).setCurrentItem(
                pickedCardPos + 1,
                false
            )
        }
    }

    /**
     * Kept after a manual card payment starts so that a successful create response can pass the
     * entered card, as JSON, to the 3-D Secure screen.
     */
    internal var paymentCardData: BillingCard? = null
    /**
     * Set just before a tokenized payment is sent, then forwarded to the 3-D Secure screen when
     * the create response carries a URL.
     */
    internal var paymentTokenCardId: String? = null

    /**
     * Maps the adapter view type of the selected page to a CardType. Any other view type leaves
     * cardStatus at its previous value.
     */
    private fun detectSendTypeByPosition(pickedType: Int) {
        when (pickedType) {
            CardFromAdapter.ENTER_CARD -> {
                cardStatus = CardType.Card
            }
            CardFromAdapter.TOKENIZE_CARD -> {
                cardStatus = CardType.TokenizedCard
            }
            CardFromAdapter.MASTERPASS_CARD -> {
                cardStatus = CardType.MasterpassCard
            }
        }
    }

    private fun clicks() {
        requireView().findViewById<MaterialButton>(R.id.paymentCancel).setOnClickListener {
            cancelPayment()
        }
        requireView().findViewById<TextView>(R.id.tvAllCardsFrom).setOnClickListener {
            if (walletCardList != null) {
                // PICK_KEY travels to the picker and back, so that onNavigationResult knows which
                // pager to move.
                val bundle = bundleOf(
                    "WALLET_CARD_LIST" to walletCardList,
                    "PICK_KEY" to "pick_from"
                )
                findNavController().navigate(
                    R.id.action_servicePaymentFragment_to_pickWalletCardFragment,
                    bundle
                )
            }
        }
        // Each branch runs validate first, so its casts of fromCardItem and the non-null
        // assertions inside rely on the checks made there for the same cardStatus.
        requireView().findViewById<MaterialButton>(R.id.paymentPay).setOnClickListener {
            when (cardStatus) {
                is CardType.Card -> {
                    if (validate()) {
                        val card = fromCardItem as? CardFromAdapter.EnterCardFromItem
                        context?.let {
                            hideKeyboard(it)
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.VISIBLE
                        // Spaces are removed from the number, so "1234 5678 9012 3456" is sent as
                        // "1234567890123456". The object is stored in paymentCardData for the 3-D
                        // Secure hand-off.
                        paymentCardData = BillingCard(
                            card!!.cardNumber.toString().replace(" ", ""),
                            card.expireDate.toString(),
                            card.cvv.toString()
                        )
                        // The service id falls back to "0", and the amount is sent as the decimal
                        // string of the minor-unit value. The arguments must hold
                        // PAYMENT_SERVICE_FIELDS as a HashMap, or the cast throws.
                        servicesViewModel.createTransaction(
                            arguments?.getString("PAYMENT_SERVICE_ID") ?: "0",
                            arguments?.getLong("PAYMENT_SERVICE_AMOUNT").toString(),
                            arguments?.getSerializable("PAYMENT_SERVICE_FIELDS") as HashMap<String, String>,
                            paymentCardData!!
                        )
                    } else {
                        context?.let {
                            showToast(it, getString(R.string.enter_all_fields))
                        }
                    }
                }
                is CardType.TokenizedCard -> {
                    if (validate()) {
                        val tokenCard = fromCardItem as? ItemTokenCard
                        // This local function reads paymentTokenCardId, which is assigned before
                        // either call to it. The CVV comes from the stored value or from the
                        // dialog.
                        fun pay(cvv: String) {
                            servicesViewModel.createTransaction(
                                arguments?.getString("PAYMENT_SERVICE_ID") ?: "0",
                                arguments?.getLong("PAYMENT_SERVICE_AMOUNT").toString(),
                                arguments?.getSerializable("PAYMENT_SERVICE_FIELDS") as HashMap<String, String>,
                                BillingCardTokenized(paymentTokenCardId!!, cvv)
                            )
                        }
                        if (tokenCard != null) {
                            context?.let {
                                hideKeyboard(it)
                            }
                            paymentTokenCardId = tokenCard.id.toString()
                            // A CVV stored for this card skips the input dialog
                            val savedCvv = servicesViewModel.getTokenCardCvv(paymentTokenCardId!!)
                            if (savedCvv != null) {
                                pay(savedCvv)
                            } else {
                                // The dialog is shown in the activity's fragment manager. Only
                                // when a CVV is accepted does it hide the keyboard, show the
                                // loader, and send the transaction.
                                CvvEnterDialog.newInstance(tokenCard, object : CvvEnterDialog.OnCvvAccepted {
                                    override fun onAccepted(cvv: String) {
                                        context?.let {
                                            hideKeyboard(it)
                                        }
                                        requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.VISIBLE
                                        pay(cvv)
                                    }
                                }).apply {
                                    show(this@ServicePaymentFragment.requireActivity().supportFragmentManager, "CvvEnterDialog")
                                }
                            }
                        }
                    }
                }
                is CardType.MasterpassCard -> {
                    if (validate()) {
                        // A Masterpass card is identified to the server by its name alone.
                        // validate already rejected a null or empty name, so the assertion below
                        // holds.
                        val masterpassCard = fromCardItem as? MasterpassCardItem
                        if (masterpassCard != null) {
                            context?.let {
                                hideKeyboard(it)
                            }
                            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.VISIBLE
                            servicesViewModel.createTransaction(
                                arguments?.getString("PAYMENT_SERVICE_ID") ?: "0",
                                arguments?.getLong("PAYMENT_SERVICE_AMOUNT").toString(),
                                arguments?.getSerializable("PAYMENT_SERVICE_FIELDS") as HashMap<String, String>,
                                BillingMasterPassCard(masterpassCard.name!!)
                            )
                        }
                    }
                }
            }
        }
    }

    private fun initUi() {
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).adapter = adapterFrom
        // MarginItemDecorator(10) adds the spacing between pages. The page transformer below then
        // shifts pages towards each other.
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).addItemDecoration(
            MarginItemDecorator(
                10
            )
        )
        // Turning off clipping and keeping three pages laid out on each side lets neighbouring
        // cards be drawn outside the current page's bounds, so their edges can peek in.
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).clipToPadding = false
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).clipChildren = false
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).offscreenPageLimit = 3
        val transformer = CompositePageTransformer()
        // Pull neighbouring pages towards the current one so their edges stay visible
        transformer.addTransformer { page, position ->
            val offsetPx: Int = resources.getDimensionPixelOffset(R.dimen.pageMargin)
            val offset: Int = resources.getDimensionPixelOffset(R.dimen.offset)

            // A ViewPager2 page sits inside the pager's internal RecyclerView, whose parent is the
            // ViewPager2 itself. That is why two parent steps are taken.
            val viewPager: ViewPager2 = page.parent.parent as ViewPager2
            // The shift grows with the page's distance from the centre. With offset 20 px and
            // pageMargin 10 px, the next page (position 1) moves 50 px back, the previous page
            // (position -1) moves 50 px forward, and the current page (position 0) stays put.
            // Under right-to-left layout the sign is flipped.
            val offset2 = position * -(2 * offset + offsetPx)
            if (viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                if (ViewCompat.getLayoutDirection(viewPager) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    page.translationX = -offset2
                } else {
                    page.translationX = offset2
                }
            } else {
                page.translationY = offset2
            }
        }
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).setPageTransformer(transformer)
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The keyboard is hidden whenever a swipe starts or settles, so it does not stay open
            // over another card's page after leaving the manual entry form.
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                context?.let {
                    hideKeyboard(it)
                }
                Log.d("PAGE", "onPageScrollStateChanged")
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                Log.d("PAGE", "onPageScrolled $position")
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.d("PAGE", "onPageSelected $position")
                // The selected item and its view type drive both the payment type and the label
                // shown above the pager.
                fromCardItem = adapterFrom.getItem(position)

                detectSendTypeByPosition(adapterFrom.getItemViewType(position))
                when (cardStatus) {
                    is CardType.Card -> requireView().findViewById<TextView>(R.id.tvCurrentItemType).text =
                        getString(
                            R.string.card_type_enter
                        )
                    is CardType.TokenizedCard -> requireView().findViewById<TextView>(R.id.tvCurrentItemType).text =
                        getString(
                            R.string.card_type_tokenized
                        )
                    is CardType.MasterpassCard -> requireView().findViewById<TextView>(R.id.tvCurrentItemType).text =
                        getString(
                            R.string.card_type_masterpass
                        )
                }
                // The manual entry form is expanded only while page 0 is selected and collapsed on
                // every other page, through the adapter's optional listener.
                if (position == 0) adapterFrom.onUpdateItemFromListener?.expand()
                else adapterFrom.onUpdateItemFromListener?.collapse()
            }
        })
    }

    private fun subscribe() {
        // The observer is bound to the view's lifecycle, so it stops when the view is destroyed.
        // Because the status source is activity-scoped, it can hand over a value already set
        // before this view existed.
        servicesViewModel.status.observe(
            viewLifecycleOwner,
            Observer { status ->
                when (status) {
                    is ServicesViewModel.LoadingStatus.Loading -> displayLoading(true)
                    is ServicesViewModel.LoadingStatus.Loaded -> {
                        when (status.type) {
                            is ServicesViewModel.DataType.Create -> {
                                servicesViewModel.onStale()
                                // Each response type carries an error object. Any code other than
                                // CODE_SUCCESS hides the loader and shows the server's message in
                                // a dialog.
                                if ((status.data as TransactionCreateResponse).error.code != CODE_SUCCESS) {
                                    displayLoading(false)
                                    context?.let {
                                        it.showDialog(
                                            getString(R.string.dialog_title_error),
                                            status.data.error.message
                                        )
                                    }
                                } else {
                                    val responseCreate = status.data
                                    // The navigate call returns Unit, so the elvis branch runs
                                    // only when url3ds is null. In that case the loader is hidden
                                    // and the screen stays put.
                                    responseCreate.url3ds?.let {
                                        val bundle = bundleOf(
                                            "PAYMENT_SERVICE_URL_3DS" to it
                                        )
                                        // The extra data depends on the payment type: a manual
                                        // card passes its entered details as JSON, and a tokenized
                                        // card passes its id. A Masterpass payment passes only the
                                        // URL.
                                        if (cardStatus is CardType.Card && paymentCardData != null) {
                                            bundle.putAll(bundleOf("PAYMENT_SERVICE_TOKENIZE_CREDENTIALS" to Gson().toJson(paymentCardData)))
                                        }
                                        if (cardStatus is CardType.TokenizedCard && paymentTokenCardId != null) {
                                            bundle.putAll(bundleOf("PAYMENT_SERVICE_TOKEN_CARD_ID" to paymentTokenCardId))
                                        }
                                        findNavController().navigate(
                                            R.id.action_servicePaymentFragment_to_servicePayment3ds,
                                            bundle
                                        )
                                    } ?: displayLoading(false)
                                }
                            }
                            is ServicesViewModel.DataType.TokenCardList -> {
                                servicesViewModel.onStale()
                                if ((status.data as TokenCardListResponse).error.code != CODE_SUCCESS) {
                                    displayLoading(false)
                                    context?.let {
                                        it.showDialog(
                                            getString(R.string.dialog_title_error),
                                            status.data.error.message
                                        )
                                    }
                                } else {
                                    displayLoading(false)
                                    status.data.data?.let {
                                        // Only cards whose isActive is exactly true are kept. A
                                        // null flag counts as inactive.
                                        walletCardList.addAll(it.filter { item -> item.isActive == true })
                                    }
                                    // The link visibility is updated here only when the response
                                    // carried a card list.
                                    status.data.data?.let {
                                        if (walletCardList.size == 0) requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
                                            View.INVISIBLE
                                        else requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
                                            View.VISIBLE
                                        Log.d(TAG, "cards data")
                                    }
                                    // The pager is rebuilt with the manual entry item first and
                                    // the wallet cards after it. This keeps pager position equal
                                    // to list index plus one, which onNavigationResult relies on.
                                    adapterFrom.clear()
                                    adapterFrom.addItem(CardFromAdapter.EnterCardFromItem())
                                    adapterFrom.setData(walletCardList)
                                }
                            }
                            is ServicesViewModel.DataType.MasterpassCardList -> {
                                servicesViewModel.onStale()
                                if ((status.data as MasterpassCardListResponse).error.code != CODE_SUCCESS) {
                                    displayLoading(false)
                                    context?.let {
                                        it.showDialog(
                                            getString(R.string.dialog_title_error),
                                            status.data.error.message
                                        )
                                    }
                                } else {
                                    displayLoading(false)
                                    status.data.cards?.let {
                                        // Masterpass cards are appended to the same list as
                                        // tokenized cards. Their relative order depends on which
                                        // of the two responses arrives first.
                                        walletCardList.addAll(it)
                                    }
                                    if (walletCardList.size == 0) requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
                                        View.INVISIBLE
                                    else requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
                                        View.VISIBLE
                                    Log.d(TAG, "cards data")
                                    adapterFrom.clear()
                                    adapterFrom.addItem(CardFromAdapter.EnterCardFromItem())
                                    adapterFrom.setData(walletCardList)
                                }
                            }

                            is ServicesViewModel.DataType.TokenCardNumber -> {
                                // Answers a request made by copyCardNumber. The full number is
                                // copied, and the masked number shown for the card whose id was
                                // saved in cardId is replaced. cardId is cleared only on success.
                                servicesViewModel.onStale()
                                if ((status.data as TokenCardNumberResponse).error.code != CODE_SUCCESS) {
                                    displayLoading(false)
                                    context?.let {
                                        it.showDialog(
                                            getString(R.string.dialog_title_error),
                                            status.data.error.message
                                        )
                                    }
                                } else {
                                    displayLoading(false)
                                    val data = status.data
                                    context?.let {
                                        copyStringToClipboard(
                                            it,
                                            "PAN",
                                            data.cardNumber
                                        )
                                    }
                                    cardId?.let {
                                        adapterFrom.updateTokenizedCardNumber(
                                            it,
                                            data.cardNumber
                                        )
                                        cardId = null
                                    }
                                    context?.let {
                                        showToast(
                                            it, getString(R.string.pan_copied)
                                        )
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                    is ServicesViewModel.LoadingStatus.Error -> {
                        // The loader is hidden first. The error text is then matched by substring,
                        // and the last three cases show the same undefined-error message.
                        displayLoading(false)
                        when {
                            status.error.contains("ERROR_NO_CONNECTION") ->
                                context?.let {
                                    it.showDialog(
                                        getString(R.string.dialog_title_error),
                                        getString(R.string.dialog_error_connection)
                                    )
                                }
                            status.error.contains("ERROR_TIMEOUT") ->
                                context?.let {
                                    it.showDialog(
                                        getString(R.string.dialog_title_error),
                                        getString(R.string.dialog_error_timeout)
                                    )
                                }
                            status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") ->
                                context?.let {
                                    it.showDialog(
                                        getString(R.string.dialog_title_error),
                                        getString(R.string.dialog_error_undefined)
                                    )
                                }
                            status.error.contains("ERROR_UNKNOWN_EXCEPTION") ->
                                context?.let {
                                    it.showDialog(
                                        getString(R.string.dialog_title_error),
                                        getString(R.string.dialog_error_undefined)
                                    )
                                }
                            else ->
                                context?.let {
                                    it.showDialog(
                                        getString(R.string.dialog_title_error),
                                        getString(R.string.dialog_error_undefined)
                                    )
                                }
                        }
                    }
                    else -> {}
                }
            })
    }

    /**
     * Uses GONE rather than INVISIBLE when hiding, so the loader layout takes no space.
     */
    private fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.GONE
        }
    }

    /**
     * Checks only the fields that the current payment type uses. Any type other than the three
     * listed returns true.
     */
    internal fun validate(): Boolean {
        var isGoodCard = true
        if (cardStatus == CardType.Card) {
            val card = fromCardItem as? CardFromAdapter.EnterCardFromItem
            isGoodCard = card != null

            val cardNumber = card?.cardNumber
            val cardNumberClean = cardNumber?.replace(" ", "")
            // Characters are counted after spaces are removed: "1234 5678 9012 3456" passes with
            // 16, while a 15-character number fails.
            isGoodCard = isGoodCard && cardNumber != null && cardNumberClean != null && cardNumberClean.length == 16

            val sdf = SimpleDateFormat("MM/yy", Locale.ENGLISH).apply { isLenient = false }
            // A missing expiry date parses as a date in the past and fails the check, as does one that
            // does not parse (typed in part, or a month such as 13); a card is good through its expiry
            // month, so the date is compared with the current month's first day
            val date = runCatching { sdf.parse(
                if (card?.expireDate.isNullOrBlank()) "01/01"
                else card?.expireDate.toString()
            ) }.getOrNull()
            isGoodCard = isGoodCard && date != null && !date.before(currentExpiryMonth())

            if (isGoodCard) {
                // The CVV is checked only once everything else has passed. A null CVV becomes the
                // text "null", which has four characters, so it fails.
                isGoodCard = card?.cvv.toString().length == 3
            }
        } else if (cardStatus == CardType.TokenizedCard) {
            val card = fromCardItem as? ItemTokenCard
            // A tokenized card needs only a non-null id. Its CVV is collected later, in the pay
            // button handler.
            isGoodCard = card != null && card.id != null
        } else if (cardStatus == CardType.MasterpassCard) {
            val card = fromCardItem as? MasterpassCardItem
            // A Masterpass card needs a name, because that name is what BillingMasterPassCard
            // sends.
            isGoodCard = card != null && !card.name.isNullOrEmpty()
        }

        return isGoodCard
    }

    /**
     * The scanner's result returns to onActivityResult under the same request code, which is how
     * the scanned number reaches the manual entry page.
     */
    internal fun startScanner(requestCode: Int) {
        startActivityForResult(ScanCardIntent.Builder(requireContext()).build(), requestCode)
    }

    /**
     * The id of the card whose full number was requested from the server. The TokenCardNumber
     * response reads it to update that card in the adapter.
     */
    private var cardId: Int? = null

    /**
     * Nothing happens for a null card or a card without a PAN.
     */
    internal fun copyCardNumber(card: ItemTokenCard?) {
        card?.pan?.let { pan ->
            // A masked PAN has to be requested from the server before copying
            if (pan.replace(" ", "").matches("[0-9]{16}".toRegex())) {
                context?.let {
                    copyStringToClipboard(
                        it,
                        "PAN",
                        pan
                    )
                }
                context?.let {
                    showToast(
                        it, getString(R.string.pan_copied)
                    )
                }
            } else {
                // A card without an id cannot be looked up, so nothing is copied.
                card.id?.let {
                    cardId = it
                    servicesViewModel.getTokenCardNumber(it)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            CardFromAdapter.REQUEST_CODE_SCAN_CARD_FROM -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // On success the scanned card must be present under RESULT_PAYCARDS_CARD,
                        // or the cast throws. Its number and expiry date fill the manual entry
                        // form through the adapter.
                        val scannedCard = data?.getParcelableExtra<Card>("RESULT_PAYCARDS_CARD") as Card
                        adapterFrom.setScannedCardData(scannedCard.cardNumber, scannedCard.expirationDate)
                    }

                    Activity.RESULT_CANCELED -> Log.i(TAG, "Scan canceled")
                    else -> Log.i(TAG, "Scan failed")
                }
            }
        }
    }

    /**
     * Asks for confirmation before leaving. Yes pops back to mainFragment and keeps that screen,
     * since the pop is not inclusive, while No only closes the dialog.
     */
    private fun cancelPayment() {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.dialog_title_payment))
            .setMessage(getString(R.string.dialog_message_payment))
            .setPositiveButton(getString(R.string.dialog_yes)) { dialog, which ->
                findNavController().popBackStack(R.id.mainFragment, false)
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.dialog_no)) { dialog, which ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    companion object {
        /**
         * The log tag used by the list handlers and the scanner result.
         */
        private const val TAG = "PaymentFragment"
    }
}
