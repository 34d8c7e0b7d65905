/*
 * Shows the user's token cards in a list and lets them add, edit or remove a card and copy its
 * card number. onViewCreated registers an observer on the view model's status, attaches the
 * adapter, wires up the toolbar and then requests the list. Each request reports back through that
 * single status stream, where the loaded data type selects the handler. A number lookup stores the
 * card id in cardId, and the response handler uses it to update that row and then clears it.
 * Removing a card clears the adapter and requests the list again.
 */
package com.briveto.qrpay.ui.wallet.tokencard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.data.network.models.service.responses.TokenCardListResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardNumberResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardRemoveResponse
import com.briveto.qrpay.ui.wallet.adapter.WalletAdapter
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel.DataType
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel.LoadingStatus
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.copyStringToClipboard
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.showToast
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Acts as the adapter's card listener, so taps on list rows and on the add entry come back into
 * this fragment.
 */
class TokenCardWalletFragment : DaggerFragment(),
        WalletAdapter.CardListener {

    /**
     * Set by Dagger injection, which DaggerFragment performs on attach, so it is ready before
     * walletViewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Id of the card whose number was last requested from the server, held until the
     * TokenCardNumber response arrives; null when no lookup is pending.
     */
    private var cardId: Int? = null

    private val disposeBag = CompositeDisposable()

    /**
     * Lazy because requireContext() throws before the fragment is attached; it is first read in
     * init(), after the view exists.
     */
    private val adapter: WalletAdapter by lazy { WalletAdapter(requireContext(), this) }

    /**
     * Scoped to this fragment, so a new fragment instance gets its own view model and status
     * stream.
     */
    internal val walletViewModel: WalletViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(WalletViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_token_card_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is registered before getTokenCardList() below, so the response to that
        // request is handled here.
        subscribe()
        init()
        clicks()
        // Its result arrives through the status observer and fills the adapter in the
        // TokenCardList branch.
        walletViewModel.getTokenCardList()
    }

    override fun addCard() {
        findNavController().navigate(R.id.action_tokenCardListFragment_to_addTokenCardFragment)
    }

    /**
     * Copies the card's number if it is already fully shown; otherwise it asks the view model for
     * it and the observer finishes the copy. Nothing happens when the card or its pan is null.
     */
    override fun getCardNumber(card: ItemTokenCard?) {
        card?.pan?.also { pan ->
            // A full 16-digit PAN is copied directly; a masked one is requested from the server
            val mPan = pan.replace(" ", "")
            // Spaces are removed only for this test. For example, "4111 1111 1111 1111" becomes
            // sixteen digits and is copied at once, while a value containing mask characters fails
            // and goes to the server.
            if (mPan.matches("[0-9]{16}".toRegex())) {
                // The original pan, spaces included, is what gets copied.
                context?.copyStringToClipboard("PAN", pan)
                context?.showToast(getString(R.string.pan_copied))
            } else {
                // With no id there is nothing to look up, so the tap is ignored.
                card.id?.also { id ->
                    cardId = id
                    walletViewModel.getTokenCardNumber(id)
                }
            }
        }
    }

    /**
     * Opens a bottom sheet with edit and remove choices for an ItemTokenCard; any other type is
     * ignored.
     */
    override fun onSelectCard(card: Any) {
        (card as? ItemTokenCard)?.also { item ->
            BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
                    .apply {

                        setContentView(
                                requireActivity()
                                        .layoutInflater
                                        .inflate(R.layout.bottom_sheet_my_cards, null)
                                        .also { view ->
                                            view.findViewById<RadioGroup>(R.id.rbGroup)
                                                    .setOnCheckedChangeListener { _, checkedId ->
                                                        when (checkedId) {
                                                            // Edit reuses the add-card screen and passes the
                                                            // tapped card under the "CHANGE_TOKEN_CARD" key.
                                                            R.id.rbEdit -> {
                                                                dismiss()
                                                                findNavController().navigate(
                                                                        R.id.action_tokenCardListFragment_to_addTokenCardFragment,
                                                                        bundleOf(
                                                                                "CHANGE_TOKEN_CARD" to card
                                                                        )
                                                                )
                                                            }
                                                            R.id.rbRemove -> {
                                                                // Removal is requested only when the card has an id,
                                                                // but the sheet closes either way; the list refresh
                                                                // follows in the RemoveTokenCard handler.
                                                                item.id?.also { id ->
                                                                    walletViewModel.removeTokenCard(id)
                                                                }
                                                                dismiss()
                                                            }
                                                        }
                                                    }
                                        }
                        )
                    }
                    .show()
        }
    }

    /**
     * Must run after the view is created, since requireView() throws before that.
     */
    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvCards)
                .apply {
                    adapter = this@TokenCardWalletFragment.adapter
                }
    }

    private fun clicks() {
        requireView().findViewById<Toolbar>(R.id.myCardListToolbar)
                .apply {
                    // Hides the keyboard before leaving, then pops this screen off the back stack.
                    setNavigationOnClickListener {
                        requireContext().hideKeyboard()
                        findNavController().popBackStack()
                    }
                }
    }

    /**
     * Observes with viewLifecycleOwner, so updates stop when the view is destroyed and are not
     * delivered to a view that no longer exists.
     */
    private fun subscribe() {
        walletViewModel.status.observe(viewLifecycleOwner, { status ->
            when (status) {
                is LoadingStatus.Loading -> {
                    displayLoading(true)
                }
                is LoadingStatus.Loaded -> {
                    // One status stream carries three kinds of responses; the type decides how
                    // status.data is cast below.
                    when (status.type) {
                        is DataType.TokenCardList -> {
                            // onStale() is called first in every loaded branch, before the
                            // response is handled.
                            walletViewModel.onStale()

                            val result = status.data as TokenCardListResponse
                            displayLoading(false)
                            // A response with any code other than CODE_SUCCESS shows the server's
                            // own message in an error dialog.
                            if (result.error.code != CODE_SUCCESS) {
                                context?.showDialog(getString(R.string.dialog_title_error),
                                        result.error.message)
                            } else {
                                // When data is null the adapter and the empty-list message are
                                // left as they were.
                                result.data?.also { data ->
                                    adapter.setData(result.data)
                                    requireView().findViewById<TextView>(R.id.tvMessage)
                                            .apply {
                                                // The empty-list message is shown only when the
                                                // server returned an empty list.
                                                visibility =
                                                        if (data.isEmpty()) View.VISIBLE
                                                        else View.GONE
                                            }
                                }
                            }
                        }
                        is DataType.RemoveTokenCard -> {
                            walletViewModel.onStale()
                            val result = status.data as TokenCardRemoveResponse
                            displayLoading(false)
                            if (result.error.code != CODE_SUCCESS) {
                                context?.showDialog(getString(R.string.dialog_title_error),
                                        result.error.message)
                            } else {
                                // The list is cleared and then fully reloaded; the reload comes
                                // back through the TokenCardList branch.
                                adapter.clear()
                                walletViewModel.getTokenCardList()
                            }
                        }
                        is DataType.TokenCardNumber -> {
                            walletViewModel.onStale()
                            val result = status.data as TokenCardNumberResponse
                            displayLoading(false)
                            if (result.error.code != CODE_SUCCESS) {
                                context?.showDialog(getString(R.string.dialog_title_error),
                                        result.error.message)
                            } else {
                                // The number is copied even when cardId is null, but then no row
                                // is updated.
                                context?.copyStringToClipboard("PAN", result.cardNumber)
                                cardId?.also {
                                    adapter.updateTokenizedCardNumber(it, result.cardNumber)
                                    // Reset so that a later response cannot update the wrong row.
                                    cardId = null
                                }
                                context?.showToast(getString(R.string.pan_copied))
                            }
                        }
                        else -> Unit
                    }
                }
                is LoadingStatus.Error -> {
                    displayLoading(false)
                    // The error text is matched by substring. Only connection and timeout errors
                    // get their own messages, and every other case shows the same generic one.
                    if (status.error.contains("ERROR_NO_CONNECTION")) {
                        context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_connection)
                        )
                    } else if (status.error.contains("ERROR_TIMEOUT")) {
                        context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_timeout)
                        )
                    } else if (status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION")) {
                        context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                        )
                    } else if (status.error.contains("ERROR_UNKNOWN_EXCEPTION")) {
                        context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                        )
                    } else {
                        context?.showDialog(
                                getString(R.string.dialog_title_error),
                                getString(R.string.dialog_error_undefined)
                        )
                    }
                }
                else -> Unit
            }
        })
    }

    /**
     * Shows or hides the paymentLoader overlay.
     */
    private fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader)
                    .apply { visibility = View.VISIBLE }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader)
                    .apply { visibility = View.GONE }
        }
    }

    override fun onPause() {
        super.onPause()
        disposeBag.clear()
    }
}
