/*
 * Runs a money-transfer screen where the user picks a sending card and a recipient card in two
 * ViewPager2 sliders and types an amount. Selecting a page stores the adapter item in fromCardItem
 * or toCardItem and reports its view type to p2PHelper, whose transactionType then picks the
 * validation branch and the service id. Amount edits are debounced for two seconds and then passed
 * to tryToValidateTransaction, which sends the amount in minor units to servicesViewModel.
 * TransferObserver, registered first in onViewCreated, reacts to the view model's status. Card
 * scans arrive through onActivityResult, and picks from the wallet-card list arrive through
 * onNavigationResult; both move or fill the sliders.
 */
package com.briveto.qrpay.ui.payment.services.transfer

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
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2

import cards.pay.paycardsrecognizer.sdk.Card
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.requests.BillingCard
import com.briveto.qrpay.data.network.models.service.responses.GetByTokenResponse
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.data.network.models.service.responses.TransactionValidationResponse
import com.briveto.qrpay.ui.payment.services.P2PHelper
import com.briveto.qrpay.ui.payment.services.adapter.CardFromAdapter
import com.briveto.qrpay.ui.payment.services.adapter.CardToAdapter
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.utils.copyStringToClipboard
import com.briveto.qrpay.utils.disposeBy
import com.briveto.qrpay.utils.getSoftInputMode
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showToast
import com.briveto.qrpay.utils.HintsHelper
import com.briveto.qrpay.utils.NavigationResult
import com.briveto.qrpay.utils.P2P_BILL_ID
import com.briveto.qrpay.utils.P2P_SERVICE_ID
import com.briveto.qrpay.utils.P2P_TOKENIZE_ID
import com.briveto.qrpay.utils.views.DecimalDigitsInputFilter
import com.briveto.qrpay.utils.views.HintOverlayLayout
import com.briveto.qrpay.utils.views.MarginItemDecorator
import com.briveto.qrpay.utils.currentExpiryMonth

import dagger.android.support.DaggerFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.math.roundToInt

/**
 * Implements NavigationResult so the wallet-card picker can hand back a Bundle through
 * onNavigationResult. The internal members are shared with helpers that receive this fragment:
 * TransferTouchListener, TransferClickListener, RootClickListener, TransferObserver and the
 * adapter providers.
 */
class TransferFragment : DaggerFragment(), NavigationResult {

    /**
     * Set only while afterTextChanged rewrites an over-limit amount, so the nested
     * afterTextChanged that clear() and append() fire skips all of its checks.
     */
    private var isTextChanging = false

    /**
     * While this is null, both "all cards" links ignore clicks. When set, it is passed whole to
     * the picker screen.
     */
    internal var walletCardList: List<ItemTokenCard>? = null

    /**
     * When true, tryToValidateTransaction sends P2P_BILL_ID whatever the transaction type.
     */
    internal var isBill = false

    /**
     * Read from the "BILL_TOKEN" argument in onNavigationResult and passed to getByToken to load
     * the bill again.
     */
    internal var billToken: String? = null

    /**
     * Receives the send type and recipient type from page selection. Its transactionType is what
     * validateFields and tryToValidateTransaction branch on.
     */
    internal val p2PHelper = P2PHelper()

    internal var paymentCardData: BillingCard? = null

    /**
     * Keyboard soft-input mode captured in onCreate and put back in onDestroy, so a mode change
     * made while this screen is shown does not outlast it.
     */
    private var originalMode: Int? = null

    /**
     * onNavigationResult reloads the bill only when this is non-null.
     */
    internal var scannedData: GetByTokenResponse? = null

    /**
     * tryToValidateTransaction sets this to Validating before each request. It starts no new
     * request while the status stays Validating.
     */
    internal var validationStatus: ValidationStatus = ValidationStatus.NotStarted

    /**
     * Typed Any? because pages differ: the entry page gives a CardFromAdapter.EnterCardFromItem
     * and a wallet page gives an ItemTokenCard. validateFields casts with as?, so a mismatched
     * item counts as invalid, not as a crash.
     */
    internal var fromCardItem: Any? = null

    /**
     * Recipient counterpart of fromCardItem: either a CardToAdapter.EnterCardToItem or an
     * ItemTokenCard, checked with as? in validateFields.
     */
    internal var toCardItem: Any? = null

    /**
     * Holds the debounced amount subscription. onPause clears it and onResume adds a fresh one.
     */
    private val disposeBag = CompositeDisposable()

    internal var paymentTokenCardId: String? = null

    /**
     * Set by copyCardNumber just before it asks the view model for the full number of that wallet
     * card.
     */
    internal var cardId: Int? = null

    /**
     * Filled by DaggerFragment's injection during attach, so servicesViewModel must not be read
     * before the fragment is attached.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Scoped to this fragment, so it survives configuration changes but is not shared with other
     * fragments.
     */
    internal val servicesViewModel: ServicesViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(ServicesViewModel::class.java)
    }

    /**
     * Built lazily from requireContext(). The first access must come after the fragment is
     * attached, or it throws IllegalStateException.
     */
    internal val adapterFrom by lazy {
        // The provider object is invoked as a function. The adapter it returns is built once and
        // kept for the fragment's lifetime, so its items outlive a destroyed view.
        AdapterFromProvider(this@TransferFragment)()
    }

    /**
     * Same lazy, fragment-lifetime pattern for the recipient slider. It is also the target of
     * scanned recipient numbers and scanned bills.
     */
    internal val adapterTo by lazy {
        AdapterToProvider(
            this@TransferFragment
        )()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured in onCreate, while the activity is available, before this screen has changed
        // anything.
        originalMode = activity?.window?.getSoftInputMode()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when no mode was captured or when the fragment no longer has an activity.
        originalMode?.let { activity?.window?.setSoftInputMode(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_transfer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters. The status observer is registered before anything can trigger a
        // request, and initUi attaches the adapters before clicks and validation touch the pagers.
        subscribe()

        initUi()

        clicks()

        // A count of one means only the entry page is present, so the wallet cards are fetched.
        // Because the adapter outlives the view, returning to this screen with cards already
        // loaded skips the fetch.
        if (adapterFrom.itemCount <= 1) {
            servicesViewModel.getTokenCardList()
        }

        validateTransactionListener()

        // With only the entry page there is nothing to pick, so both links are hidden. Otherwise
        // the list is already present, so the loader is hidden and the links are shown.
        if (adapterFrom.itemCount <= 1) {
            requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tvAllCardsTo).visibility = View.INVISIBLE
        } else {
            displayLoading(false)
            requireView().findViewById<TextView>(R.id.tvAllCardsFrom).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvAllCardsTo).visibility = View.VISIBLE
        }
    }

    override fun onNavigationResult(result: Bundle) {
        // The picker indexes walletCardList, while each pager has an extra page at index 0, so a
        // picked index 2 is shown as pager page 3. Any other PICK_KEY leaves both pagers where
        // they are.
        var currentPosition: Int = result.getInt("PICKED_CARD")
        val key: Any? = result.get("PICK_KEY")

        if (key == "pick_from") {
            requireView().findViewById<ViewPager2>(R.id.pagerFrom)
                .setCurrentItem(currentPosition + 1, false)
        } else if (key == "pick_to") {
            requireView().findViewById<ViewPager2>(R.id.pagerTo).setCurrentItem(
                currentPosition + 1,
                false
            )
        }

        // scanner
        if (scannedData != null) {
            // The bill token is read again from the fragment's arguments on every navigation
            // result once a scanned bill is present.
            billToken = arguments?.getString("BILL_TOKEN")

            if (billToken != null) {
                servicesViewModel.getByToken(billToken!!)
            }
        }
    }

    /**
     * Applies a loaded bill to the screen. It locks the recipient slider on the bill's token card
     * or its entered number, fills and disables the amount field, and then validates without
     * waiting for the debounce. A null bill changes nothing.
     */
    internal fun detectRecipientTypeAndAmountByScannedData(scannedData: GetByTokenResponse?) {
        if (scannedData == null) return

        // receiverTokenCardId is converted with toInt(), so it must hold a decimal integer.
        if (scannedData.receiverTokenCardId != null) {
            p2PHelper.detectRecepientType(CardToAdapter.TOKENIZE_CARD)

            // When the card is already in the list, the pager jumps to it and swiping is turned
            // off so the recipient cannot be changed.
            val cardPositionById = adapterTo.getCardPositionById(scannedData.receiverTokenCardId.toInt())
            if (cardPositionById != null) {
                requireView().findViewById<ViewPager2>(R.id.pagerTo)
                    .setCurrentItem(cardPositionById)

                requireView().findViewById<ViewPager2>(R.id.pagerTo).isUserInputEnabled = false
            } else {
                // When the bill's card is not in the list, an ItemTokenCard carrying its id and
                // receiverPan is appended before the pager moves to it.
                adapterTo.addItem(
                    ItemTokenCard(
                        null,
                        null,
                        scannedData.receiverTokenCardId.toInt(),
                        scannedData.receiverPan,
                        null,
                        true,
                        1
                    )
                )

                // After moving to page 1, the pager jumps without animation to the added card's
                // real position, falling back to 1 if the id is not found.
                requireView().findViewById<ViewPager2>(R.id.pagerTo).setCurrentItem(1)
                requireView().findViewById<ViewPager2>(R.id.pagerTo).isUserInputEnabled = false
                requireView().findViewById<ViewPager2>(R.id.pagerTo)
                    .setCurrentItem(adapterTo.getCardPositionById(scannedData.receiverTokenCardId.toInt())
                        ?: 1, false)
            }
        }

        if (scannedData.receiverCardNumber != null) {
            p2PHelper.detectRecepientType(CardToAdapter.ENTER_CARD)
            // Fills the entry page with the bill's card number, locks swiping, and asks the
            // sending adapter to move focus on.
            adapterTo.onUpdateItemToListener?.onUpdateEnterCard(scannedData.receiverCardNumber!!)

            requireView().findViewById<ViewPager2>(R.id.pagerTo).isUserInputEnabled = false

            adapterFrom.onUpdateItemFromListener?.updateNextFocusForward()
        }

        requireView().findViewById<TextInputEditText>(R.id.edSumm).hint = ""
        // The amount arrives in minor units. It is divided by 100 and formatted with Locale.US, so
        // the separator is a dot that toFloat() later parses. For example, "150000" becomes
        // "1500.00". amount!! throws if the bill has no amount.
        requireView().findViewById<TextInputEditText>(R.id.edSumm).setText(
            String.format(
                Locale.US,
                "%.2f",
                scannedData.amount!!.toFloat() / 100
            )
        )
        // The amount field, the recipient link and entry on the recipient card are all disabled,
        // so nothing can change the bill's terms.
        requireView().findViewById<TextInputEditText>(R.id.edSumm).isEnabled = false

        requireView().findViewById<TextView>(R.id.tvAllCardsTo).isEnabled = false
        adapterTo.onUpdateItemToListener?.blockEntering()

        repeatValidateTransaction()
    }

    internal fun initHints() {
        // Hides the keyboard first so the measured positions match the final layout, then measures
        // 240 ms later. Handler() binds to the calling thread's looper. The isVisible check skips
        // the tour if the fragment has gone in the meantime.
        hideKeyboard(requireContext())
        Log.d(TAG, "init hints called")
        Handler().postDelayed({
            /**Display highlight hints*/
            if (isVisible) {
                val rootView =
                    requireActivity().window.decorView.findViewById<ViewGroup>(android.R.id.content)

                val tabItemView =
                    requireActivity().findViewById<BottomNavigationView>(R.id.bottomNavigation)
                        .findViewById<BottomNavigationItemView>(R.id.transfer)

                // getDrawingRect gives a view's bounds in its own coordinates, and
                // offsetDescendantRectToMyCoords shifts them into the content root's space, where
                // the overlay cuts its transparent shapes.
                val firstRect: Rect = Rect()
                tabItemView.getDrawingRect(firstRect)
                rootView.offsetDescendantRectToMyCoords(tabItemView, firstRect)

                // The pagers and the amount layout are looked up from the activity's content root.
                // They resolve only while this fragment's view is attached there.
                val pagerFromView =
                    rootView.findViewById<ViewPager2>(R.id.pagerFrom)

                val secondRect = Rect()
                pagerFromView.getDrawingRect(secondRect)
                rootView.offsetDescendantRectToMyCoords(
                    pagerFromView,
                    secondRect
                )

                val pagerToView =
                    rootView.findViewById<ViewPager2>(R.id.pagerTo)

                val thirdRect = Rect()
                pagerToView.getDrawingRect(thirdRect)
                rootView.offsetDescendantRectToMyCoords(
                    pagerToView,
                    thirdRect
                )

                val sumLayout =
                    rootView.findViewById<TextInputLayout>(R.id.tilSumm)
                val fourthRect: Rect = Rect()
                sumLayout.getDrawingRect(fourthRect)
                rootView.offsetDescendantRectToMyCoords(
                    sumLayout,
                    fourthRect
                )

                // Four hints in order: the transfer tab in the bottom navigation, the sending
                // slider, the recipient slider and the amount field. In the first entry, position
                // TOP is passed by position, not by name.
                val hintsHelper = HintsHelper(
                    requireActivity(),
                    HintOverlayLayout.TabsPosition.BOTTOM, listOf(
                        HintsHelper.HintParams(
                            transparentShape = firstRect,
                            text = getString(R.string.hint_transfer_tab),
                            HintsHelper.HintParams.HintPosition.TOP,
                            pointerPosition = HintsHelper.HintParams.PointerPosition.RIGHT,
                            isAdditionalOffsetRequired = false
                        ),
                        HintsHelper.HintParams(
                            transparentShape = secondRect,
                            text = getString(R.string.hint_transfer_screen_1),
                            isAdditionalOffsetRequired = true,
                            position = HintsHelper.HintParams.HintPosition.BOTTOM,
                            pointerPosition = HintsHelper.HintParams.PointerPosition.LEFT
                        ),
                        HintsHelper.HintParams(
                            transparentShape = thirdRect,
                            text = getString(R.string.hint_transfer_screen_2),
                            isAdditionalOffsetRequired = true,
                            position = HintsHelper.HintParams.HintPosition.BOTTOM,
                            pointerPosition = HintsHelper.HintParams.PointerPosition.LEFT
                        ),
                        HintsHelper.HintParams(
                            transparentShape = fourthRect,
                            text = getString(R.string.hint_transfer_screen_3),
                            position = HintsHelper.HintParams.HintPosition.TOP,
                            pointerPosition = HintsHelper.HintParams.PointerPosition.CENTER
                        )
                    )
                )

                hintsHelper.displayHints()
            }
        }, 240)
    }

    private fun initUi() {
        // The minimum amount of 5 is written into the error text here and also enforced in
        // afterTextChanged and tryToValidateTransaction, so the three places must agree.
        requireView().findViewById<TextView>(R.id.tvError)
            .text = getString(R.string.transfer_error_min_sum, 5)

        // Scroll listener
        requireView().findViewById<TextInputEditText>(R.id.edSumm).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        // ScrollView.scrollTo clamps to its content, so passing the view's bottom
                        // coordinate scrolls as far down as the content allows.
                        requireView().findViewById<ScrollView>(R.id.scrollView)
                            .scrollTo(0, requireView().findViewById<ScrollView>(R.id.scrollView).bottom)
                    }
                }
            }

        // Decimal filter
        requireView().findViewById<TextInputEditText>(R.id.edSumm).filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(5, 2))
        // TransferTouchListener receives the fragment so it can reach its internal members when
        // the amount field is touched.
        requireView().findViewById<TextInputEditText>(R.id.edSumm).setOnTouchListener(
            TransferTouchListener(
                this@TransferFragment
            )
        )

        // Summ watcher
        requireView().findViewById<TextInputEditText>(R.id.edSumm).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Greys out the pay button on every keystroke. It returns to the valid look only
                // through code outside this watcher.
                updateButtonState(false)
            }

            // For example, "3" shows the minimum error and hides the fee. "20000" is replaced by
            // "14999". "100" hides the error and keeps the fee slot invisible but laid out. An
            // empty field restores the zero hint. Nothing runs while isTextChanging is set.
            override fun afterTextChanged(editable: Editable) {
                if (!isTextChanging) {
                    if (!TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.edSumm).getText().toString())) {
                        requireView().findViewById<TextInputEditText>(R.id.edSumm).hint = ""
                        requireView().findViewById<TextView>(R.id.tvFee).visibility = View.INVISIBLE

                        // A value starting with a dot gets the minimum error at once, without
                        // being parsed.
                        if (editable.toString().startsWith(".")) {
                            requireView().findViewById<TextView>(R.id.tvFee).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
                            return
                        }

                        if (editable.toString().toFloat() < 5) {
                            requireView().findViewById<TextView>(R.id.tvFee).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
                            return
                        } else if (editable.toString().toFloat() > 14999) {
                            // clear() and append() each fire afterTextChanged again on this
                            // watcher. The flag makes those nested calls return without checks
                            // until "14999" is in place.
                            isTextChanging = true
                            editable.clear()
                            editable.append("14999")
                            requireView().findViewById<TextView>(R.id.tvFee).visibility = View.GONE
                            isTextChanging = false
                            return
                        } else {
                            requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tvFee).visibility = View.INVISIBLE
                        }
                    } else {
                        requireView().findViewById<TextInputEditText>(R.id.edSumm).setHint(R.string.zero_summ)
                        requireView().findViewById<TextView>(R.id.tvFee).visibility = View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
                    }
                }
            }
        })

        // Fill first slider
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).adapter = adapterFrom

        // Adds a spacing of 10 between card pages through MarginItemDecorator.
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).addItemDecoration(MarginItemDecorator(10))
        // With clipping off and three pages kept laid out on each side, neighbouring cards stay
        // drawn and can show at the edges.
        requireView().findViewById<ViewPager2>(R.id.pagerFrom).apply {
            clipToPadding = false
            clipChildren = false
            offscreenPageLimit = 3
        }

        requireView().findViewById<ViewPager2>(R.id.pagerFrom).apply {
            val transformer = CompositePageTransformer()
            // Each page is shifted by position × -(2 × offset + pageMargin). With offset 20 px and
            // pageMargin 10 px, the page at position 1 moves 50 px toward the current page and the
            // page at -1 moves 50 px the other way. RTL flips the sign, and vertical paging uses
            // Y. page.parent is ViewPager2's inner RecyclerView, whose parent is the ViewPager2.
            transformer.addTransformer { page, position ->
                val pageMargin: Int = this@TransferFragment.resources.getDimensionPixelOffset(R.dimen.pageMargin)
                val offset: Int = this@TransferFragment.resources.getDimensionPixelOffset(R.dimen.offset)
                val containerViewPager =
                    (page.parent.parent as ViewPager2)
                val transformation = position * -(2 * offset + pageMargin)
                if (containerViewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                    if (ViewCompat.getLayoutDirection(containerViewPager) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                        page.translationX = -transformation
                    } else {
                        page.translationX = transformation
                    }
                } else {
                    page.translationY = transformation
                }
            }
            setPageTransformer(transformer)
        }

        requireView().findViewById<ViewPager2>(R.id.pagerFrom).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)

                // Any drag or settle of the sending slider hides the keyboard.
                context?.let { hideKeyboard(it) }

                Log.d("PAGE", "onPageScrollStateChanged")
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)

                Log.d("PAGE", "onPageScrolled $position")
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.d("PAGE", "onPageSelected $position")

                // The item and its view type are read at the same position, so fromCardItem and
                // the send type always describe the same page.
                fromCardItem = adapterFrom.getItem(position)

                p2PHelper.detectSendType(adapterFrom.getItemViewType(position))

                // Drop all focus
                requireView().findViewById<CoordinatorLayout>(R.id.rootView).clearFocus()

                // Page 0, the card-entry page, expands its form; any other page collapses it.
                if (position == 0) {
                    requireView().findViewById<CoordinatorLayout>(R.id.rootView).clearFocus()
                    adapterFrom.onUpdateItemFromListener?.expand()
                } else {
                    requireView().findViewById<CoordinatorLayout>(R.id.rootView).clearFocus()
                    adapterFrom.onUpdateItemFromListener?.collapse()
                }

                // Revalidates at once with the current amount, so a change of card gets a fresh
                // fee without a new keystroke.
                repeatValidateTransaction()
            }
        })


        // Fill second slider

        requireView().findViewById<ViewPager2>(R.id.pagerTo).adapter = adapterTo

        requireView().findViewById<ViewPager2>(R.id.pagerTo).addItemDecoration(MarginItemDecorator(10))

        requireView().findViewById<ViewPager2>(R.id.pagerTo).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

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

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Stores the recipient item and its view type as one pair before revalidating,
                // mirroring the sending slider.
                toCardItem = adapterTo.getItem(position)

                p2PHelper.detectRecepientType(adapterTo.getItemViewType(position))

                repeatValidateTransaction()
            }
        })

        // Same peeking layout and page transform as the sending slider, with the same formula and
        // dimensions.
        requireView().findViewById<ViewPager2>(R.id.pagerTo).apply {
            clipToPadding = false

            clipChildren = false

            offscreenPageLimit = 3

            val transformer = CompositePageTransformer()
            transformer.addTransformer { page, position ->
                val pageMargin: Int = this@TransferFragment.resources.getDimensionPixelOffset(R.dimen.pageMargin)
                val offset: Int = this@TransferFragment.resources.getDimensionPixelOffset(R.dimen.offset)
                val containerViewPager =
                    (page.parent.parent as ViewPager2)
                val transformation = position * -(2 * offset + pageMargin)
                if (containerViewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                    if (ViewCompat.getLayoutDirection(containerViewPager) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                        page.translationX = -transformation
                    } else {
                        page.translationX = transformation
                    }
                } else {
                    page.translationY = transformation
                }
            }
            setPageTransformer(transformer)
        }

        // Both types default to ENTER_CARD, the entry page, until a page is selected.
        p2PHelper.detectSendType(CardFromAdapter.ENTER_CARD)

        p2PHelper.detectRecepientType(CardToAdapter.ENTER_CARD)
    }

    /**
     * Returns true only when both stored items have the types that p2PHelper.transactionType
     * needs, each passes its checks, and the amount is non-empty. Any other transaction type
     * returns false. Range checks on the amount are not repeated here.
     */
    internal fun validateFields(): Boolean {
        var valid = false

        if (p2PHelper.transactionType == P2PHelper.TransactionType.CardToCard) {
            val sendingCard = fromCardItem as? CardFromAdapter.EnterCardFromItem

            val recepientCard = toCardItem as? CardToAdapter.EnterCardToItem

            // Spaces are removed before the length check, so four groups of four digits count as
            // 16. A failed parse gives null, and null == false is false, so it is invalid. An
            // expiry equal to currentExpiryMonth is not before it, so it passes. A null cvv
            // becomes "null", four characters, so it fails.
            valid =
                sendingCard != null && // Проверяем, что тип карточки распознан как «Ввод номера карты»
                        // PAN length is correct
                        sendingCard.cardNumber?.replace(" ", "")?.length == 16 &&
                        // Expired date is correct; one that does not parse (typed in part, or a
                        // month such as 13) is not
                        runCatching { SimpleDateFormat(
                            "MM/yy", Locale.ENGLISH
                        ).apply { isLenient = false }.parse(
                            if (!sendingCard.expireDate.isNullOrBlank())
                                sendingCard.expireDate.toString() else "01/01"
                        ) }.getOrNull()?.before(currentExpiryMonth()) == false &&
                        // CVV length is correct
                        sendingCard.cvv.toString().length == 3

            // receipient card data is correct or no
            valid =
                valid &&
                        recepientCard?.cardNumber?.replace(" ", "")?.length == 16

            // Only emptiness is checked; the 5 to 14999 range is enforced in
            // tryToValidateTransaction and afterTextChanged.
            valid =
                valid &&
                    !requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                        .isNullOrEmpty()

            Log.d(TAG, "validation card to card $valid")
        } else if (p2PHelper.transactionType == P2PHelper.TransactionType.TokenToToken) {
            // Both ends are wallet cards. A non-null id is all that is required of each.
            val sendingCard = fromCardItem as? ItemTokenCard

            val recepientCard = toCardItem as? ItemTokenCard

            // sending card data is correct or no
            valid =
                sendingCard != null &&
                  sendingCard.id != null
            // receipient card data is correct or no
            valid =
                valid &&
                    recepientCard != null &&
                    recepientCard.id != null
            valid =
                valid &&
                    !requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString().isNullOrEmpty()

            Log.d(TAG, "validation token to token $valid")
        } else if (p2PHelper.transactionType == P2PHelper.TransactionType.TokenToCard) {
            // A wallet card sends and an entered number receives. Only the recipient number's
            // digit count is checked.
            val sendingCard = fromCardItem as? ItemTokenCard

            val recepientCard = toCardItem as? CardToAdapter.EnterCardToItem

            // sending card data is correct or no
            valid =
                sendingCard != null &&
                  sendingCard.id != null
            // receipient card data is correct or no
            valid =
                valid &&
                    recepientCard?.cardNumber?.replace(" ", "")?.length == 16
            valid =
                valid &&
                    !requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                        .isNullOrEmpty()

            Log.d(TAG, "validation token to card $valid")
        } else if (p2PHelper.transactionType == P2PHelper.TransactionType.CardToToken) {
            // Same entered-card checks as in CardToCard for the sender, paired with a wallet card
            // that has an id as the recipient.
            val sendingCard = fromCardItem as? CardFromAdapter.EnterCardFromItem

            val recepientCard = toCardItem as? ItemTokenCard

            // sending card data is correct or no
            valid =
                sendingCard != null && // Проверяем, что тип карточки распознан как «Ввод номера карты»
                        // PAN length is correct
                        sendingCard.cardNumber?.replace(" ", "")?.length == 16 &&
                        // Expired date is correct; one that does not parse (typed in part, or a
                        // month such as 13) is not
                        runCatching { SimpleDateFormat(
                            "MM/yy",
                            Locale.ENGLISH
                        ).apply { isLenient = false }.parse(
                            if (!sendingCard.expireDate.isNullOrBlank())
                                sendingCard.expireDate.toString() else "01/01"
                        ) }.getOrNull()?.before(currentExpiryMonth()) == false &&
                        // CVV length is correct
                        sendingCard.cvv.toString().length == 3
            // receipient card data is correct or no
            valid =
                valid &&
                    recepientCard != null &&
                    recepientCard.id != null
            valid =
                valid &&
                    !requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                        .isNullOrEmpty()

            Log.d(TAG, "validation card to token $valid")
        }

        return valid
    }

    private fun validateTransactionListener() {
        // textChanges emits the current text on subscribe and then on each edit. debounce(2000)
        // passes a value only after two seconds without edits, so typing "1", "12" and "120"
        // quickly gives one validation of "120". Debounce emits off the main thread, so observeOn
        // is needed before tryToValidateTransaction touches views.
        RxTextView.textChanges(requireView().findViewById<TextInputEditText>(R.id.edSumm))
            .debounce(2000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CharSequence> {
                override fun accept(summ: CharSequence?) {
                    tryToValidateTransaction(summ)
                }
            })
            .disposeBy(disposeBag)
    }

    internal fun updateButtonState(valid: Boolean) {
        // The label is reset on every call, before the look is chosen.
        requireView().findViewById<MaterialButton>(R.id.btnPay).text = getString(R.string.transfer)

        // The valid look is an accent background with white text; otherwise it is a grey
        // background with black text.
        if (valid) {
            requireView().findViewById<MaterialButton>(R.id.btnPay)
                .setBackgroundColor(
                    ResourcesCompat.getColor(
                    resources,
                    R.color.colorAccent,
                    null
                )
                )
            requireView().findViewById<MaterialButton>(R.id.btnPay)
                .setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            requireView().findViewById<MaterialButton>(R.id.btnPay).isEnabled = true
        } else {
            requireView().findViewById<MaterialButton>(R.id.btnPay)
                .setBackgroundColor(
                    ResourcesCompat.getColor(
                    resources,
                    R.color.colorDarkGreyLighterLighter,
                    null
                )
                )

            requireView().findViewById<MaterialButton>(R.id.btnPay)
                .setTextColor(ResourcesCompat.getColor(resources, R.color.black, null))

            requireView().findViewById<MaterialButton>(R.id.btnPay)
                .isEnabled = true
        }
    }

    internal fun updateUi(data: TransactionValidationResponse) {
        // The commission arrives in minor units and is divided by 100 before formatting, so 250 is
        // passed as 2.5.
        requireView().findViewById<TextView>(R.id.tvFee).text =
            getString(R.string.p2p_payment_commission, (data.commission.toFloat() / 100))
        requireView().findViewById<TextView>(R.id.tvFee).visibility = View.VISIBLE

        requireView().findViewById<MaterialButton>(R.id.btnPay).text =
            getString(R.string.transfer)
    }

    internal fun btnProgressVisibility(isLoading: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.btnProgress)
            .visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Validates the current amount at once, bypassing the debounce. Used after page changes and
     * after a bill is applied. An empty field starts nothing.
     */
    private fun repeatValidateTransaction() {
        // Check that summ is not empty
        if (requireView().findViewById<TextInputEditText>(R.id.edSumm).text != null &&
                requireView().findViewById<TextInputEditText>(R.id.edSumm).text!!.isNotEmpty()
        ) {
            tryToValidateTransaction(requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString())
        }
    }

    /**
     * For example, "100.50" is within 5 to 14999, so 10050 is sent as a string. A bill uses
     * P2P_BILL_ID. Otherwise CardToCard uses P2P_SERVICE_ID and the three token types use
     * P2P_TOKENIZE_ID. Another type sends nothing and leaves validationStatus unchanged.
     */
    private fun tryToValidateTransaction(charSequence: CharSequence?) {
        // Check that summ is not empty and within the allowed range
        if (charSequence != null &&
            charSequence.isNotEmpty() &&
            !charSequence.startsWith(".")
        ) {
            // Parsed through Float, so the same float value feeds both the range check and the
            // amount in minor units.
            val summ = charSequence.toString().toFloat().toDouble()
            if (summ >= 5 &&
                summ <= 14999 &&
                validationStatus != ValidationStatus.Validating
            ) {
                Log.d(TAG, "summ is NOT null or empty")
                // Scrolls down so the fee line and the pay button come into view while the request
                // runs.
                requireView().findViewById<ScrollView>(R.id.scrollView)
                    .scrollTo(0, requireView().findViewById<ScrollView>(R.id.scrollView).bottom)

                if (p2PHelper.transactionType == P2PHelper.TransactionType.CardToCard) {
                    // Bill or not, the status is set to Validating before the call, so the
                    // debounced stream and page changes cannot send a second request meanwhile.
                    if (isBill) {
                        validationStatus = ValidationStatus.Validating

                        Log.d(TAG, "validation, isBill = true")

                        // pay bill
                        servicesViewModel.validateTransaction(
                            P2P_BILL_ID.toString(),
                            (requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                                .toFloat() * 100).roundToInt().toString(),
                            mapOf()
                        )
                    } else {
                        validationStatus = ValidationStatus.Validating

                        Log.d(TAG, "validation, isBill = false")

                        // perform simple transaction
                        servicesViewModel.validateTransaction(
                            P2P_SERVICE_ID.toString(),
                            (requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                                .toFloat() * 100).roundToInt().toString(),
                            mapOf()
                        )
                    }
                } else if (p2PHelper.transactionType == P2PHelper.TransactionType.CardToToken ||
                    p2PHelper.transactionType == P2PHelper.TransactionType.TokenToCard ||
                    p2PHelper.transactionType == P2PHelper.TransactionType.TokenToToken
                ) {
                    if (isBill) {
                        validationStatus = ValidationStatus.Validating

                        Log.d(TAG, "validation, isBill = true")

                        // pay bill
                        servicesViewModel.validateTransaction(
                            P2P_BILL_ID.toString(),
                            (requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                                .toFloat() * 100).roundToInt().toString(),
                            mapOf()
                        )
                    } else {
                        validationStatus = ValidationStatus.Validating

                        Log.d(TAG, "validation, isBill = false")

                        // perform simple transaction
                        servicesViewModel.validateTransaction(
                            P2P_TOKENIZE_ID.toString(),
                            (requireView().findViewById<TextInputEditText>(R.id.edSumm).text.toString()
                                .toFloat() * 100).roundToInt().toString(),
                            mapOf()
                        )
                    }
                } else {
                    Log.d(TAG, "valid: null")
                }
            }
        } else {
            Log.d(TAG, "summ is null or empty")
        }
    }

    /**
     * The scanner's result comes back to onActivityResult with the same request code.
     */
    internal fun startScanner(reqCode: Int) {
        // reqCode selects which pager receives the scan: REQUEST_CODE_SCAN_CARD_FROM for sending,
        // REQUEST_CODE_SCAN_CARD_TO for recipient.
        startActivityForResult(ScanCardIntent.Builder(requireContext()).build(), reqCode)
    }

    internal fun copyCardNumber(card: ItemTokenCard?) {
        // Does nothing when there is no card or no pan.
        if (card?.pan == null) return

        // A pan that is 16 digits once spaces are removed is copied as stored, spaces included,
        // under the clip label "PAN". Any other pan, such as a masked one, leads to a request for
        // the full number by card id, and nothing happens if the id is null.
        if (card.pan!!.replace(" ", "").matches(Regex("[0-9]{16}"))) {
            context?.let { copyStringToClipboard(it, "PAN", card.pan!!) }
            context?.let { showToast(it, getString(R.string.pan_copied)) }
        } else {
            card.id?.let {
                cardId = it

                servicesViewModel.getTokenCardNumber(cardId!!)
            }
        }
    }

    private fun clicks() {
        // Toolbar navigation icon click
        requireView().findViewById<Toolbar>(R.id.transferToolbar)
            .setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The toolbar's navigation icon leads to the global settings destination, not
                    // back.
                    this@TransferFragment.findNavController()
                        .navigate(R.id.action_global_settings)
                }
            })

        // Help icon click
        requireView().findViewById<AppCompatImageView>(R.id.transferToolbarInfo)
            .setOnClickListener(
                RootClickListener(
                    this
                )
            )

        // All cards click
        requireView().findViewById<TextView>(R.id.tvAllCardsFrom)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // if wallet card list is loaded
                    walletCardList?.let {
                        context?.let { hideKeyboard(it) }

                        val action =
                            bundleOf(
                                "WALLET_CARD_LIST" to walletCardList,
                                "PICK_KEY" to "pick_from"
                            )
                        this@TransferFragment.findNavController().navigate(
                            R.id.action_transferFragment_to_pickWalletCardFragment,
                            action
                        )
                    }
                }
            })

        requireView().findViewById<TextView>(R.id.tvAllCardsTo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // if wallet card list is loaded
                    walletCardList?.let {
                        context?.let { hideKeyboard(it) }

                        val action =
                            bundleOf(
                                "WALLET_CARD_LIST" to walletCardList,
                                "PICK_KEY" to "pick_to"
                            )
                        this@TransferFragment.findNavController().navigate(
                            R.id.action_transferFragment_to_pickWalletCardFragment,
                            action
                        )
                    }
                }
            })

        // TransferClickListener receives the fragment so the pay action can use its state and view
        // model.
        requireView().findViewById<MaterialButton>(R.id.btnPay)
            .setOnClickListener(
                TransferClickListener(
                    this
                )
            )
    }

    private fun subscribe() {
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // does not call requireView() on a dead view.
        servicesViewModel.status.observe(viewLifecycleOwner, TransferObserver(this))
    }

    internal fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Adds a new debounced subscription each time the screen resumes, after onPause cleared
        // the previous one.
        validateTransactionListener()
    }

    override fun onPause() {
        super.onPause()

        // clear() disposes the current subscriptions but leaves the CompositeDisposable usable,
        // which onResume relies on when it adds a new one.
        disposeBag.clear()
    }

    /**
     * REQUEST_CODE_SCAN_CARD_FROM fills the sending card with number and expiry.
     * REQUEST_CODE_SCAN_CARD_TO fills only the recipient's number. card!! throws if the result has
     * no card extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes pass through after super has handled them.
        when (requestCode) {
            CardFromAdapter.REQUEST_CODE_SCAN_CARD_FROM -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val card = data?.getParcelableExtra<Card>("RESULT_PAYCARDS_CARD")

                        Log.d(TAG, "card data received")

                        adapterFrom.setScannedCardData(card!!.cardNumber, card.expirationDate)
                    }
                    Activity.RESULT_CANCELED -> {
                        Log.i(TAG, "Scan from canceled")
                    }
                    else -> {
                        Log.i(TAG, "Scan from failed")
                    }
                }
            }

            CardToAdapter.REQUEST_CODE_SCAN_CARD_TO -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val card = data?.getParcelableExtra<Card>("RESULT_PAYCARDS_CARD")

                        Log.d(TAG, "card data received")

                        adapterTo.setScannedCardData(card!!.cardNumber)
                    }

                    Activity.RESULT_CANCELED -> {
                        Log.i(TAG, "Scan to canceled")
                    }
                    else -> {
                        Log.i(TAG, "Scan to failed")
                    }
                }
            }
        }
    }

    /**
     * Each state is a singleton object, so the != check in tryToValidateTransaction is an identity
     * check. Validating is the state that blocks a new request.
     */
    sealed class ValidationStatus {
        object NotStarted : ValidationStatus()
        object Validating : ValidationStatus()
        object Succeed : ValidationStatus()
        object Failed : ValidationStatus()
    }

    companion object {
        /**
         * Log tag shared by this fragment's log calls, except the slider callbacks, which log
         * under "PAGE".
         */
        private const val TAG = "TransferFragment"
    }
}
