/*
 * Lists the user's saved cards through WalletViewModel and lets the user delete one. On view
 * creation it registers a single observer on the view model's status, attaches the adapter, then
 * requests the card list, and results come back through that observer, which toggles the loader,
 * fills the adapter or shows an error dialog. Choosing a card opens a bottom sheet whose remove
 * option starts a delete and stores the card's name in cardAliasName, which the observer then uses
 * to drop that row once the delete succeeds.
 */
package com.briveto.qrpay.ui.wallet.masterpasas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardItem
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardListResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassDeleteCardResponse
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.ui.wallet.adapter.WalletAdapter
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel.DataType
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel.LoadingStatus
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class MasterpassWalletFragment : DaggerFragment(), WalletAdapter.CardListener {

    /**
     * Filled by Dagger during attach; walletViewModel reads it lazily, so touching walletViewModel
     * before injection would throw UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private val disposeBag = CompositeDisposable()
    /**
     * Name of the card whose delete request is pending; set when remove is chosen and reset to
     * empty once the delete result arrives, whether it succeeded or failed.
     */
    var cardAliasName = ""
    /**
     * Built once on first use, with this fragment as the listener that receives addCard and
     * onSelectCard callbacks.
     */
    private val adapter: WalletAdapter by lazy { WalletAdapter(requireContext(), this) }

    /**
     * Looked up once through the injected factory and scoped to this fragment, so every later
     * access returns the same instance.
     */
    private val walletViewModel: WalletViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(WalletViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_masterpass_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.masterpassWalletToolbar).setNavigationOnClickListener {
            requireContext().hideKeyboard()
            findNavController().popBackStack()
        }
        // The observer is registered and the recycler wired before the list request, so the
        // response is handled against an adapter already attached to the view.
        subscribe()
        init()
        walletViewModel.getMasterpassCardList()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.masterpassWalletRecycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.masterpassWalletRecycler).adapter = adapter
    }

    override fun getCardNumber(card: ItemTokenCard?) {

    }

    override fun addCard() {
        findNavController().navigate(R.id.action_masterpassWalletFragment_to_addMasterpassCardFragment)
    }

    override fun onSelectCard(card: Any) {
        card.let {
            // Only Masterpass cards open the bottom sheet; other card types are ignored
            (it as? MasterpassCardItem)?.apply {
                val dialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
                val view = requireActivity().layoutInflater.inflate(R.layout.bottom_sheet_my_cards, null)
                val rbEdit = view.findViewById<RadioButton>(R.id.rbEdit)
                // The edit option is hidden, leaving removal as the only action this sheet reacts
                // to.
                rbEdit.visibility = View.GONE
                dialog.setContentView(view)
                // Example: choosing remove on a card whose name is non-null calls deleteCard with
                // that name, keeps it in cardAliasName and closes the sheet; with a null name the
                // sheet just closes and no request is made.
                view.findViewById<RadioGroup>(R.id.rbGroup).setOnCheckedChangeListener { _, currentCheckedItem ->
                    if (currentCheckedItem == R.id.rbRemove) {
                        name?.let { name ->
                            walletViewModel.deleteCard(name)
                            cardAliasName = name
                        }
                        dialog.dismiss()
                    }
                }
                dialog.show()
            }
        }
    }

    private fun subscribe() {
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed and the
        // requireView calls below only run while a view exists.
        walletViewModel.status.observe(
            viewLifecycleOwner,
            Observer { status ->
                if (status is LoadingStatus.Loading) {
                    displayLoading(true)
                } else if (status is LoadingStatus.Loaded) {
                    when (status.type) {
                        is DataType.MasterpassCardList -> {
                            // onStale is called before each loaded result is read; the data is
                            // then cast to the response type matching its DataType, and a mismatch
                            // would throw ClassCastException.
                            walletViewModel.onStale()
                            (status.data as MasterpassCardListResponse).apply {
                                // A non-success code shows the server's message in a dialog and
                                // leaves the current list as it was.
                                if (error.code != CODE_SUCCESS) {
                                    displayLoading(false)
                                    context?.let {
                                        showDialog(it, getString(R.string.dialog_title_error), error.message)
                                    }
                                } else {
                                    displayLoading(false)
                                    // A null cards field leaves the adapter and tvMessage
                                    // untouched; zero cards makes tvMessage visible, while three
                                    // cards fill the adapter and hide it.
                                    cards?.let {
                                        adapter.setData(cards)
                                        requireView().findViewById<TextView>(R.id.tvMessage).visibility = if (it.isNotEmpty()) View.GONE else View.VISIBLE
                                    }
                                }
                            }
                        }
                        is DataType.DeleteCard -> {
                            walletViewModel.onStale()
                            if ((status.data as MasterpassDeleteCardResponse).error.code != CODE_SUCCESS) {
                                displayLoading(false)
                                context?.let {
                                    showDialog(it, getString(R.string.dialog_title_error), status.data.error.message)
                                }
                            } else {
                                // Removes the row by the stored name instead of requesting the
                                // list again.
                                adapter.removeCardByAlias(cardAliasName)
                                displayLoading(false)
                            }
                            // Cleared on both outcomes so a later delete result cannot reuse this
                            // name.
                            cardAliasName = ""
                        }
                        else -> Unit
                    }
                } else if (status is LoadingStatus.Error) {
                    displayLoading(false)
                    // Branches are tested in order and the first substring found wins; for example
                    // an error containing ERROR_TIMEOUT shows the timeout message, and the last
                    // three branches all show the same undefined-error message.
                    when {
                        status.error.contains("ERROR_NO_CONNECTION") -> {
                            context?.let {
                                showDialog(it, getString(R.string.dialog_title_error), getString(R.string.dialog_error_connection))
                            }
                        }
                        status.error.contains("ERROR_TIMEOUT") -> {
                            context?.let {
                                showDialog(it, getString(R.string.dialog_title_error), getString(R.string.dialog_error_timeout))
                            }
                        }
                        status.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> {
                            context?.let {
                                showDialog(it, getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined))
                            }
                        }
                        status.error.contains("ERROR_UNKNOWN_EXCEPTION") -> {
                            context?.let {
                                showDialog(it, getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined))
                            }
                        }
                        else -> {
                            context?.let {
                                showDialog(it, getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined))
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Switches the paymentLoader layout between VISIBLE and GONE, and GONE also removes it from
     * the layout pass.
     */
    private fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.paymentLoader).visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        disposeBag.clear()
    }
}
