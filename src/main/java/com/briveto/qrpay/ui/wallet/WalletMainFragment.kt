/*
 * Builds the wallet screen, which has a Masterpass wallet row and a saved-cards row, and guides
 * the user into the matching flow. onViewCreated subscribes to the view model's status LiveData,
 * covers the Masterpass row with a disable overlay and requests the account status. The observer
 * removes the overlay only on a successful reply and sets isStatusChecked, which gates clicks on
 * that row. A row click branches on the status held by the view model: it either navigates or
 * starts card linking, whose reply returns through the same observer. A hint overlay is built from
 * the on-screen rectangles of the wallet tab and both rows, and is shown after a short delay.
 */
package com.briveto.qrpay.ui.wallet

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassAccountStatusResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassLinkCardResponse
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.HintsHelper
import com.briveto.qrpay.utils.HintsStateHandler
import com.briveto.qrpay.utils.MASTERPASS_STATUS_EXIST
import com.briveto.qrpay.utils.MASTERPASS_STATUS_NOT_EXIST
import com.briveto.qrpay.utils.MASTERPASS_STATUS_TOUCHCARD_NOT_EXIST
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.views.HintOverlayLayout
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class WalletMainFragment : DaggerFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private val disposeBag = CompositeDisposable()

    /**
     * Lazy, so the factory is read on first use in onViewCreated, after Dagger has injected it.
     * The model is scoped to this fragment, so it outlives view recreation but not the fragment.
     */
    private val walletViewModel: WalletViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[WalletViewModel::class.java]
    }

    /**
     * Becomes true only when a MasterpassStatus reply carries CODE_SUCCESS. Nothing here sets it
     * back to false, so it keeps its value on the fragment instance when the view is rebuilt.
     */
    private var isStatusChecked = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_wallet_main, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscribe()

        // Posted so the check runs after the first layout pass. initHints measures view bounds,
        // which are empty before layout.
        requireView().findViewById<CoordinatorLayout>(R.id.walletRootView).post {
            if (HintsStateHandler.shouldDisplayHints(
                    requireContext(),
                    "HINT_WALLET_SCREEN"
                )
            ) {
                initHints()
            }
        }

        requireView().findViewById<Toolbar>(R.id.walletMainToolbar)
            .setNavigationOnClickListener {
                findNavController().navigate(R.id.action_global_settings)
            }

        requireView().findViewById<AppCompatImageView>(R.id.walletMainToolbarInfo)
            .setOnClickListener {
                // Unlike the automatic path, the info icon shows the hints without consulting
                // HintsStateHandler. It is posted for the same layout reason.
                requireView().findViewById<CoordinatorLayout>(R.id.walletRootView).post {
                    initHints()
                }
            }

        requireView().findViewById<LinearLayout>(R.id.conMsWallet).setOnClickListener {
            // Clicks are ignored until the Masterpass account status has been loaded
            if (isStatusChecked)
            // The status is read from the view model at click time. A value matching none of the
            // three constants does nothing.
            when (walletViewModel.masterpassStatus) {
                MASTERPASS_STATUS_NOT_EXIST -> {
                    findNavController().navigate(R.id.action_walletMainFragment_to_createMasterpassWalletFragment)
                }
                MASTERPASS_STATUS_EXIST -> {
                    findNavController().navigate(R.id.action_wallet_to_masterpassWalletFragment)
                }
                MASTERPASS_STATUS_TOUCHCARD_NOT_EXIST -> {
                    // Sends no navigation here. The reply arrives in subscribe() as a Loaded
                    // LinkCard result, which decides whether to open the SMS confirmation screen.
                    walletViewModel.linkCard()
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.conMyCards).setOnClickListener {
            findNavController().navigate(R.id.action_wallet_to_tokenCardListFragment)
        }

        // The overlay goes up before the request so the row cannot look active. Only a
        // CODE_SUCCESS status reply hides it again.
        requireView().findViewById<FrameLayout>(R.id.msWalletDisable).setVisibility(View.VISIBLE)
        walletViewModel.getMasterpassAccountStatus()

    }


    /**
     * Hides the keyboard, then waits 240 ms before measuring. Each target rect starts as the
     * view's own drawing rect and is shifted into the coordinates of the activity's content view,
     * where the overlay draws. For example, an unscrolled 1080x200 row whose top edge sits 48 px
     * below the content view's top becomes (0, 48, 1080, 248).
     */
    fun initHints() {
        hideKeyboard(requireContext())
        Handler().postDelayed(
            {
                // The user may leave during the delay. If the fragment is no longer visible,
                // nothing is measured or shown, which also avoids requireActivity() on a detached
                // fragment.
                if (isVisible) {
                    val hintsLayout = requireActivity().window.decorView
                        .findViewById<ViewGroup>(android.R.id.content)

                    // The tab lives in the activity's bottom navigation, not in this fragment's
                    // layout. It is therefore looked up through the activity.
                    val bottomNavView = requireActivity().findViewById<BottomNavigationView>(R.id.bottomNavigation)
                    val tabsContainer: BottomNavigationItemView = bottomNavView.findViewById(R.id.wallet)
                    val tabContainerRect = Rect()
                    tabsContainer.getDrawingRect(tabContainerRect)
                    hintsLayout.offsetDescendantRectToMyCoords(tabsContainer, tabContainerRect)

                    val item1container: LinearLayout =
                        hintsLayout.findViewById(R.id.conMsWallet)
                    val item1Rect = Rect()
                    item1container.getDrawingRect(item1Rect)
                    hintsLayout.offsetDescendantRectToMyCoords(item1container, item1Rect)

                    val item2container: LinearLayout =
                        hintsLayout.findViewById(R.id.conMyCards)
                    val item2Rect = Rect()
                    item2container.getDrawingRect(item2Rect)
                    hintsLayout.offsetDescendantRectToMyCoords(item2container, item2Rect)

                    // Hints are shown in list order: the wallet tab, then the Masterpass row, then
                    // the cards row. Only the row hints are placed at the fixed offset; the tab
                    // hint is centred on the tab.
                    val hintsList = listOf(
                        HintsHelper.HintParams(
                            tabContainerRect,
                            getString(R.string.hint_wallet_tab),
                            HintsHelper.HintParams.HintPosition.TOP,
                            HintsHelper.HintParams.PointerPosition.LEFT,
                            isAdditionalOffsetRequired = false
                        ),
                        HintsHelper.HintParams(
                            item1Rect,
                            getString(R.string.hint_wallet_screen_1),
                            HintsHelper.HintParams.HintPosition.BOTTOM,
                            HintsHelper.HintParams.PointerPosition.LEFT,
                            isAdditionalOffsetRequired = true
                        ),
                        HintsHelper.HintParams(
                            item2Rect,
                            getString(R.string.hint_wallet_screen_2),
                            HintsHelper.HintParams.HintPosition.BOTTOM,
                            HintsHelper.HintParams.PointerPosition.LEFT,
                            isAdditionalOffsetRequired = true
                        )
                    )

                    // TabsPosition.BOTTOM tells the overlay that the tab bar is at the bottom.
                    // This matches the TOP placement of the tab hint above it.
                    val hintsHelper = HintsHelper(
                        requireActivity(),
                        HintOverlayLayout.TabsPosition.BOTTOM,
                        hintsList
                    )
                    hintsHelper.displayHints()
                }
            }, 240
        )
    }

    private fun subscribe() {
        // Observing with viewLifecycleOwner detaches the observer when the view is destroyed. As a
        // result, the requireView() calls inside only run while a view exists.
        walletViewModel.status.observe(viewLifecycleOwner, Observer {
            when(it){
                is WalletViewModel.LoadingStatus.Loading -> displayLoading(true)
                is WalletViewModel.LoadingStatus.Error -> {
                    // Hides the full-screen loader first. This way every error branch, including a
                    // failed status request, leaves the screen usable.
                    displayLoading(false)
                    // A failed status request leaves the Masterpass row covered, but not spinning.
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.msWalletLoader).setVisibility(View.GONE)
                    // Branches are picked by substring match on the error text, and the first
                    // match wins. The last three branches all show the same generic message, so
                    // only connection and timeout errors get their own text.
                    when {
                        it.error.contains("ERROR_NO_CONNECTION") ->
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_connection)
                            )
                        it.error.contains("ERROR_TIMEOUT") ->
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_timeout)
                            )
                        it.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") ->
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                                )
                        it.error.contains("ERROR_UNKNOWN_EXCEPTION") ->
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                        else ->
                            context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                            )
                    }
                }
                is WalletViewModel.LoadingStatus.Loaded ->{
                    // Each reply is told apart by its DataType. Any type other than LinkCard and
                    // MasterpassStatus is ignored.
                    when(it.type){
                        is WalletViewModel.DataType.LinkCard ->{
                            // onStale() is called before the reply is read, in both handled
                            // branches.
                            walletViewModel.onStale()
                            (it.data as MasterpassLinkCardResponse).also { result ->
                                if(result.error.code != CODE_SUCCESS){
                                    displayLoading(false)
                                    // Shows the server-supplied message as is, under the generic
                                    // error title.
                                    context?.showDialog(
                                        getString(R.string.dialog_title_error),
                                        result.error.message
                                    )
                                }else {
                                    displayLoading(false)
                                    // When sendSms is false, the link succeeded but the user stays
                                    // on this screen with no further prompt.
                                    if(result.sendSms)
                                        findNavController().navigate(R.id.action_walletMainFragment_to_connectMasterpassWalletFragment)
                                }
                            }
                        }
                        is WalletViewModel.DataType.MasterpassStatus ->
                        {
                            // Unlike the LinkCard branch, this reply never touches paymentLoader.
                            // Its progress is shown only by the row's own msWalletLoader.
                            walletViewModel.onStale()

                            (it.data as MasterpassAccountStatusResponse).let { result ->
                                when(result.error.code){
                                    // Non-zero codes show no message. The disable overlay stays
                                    // visible, its loader stops, and isStatusChecked stays false.
                                    CODE_SUCCESS -> {
                                        requireView().findViewById<FrameLayout>(R.id.msWalletDisable).setVisibility(View.GONE)
                                        requireView().findViewById<ContentLoadingProgressBar>(R.id.msWalletLoader).setVisibility(View.GONE)
                                        isStatusChecked = true
                                    }
                                    else -> requireView().findViewById<ContentLoadingProgressBar>(R.id.msWalletLoader).setVisibility(View.GONE)
                                }
                            }
                        }
                        else -> Unit
                    }

                }
                else -> Unit
            }
        })
    }

    /**
     * paymentLoader is the full-screen loading layer. It is shown for every Loading state and
     * hidden by the error and link-card branches.
     */
    private fun displayLoading(display: Boolean) {
        if (display)
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
                View.VISIBLE
        else
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility =
                View.GONE

    }

    override fun onDestroy() {
        super.onDestroy()
        disposeBag.clear()
    }
}
