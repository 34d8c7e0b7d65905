/*
 * Shows a screen of bills split into three tabs (paid, not paid, templates), loading them one page
 * at a time through ServicesViewModel and handing each page to BillsAdapter. onViewCreated wires
 * things up in a set order: the status observer, then the adapter and tab tints, then the scroll
 * listener, then the click handlers. onResume and the tab buttons start the first page. The scroll
 * listener asks for later pages. The observer reads each result to set isLastPage and pageSize,
 * and it clears isLoading through displayLoading. page, isLoading, isLastPage, pageSize and
 * currentTab are shared by all of these, and resetLoadingSettings puts the paging state back to
 * page 1.
 */
package com.briveto.qrpay.ui.payment.services.billsList

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.BillsListItem
import com.briveto.qrpay.data.network.models.service.responses.GetBillsListResponse
import com.briveto.qrpay.data.network.models.service.responses.RemoveBillP2PResponse
import com.briveto.qrpay.ui.payment.services.adapter.BillsAdapter
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.HintsHelper
import com.briveto.qrpay.utils.HintsStateHandler
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.views.HintOverlayLayout
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The fragment passes itself to BillsAdapter as its OnSelectBillListener, so the adapter calls
 * back into onSelectBill and onSettingSelect when the user acts on a row.
 */
class BillsListFragment : DaggerFragment(), BillsAdapter.OnSelectBillListener {

    /**
     * Picks which filter flags getBillsList sends. Only the three tab buttons change it, and each
     * change restarts paging.
     */
    private var currentTab = BillsTab.Payed

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val disposeBag = CompositeDisposable()

    /**
     * Set when the user opens a bill, so that onResume clears the list and loads page 1 again on
     * return.
     */
    private var shouldReload = false

    /**
     * Lazy because viewModelFactory is injected by DaggerFragment before the view exists. The
     * first use, in subscribe(), comes from onViewCreated, after injection. Scoped to this
     * fragment, not to the activity.
     */
    private val servicesViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[ServicesViewModel::class.java]
    }

    /**
     * Lazy because requireContext() only works once the fragment is attached.
     */
    private val adapter: BillsAdapter by lazy { BillsAdapter(requireContext(), this) }

    /**
     * Set to true as a request starts. Only displayLoading(false) sets it back, which keeps the
     * scroll listener from firing a second request while one is in flight.
     */
    private var isLoading: Boolean = false
    /**
     * Set once a response reports currentPage >= lastPage. It then blocks further scroll loads
     * until resetLoadingSettings runs.
     */
    private var isLastPage: Boolean = false
    /**
     * Pages are numbered from 1. page++ in the scroll listener moves to the next one, and a next
     * page that fails steps back, so that the next scroll asks for it again.
     */
    private var page: Int = 1
    /**
     * Stays 0 until the first successful response supplies perPage. While it is 0, the
     * totalItemCount >= pageSize check in the scroll listener always passes.
     */
    private var pageSize: Int = 0

    /**
     * Each tab maps to its own pair of paid and template flags in getBillsList.
     */
    enum class BillsTab {
        Payed,
        NotPayed,
        Templates
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bills_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscribe()
        init()
        observeScrolling()
        clicks()
    }

    /**
     * Loads when the list is empty, such as on first display, or when returning from a bill.
     * Clearing shouldReload afterwards means a later resume does not reload a filled list again.
     */
    override fun onResume() {
        super.onResume()
        if (adapter.itemCount == 0 || shouldReload) {
            adapter.clear()
            getBillsList()
            shouldReload = false
        }
    }

    /**
     * Bills with status 10 are ignored on tap. For the others, paging is reset before leaving, so
     * the reload in onResume starts at page 1. The bill and its link go to the share-link screen
     * as arguments.
     */
    override fun onSelectBill(bill: BillsListItem) {
        if (bill.status != 10) {
            resetLoadingSettings()
            shouldReload = true
            val actionBundle = bundleOf(
                "BILL_DETAIL" to bill,
                "LINK_FOR_PAYMENT" to bill.link
            )
            findNavController().navigate(R.id.action_billsListFragment_to_shareLinkFragment, actionBundle)
        }
    }

    /**
     * Settings taps from the adapter are deliberately ignored on this screen.
     */
    override fun onSettingSelect(bill: BillsListItem) {}

    private fun init() {
        // Posted to the root view so the check runs after layout, when the views the hints point
        // at have real bounds. The hints show automatically only while HintsStateHandler still
        // allows "HINT_BILLS_SCREEN".
        requireView().findViewById<CoordinatorLayout>(R.id.billsListRootView).post {
            if (HintsStateHandler.shouldDisplayHints(requireContext(), "HINT_BILLS_SCREEN")) {
                initHints()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvBills).adapter = adapter
        updateButtonsState()
    }

    private fun resetLoadingSettings() {
        this.page = 1
        this.isLoading = false
        this.isLastPage = false
    }

    private fun observeScrolling() {
        // Pagination trigger. Example: pageSize 20, 20 items loaded, first visible position 14 and
        // 6 children on screen gives 6 + 14 = 20 >= 20. Since 20 >= pageSize too, page becomes 2
        // and the next page is requested.
        requireView().findViewById<RecyclerView>(R.id.rvBills).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                
                val totalItemCount = adapter.itemCount
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                // Request the next page once the end of a full page has been scrolled into view
                if (!isLoading && !isLastPage && dy > 0) {
                    // firstVisibleItem >= 0 rules out RecyclerView.NO_POSITION (-1).
                    // totalItemCount >= pageSize keeps a short first page from asking for more.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= pageSize) {
                        page++
                        getBillsList()
                    }
                }
            }
        })
    }

    /**
     * Sends the current page with the tab's flags: paid true for Payed, paid false for NotPayed,
     * and a null paid flag with template true for Templates. isLoading is set before the call, so
     * scroll events during the request are ignored.
     */
    private fun getBillsList() {
        Log.i("BillsList", "isLoading = $isLoading, isLastPage = $isLastPage, page = $page")
        isLoading = true
        when (currentTab) {
            BillsTab.Payed -> servicesViewModel.getBillsList(page, true, null)
            BillsTab.NotPayed -> servicesViewModel.getBillsList(page, false, null)
            BillsTab.Templates -> servicesViewModel.getBillsList(page, null, true)
        }
    }

    /**
     * Tints the active tab's button with colorAccent and the other two with colorDarkGreyLighter.
     */
    private fun updateButtonsState() {
        when(currentTab) {
            BillsTab.Payed -> {
                requireView().findViewById<MaterialButton>(R.id.btnPayed).backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.colorAccent, null)
                requireView().findViewById<MaterialButton>(R.id.btnNotPayed).backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.colorDarkGreyLighter, null)
                requireView().findViewById<MaterialButton>(R.id.btnTemplates).backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.colorDarkGreyLighter, null)
            }
            BillsTab.NotPayed -> {
                requireView().findViewById<MaterialButton>(R.id.btnPayed).backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.colorDarkGreyLighter, null)
                requireView().findViewById<MaterialButton>(R.id.btnNotPayed).backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.colorAccent, null)
                requireView().findViewById<MaterialButton>(R.id.btnTemplates).backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.colorDarkGreyLighter, null)
            }
            BillsTab.Templates -> {
                requireView().findViewById<MaterialButton>(R.id.btnPayed).backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.colorDarkGreyLighter, null)
                requireView().findViewById<MaterialButton>(R.id.btnNotPayed).backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.colorDarkGreyLighter, null)
                requireView().findViewById<MaterialButton>(R.id.btnTemplates).backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.colorAccent, null)
            }
        }
    }

    private fun clicks() {
        requireView().findViewById<Toolbar>(R.id.billsListToolbar).setNavigationOnClickListener {
            // The toolbar navigation icon opens settings through a global action, not by going
            // back.
            findNavController().navigate(R.id.action_global_settings)
        }

        // The info icon replays the hints on demand, without the HintsStateHandler check that
        // init() applies.
        requireView().findViewById<AppCompatImageView>(R.id.billsListToolbarInfo).setOnClickListener {
            requireView().findViewById<CoordinatorLayout>(R.id.billsListRootView).post {
                initHints()
            }
        }

        // Tapping the tab that is already active does nothing. Otherwise the tab's tint and paging
        // state are reset, its page 1 is requested and the old tab's rows are cleared.
        requireView().findViewById<MaterialButton>(R.id.btnPayed).setOnClickListener {
            if (currentTab != BillsTab.Payed) {
                currentTab = BillsTab.Payed
                updateButtonsState()
                resetLoadingSettings()
                getBillsList()
                adapter.clear()
            }
        }
        requireView().findViewById<MaterialButton>(R.id.btnNotPayed).setOnClickListener {
            if (currentTab != BillsTab.NotPayed) {
                currentTab = BillsTab.NotPayed
                updateButtonsState()
                resetLoadingSettings()
                getBillsList()
                adapter.clear()
            }
        }
        requireView().findViewById<MaterialButton>(R.id.btnTemplates).setOnClickListener {
            if (currentTab != BillsTab.Templates) {
                currentTab = BillsTab.Templates
                updateButtonsState()
                resetLoadingSettings()
                getBillsList()
                adapter.clear()
            }
        }
    }

    /**
     * Hides the keyboard, waits 240 ms, then measures four targets. These are the bills item in
     * the activity's bottom navigation and the three tab buttons. Each rectangle comes from
     * getDrawingRect, which gives the view's local bounds, and offsetDescendantRectToMyCoords
     * turns it into coordinates of the activity content view. HintsHelper then draws the four
     * hints in list order.
     */
    internal fun initHints() {
        hideKeyboard(requireContext())
        Handler().postDelayed({
            // The delayed callback can run after the fragment has left the screen, so it only
            // measures and shows hints while the fragment is still visible.
            if (isVisible) {
                val hintLayout = requireActivity().window.decorView.findViewById(android.R.id.content) as ViewGroup

                val billsBottomNavigationItem = requireActivity().findViewById<BottomNavigationView>(R.id.bottomNavigation).findViewById<BottomNavigationItemView>(R.id.billList)
                val billsBottomNavigationItemHintRect = Rect()
                billsBottomNavigationItem.getDrawingRect(billsBottomNavigationItemHintRect)
                hintLayout.offsetDescendantRectToMyCoords(billsBottomNavigationItem, billsBottomNavigationItemHintRect)

                val payedButton = hintLayout.findViewById<MaterialButton>(R.id.btnPayed)
                val payedButtonRect = Rect()
                payedButton.getDrawingRect(payedButtonRect)
                hintLayout.offsetDescendantRectToMyCoords(payedButton, payedButtonRect)

                val notPayedButton = hintLayout.findViewById<MaterialButton>(R.id.btnNotPayed)
                val notPayedButtonRect = Rect()
                notPayedButton.getDrawingRect(notPayedButtonRect)
                hintLayout.offsetDescendantRectToMyCoords(notPayedButton, notPayedButtonRect)

                val templatesButton = hintLayout.findViewById<MaterialButton>(R.id.btnTemplates)
                val templatesButtonRect = Rect()
                templatesButton.getDrawingRect(templatesButtonRect)
                hintLayout.offsetDescendantRectToMyCoords(templatesButton, templatesButtonRect)

                HintsHelper(
                    requireActivity(),
                    HintOverlayLayout.TabsPosition.BOTTOM,
                    listOf(
                        HintsHelper.HintParams(
                            billsBottomNavigationItemHintRect,
                            getString(R.string.hint_bills_tab),
                            HintsHelper.HintParams.HintPosition.TOP,
                            HintsHelper.HintParams.PointerPosition.LEFT,
                            false
                        ),
                        HintsHelper.HintParams(
                            payedButtonRect,
                            getString(R.string.hint_bills_screen_1),
                            HintsHelper.HintParams.HintPosition.BOTTOM,
                            HintsHelper.HintParams.PointerPosition.LEFT,
                            true
                        ),
                        HintsHelper.HintParams(
                            notPayedButtonRect,
                            getString(R.string.hint_bills_screen_2),
                            HintsHelper.HintParams.HintPosition.BOTTOM,
                            HintsHelper.HintParams.PointerPosition.CENTER
                        ),
                        HintsHelper.HintParams(
                            templatesButtonRect,
                            getString(R.string.hint_bills_screen_3),
                            HintsHelper.HintParams.HintPosition.BOTTOM,
                            HintsHelper.HintParams.PointerPosition.RIGHT,
                            true
                        )
                    )
                ).displayHints()
            }
        }, 240L)
    }

    private fun subscribe() {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
        // a new one is registered with each new view.
        servicesViewModel.status.observe(viewLifecycleOwner, object: Observer<ServicesViewModel.LoadingStatus> {
            override fun onChanged(status: ServicesViewModel.LoadingStatus?) {
                status?.let {
                    when(it) {
                        is ServicesViewModel.LoadingStatus.Loading -> {
                            displayLoading(true)
                        }
                        is ServicesViewModel.LoadingStatus.Loaded -> {
                            when (it.type) {
                                is ServicesViewModel.DataType.BillsList -> {
                                    // onStale() is called before the result is handled, for both
                                    // bills-list and removal results.
                                    servicesViewModel.onStale()
                                    val data = it.data as GetBillsListResponse
                                    when (data.error.code) {
                                        CODE_SUCCESS -> {
                                            displayLoading(false)
                                            // isLastPage is set only when both values are present.
                                            // For example, currentPage 3 with lastPage 3 stops
                                            // further scroll loads. If either value is null, the
                                            // flag is left as it was.
                                            data.currentPage?.let { page ->
                                                data.lastPage?.let { lastPage ->
                                                    if (page >= lastPage) {
                                                        isLastPage = true
                                                    }
                                                }
                                            }
                                            // A null item list leaves the RecyclerView as it was.
                                            // An empty one hides the RecyclerView, and a non-empty
                                            // one shows it and passes the items to the adapter.
                                            data.data?.let { items ->
                                                if (items.isNotEmpty()) {
                                                    requireView().findViewById<RecyclerView>(R.id.rvBills).visibility = View.VISIBLE
                                                    adapter.setData(items)
                                                } else {
                                                    requireView().findViewById<RecyclerView>(R.id.rvBills).visibility = View.GONE
                                                }
                                            }
                                            // perPage becomes the page size used by the scroll
                                            // listener's threshold.
                                            data.perPage?.let { page ->
                                                pageSize = page
                                            }
                                        }
                                        else -> {
                                            // On a server error the page number steps back, so the
                                            // next qualifying scroll asks for the same page again.
                                            // Page 1 is never lowered.
                                            if (page > 1) page--
                                            displayLoading(false)
                                            context?.showDialog(getString(R.string.dialog_title_error), data.error.message)

                                        }
                                    }
                                }
                                is ServicesViewModel.DataType.RemoveBillP2P -> {
                                    servicesViewModel.onStale()
                                    val data = it.data as RemoveBillP2PResponse
                                    when (data.error.code) {
                                        CODE_SUCCESS -> {
                                            // After a removal succeeds, paging is reset and the
                                            // list is cleared and loaded again from page 1 of the
                                            // current tab.
                                            displayLoading(false)
                                            resetLoadingSettings()
                                            adapter.clear()
                                            getBillsList()
                                        }
                                        else -> {
                                            displayLoading(false)
                                            context?.showDialog(getString(R.string.dialog_title_error), data.error.message)

                                        }
                                    }
                                }
                                else -> {}
                            }
                        }
                        is ServicesViewModel.LoadingStatus.Error -> {
                            // The page steps back only while a load is marked in progress and the
                            // page is above 1, so errors outside a list load leave the page number
                            // alone.
                            if (isLoading && page > 1) page--
                            displayLoading(false)
                            // Errors are matched by substring on the message, in order. The last
                            // three branches all show the same undefined-error text.
                            if (it.error.contains("ERROR_NO_CONNECTION")) {
                                context?.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_connection))
                            } else if (it.error.contains("ERROR_TIMEOUT")) {
                                context?.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_timeout))
                            } else if (it.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION")) {
                                context?.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined))
                            } else if (it.error.contains("ERROR_UNKNOWN_EXCEPTION")) {
                                context?.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined))
                            } else {
                                context?.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined))
                            }
                        }
                        else -> {}
                    }
                }
            }
        })
    }

    /**
     * This is the only place that clears isLoading, so every handled result path calls
     * displayLoading(false) to let the scroll listener load again.
     */
    private fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.VISIBLE
        } else {
            this.isLoading = false
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        disposeBag.clear()
    }
}
