/*
 * A screen where the user asks to be paid: they pick a recipient card in a ViewPager2, enter a sum
 * and a comment, and choose who pays the fee. Selecting a page stores the chosen item in
 * toCardItem and its kind in cardStatus. Each sum edit is checked against limits that depend on
 * feeStatus. After two seconds without change, the sum goes to
 * ServicesViewModel.validateTransaction, and view-model status is observed through
 * LoadingStatusObserver, which receives this fragment. The pay button acts only when
 * validationStatus is Succeed, calling billP2P in Create mode or changeBillP2P once
 * checkAndUpdatePaymentStatus finds a bill under "CHANGE_BILL_P2P". onViewCreated must run init,
 * subscribe, clicks and then validateTransactionListener.
 */
package com.briveto.qrpay.ui.payment.services.receive

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.BillsListItem
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.data.network.models.service.responses.TransactionValidationResponse
import com.briveto.qrpay.ui.payment.services.adapter.CardToAdapter
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.utils.HintsHelper
import com.briveto.qrpay.utils.NavigationResult
import com.briveto.qrpay.utils.P2P_BILL_ID
import com.briveto.qrpay.utils.copyStringToClipboard
import com.briveto.qrpay.utils.disposeBy
import com.briveto.qrpay.utils.getSoftInputMode
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showToast
import com.briveto.qrpay.utils.views.DecimalDigitsInputFilter
import com.briveto.qrpay.utils.views.HintOverlayLayout
import com.briveto.qrpay.utils.views.MarginItemDecorator
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The fragment receives results from other screens through NavigationResult.onNavigationResult,
 * such as the recipient card picked on the wallet card screen.
 */
class ReceiveFragment : DaggerFragment(), NavigationResult {

    /**
     * Dagger sets this during injection in DaggerFragment, so it must not be read before that;
     * servicesViewModel only touches it on first access.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * The view model is scoped to this fragment and created lazily, on first use after injection,
     * through the injected factory.
     */
    internal val servicesViewModel: ServicesViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)
            .get(ServicesViewModel::class.java)
    }

    /**
     * The adapter is created once, on first access, by invoking the object that AdapterToFactory
     * builds for this fragment.
     */
    internal val adapterTo: CardToAdapter by lazy {
        AdapterToFactory(this)()
    }

    /**
     * This guard stops afterTextChanged from reacting to its own clear-and-append when a sum above
     * 14999 is clamped; without it the listener would re-enter on the edit it just made.
     */
    private var isTextChanging = false
    /**
     * The window's soft input mode is saved in onCreate and written back in onDestroy; it stays
     * null if there was no activity or window at that point.
     */
    private var originalMode: Int? = null

    /**
     * This tracks which kind of pager item is selected and is updated by detectSendTypeByPosition;
     * it picks the cast in validateFields and the recipient type 1 or 2 sent in the pay handler.
     */
    private var cardStatus: CardType = CardType.Card
    /**
     * This starts as Create and becomes Change only when checkAndUpdatePaymentStatus finds a bill
     * in the arguments; it switches the button text and makes the pay button call changeBillP2P.
     */
    private var paymentStatus: PaymentStatus = PaymentStatus.Create
    /**
     * Fee payer defaults to ByPayer; it sets the minimum sum (5 for the payer, 11 for the
     * receiver) and the receiverFee flag sent with validation and billing.
     */
    internal var feeStatus: FeeStatus = FeeStatus.ByPayer

    /**
     * The pay handler does nothing while this is blank, and afterTextChanged resets it to an empty
     * string on each non-empty edit. When sent, it goes through toFloat().toInt(), so "150.75"
     * becomes "150".
     */
    internal var paymentSum = ""
    /**
     * This is passed as a float into CreatedBillDetails.fee when a bill is created.
     */
    internal var paymentFee: Long = 0

    private sealed class PaymentStatus {
        object Create : PaymentStatus()
        object Change : PaymentStatus()
    }

    /**
     * Card matches the CardToAdapter.ENTER_CARD view type and TokenizeCard matches TOKENIZE_CARD;
     * see detectSendTypeByPosition.
     */
    sealed class CardType {
        object Card : CardType()
        object TokenizeCard : CardType()
    }

    /**
     * This is assigned in init and removed in onDestroyView, so it must be set before the view is
     * destroyed; otherwise the lateinit read throws.
     */
    private lateinit var pageTransformer: ViewPager2.PageTransformer
    /**
     * The composite is kept as a field so the same transformer instance can be removed again in
     * onDestroyView.
     */
    private val compositePageTransformer = CompositePageTransformer()
    /**
     * This is the adapter item at the selected pager position, typed Any because it can be a
     * CardToAdapter.EnterCardToItem or an ItemTokenCard; it stays null until onPageSelected first
     * fires.
     */
    private var toCardItem: Any? = null

    /**
     * While this is Validating, tryToValidateTransaction sends no new request; the pay button
     * proceeds only when it is Succeed.
     */
    internal var validationStatus: TransferFragment.ValidationStatus =
        TransferFragment.ValidationStatus.NotStarted

    /**
     * The "all cards" link navigates to the picker only when this list is non-null.
     */
    internal var walletCardList: List<ItemTokenCard>? = null

    /**
     * This is filled from the "CHANGE_BILL_P2P" argument by checkAndUpdatePaymentStatus; clicks
     * reads it once to decide whether the sender radio button is checked by default.
     */
    private var billToChange: BillsListItem? = null

    /**
     * This holds the id of the token card whose full number was requested from the view model in
     * copyCardNumber.
     */
    internal var cardId: Int? = null

    /**
     * A snapshot of the bill (time, pan, comment, amount, fee, fee payer) is built in the pay
     * handler just before billP2P is called in Create mode.
     */
    internal var createdBillDetails: BillDetailsFragment.CreatedBillDetails? = null

    /**
     * Holds the debounced sum subscription; onPause clears it and onResume adds a new one.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * ByReceiver raises the minimum sum to 11 and switches updateUi to the text that shows both
     * amount and commission.
     */
    internal sealed class FeeStatus {
        object ByReceiver : FeeStatus()
        object ByPayer : FeeStatus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mode is read here, before the screen changes it, so onDestroy can restore the
        // activity's own setting.
        originalMode = activity?.window?.getSoftInputMode()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The mode is restored only if one was captured; the activity may already be gone, in
        // which case nothing happens.
        originalMode?.let {
            activity?.window?.setSoftInputMode(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_enter_receive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init must come first: it attaches adapterTo to the pager and installs the sum
        // TextWatcher that the later steps and the itemCount checks rely on.
        init()
        subscribe()
        clicks()
        validateTransactionListener()
        // With at most one pager item, the token card list is requested and the all-cards link is
        // hidden. With more items, the loader is hidden and the link shown. For example, itemCount
        // 1 fetches cards and hides the link, while itemCount 4 shows it at once.
        if (adapterTo.itemCount <= 1) {
            servicesViewModel.getTokenCardList()
        }
        if (adapterTo.itemCount <= 1) {
            requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility = View.INVISIBLE
        } else {
            displayLoading(false)
            requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility = View.VISIBLE
        }
    }

    /**
     * This switches the screen to edit an existing bill. It sets a back arrow that pops the back
     * stack, hides the info icon, sets Change status and the button text, then restores the
     * recipient card, the sum with its fee payer, and the comment from the bill.
     */
    internal fun checkAndUpdatePaymentStatus() {
        billToChange = arguments?.getParcelable("CHANGE_BILL_P2P")
        if (billToChange != null) {
            // change payment mode to 'change'
            requireView().findViewById<Toolbar>(R.id.enterReceiveToolbar).apply {
                setNavigationIcon(R.drawable.ic_arrow_back)
                setNavigationOnClickListener {
                    findNavController().popBackStack()
                }
            }
            requireView().findViewById<AppCompatImageView>(R.id.enterReceiveToolbarInfo).visibility =
                View.GONE
            paymentStatus = PaymentStatus.Change
            requireView().findViewById<MaterialButton>(R.id.btnPay).text =
                getString(R.string.change_bill)

            // check 'toCard' field
            when (billToChange?.typeRecipient) {
                // Recipient type 1 matches the typed-card request (billP2P and changeBillP2P are
                // sent 1 with a card number); type 2 matches a token card id.
                1 -> {
                    billToChange?.card?.let { card ->
                        Log.i(TAG, "bill card number: ****${card.takeLast(4)}")
                        // The work is posted to the root layout so it runs after the pending
                        // layout pass, when the pager and adapter can take setCurrentItem.
                        requireView().findViewById<CoordinatorLayout>(R.id.enterReceiveRootLayout).post {
                            // The stored value is used as a card id only if it fits in an Int. A
                            // sixteen-digit number exceeds Int.MAX_VALUE (2147483647), so
                            // toIntOrNull gives null and the else branch runs.
                            val storedCardPosition =
                                card.toIntOrNull()?.let { adapterTo.getCardPositionById(it) }
                            if (storedCardPosition != null) {
                                requireView().findViewById<ViewPager2>(R.id.pagerTo).setCurrentItem(
                                    storedCardPosition,
                                    false
                                )
                            } else {
                                // Every branch here, including else, moves the pager to position 0
                                // without animation.
                                when (card.take(5)) {
                                    "53212" -> {
                                        requireView().findViewById<ViewPager2>(R.id.pagerTo).setCurrentItem(0, false)
                                    }
                                    "46844" -> {
                                        requireView().findViewById<ViewPager2>(R.id.pagerTo).setCurrentItem(0, false)
                                    }
                                    "53215" -> {
                                        requireView().findViewById<ViewPager2>(R.id.pagerTo).setCurrentItem(0, false)
                                    }
                                    "53219" -> {
                                        requireView().findViewById<ViewPager2>(R.id.pagerTo).setCurrentItem(0, false)
                                    }
                                    "53218" -> {
                                        requireView().findViewById<ViewPager2>(R.id.pagerTo).setCurrentItem(0, false)
                                    }
                                    "46830" -> {
                                        requireView().findViewById<ViewPager2>(R.id.pagerTo).setCurrentItem(0, false)
                                    }
                                    else -> requireView().findViewById<ViewPager2>(R.id.pagerTo)
                                        .setCurrentItem(0, false)
                                }
                                // A second post queues EnterCardUpdater with the card string after
                                // the page change above, so it runs once position 0 is selected.
                                requireView().findViewById<CoordinatorLayout>(R.id.enterReceiveRootLayout)
                                    .post(EnterCardUpdater(card, this))
                            }
                        }
                    }
                }
                2 -> {
                    billToChange?.card?.let {
                        // The token card id is stored as a string. If the adapter has no card with
                        // that id, the pager keeps its current page.
                        val storedCardPosition = adapterTo.getCardPositionById(it.toInt())
                        if (storedCardPosition != null) {
                            requireView().findViewById<ViewPager2>(R.id.pagerTo)
                                .setCurrentItem(storedCardPosition, false)
                        }
                    }
                }
            }

            // check 'amount' field
            billToChange?.amount?.let { amount ->
                if (billToChange?.receiverFee == true) {
                    Log.i(TAG, "receiver pays the fee")
                    // feeStatus is set before the sum is written, so the TextWatcher triggered by
                    // setText checks against the minimum of 11 for this mode.
                    feeStatus = FeeStatus.ByReceiver
                    requireView().findViewById<TextInputEditText>(R.id.edSumm).hint = ""
                    requireView().findViewById<MaterialRadioButton>(R.id.rbReceiver).isChecked = true
                    // The amount is in minor units and is formatted with Locale.US so the decimal
                    // separator is a dot, which the sum listeners parse; for example, 12550
                    // becomes "125.50".
                    requireView().findViewById<TextInputEditText>(R.id.edSumm).setText(
                        String.format(
                            Locale.US,
                            "%.2f",
                            amount.toFloat() / 100
                        )
                    )
                } else {
                    // The payer branch sets the minimum of 5 before setText triggers the
                    // TextWatcher.
                    feeStatus = FeeStatus.ByPayer
                    requireView().findViewById<TextInputEditText>(R.id.edSumm).hint = ""
                    requireView().findViewById<MaterialRadioButton>(R.id.rbSender).isChecked = true
                    requireView().findViewById<TextInputEditText>(R.id.edSumm).setText(
                        String.format(
                            Locale.US,
                            "%.2f",
                            amount.toFloat() / 100
                        )
                    )
                }
            }

            // check 'description' field
            billToChange?.desc?.let {
                // The bill description is copied into the comment field as text.
                requireView().findViewById<TextInputEditText>(R.id.edComment).setText(it.toString())
            }
        }
    }

    /**
     * "pick_to" moves the recipient pager to the picked index plus one; for example, picked 0
     * selects page 1. getInt gives 0 when the key is missing, and "pick_from" is accepted but
     * ignored.
     */
    override fun onNavigationResult(result: Bundle) {
        val pickedCardPosition = result.getInt("PICKED_CARD")
        when (result.get("PICK_KEY")) {
            "pick_from" -> {}
            "pick_to" -> {
                requireView().findViewById<ViewPager2>(R.id.pagerTo)
                    .setCurrentItem(pickedCardPosition + 1, false)
            }
        }
    }

    /**
     * Any view type other than ENTER_CARD and TOKENIZE_CARD leaves cardStatus as it was.
     */
    private fun detectSendTypeByPosition(pickedType: Int) {
        when (pickedType) {
            CardToAdapter.ENTER_CARD -> cardStatus = CardType.Card
            CardToAdapter.TOKENIZE_CARD -> {
                cardStatus = CardType.TokenizeCard
            }
        }
    }

    /**
     * The hint tour starts 240 ms after the keyboard is hidden. If the fragment is still visible
     * then, five views are measured in content-root coordinates and each rectangle is paired with
     * its text for HintsHelper.
     */
    internal fun initHints() {
        // hide keyboard if visible
        hideKeyboard(requireContext())
        Log.d(TAG, "init hints called")
        Handler().postDelayed({

            // The delayed block checks isVisible, so no hints are drawn if the fragment left the
            // screen during the 240 ms.
            if (isVisible) {
                // container to tell Hints library where to draw a layout
                val rootContainer =
                    (requireActivity()
                        .window
                        .decorView
                        .findViewById(android.R.id.content) as ViewGroup)

                // bottom navigation item
                val bnivView = requireActivity()
                    .findViewById<BottomNavigationView>(R.id.bottomNavigation)
                    .findViewById<BottomNavigationItemView>(R.id.receive)
                // getDrawingRect gives bounds in the view's own coordinates, and
                // offsetDescendantRectToMyCoords shifts them into the content root's space, where
                // the overlay cuts out the transparent shape. The bottom navigation item belongs
                // to the activity, not to this fragment's layout.
                val bnivItem = Rect()
                bnivView.getDrawingRect(bnivItem)
                rootContainer.offsetDescendantRectToMyCoords(bnivView, bnivItem)

                // cards view pager item
                val pagerView = rootContainer.findViewById<ViewPager2>(R.id.pagerTo)
                val pagerItem = Rect()
                pagerView.getDrawingRect(pagerItem)
                rootContainer.offsetDescendantRectToMyCoords(pagerView, pagerItem)

                // payment sum item
                val sumView = rootContainer.findViewById<TextInputLayout>(R.id.tilSumm)
                val sumItem = Rect()
                sumView.getDrawingRect(sumItem)
                rootContainer.offsetDescendantRectToMyCoords(sumView, sumItem)

                // bill comment item
                val commentView = rootContainer.findViewById<TextInputLayout>(R.id.conComment)
                val commentItem = Rect()
                commentView.getDrawingRect(commentItem)
                rootContainer.offsetDescendantRectToMyCoords(commentView, commentItem)

                // radio group item
                val rgView = rootContainer.findViewById<RadioGroup>(R.id.rgFeePays)
                val rgItem = Rect()
                rgView.getDrawingRect(rgItem)
                rootContainer.offsetDescendantRectToMyCoords(rgView, rgItem)

                // Every entry except the sum hint sets isAdditionalOffsetRequired explicitly; the
                // sum hint uses the HintParams default.
                val params = listOf(
                    HintsHelper.HintParams(
                        transparentShape = bnivItem,
                        text = getString(R.string.hint_receive_tab),
                        position = HintsHelper.HintParams.HintPosition.TOP,
                        pointerPosition = HintsHelper.HintParams.PointerPosition.RIGHT,
                        isAdditionalOffsetRequired = false
                    ),
                    HintsHelper.HintParams(
                        transparentShape = pagerItem,
                        text = getString(R.string.hint_receive_screen_1),
                        position = HintsHelper.HintParams.HintPosition.BOTTOM,
                        pointerPosition = HintsHelper.HintParams.PointerPosition.LEFT,
                        isAdditionalOffsetRequired = true
                    ),
                    HintsHelper.HintParams(
                        transparentShape = sumItem,
                        text = getString(R.string.hint_receive_screen_2),
                        position = HintsHelper.HintParams.HintPosition.BOTTOM,
                        pointerPosition = HintsHelper.HintParams.PointerPosition.CENTER
                    ),
                    HintsHelper.HintParams(
                        transparentShape = commentItem,
                        text = getString(R.string.hint_receive_screen_3),
                        position = HintsHelper.HintParams.HintPosition.BOTTOM,
                        pointerPosition = HintsHelper.HintParams.PointerPosition.LEFT,
                        isAdditionalOffsetRequired = true
                    ),
                    HintsHelper.HintParams(
                        transparentShape = rgItem,
                        text = getString(R.string.hint_receive_screen_4),
                        position = HintsHelper.HintParams.HintPosition.TOP,
                        pointerPosition = HintsHelper.HintParams.PointerPosition.RIGHT,
                        isAdditionalOffsetRequired = true
                    )
                )
                // The overlay is built over the activity with tabs placed at the bottom, matching
                // the bottom navigation measured first.
                HintsHelper(
                    activity = requireActivity(),
                    tabsPosition = HintOverlayLayout.TabsPosition.BOTTOM,
                    hints = params
                ).displayHints()
            }
        }, 240)
    }

    private fun init() {
        // The adapter must be set here, before onViewCreated reads adapterTo.itemCount and before
        // any page selection fills toCardItem.
        requireView().findViewById<ViewPager2>(R.id.pagerTo).adapter = adapterTo
        // MarginItemDecorator(10) adds spacing between the card pages.
        requireView().findViewById<ViewPager2>(R.id.pagerTo).addItemDecoration(
            MarginItemDecorator(10)
        )
        requireView().findViewById<ViewPager2>(R.id.pagerTo).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                // Page selection is the only place shown where toCardItem and cardStatus change
                // together, so validateFields and the pay handler always work on the selected
                // page.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    toCardItem = adapterTo.getItem(position)
                    detectSendTypeByPosition(adapterTo.getItemViewType(position))
                }
            }
        )
        requireView().findViewById<ViewPager2>(R.id.pagerTo).apply {
            // With clipping off and three pages kept offscreen, neighbouring cards stay drawn
            // beside the current one and receive the translation below.
            clipToPadding = false
            clipChildren = false
            offscreenPageLimit = 3
            pageTransformer = object : ViewPager2.PageTransformer {
                override fun transformPage(page: View, position: Float) {
                    // Each page is shifted by position times -(2 * offset + pageMargin). For
                    // example, with offset 20 px and pageMargin 10 px, the page at position 1
                    // moves 50 px toward the centre and the page at -1 moves 50 px the other way.
                    // The sign flips for RTL, and vertical pagers use Y instead.
                    val offsetPx =
                        this@ReceiveFragment.resources.getDimensionPixelOffset(R.dimen.pageMargin)
                    val pageWidth =
                        this@ReceiveFragment.resources.getDimensionPixelOffset(R.dimen.offset)
                    // page.parent.parent is the pager because ViewPager2 hosts its pages inside an
                    // internal RecyclerView.
                    val viewPager = page.parent.parent as ViewPager2
                    val offset = position * -(2 * pageWidth + offsetPx)
                    if (viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) {
                        if (ViewCompat.getLayoutDirection(viewPager) ==
                            ViewCompat.LAYOUT_DIRECTION_RTL
                        ) {
                            page.setTranslationX(-offset)
                        } else {
                            page.setTranslationX(offset)
                        }
                    } else {
                        page.setTranslationY(offset)
                    }
                }
            }


            // The transformer goes through the composite so onDestroyView can remove this
            // instance; a recreated view then adds only its new one instead of stacking two
            // offsets.
            compositePageTransformer.addTransformer(
                this@ReceiveFragment.pageTransformer
            )
            this.setPageTransformer(compositePageTransformer)
        }
        // limit integer and decimal digits of the sum
        requireView().findViewById<TextInputEditText>(R.id.edSumm).filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(5, 2))

        // check the entered sum against the fee-dependent limits
        requireView().findViewById<TextInputEditText>(R.id.edSumm).addTextChangedListener(
            object : TextWatcher {
                // Sum checks, with a payer minimum of 5: "3" hides the fee and shows the error;
                // "20000" is replaced by "14999"; ".5" shows the error; "100" hides the error.
                // Empty text restores the zero hint and hides both messages.
                override fun afterTextChanged(editable: Editable) {
                    if (!isTextChanging) {
                        if (!TextUtils.isEmpty(
                                requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                            )
                        ) {
                            // Any non-empty edit clears paymentSum, so the pay handler stays
                            // blocked until paymentSum is filled again.
                            paymentSum = ""
                            requireView().findViewById<TextInputEditText>(R.id.edSumm)
                                .setHint("")
                            requireView().findViewById<TextView>(R.id.tvFee).visibility =
                                View.INVISIBLE
                            // A leading dot is treated as invalid here and never reaches the
                            // numeric comparison below.
                            if (editable.toString().startsWith(".")) {
                                requireView().findViewById<TextView>(R.id.tvFee).visibility =
                                    View.GONE
                                requireView().findViewById<TextView>(R.id.tvError).visibility =
                                    View.VISIBLE
                            } else {
                                // These minimums match tryToValidateTransaction and the error text
                                // that the fee radio listener sets (5 or 11).
                                val minSum =
                                    if (feeStatus is FeeStatus.ByPayer) {
                                        5
                                    } else {
                                        11
                                    }
                                if (editable.toString().toFloat() < minSum) {
                                    requireView().findViewById<TextView>(R.id.tvFee).visibility =
                                        View.GONE
                                    requireView().findViewById<TextView>(R.id.tvError).visibility =
                                        View.VISIBLE
                                } else if (editable.toString().toFloat() > 14999) {
                                    // The guard is raised before the editable is rewritten, so the
                                    // nested afterTextChanged call skips all checks, and lowered
                                    // afterwards.
                                    isTextChanging = true
                                    editable.clear()
                                    editable.append("14999")
                                    requireView().findViewById<TextView>(R.id.tvFee).visibility =
                                        View.GONE
                                    isTextChanging = false
                                } else {
                                    requireView().findViewById<TextView>(R.id.tvError).visibility =
                                        View.GONE
                                    requireView().findViewById<TextView>(R.id.tvFee).visibility =
                                        View.INVISIBLE
                                }
                            }
                        } else {
                            requireView().findViewById<TextInputEditText>(R.id.edSumm)
                                .setHint(R.string.zero_summ)
                            requireView().findViewById<TextView>(R.id.tvFee).visibility =
                                View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tvError).visibility =
                                View.GONE
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Every keystroke disables the pay button; it stays disabled until
                // updateButtonState(true) is called.
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    updateButtonState(false)
                }
            }
        )
    }

    /**
     * A typed card is valid when its number, with spaces removed, is exactly 16 characters; for
     * example, "1234 5678 9012 3456" passes. A token card only needs a non-null id. An empty sum
     * field fails either kind.
     */
    private fun validateFields(): Boolean {
        var ifFieldsValid = false
        when (cardStatus) {
            CardType.Card -> {
                val cardItem = toCardItem as? CardToAdapter.EnterCardToItem
                ifFieldsValid = cardItem != null
                    && cardItem.cardNumber?.replace(
                    " ",
                    ""
                )
                    ?.length == 16
            }
            CardType.TokenizeCard -> {
                val tokenCard = toCardItem as? ItemTokenCard
                ifFieldsValid = tokenCard != null
                    && tokenCard.id != null
            }
        }
        if (requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                .isEmpty()
        ) {
            ifFieldsValid = false
        }
        return ifFieldsValid
    }

    private fun validateTransactionListener() {
        // RxBinding emits the current text on subscribe and then each change. debounce(2000)
        // passes only text left unchanged for two seconds, and observeOn moves delivery to the
        // main thread before views are touched.
        RxTextView.textChanges(requireView().findViewById<TextInputEditText>(R.id.edSumm))
            .debounce(2000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<CharSequence> {
                    override fun accept(t: CharSequence?) {
                        tryToValidateTransaction(t)
                    }
                })
            .disposeBy(disposeBag)
    }

    private fun tryToValidateTransaction(summ: CharSequence?) {
        Log.i(TAG, "trying to validate transaction, sum: $summ")
        // Empty sums and sums with a leading dot are skipped. Other sums must lie in minSum..14999
        // inclusive: with ByReceiver, "10" is skipped and "11" is sent.
        if (summ != null && summ.isNotEmpty() && !summ.startsWith(".")) {
            val minSum =
                if (feeStatus is FeeStatus.ByReceiver) 11.0 else 5.0
            if (summ.toString().toFloat() in minSum..14999.0
                && validationStatus != TransferFragment.ValidationStatus.Validating
            ) {
                Log.d(TAG, "summ is NOT null or empty")
                // The screen scrolls to the bottom of the scroll view, where the fee text and pay
                // button are laid out.
                if (requireView().findViewById<NestedScrollView>(R.id.scrollView) != null) {
                    requireView().findViewById<NestedScrollView>(R.id.scrollView)
                        .scrollTo(
                            0,
                            requireView().findViewById<NestedScrollView>(R.id.scrollView).bottom
                        )
                }
                // Setting Validating before the call blocks any further debounced sum from
                // starting a second request until the status changes.
                validationStatus = TransferFragment.ValidationStatus.Validating

                val receiverFee = feeStatus is FeeStatus.ByReceiver
                // The sum is sent in minor units through BigDecimal, which avoids float rounding;
                // for example, "125.5" becomes "12550".
                servicesViewModel.validateTransaction(
                    P2P_BILL_ID.toString(),
                    summ.toString().toBigDecimal().movePointRight(2).toString(),
                    emptyMap(),
                    receiverFee
                )
            }
        } else {
            Log.d(TAG, "summ is null or empty")
        }
    }

    /**
     * Response values are in minor units and divided by 100. ByPayer shows only the commission
     * (250 shows as 2.5); ByReceiver shows the response amount and commission together.
     */
    internal fun updateUi(data: TransactionValidationResponse) {
        if (feeStatus is FeeStatus.ByPayer) {
            requireView().findViewById<TextView>(R.id.tvFee).text =
                getString(
                    R.string.p2p_payment_commission,
                    (data.commission.toFloat() / 100)
                )
        } else {
            requireView().findViewById<TextView>(R.id.tvFee).text =
                getString(
                    R.string.bill_payment_commission_by_receiver,
                    (data.amount.toFloat() / 100),
                    (data.commission / 100f)
                )
        }
        requireView().findViewById<TextView>(R.id.tvFee).visibility = View.VISIBLE
    }

    /**
     * The fee radio buttons are disabled while loading, so feeStatus cannot change under a running
     * request.
     */
    internal fun btnProgressVisibility(isLoading: Boolean) {
        if (isLoading) {
            requireView().findViewById<MaterialRadioButton>(R.id.rbSender).isEnabled = false
            requireView().findViewById<MaterialRadioButton>(R.id.rbReceiver).isEnabled = false
            requireView().findViewById<ProgressBar>(R.id.btnProgress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<MaterialRadioButton>(R.id.rbSender).isEnabled = true
            requireView().findViewById<MaterialRadioButton>(R.id.rbReceiver).isEnabled = true
            requireView().findViewById<ProgressBar>(R.id.btnProgress).visibility = View.GONE
        }
    }

    /**
     * The button text is reset on each call from paymentStatus, so it stays "change bill" in
     * Change mode even when only validity toggles.
     */
    internal fun updateButtonState(valid: Boolean) {
        if (paymentStatus is PaymentStatus.Create) {
            requireView().findViewById<MaterialButton>(R.id.btnPay).text =
                getString(R.string.create_bill)
        } else {
            requireView().findViewById<MaterialButton>(R.id.btnPay).text =
                getString(R.string.change_bill)
        }
        if (valid) {
            requireView().findViewById<MaterialButton>(R.id.btnPay).setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.colorAccent, null)
            )
            requireView().findViewById<MaterialButton>(R.id.btnPay).setTextColor(
                ResourcesCompat.getColor(resources, R.color.white, null)
            )
            requireView().findViewById<MaterialButton>(R.id.btnPay).isEnabled = true
        } else {
            requireView().findViewById<MaterialButton>(R.id.btnPay).setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.colorDarkGreyLighterLighter, null)
            )
            requireView().findViewById<MaterialButton>(R.id.btnPay).setTextColor(
                ResourcesCompat.getColor(resources, R.color.black, null)
            )
            requireView().findViewById<MaterialButton>(R.id.btnPay).isEnabled = false
        }
    }

    /**
     * The caller supplies the request code; onActivityResult handles only
     * CardToAdapter.REQUEST_CODE_SCAN_CARD_TO.
     */
    internal fun startScanner(requestCode: Int) {
        val scanIntent: Intent = ScanCardIntent.Builder(requireContext()).build()
        startActivityForResult(scanIntent, requestCode)
    }

    /**
     * REQUEST_CODE_SCAN_CARD_TO is the card scanner started by startScanner. On RESULT_OK the
     * result must carry the card extra, because a null extra fails the non-null cast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CardToAdapter.REQUEST_CODE_SCAN_CARD_TO -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val result =
                            data?.getParcelableExtra<cards.pay.paycardsrecognizer.sdk.Card>("RESULT_PAYCARDS_CARD")
                                as cards.pay.paycardsrecognizer.sdk.Card
                        // The scanned number goes to the adapter, which owns the entered-card
                        // page.
                        adapterTo.setScannedCardData(result.cardNumber)
                    }
                    Activity.RESULT_CANCELED -> {
                        Log.i(TAG, "Scan canceled")
                    }
                    else -> {
                        Log.i(TAG, "Scan failed")
                    }
                }
            }
        }
    }

    /**
     * The sum subscription is created again here because onPause cleared the bag.
     */
    override fun onResume() {
        super.onResume()
        validateTransactionListener()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, which subscribes the sum listener again; clear() keeps the bag usable
        disposeBag.clear()
    }

    override fun onDestroyView() {
        // The composite outlives the view, so the old transformer must be removed; otherwise init
        // would stack a second one on the next view.
        compositePageTransformer.removeTransformer(pageTransformer)
        Log.i(TAG, "onDestroyView() called")
        super.onDestroyView()
    }

    /**
     * A null card or null pan does nothing. A pan with exactly 16 digits once spaces are removed
     * is copied as shown, under the label "PAN", with a toast. Any other pan triggers a request
     * for the full number by card id, and that id is kept in cardId.
     */
    internal fun copyCardNumber(card: ItemTokenCard?) {
        card?.let {
            val pan = it.pan
            if (pan != null) {
                val panWithoutSpaces = pan.replace(" ", "")
                if (Regex("[0-9]{16}").matches(panWithoutSpaces)) {
                    context?.let { ctx -> copyStringToClipboard(ctx, "PAN", pan) }
                    context?.let { ctx -> ctx.showToast(getString(R.string.pan_copied)) }
                } else {
                    card.id?.let { id ->
                        cardId = id
                        servicesViewModel.getTokenCardNumber(id)
                    }
                }
            }
        }
    }

    private fun clicks() {
        requireView().findViewById<Toolbar>(R.id.enterReceiveToolbar).apply {
            setNavigationOnClickListener {
                // The toolbar navigates to settings unless the "IS_OFFLINE_MODE" argument is true.
                // checkAndUpdatePaymentStatus replaces this listener with back navigation in
                // Change mode.
                if (arguments?.getBoolean("IS_OFFLINE_MODE") != true) {
                    findNavController().navigate(R.id.action_global_settings)
                }
            }
        }

        // The info icon replays the hint overlay on demand.
        requireView().findViewById<AppCompatImageView>(R.id.enterReceiveToolbarInfo)
            .setOnClickListener { initHints() }

        // Switching the fee payer updates the error text with the new minimum. It then writes the
        // sum back into the field, which re-runs the TextWatcher under the new feeStatus and emits
        // a new value for the debounced validation. The cursor moves to the end, and the button is
        // disabled until validation succeeds again.
        requireView().findViewById<RadioGroup>(R.id.rgFeePays)
            .setOnCheckedChangeListener { _, checkedId ->
                requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
                when (checkedId) {
                    R.id.rbSender -> {
                        feeStatus = FeeStatus.ByPayer
                        requireView().findViewById<TextView>(R.id.tvError).text =
                            getString(R.string.transfer_error_min_sum, 5)
                        requireView().findViewById<TextInputEditText>(R.id.edSumm)
                            .setText(requireView().findViewById<TextInputEditText>(R.id.edSumm).text)
                        requireView().findViewById<TextInputEditText>(R.id.edSumm).setSelection(
                            requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString().length
                        )
                        updateButtonState(false)
                    }
                    R.id.rbReceiver -> {
                        feeStatus = FeeStatus.ByReceiver
                        requireView().findViewById<TextView>(R.id.tvError).text =
                            getString(R.string.transfer_error_min_sum, 11)
                        requireView().findViewById<TextInputEditText>(R.id.edSumm)
                            .setText(requireView().findViewById<TextInputEditText>(R.id.edSumm).text)
                        requireView().findViewById<TextInputEditText>(R.id.edSumm).setSelection(
                            requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString().length
                        )
                        updateButtonState(false)
                    }
                }
            }
        // set default checked sender's payment
        if (billToChange == null) {
            // With no bill to change, the sender radio button is checked. This fires the radio
            // listener, so feeStatus starts as ByPayer.
            requireView().findViewById<MaterialRadioButton>(R.id.rbSender).isChecked =
                true
        }

        // all cards from
        requireView().findViewById<TextView>(R.id.tvAllCardsFrom).setOnClickListener {
            // The picker gets the wallet list and "pick_to", which onNavigationResult uses to move
            // the recipient pager.
            if (walletCardList != null) {
                findNavController().navigate(
                    R.id.action_receiveEnterFragment_to_pickWalletCardFragment,
                    bundleOf(
                        "WALLET_CARD_LIST" to walletCardList,
                        "PICK_KEY" to "pick_to"
                    )
                )
            }
        }

        // pay button
        requireView().findViewById<MaterialButton>(R.id.btnPay).setOnClickListener {
            // A bill is created or changed only after the current sum passed validation (status
            // Succeed) and paymentSum is non-blank. It then checks the selected card with
            // validateFields and shows a toast if that fails.
            if (validationStatus == TransferFragment.ValidationStatus.Succeed) {
                when (paymentStatus) {
                    is PaymentStatus.Create -> {
                        if (paymentSum.isNotBlank()) {
                            when (cardStatus) {
                                CardType.Card -> {
                                    if (validateFields()) {
                                        val payment =
                                            toCardItem as? CardToAdapter.EnterCardToItem
                                        // The bill snapshot uses the current time in milliseconds,
                                        // the pan with spaces removed, an empty string for no
                                        // comment, and paymentSum parsed as a float (null if it
                                        // does not parse).
                                        createdBillDetails = BillDetailsFragment.CreatedBillDetails(
                                            createdAt = Calendar.getInstance().timeInMillis,
                                            pan = payment?.cardNumber.toString()
                                                .replace(" ", ""),
                                            description = if (requireView().findViewById<TextInputEditText>(
                                                    R.id.edComment
                                                ).text.isNullOrEmpty()
                                            ) {
                                                ""
                                            } else {
                                                requireView().findViewById<TextInputEditText>(R.id.edComment).text.toString()
                                            },
                                            amount = paymentSum.toFloatOrNull(),
                                            fee = paymentFee.toFloat(),
                                            isReceiverFee = feeStatus !is FeeStatus.ByPayer
                                        )
                                        context?.let { hideKeyboard(it) }
                                        // The typed-card request sends recipient type 1, the
                                        // digits-only card number, the sum truncated to whole
                                        // units, the comment, and whether the receiver pays the
                                        // fee.
                                        servicesViewModel.billP2P(
                                            1,
                                            payment!!.cardNumber.toString().replace(" ", ""),
                                            paymentSum.toFloat().toInt().toString(),
                                            if (requireView().findViewById<TextInputEditText>(R.id.edComment).text.isNullOrEmpty()) {
                                                ""
                                            } else {
                                                requireView().findViewById<TextInputEditText>(R.id.edComment).text.toString()
                                            },
                                            feeStatus !is FeeStatus.ByPayer,
                                            false
                                        )
                                    } else {
                                        // A failed check of the card or sum shows this fixed
                                        // message instead of sending a request.
                                        context?.showToast("Введені невірні дані")
                                    }
                                }
                                CardType.TokenizeCard -> {
                                    if (validateFields()) {
                                        val payment =
                                            toCardItem as? ItemTokenCard
                                        createdBillDetails = BillDetailsFragment.CreatedBillDetails(
                                            createdAt = Calendar.getInstance().timeInMillis,
                                            pan = payment?.pan.toString().replace(" ", ""),
                                            description = if (requireView().findViewById<TextInputEditText>(
                                                    R.id.edComment
                                                ).text.isNullOrEmpty()
                                            ) {
                                                ""
                                            } else {
                                                requireView().findViewById<TextInputEditText>(R.id.edComment).text.toString()
                                            },
                                            amount = paymentSum.toFloatOrNull(),
                                            fee = paymentFee.toFloat(),
                                            isReceiverFee = feeStatus !is FeeStatus.ByPayer
                                        )
                                        // The token-card request sends type 2 and the card id
                                        // instead of a number; the other arguments are the same as
                                        // for a typed card.
                                        servicesViewModel.billP2P(
                                            2,
                                            payment!!.id!!.toString(),
                                            paymentSum.toFloat().toInt().toString(),
                                            if (requireView().findViewById<TextInputEditText>(R.id.edComment).text.isNullOrEmpty()) {
                                                ""
                                            } else {
                                                requireView().findViewById<TextInputEditText>(R.id.edComment).text.toString()
                                            },
                                            feeStatus !is FeeStatus.ByPayer,
                                            false
                                        )
                                    } else {
                                        context?.showToast("Введені невірні дані")
                                    }
                                }
                            }
                        }
                    }
                    is PaymentStatus.Change -> {
                        if (paymentSum.isNotBlank()) {
                            when (cardStatus) {
                                CardType.Card -> {
                                    if (validateFields()) {
                                        val payment =
                                            toCardItem as? CardToAdapter.EnterCardToItem
                                        if (context != null) {
                                            hideKeyboard(requireContext())
                                        }
                                        // A change is sent only when the bill has an id; otherwise
                                        // the click does nothing after hiding the keyboard.
                                        if (billToChange != null && billToChange!!.id != null) {
                                            // changeBillP2P takes the bill id first and the
                                            // recipient type (1 here) after the comment, unlike
                                            // billP2P.
                                            servicesViewModel.changeBillP2P(
                                                billToChange?.id!!,
                                                payment!!.cardNumber.toString()
                                                    .replace(" ", ""),
                                                paymentSum.toFloat().toInt()
                                                    .toString(),
                                                if (requireView().findViewById<TextInputEditText>(
                                                        R.id.edComment
                                                    ).text.isNullOrEmpty()
                                                ) {
                                                    ""
                                                } else {
                                                    requireView().findViewById<TextInputEditText>(R.id.edComment).text.toString()
                                                },
                                                1,
                                                feeStatus !is FeeStatus.ByPayer,
                                                false
                                            )
                                        }
                                    } else {
                                        context?.showToast("Введені невірні дані")
                                    }
                                }
                                CardType.TokenizeCard -> {
                                    if (validateFields()) {
                                        val payment =
                                            toCardItem as? ItemTokenCard
                                        if (context != null) {
                                            hideKeyboard(requireContext())
                                        }
                                        if (billToChange != null && billToChange!!.id != null) {
                                            // The token-card change sends the card id and
                                            // recipient type 2.
                                            servicesViewModel.changeBillP2P(
                                                billToChange?.id!!,
                                                payment!!.id.toString(),
                                                paymentSum.toFloat().toInt()
                                                    .toString(),
                                                if (requireView().findViewById<TextInputEditText>(
                                                        R.id.edComment
                                                    ).text.isNullOrEmpty()
                                                ) {
                                                    ""
                                                } else {
                                                    requireView().findViewById<TextInputEditText>(R.id.edComment).text.toString()
                                                },
                                                2,
                                                feeStatus !is FeeStatus.ByPayer,
                                                false
                                            )
                                        }
                                    } else {
                                        context?.showToast("Введені невірні дані")

                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "validation failed")
            }
        }
    }

    private fun subscribe() {
        // The observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
        // and never calls requireView on a dead view.
        servicesViewModel.status.observe(
            this.viewLifecycleOwner,
            LoadingStatusObserver(this)
        )
    }

    internal fun clearFields() {
        // Resetting goes to page 0 with the default smooth scroll. Clearing the sum runs the
        // TextWatcher, which restores the zero hint and hides the fee and error texts.
        requireView().findViewById<ViewPager2>(R.id.pagerTo).setCurrentItem(0)
        requireView().findViewById<TextInputEditText>(R.id.edSumm).setText("")
        requireView().findViewById<TextInputEditText>(R.id.edComment).setText("")
    }

    internal fun displayLoading(display: Boolean) {
        // The loader is shown while data is loading; onViewCreated hides it when the adapter
        // already has more than one card.
        if (display) {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.GONE
        }
    }

    companion object {
        /**
         * This tag marks all log lines from this screen.
         */
        private const val TAG = "ReceiveFragment"
    }
}
