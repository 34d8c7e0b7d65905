/*
 * Runs the payment screen for a vending session. It shows the price passed in the arguments, a
 * pager of payment sources (a manual card-entry page followed by wallet cards) and a live
 * countdown for the session. Wallet cards arrive through ServicesViewModel's status LiveData and
 * are loaded into CardFromAdapter. Selecting a page sets fromCardItem and cardStatus, which
 * validate() and the Pay button read to choose between a direct card payment and a token payment
 * in VendingViewModel. VendingViewModel's status and timer LiveData then drive navigation to the
 * status or cancel screens, and both view models are scoped to the activity rather than to this
 * fragment.
 */
package com.briveto.qrpay.ui.payment.vending

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import cards.pay.paycardsrecognizer.sdk.Card
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent
import com.google.android.material.button.MaterialButton
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardItem
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardListResponse
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.data.network.models.service.responses.TokenCardListResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardNumberResponse
import com.briveto.qrpay.ui.payment.services.CardType
import com.briveto.qrpay.ui.payment.services.adapter.CardFromAdapter
import com.briveto.qrpay.ui.payment.services.transfer.CvvEnterDialog
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.ui.payment.vending.viewmodel.VendingViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.NavigationResult
import com.briveto.qrpay.utils.copyStringToClipboard
import com.briveto.qrpay.utils.getResourcesByLocale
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
 * Implements NavigationResult so that the wallet card picker opened from tvAllCardsFrom can hand
 * the chosen position back through onNavigationResult.
 */
class VendingPaymentFragment : DaggerFragment(), NavigationResult {

    companion object {
        private const val TAG = "VendingPaymentFragment"
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Both view models are created from the activity's store with the injected factory, so they
     * are shared with the other vending screens. They are lazy, so requireActivity() only runs on
     * first use after attachment. Clearing activity?.viewModelStore in the cancel paths discards
     * both of them.
     */
    private val vendingViewModel by lazy {
        ViewModelProviders.of(requireActivity(), viewModelFactory)[VendingViewModel::class.java]
    }
    private val servicesViewModel by lazy {
        ViewModelProviders.of(requireActivity(), viewModelFactory)[ServicesViewModel::class.java]
    }


    /**
     * Lives as long as the fragment instance rather than its view, so cards already loaded survive
     * a rebuilt view. The second callback receives a tokenized card item to copy its number.
     */
    private val adapterFrom by lazy {
        // The scanner is started with REQUEST_CODE_SCAN_CARD_FROM, which onActivityResult handles.
        CardFromAdapter(requireContext(), {
            this.startScanner(CardFromAdapter.REQUEST_CODE_SCAN_CARD_FROM)
        }, { data ->
            this.copyCardNumber(data)
        })
    }

    private var fromCardSnapHelper: PagerSnapHelper? = null

    /**
     * The item behind the currently selected page, set in onPageSelected. Depending on the page it
     * is an EnterCardFromItem, ItemTokenCard or MasterpassCardItem, and it stays null until a page
     * is first selected.
     */
    private var fromCardItem: Any? = null
    /**
     * Id of the tokenized card whose full number was requested in copyCardNumber. It is read and
     * reset when the TokenCardNumber response arrives.
     */
    private var cardId: Int? = null


    /**
     * Wallet cards shown after the entry page and passed to the picker. In this file it is only
     * appended to, once by each card-list response.
     */
    private var walletCardList: ArrayList<Any> = arrayListOf()


    /**
     * Starts as Card, the kind used for the entry page, and is switched by
     * detectSendTypeByPosition on each page selection.
     */
    private var cardStatus: CardType =
        CardType.Card

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_payment, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so the back press is intercepted only
        // while the fragment is active. Every back press asks for confirmation first.
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) {
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.dialog_title_payment))
                .setMessage(getString(R.string.dialog_message_payment))
                .setPositiveButton(getString(R.string.dialog_yes)) { dialog, _ ->
                    if ((vendingViewModel.timer.value ?: -1) < 0)
                        // A null timer counts as -1, so with no countdown running the user simply
                        // returns to mainFragment. Otherwise the session is cancelled, and the
                        // result comes back through the status or timer observers, which navigate
                        // away.
                        findNavController().popBackStack(R.id.mainFragment, false)
                    else
                        vendingViewModel.cancelSession()
                    // Dismisses the dialog in both outcomes, whether the screen popped back or
                    // only a cancel request was sent.
                    dialog.dismiss()
                }
                .setNegativeButton(getString(R.string.dialog_no)) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUi()
        subscribe()
        clicks()

        // The price argument is in minor units and is divided by 100 for display, for example
        // "1550" shows as 15.5. A missing argument shows 0, and a non-numeric string makes toFloat
        // throw.
        val priceToPay = arguments?.getString("VENDING_PAYMENT_PRICE")?.toFloat() ?: 0.0f
        requireView().findViewById<AppCompatTextView>(R.id.paymentAmount).text =
            getString(R.string.payment_price_template, priceToPay / 100)

        // An adapter holding at most one item has no wallet cards yet, so the list is requested.
        // If the view is rebuilt with an already filled adapter, the request is skipped.
        if (adapterFrom.itemCount <= 1)
            servicesViewModel.getTokenCardList()

        // Sets the initial visibility of the all-cards link. The card-list observers set it again
        // once data arrives.
        if (adapterFrom.itemCount <= 1) {
            requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility = View.INVISIBLE
        } else
            requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility = View.VISIBLE

    }

    override fun onNavigationResult(result: Bundle) {
        // getInt returns 0 when PICKED_CARD is absent.
        val pickedCardListPos = result.getInt("PICKED_CARD")

        when (result.get("PICK_KEY")) {
            "pick_from" -> {
               // The picker indexes walletCardList, while the pager holds the entry page at
               // position 0, hence the +1. For example, the first wallet card is pager page 1.
               // Other PICK_KEY values are ignored.
               requireView().findViewById<ViewPager2>(R.id.pagerFrom).setCurrentItem(pickedCardListPos + 1, false)
            }

        }
    }

    private fun detectSendTypeByPosition(type: Int) {
        // The adapter's three view types map to the three card kinds. Any other type leaves
        // cardStatus unchanged.
        when (type) {
            CardFromAdapter.ENTER_CARD -> cardStatus = CardType.Card
            CardFromAdapter.TOKENIZE_CARD -> cardStatus = CardType.TokenizedCard
            CardFromAdapter.MASTERPASS_CARD -> cardStatus = CardType.MasterpassCard
        }
    }

    /**
     * Uses the fragment's startActivityForResult, so the scanner result returns to this fragment's
     * onActivityResult with the given request code.
     */
    private fun startScanner(requestCode: Int) {
        val intent = ScanCardIntent.Builder(requireContext()).build()
        startActivityForResult(intent, requestCode)

    }

    /**
     * Null data or a null pan does nothing. A pan that is exactly 16 digits once spaces are
     * removed, such as "4111 1111 1111 1111", is copied at once. Any other pan triggers a request
     * for the full number by card id, and that number is copied later by the TokenCardNumber
     * observer branch.
     */
    private fun copyCardNumber(data: ItemTokenCard?) {
        data?.let { cardInfo ->
            cardInfo.pan?.let { cardNum ->
                val cardNumberWithoutSpaces = cardNum.replace(" ", "")
                if (cardNumberWithoutSpaces.matches("[0-9]{16}".toRegex())) {
                    context?.copyStringToClipboard("PAN", cardNum)
                    context?.showToast(getString(R.string.pan_copied))
                } else
                    cardInfo.id?.let { cardsId ->
                        cardId = cardsId
                        // Records which card asked so the response can be routed back to that
                        // card's adapter item.
                        servicesViewModel.getTokenCardNumber(cardsId)
                    }
            }
        }
    }

    private fun clicks() {
        // Uses the same timer rule as the back press, but without a confirmation dialog.
        requireView().findViewById<MaterialButton>(R.id.paymentCancel).setOnClickListener {
            if ((vendingViewModel.timer.value ?: -1) < 0)
                findNavController().popBackStack(R.id.mainFragment, false)
            else
                vendingViewModel.cancelSession()
        }
        requireView().findViewById<TextView>(R.id.tvAllCardsFrom).setOnClickListener {
            // PICK_KEY is returned by the picker and matched as "pick_from" in onNavigationResult.
            val bundle = bundleOf("WALLET_CARD_LIST" to walletCardList, "PICK_KEY" to "pick_from")
            findNavController().navigate(
                R.id.action_vendingPaymentFragment_to_pickWalletCardFragment,
                bundle
            )
        }

        // Dispatches on the card kind chosen by the last page selection. Each branch proceeds only
        // when validate() agrees for that kind.
        requireView().findViewById<MaterialButton>(R.id.paymentPay).setOnClickListener {
            when (cardStatus) {
                is CardType.Card -> {
                    if (validate()) {
                        // validate() has just confirmed that fromCardItem is an EnterCardFromItem,
                        // which is why the later !! holds.
                        val cardViewItem = fromCardItem as? CardFromAdapter.EnterCardFromItem
                        context?.hideKeyboard()
                        // The loader stays up until a Payment "error", an Error or a cancel Status
                        // response hides it, or until navigation leaves the screen.
                        requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
                            View.VISIBLE
                        // The expiry is split at the slash, so "07/27" gives month "07" and year
                        // "27". Spaces are stripped from the card number, and the CVV is passed as
                        // entered.
                        vendingViewModel.initCardPyment(
                            cardViewItem!!.cardNumber.toString().replace(" ", ""),
                            cardViewItem.expireDate.toString().substringBefore("/"),
                            cardViewItem.expireDate.toString().substringAfter("/"),
                            cardViewItem.cvv.toString()
                        )

                    } else {
                        context?.showToast(getString(R.string.enter_all_fields))
                    }

                }
                is CardType.TokenizedCard -> {
                    if (validate()) {
                        val cardViewItem = fromCardItem as? ItemTokenCard
                        cardViewItem?.let { card ->
                            context?.hideKeyboard()

                            // Shared by the cached-CVV path and the dialog path, so both show the
                            // loader and start the token payment in the same way.
                            fun useCvv(cvv: String) {
                                requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
                                    View.VISIBLE
                                vendingViewModel.iniTokenPayment(card.id.toString(), cvv)

                            }

                            // Looks up a CVV held by the view model for this card id. Only when
                            // none is found is the user asked through CvvEnterDialog.
                            val cvv = vendingViewModel.getTokenCardCvv(card.id.toString())
                            if (cvv != null)
                                useCvv(cvv)
                            else {
                                val dlg = CvvEnterDialog.newInstance(card, object :
                                    CvvEnterDialog.OnCvvAccepted {
                                    override fun onAccepted(cvv: String) {
                                        context?.hideKeyboard()
                                        useCvv(cvv)
                                    }

                                })
                                // Shown on the activity's fragment manager. The payment starts
                                // only if the dialog calls onAccepted.
                                dlg.show(requireActivity().supportFragmentManager, "CvvEnterDialog")
                            }

                        }
                    }
                }
                is CardType.MasterpassCard -> {
                    if (validate()) {

                        (fromCardItem as? MasterpassCardItem)?.let {
                            context?.hideKeyboard()
                        }
                    }
                }
            }
        }
    }

    private fun initUi() {
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).adapter =
            adapterFrom
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).addItemDecoration(
            MarginItemDecorator(10)
        )

        (requireView().findViewById<ViewPager2>(R.id.pagerFrom))
                .apply {
                    // Turning off clipping lets neighbouring pages be drawn beside the current
                    // one. An offscreen limit of 3 keeps them bound so the transformer can
                    // position them.
                    clipToPadding = false
                    clipChildren = false
                    offscreenPageLimit = 3
                    val compositePageTransformer = CompositePageTransformer().apply {
                        // Each page is shifted toward the centre by its position times the sum of
                        // the page margin and twice the offset dimension. For example, with an
                        // offset of 20px and a margin of 10px, the next page (position 1) moves
                        // 50px left, so its edge peeks into view. RTL layouts flip the sign, and
                        // vertical pagers use Y instead.
                        addTransformer { page, position ->
                            val r = this@VendingPaymentFragment.resources
                            val pageMargin = r.getDimensionPixelOffset(R.dimen.pageMargin)
                            val offset = r.getDimensionPixelOffset(R.dimen.offset) * 2
                            // The page view sits inside ViewPager2's internal RecyclerView, so the
                            // ViewPager2 is two parents up.
                            val viewPager = (page.parent.parent as ViewPager2)
                            val off = position * -(offset + pageMargin)
                            if (viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                                if (ViewCompat.getLayoutDirection(viewPager) ==
                                    ViewCompat.LAYOUT_DIRECTION_RTL) {
                                    page.translationX = -off
                                } else {
                                    page.translationX = off
                                }
                            } else {
                                page.translationY = off
                            }
                        }
                    }
                    setPageTransformer(compositePageTransformer)


                }

        requireView().findViewById<ViewPager2>(R.id.pagerFrom).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                // Any change in scroll state closes the keyboard, so an open card-entry field does
                // not keep it shown while the user swipes away.
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    context?.hideKeyboard()
                    Log.d("PAGE", "onPageScrollStateChanged")
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    Log.d("PAGE", "onPageScrolled $position")
                }

                // This is the only place fromCardItem and cardStatus change. The label shows the
                // new kind, and the entry page expands only while it is the selected page
                // (position 0).
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    Log.d("PAGE", "onPageSelected $position")
                    fromCardItem = adapterFrom.getItem(position)
                    detectSendTypeByPosition(adapterFrom.getItemViewType(position))
                    when (cardStatus) {
                        is CardType.Card -> requireView().findViewById<TextView>(R.id.tvCurrentItemType).text =
                            getString(R.string.card_type_enter)
                        is CardType.TokenizedCard -> requireView().findViewById<TextView>(R.id.tvCurrentItemType).text =
                            getString(R.string.card_type_tokenized)
                        is CardType.MasterpassCard -> requireView().findViewById<TextView>(R.id.tvCurrentItemType).text =
                            getString(R.string.card_type_masterpass)
                    }
                    if (position == 0)
                        adapterFrom.onUpdateItemFromListener?.expand()
                    else
                        adapterFrom.onUpdateItemFromListener?.collapse()
                }
            }
        )

    }

    private fun subscribe() {
        // Handles the three ServicesViewModel results this screen uses: the token card list, the
        // Masterpass card list and the full number of a tokenized card. Loading is ignored.
        servicesViewModel.status.observe(viewLifecycleOwner, Observer { value ->

            when (value) {
                is ServicesViewModel.LoadingStatus.Loading -> {
                }
                is ServicesViewModel.LoadingStatus.Loaded -> {

                    when (value.type) {

                        is ServicesViewModel.DataType.TokenCardList -> {
                            servicesViewModel.onStale()
                            // A response whose code differs from CODE_SUCCESS shows the server's
                            // message, and the adapter is left as it was.
                            if ((value.data as TokenCardListResponse).error.code != CODE_SUCCESS) {
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    value.data.error.message
                                )
                            } else
                                with(value.data) {
                                    // Only cards whose isActive is exactly true are kept, so cards
                                    // with false or null are dropped.
                                    this.data?.let { cards ->
                                        walletCardList.addAll(cards.filter {
                                            it.isActive == true
                                        })
                                        if (walletCardList.size == 0) {
                                            requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
                                                View.INVISIBLE;
                                        } else {
                                            requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
                                                View.VISIBLE;
                                        }
                                        Log.d(TAG, "cards data")

                                    }
                                    // The entry item is added before the wallet cards so it sits
                                    // at pager position 0, which the +1 in onNavigationResult
                                    // relies on.
                                    with(adapterFrom) {
                                        addItem(
                                            CardFromAdapter.EnterCardFromItem()
                                        )
                                        setData(walletCardList)
                                    }
                                }
                        }
                        is ServicesViewModel.DataType.MasterpassCardList -> {
                            servicesViewModel.onStale()
                            if ((value.data as MasterpassCardListResponse).error.code != CODE_SUCCESS)
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    value.data.error.message
                                )
                            else
                                with(value.data) {
                                    // Masterpass cards are appended without any filtering.
                                    this.cards?.let { cards ->
                                        walletCardList.addAll(cards)
                                    }
                                    if (walletCardList.size == 0) {
                                        requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
                                            View.INVISIBLE;
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility =
                                            View.VISIBLE;
                                    }
                                    Log.d(TAG, "cards data")
                                    with(adapterFrom) {
                                        // The adapter is cleared first, so after this response the
                                        // pager holds the entry page followed by the whole of
                                        // walletCardList.
                                        clear()
                                        addItem(
                                            CardFromAdapter.EnterCardFromItem()
                                        )
                                        setData(walletCardList)
                                    }
                                }

                        }
                        is ServicesViewModel.DataType.TokenCardNumber -> {
                            servicesViewModel.onStale()
                            if ((value.data as TokenCardNumberResponse).error.code != CODE_SUCCESS)
                                context?.showDialog(
                                    getString(R.string.dialog_title_error),
                                    value.data.error.message
                                )
                            else
                                with(value.data) {
                                    // The full number is copied to the clipboard, and if a request
                                    // was recorded it is handed to the adapter for the card whose
                                    // id is in cardId.
                                    context?.copyStringToClipboard("PAN", cardNumber)
                                    cardId?.let {
                                        adapterFrom.updateTokenizedCardNumber(
                                            cardId ?: throw NullPointerException(),
                                            cardNumber
                                        )
                                        // Reset so that a later response is not applied to this
                                        // card again.
                                        cardId = null
                                    }
                                    context?.showToast(getString(R.string.pan_copied))
                                }
                        }
                        else -> {}
                    }
                }

                is ServicesViewModel.LoadingStatus.Error -> {

                    // The error text is matched by substring. Only no-connection and timeout get
                    // their own messages, and every other error shows the undefined-error message.
                    if (value.error.contains("ERROR_NO_CONNECTION"))
                        context?.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_connection)
                        )
                    else if (value.error.contains("ERROR_TIMEOUT"))
                        context?.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_timeout)
                        )
                    else if (value.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION"))
                        context?.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_undefined)
                        )
                    else if (value.error.contains("ERROR_UNKNOWN_EXCEPTION"))
                        context?.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_undefined)
                        )
                    else
                        context?.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_undefined)
                        )
                }
                else -> {}
            }

        })
        // Payment and Status results decide where the screen goes next, and Error only reports the
        // problem and hides the loader.
        vendingViewModel.status.observe(viewLifecycleOwner, Observer { value ->

            when (value) {
                is VendingViewModel.ResponseType.Payment -> {
                    // Only the exact value "error" is treated as a failure. Any other value marks
                    // the order paid and opens the status screen.
                    if (value.data == "error") {
                        requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
                            View.GONE
                        context?.showDialog("Error", "Payment error")
                    } else {
                        vendingViewModel.setOrderPaid()
                        findNavController().navigate(R.id.action_vendingPaymentFragment_to_vendingStatusFragment)
                    }
                }
                is VendingViewModel.ResponseType.Status -> {
                    // Only "cancel" is acted on. Clearing the activity's view model store drops
                    // both shared view models, with their session state, before the cancel screen
                    // opens.
                    if (value.data == "cancel") {
                        requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
                            View.GONE
                        activity?.viewModelStore?.clear()
                        findNavController().navigate(R.id.action_vendingPaymentFragment_to_vendingCancelFragment)
                    }
                }

                is VendingViewModel.ResponseType.Error -> {
                    requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
                        View.GONE
                    context?.showDialog("Error", value.data)
                }

            }

        })

        // The timer value is in seconds. When it reaches zero or below, the countdown is stopped,
        // the session is cancelled, the shared view models are cleared and the cancel screen
        // opens.
        vendingViewModel.timer.observe(viewLifecycleOwner, Observer {
            if (it <= 0) {
                vendingViewModel.stopTimer()
                vendingViewModel.cancelSession()
                activity?.viewModelStore?.clear()
                findNavController().navigate(R.id.action_vendingPaymentFragment_to_vendingCancelFragment)
            } else {
                // For example, 125 seconds gives min = 2 and sec = 5.
                val min = it / 60
                val sec = it % 60

                // Joins the description with the minute and second plurals from the
                // locale-specific resources. A null context leaves the literal text "null" in
                // place of a plural.
                val fulLStringText = SpannableString(
                    getString(R.string.vending_description_session_closed)
                            + context?.getResourcesByLocale()
                        ?.getQuantityString(R.plurals.vending_plurals_minutes, min, min)
                            + context?.getResourcesByLocale()
                        ?.getQuantityString(R.plurals.vending_plurals_seconds, sec, sec)
                )

                val minTemp = min.toString()
                val secTemp = sec.toString()

                // Colours the first occurrence of the minute digits and the last occurrence of the
                // second digits. For example, with 1 minute and 1 second, indexOf finds the
                // minute's "1" and lastIndexOf finds the second's "1".
                fulLStringText.setSpan(
                    ForegroundColorSpan(
                        resources.getColor(
                            R.color.colorTextError
                        )
                    ),
                    fulLStringText.indexOf(minTemp), fulLStringText.indexOf(minTemp)
                            + minTemp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                fulLStringText.setSpan(
                    ForegroundColorSpan(
                        resources.getColor(
                            R.color.colorTextError
                        )
                    ),
                    fulLStringText.lastIndexOf(secTemp), fulLStringText.lastIndexOf(secTemp)
                            + secTemp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Rewritten on every timer tick, so the highlighted countdown updates each time
                // the LiveData changes.
                requireView().findViewById<AppCompatTextView>(R.id.paymentDescription).text =
                    fulLStringText

            }
        })

    }


    /**
     * Checks the selected item against the rules for the current card kind. The Pay button calls
     * it for every kind, and the Card branch relies on it before force-unwrapping the entry item.
     */
    private fun validate(): Boolean {
        var proceed: Boolean

        when (cardStatus) {
            is CardType.Card -> {
                with(this.fromCardItem as? CardFromAdapter.EnterCardFromItem) {
                    proceed = this != null
                    // The number must be non-empty and exactly 16 characters once spaces are
                    // removed, so "4111 1111 1111 1111" passes and 15 digits fail.
                    if (!this?.cardNumber.isNullOrEmpty() && this?.cardNumber?.replace(" ", "").toString().length == 16)
                        proceed = proceed && true
                    else
                        proceed = false
                    // The expiry date is always parsed, so a malformed date or a month outside
                    // 01-12 fails here
                    proceed = runCatching {
                        // Parsing is strict, so "13/25" is rejected. A null parse result compares
                        // as null == false, which is false. A parsed date passes only when
                        // before() returns false, meaning it is not earlier than
                        // currentExpiryMonth(). A blank date is replaced by "01/01", which parses
                        // as January 2001.
                        SimpleDateFormat(
                            "MM/yy",
                            Locale.ENGLISH
                        ).apply { isLenient = false }.parse(if (!this?.expireDate.isNullOrBlank()) this?.expireDate?.let { "$it" }
                        else
                            "01/01")
                    }.getOrNull()?.before(currentExpiryMonth()) == false && proceed
                    // Exactly three characters are required. A null item or a null CVV becomes the
                    // string "null", whose length is 4, so it fails.
                    proceed = proceed && "${this?.cvv}".length == 3
                }
            }
            is CardType.TokenizedCard -> {
                // A tokenized card passes whenever it has an id, since the CVV is checked later by
                // lookup or dialog.
                with(this.fromCardItem as? ItemTokenCard) {
                    proceed = this != null
                    if (this?.id != null)
                        proceed = proceed && true
                    else
                        proceed = false
                }
            }
            is CardType.MasterpassCard -> {
                // A Masterpass card passes when its name is non-empty.
                with(this.fromCardItem as? MasterpassCardItem) {
                    proceed = this != null
                    if (!this?.name.isNullOrEmpty())
                        proceed = proceed && true
                    else
                        proceed = false
                }
            }
            else -> proceed = true
        }
        // Each listed kind assigns proceed, and any other kind is accepted.
        return proceed
    }

    /**
     * REQUEST_CODE_SCAN_CARD_FROM matches the scanner started from the adapter's scan callback.
     * RESULT_OK expects the card extra to be present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Results with any other request code are ignored.
            CardFromAdapter.REQUEST_CODE_SCAN_CARD_FROM -> when (resultCode) {
                Activity.RESULT_OK -> {
                    (data?.getParcelableExtra<Card>("RESULT_PAYCARDS_CARD") as Card).let {

                        // Passes the scanned number and expiry to the adapter, which holds the
                        // entry page's data.
                        adapterFrom.setScannedCardData(it.cardNumber, it.expirationDate)

                    }
                }
                Activity.RESULT_CANCELED -> {
                    // A cancelled scan only logs and leaves the entry page unchanged.
                    Log.i(TAG, "Scan canceled")
                }
                else -> {
                    Log.i(TAG, "Scan failed")
                }
            }
        }
    }

}
