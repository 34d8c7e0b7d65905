/*
 * Shows the home screen, with shortcut tiles to receive, transfer and scan, and a draggable bottom
 * sheet that lists payment history grouped under date headers. The view model is asked for page 1
 * when the view is created. Later pages are requested by the scroll listener as the list nears its
 * end, and pull-to-refresh starts again from page 1. Every result comes back through a single
 * loadingState observer, which merges pages into loadedHistory and rebuilds the adapter list with
 * generateHistoryList. The pagination fields are shared by the scroll listener, the observer and
 * the refresh handler, so all three must change them together.
 */
package com.briveto.qrpay.ui.main

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.HistoryEntry
import com.briveto.qrpay.data.network.models.service.responses.HistoryResponse
import com.briveto.qrpay.ui.main.adapter.BottomSheetDataAdapter
import com.briveto.qrpay.ui.main.adapter.PaginationListener
import com.briveto.qrpay.ui.main.adapter.StickyHeaderItemDecoration
import com.briveto.qrpay.ui.main.adapter.models.HistoryHeader
import com.briveto.qrpay.ui.main.adapter.models.HistoryNotification
import com.briveto.qrpay.ui.main.viewmodel.MainViewModel
import com.briveto.qrpay.utils.CODE_SESSION_TIMEOUT
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.views.CustomBottomSheetBehaviour
import com.briveto.qrpay.utils.views.CustomSwipeToRefresh
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class MainFragment : DaggerFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built lazily because requireContext() only works once the fragment is attached, so the
     * adapter must not be touched before onAttach.
     */
    private val adapter by lazy {
        BottomSheetDataAdapter(requireContext())
    }

    /**
     * Scoped to this fragment through the injected factory, so viewModelFactory must already be
     * injected when this is first read.
     */
    private val mainViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(MainViewModel::class.java)
    }

    private lateinit var bottomSheetBehavior: CustomBottomSheetBehaviour<ConstraintLayout>
    private var bottomSheetOffset: Float? = null
    /**
     * Decides what the sheet shows. Collapsing the sheet always switches it back to History.
     */
    private var bottomSheetDataType: BottomSheetDataType = BottomSheetDataType.History

    private val disposeBag = CompositeDisposable()

    /**
     * All history pages received so far, kept newest first. A response for page 1 clears it and
     * every later page is appended to it.
     */
    private var loadedHistory = mutableListOf<HistoryEntry>()

    /**
     * Page numbers start at 1. This is raised before each next-page request and lowered again if
     * that request fails.
     */
    private var currentPage = 1
    private var isLoading = false
    private var isLastPage = false
    /**
     * Page size reported by the last successful response. It stays null until then, and the scroll
     * listener reads null as 0.
     */
    private var pageSize: Int? = null

    /**
     * Stays true until a server page is merged successfully, and is passed to the scroll listener.
     */
    private var isLocal = true
    private var isOfflineMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle. An open sheet is scrolled to the top
        // and collapsed on the first back press. Otherwise the callback removes itself before
        // calling onBackPressed, so the activity's own back handling runs instead of re-entering
        // this code. It relies on bottomSheetBehavior having been set in onViewCreated.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED || bottomSheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                requireView().findViewById<RecyclerView>(R.id.bottomSheetRecycler)
                    .scrollToPosition(0)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            else {
                remove()
                requireActivity().onBackPressed()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument bundle or key means online mode.
        isOfflineMode = arguments?.getBoolean("IS_OFFLINE_MODE") ?: false

        requireView().findViewById<ConstraintLayout>(R.id.mainToReceiveFragment).setOnClickListener {
            // Marks the matching bottom-navigation item before navigating, so the bar agrees with
            // the new screen. The safe calls skip this if the bar is not in the activity's content
            // view.
            requireActivity().window.decorView.findViewById<ViewGroup>(android.R.id.content)
                ?.findViewById<BottomNavigationView>(R.id.bottomNavigation)?.selectedItemId = R.id.receive
            findNavController().navigate(R.id.action_global_receiveEnterFragment)
        }

        requireView().findViewById<ConstraintLayout>(R.id.mainToTransferFragment).setOnClickListener {
            requireActivity().window.decorView.findViewById<ViewGroup>(android.R.id.content)
                ?.findViewById<BottomNavigationView>(R.id.bottomNavigation)?.selectedItemId = R.id.transfer
            findNavController().navigate(R.id.action_global_transferFragment)
        }

        requireView().findViewById<ConstraintLayout>(R.id.mainToScanFragment).setOnClickListener {
            // Only the scan shortcut passes the offline flag on to its destination.
            findNavController().navigate(R.id.action_mainFragment_to_scannerFragment, bundleOf("IS_OFFLINE_MODE" to isOfflineMode))
        }

        bottomSheetBehavior =
            (BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.mainBottomSheet)) as CustomBottomSheetBehaviour<ConstraintLayout>)
                .apply {
                    isHideable = false
                    state = BottomSheetBehavior.STATE_COLLAPSED
                    addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onSlide(view: View, offset: Float) {
                            bottomSheetOffset = offset
                        }

                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            val paramBottomSheet =
                                requireView().findViewById<View>(R.id.mainBottomSheet).layoutParams
                            val paramRecycler =
                                requireView().findViewById<RecyclerView>(R.id.bottomSheetRecycler).layoutParams
                            // On every state change the recycler's height is reset to the sheet's
                            // height, and the scroll bar is hidden. Only the half-expanded branch
                            // below shows the scroll bar again.
                            paramRecycler.height = paramBottomSheet.height
                            requireView().findViewById<RecyclerView>(R.id.bottomSheetRecycler).layoutParams =
                                paramRecycler

                            requireView().findViewById<RecyclerView>(R.id.bottomSheetRecycler).isVerticalScrollBarEnabled =
                                false

                            when (newState) {
                                BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                                    requireView().findViewById<RecyclerView>(R.id.bottomSheetRecycler).isVerticalScrollBarEnabled =
                                        true
                                    val displayMetrics = DisplayMetrics()
                                    requireActivity().windowManager.defaultDisplay.getMetrics(
                                        displayMetrics
                                    )
                                    // Half the screen height minus a tenth of it. For example,
                                    // 2000 px gives 1000 - 200 = 800 px.
                                    paramRecycler.height =
                                        (displayMetrics.heightPixels / 2 - displayMetrics.heightPixels * 0.10).toInt()
                                    requireView().findViewById<RecyclerView>(R.id.bottomSheetRecycler).layoutParams =
                                        paramRecycler
                                    // Pull-to-refresh is on only while the sheet is collapsed, so
                                    // swipes on an open sheet go to the list.
                                    requireView().findViewById<CustomSwipeToRefresh>(R.id.mainRefresh).isEnabled =
                                        false
                                    // QrInfo content locks the sheet at half height. Every other
                                    // case keeps it draggable.
                                    if (bottomSheetDataType is BottomSheetDataType.QrInfo) {
                                        this@MainFragment.bottomSheetBehavior.isDraggable(false)
                                    } else {
                                        this@MainFragment.bottomSheetBehavior.isDraggable(true)
                                    }
                                }
                                BottomSheetBehavior.STATE_EXPANDED -> {
                                    requireView().findViewById<CustomSwipeToRefresh>(R.id.mainRefresh).isEnabled =
                                        false
                                    this@MainFragment.bottomSheetBehavior.isDraggable(true)
                                }
                                BottomSheetBehavior.STATE_COLLAPSED -> {
                                    requireView().findViewById<CustomSwipeToRefresh>(R.id.mainRefresh).isEnabled =
                                        true
                                    this@MainFragment.bottomSheetBehavior.isDraggable(true)
                                    // On collapse the history list is rebuilt from loadedHistory.
                                    // If QrInfo was showing, the sheet goes back to History first.
                                    when (bottomSheetDataType) {
                                        is BottomSheetDataType.History -> {
                                            adapter.setData(generateHistoryList(loadedHistory))
                                        }
                                        is BottomSheetDataType.QrInfo -> {
                                            bottomSheetDataType = BottomSheetDataType.History
                                            adapter.setData(generateHistoryList(loadedHistory))
                                        }
                                    }
                                }
                            }
                        }
                    })
                }

        val outRect = Rect()
        requireActivity().window.decorView.getWindowVisibleDisplayFrame(outRect)
        // Peek height is 30% of the visible window frame. For example, a 2000 px frame gives 600
        // px.
        bottomSheetBehavior.peekHeight = (outRect.height() * 0.3).toInt()

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.bottomSheetRecycler).apply {
            setHasFixedSize(true)
            isVerticalScrollBarEnabled = false
            this.layoutManager = layoutManager
            this.adapter = this@MainFragment.adapter
            // The sticky header decoration uses the same adapter, so headers come from the same
            // list that generateHistoryList builds.
            this.addItemDecoration(
                StickyHeaderItemDecoration(
                    requireView().findViewById<RecyclerView>(R.id.bottomSheetRecycler),
                    this@MainFragment.adapter
                )
            )

            // isLoading is raised before the request so that further scroll events do not ask for
            // the same page again. It is cleared when a HistoryResponse arrives, or when the request
            // fails, which also steps back to the page that failed.
            addOnScrollListener(object : PaginationListener(layoutManager) {
                override fun loadNextPage() {
                    isLoading = true

                    // The page number is raised before the request, so the observer sees a value
                    // above 1 and appends the page instead of clearing the list.
                    currentPage += 1
                    mainViewModel.getPaymentHistory(currentPage, isOfflineMode)
                }

                override fun isLastPage() = isLastPage

                override fun isLoading() = isLoading

                // The listener can only ask for more pages while history is showing.
                override fun isHistoryDisplayed() = bottomSheetDataType is BottomSheetDataType.History

                override fun isLocal() = isLocal

                override fun getPageSize() = pageSize ?: 0
            })
        }

        requireView().findViewById<Toolbar>(R.id.mainToolbar).setNavigationOnClickListener {
            if (!isOfflineMode) {
                findNavController().navigate(R.id.action_global_settings)
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.mainToolbarInfo).setOnClickListener {
            findNavController().navigate(R.id.action_mainFragment_to_helpFragment)
        }

        requireView().findViewById<CustomSwipeToRefresh>(R.id.mainRefresh)
            .setColorSchemeColors(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorAccent,
                    resources.newTheme()
                )
            )

        requireView().findViewById<CustomSwipeToRefresh>(R.id.mainRefresh)
            .setOnRefreshListener {
                // Offline, a refresh requests nothing. In either mode the spinner is stopped at
                // once, and progress is shown by bottomSheetLoader instead.
                if (!isOfflineMode) {
                    currentPage = 1
                    loadedHistory.clear()
                    mainViewModel.getPaymentHistory(currentPage, isOfflineMode)
                }
                requireView().findViewById<CustomSwipeToRefresh>(R.id.mainRefresh).isRefreshing =
                    false
            }

        // The observer is attached before init sends the first request.
        subscribe()
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any subscriptions held by disposeBag when the fragment itself is destroyed, not
        // just its view.
        disposeBag.clear()
    }

    private fun subscribe() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed.
        // onViewCreated registers a new one when the view is built again.
        mainViewModel.loadingState.observe(viewLifecycleOwner, Observer {
            when (it) {
                is MainViewModel.LoadingState.Loading -> {
                    displayLoading(true)
                }
                is MainViewModel.LoadingState.Loaded -> {
                    displayLoading(false)
                    when (it.type) {
                        is MainViewModel.DataType.History -> {
                            if (it.data is HistoryResponse) {
                                // Any HistoryResponse ends the pending load, whether its code is
                                // success or error, so the listener can request again.
                                isLoading = false
                                val history = it.data
                                when (history.error.code) {
                                    CODE_SUCCESS -> {
                                        // Page 1 means a first load, a refresh or a view made again,
                                        // so earlier pages are discarded. Later pages are appended.
                                        if (currentPage == 1) {
                                            loadedHistory.clear()
                                        }
                                        // For example, currentPage 3 and lastPage 3 set
                                        // isLastPage, and the scroll listener then stops
                                        // requesting.
                                        isLastPage = history.currentPage == history.lastPage
                                        pageSize = history.perPage
                                        bottomSheetDataType = BottomSheetDataType.History
                                        when (history.data != null) {
                                            true -> {
                                                loadedHistory.addAll(history.data!!)
                                            }
                                            false -> {}
                                        }
                                        // Sorting newest first is what generateHistoryList relies
                                        // on to put a header where the day changes. Entries with a
                                        // null createdAt sort last.
                                        if (loadedHistory.size > 1)
                                            loadedHistory.sortByDescending {
                                                it.createdAt
                                            }

                                        adapter.setData(
                                            generateHistoryList(
                                                loadedHistory
                                            )
                                        )
                                        // From now on the scroll listener is told the list comes
                                        // from the server.
                                        isLocal = false
                                    }

                                    // A session timeout currently shows the same server message
                                    // as any other nonzero code.
                                    CODE_SESSION_TIMEOUT ->
                                        context?.showDialog(
                                            getString(R.string.dialog_title_error),
                                            history.error.message
                                        )

                                    else ->
                                        context?.showDialog(
                                            getString(R.string.dialog_title_error),
                                            history.error.message
                                        )
                                }
                            } else if (it.data is List<*>) {
                                // A plain list arrives without page data. Offline it is shown as
                                // given, without sorting and without touching loadedHistory.
                                // Online it replaces loadedHistory entirely.
                                val history = it.data as List<HistoryEntry>
                                if (isOfflineMode) {
                                    adapter.setData(generateHistoryList(history))
                                } else {
                                    loadedHistory.clear()
                                    loadedHistory.addAll(history)
                                    adapter.setData(generateHistoryList(loadedHistory))
                                }
                            }
                        }
                    }
                }
                is MainViewModel.LoadingState.Error -> {
                    displayLoading(false)
                    // Steps back only when a next-page request was pending. For example, if page 3
                    // fails, currentPage returns to 2 and the next scroll asks for page 3 again.
                    if (isLoading) currentPage -= 1
                    isLoading = false
                    // Errors are matched by substring. An error string containing none of the
                    // three markers hides the loader and shows no dialog.
                    when {
                        it.error.contains("ERROR_NO_CONNECTION") -> context?.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_connection)
                        )
                        it.error.contains("ERROR_TIMEOUT") -> context?.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_timeout)
                        )
                        it.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> context?.showDialog(
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_error_undefined)
                        )
                    }
                }
                is MainViewModel.LoadingState.Stale -> {}
            }
        })
    }

    private fun init() {
        // A view made again (back from another screen) starts from the first page as a refresh
        // does; asking for the page last loaded would append it to the history a second time.
        currentPage = 1
        mainViewModel.getPaymentHistory(currentPage, isOfflineMode)
    }

    /**
     * Shows or hides the loader inside the sheet, not the pull-to-refresh spinner.
     */
    private fun displayLoading(display: Boolean) {
        when (display) {
            true -> {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.bottomSheetLoader).visibility =
                    View.VISIBLE
            }
            false -> {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.bottomSheetLoader).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Turns entries into the adapter's mixed list of HistoryHeader, HistoryEntry and
     * HistoryNotification items. For a non-empty list it puts a header before the first entry,
     * then another header wherever an entry's day is later than the next entry's day. An empty
     * list gives a placeholder header and notification instead.
     */
    @SuppressLint("SimpleDateFormat")
    private fun generateHistoryList(history: List<HistoryEntry>) : List<Any> {
        // formatter of full date used to compare payment dates
        val paymentFullDate = SimpleDateFormat("yyyy-MM-dd", Locale("uk", "UA"))

        val dataList = mutableListOf<Any>()

        if (history.isNotEmpty()) {
            for (i in history.indices) {
                if (i == 0) {
                    Log.d("MainFragment", "created at: ${history[i].createdAt}")
                    // Only the part of createdAt before the first space, the day, is parsed. A
                    // null createdAt becomes an empty string, which fails to parse. The catch then
                    // yields null, so no leading header is added.
                    try {
                        SimpleDateFormat(
                            "yyyy-MM-dd",
                            Locale.getDefault()
                        ).parse(
                            history[i].createdAt?.substringBefore(" ") ?: ""
                        )
                    } catch (e: Exception) {
                        null
                    }?.let {
                        dataList.add(
                            HistoryHeader(
                                header = DateFormat.getDateInstance(DateFormat.LONG, Locale("uk", "UA")).format(
                                    it
                                )
                            )
                        )
                    }
                }

                // Entries keep the order they were given. Headers are only inserted between them.
                dataList.add(history[i])

                if (i < history.size - 1) {
                    val startDate: Date? =
                        history[i].createdAt?.let { runCatching { paymentFullDate.parse(it.substringBefore(" ")) }.getOrNull() }
                    val endDate: Date? =
                        history[i + 1].createdAt?.let { runCatching { paymentFullDate.parse(it.substringBefore(" ")) }.getOrNull() }

                    // A header is added only when the day drops between neighbours. Equal days, a
                    // later next day or an unparsable date add nothing. For example, two entries
                    // on one day followed by one on an earlier day give header, entry, entry,
                    // header, entry.
                    if (endDate != null && startDate?.after(endDate) == true) {

                        // This parse uses the same pattern and locale that already produced
                        // endDate, so here it succeeds.
                        SimpleDateFormat(
                            "yyyy-MM-dd",
                            Locale("uk", "UA")
                        ).parse(history[i + 1].createdAt?.substringBefore(" ") ?: "")?.let {
                            dataList.add(
                                HistoryHeader(
                                    header = DateFormat.getDateInstance(DateFormat.LONG, Locale("uk", "UA")).format(
                                        it
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }
        else {
            // An empty history shows a placeholder header plus a notification item with an icon,
            // so the sheet is never blank.
            dataList.add(
                HistoryHeader(
                    getString(R.string.history_payment_placeholder_header_title)
                )
            )

            dataList.add(
                HistoryNotification(
                    getString(R.string.history_payment_placeholder_notifications_title),
                    getString(R.string.history_payment_placeholder_notifications_description),
                    R.drawable.ic_history_placeholder
                )
            )
        }
        return dataList
    }

    /**
     * Marks which kind of content the bottom sheet is showing. It is read by the sheet callback
     * and the scroll listener.
     */
    private sealed class BottomSheetDataType {
        object QrInfo : BottomSheetDataType()
        object History : BottomSheetDataType()
    }

    companion object {
        private const val TAG = "MainFragment"
    }
}
