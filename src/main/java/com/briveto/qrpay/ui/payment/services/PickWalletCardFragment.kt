/*
 * Shows the wallet cards passed in through the arguments and lets the user either pick one or copy
 * its card number. Picking a card closes this screen and hands the chosen id, along with the
 * caller's PICK_KEY, to the fragment that becomes visible. The hand-off uses a back-stack listener
 * that runs once. Copying uses the stored number directly when it is a full sixteen digits.
 * Otherwise it asks ServicesViewModel for the number, and the status observer later copies the
 * result and writes it into the adapter row remembered in cardId.
 */
package com.briveto.qrpay.ui.payment.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.data.network.models.service.responses.TokenCardNumberResponse
import com.briveto.qrpay.ui.payment.services.adapter.PickWalletCardAdapter
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.NavigationResult
import com.briveto.qrpay.utils.copyStringToClipboard
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.showToast
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class PickWalletCardFragment : DaggerFragment(), PickWalletCardAdapter.OnSelectCardListener {

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  /**
   * Lazy because requireContext() needs an attached fragment. copyCardNumber is passed as the copy
   * callback and this fragment as the selection listener.
   */
  private val adapter: PickWalletCardAdapter by lazy {
    PickWalletCardAdapter(requireContext(), ::copyCardNumber, this@PickWalletCardFragment)
  }

  private val disposeBag = CompositeDisposable()

  /**
   * Lazy so the injected factory is set before first use. The view model is scoped to this
   * fragment.
   */
  private val servicesViewModel by lazy {
    ViewModelProviders.of(this, viewModelFactory)
        .get(ServicesViewModel::class.java)
  }

  /**
   * Id of the card whose number was requested from the view model. Set in copyCardNumber and
   * cleared by the observer once the number has been stored in the adapter.
   */
  private var cardId: Int? = null

  companion object {
    const val PICK_FROM_KEY = "pick_from"
    const val PICK_TO_KEY = "pick_to"
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? = inflater.inflate(
      R.layout.fragment_token_card_list, container, false
  )

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    // init attaches the adapter to the RecyclerView before setData fills it. If the
    // "WALLET_CARD_LIST" argument is missing, the list stays empty.
    init()
    subscribe()
    clicks()
    arguments?.getParcelableArrayList<ItemTokenCard>("WALLET_CARD_LIST")?.let {
      adapter.setData(it)
    }
  }

  override fun onSelectCardId(pickedCardId: Int) {
    // The picked id and the caller's PICK_KEY, passed through unchanged, are captured before the
    // pop so the receiver knows which slot was chosen.
    val bundle = bundleOf(
        "PICKED_CARD" to pickedCardId,
        "PICK_KEY" to arguments?.get("PICK_KEY")
    )
    val activity = requireActivity()
    val fragment = activity.supportFragmentManager.findFragmentById(R.id.base_nav_host_fragment)
    val childFragmentManager = fragment?.childFragmentManager
    // Declared lateinit so the listener object can refer to itself and unregister.
    lateinit var backStackListener: FragmentManager.OnBackStackChangedListener
    backStackListener = object : FragmentManager.OnBackStackChangedListener {
      override fun onBackStackChanged() {
        // Expects the first child of the nav host after the pop to implement NavigationResult. The
        // hard cast fails otherwise.
        val navigationFragment =
            childFragmentManager?.fragments?.get(0) as NavigationResult
        navigationFragment.onNavigationResult(bundle)
        childFragmentManager?.removeOnBackStackChangedListener(backStackListener)
      }
    }
    // Registered before popBackStack so it fires on the back-stack change that pop causes. After
    // delivering the bundle it removes itself, so it runs only once.
    childFragmentManager?.addOnBackStackChangedListener(backStackListener)
    findNavController().popBackStack()
  }

  private fun init() {
    val title = requireView().findViewById<AppCompatTextView>(R.id.myCardsListTitle)
    title.text = "Список карт"

    val list = requireView().findViewById<RecyclerView>(R.id.rvCards)
    list.adapter = adapter
  }

  private fun clicks() {
    val toolbar = requireView().findViewById<Toolbar>(R.id.myCardListToolbar)
    toolbar.setNavigationOnClickListener {
      requireContext().hideKeyboard()
      findNavController().popBackStack()
    }
  }

  private fun subscribe() {
    // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
    servicesViewModel.status.observe(viewLifecycleOwner, Observer { status ->
      when (status) {
        is ServicesViewModel.LoadingStatus.Loading -> {
          displayLoading(true)
        }
        is ServicesViewModel.LoadingStatus.Loaded -> {
          when (status.type) {
            is ServicesViewModel.DataType.TokenCardNumber -> {
              servicesViewModel.onStale()
              val response = status.data as TokenCardNumberResponse
              displayLoading(false)
              // On a non-success code the server message is shown in a dialog. Nothing is copied
              // and cardId keeps its value.
              if ((response.error.code) != CODE_SUCCESS) {
                context?.let { ctx ->
                  ctx.showDialog(getString(R.string.dialog_title_error),
                                 response.error.message)
                }
              } else {

                context?.copyStringToClipboard("PAN", response.cardNumber)
                // The fetched number is written to the row that made the request. cardId is then
                // cleared so a later response cannot update a stale row.
                cardId?.let {
                  adapter.updateTokenizedCardNumber(it, response.cardNumber)
                  cardId = null
                }
                context?.showToast(getString(R.string.pan_copied))
              }
            }
            else -> {}
          }
        }
        is ServicesViewModel.LoadingStatus.Error -> {
          displayLoading(false)
        }
        else -> {}
      }

    })

  }

  private fun displayLoading(display: Boolean) {
    requireView().run {
      val loader = findViewById<ConstraintLayout>(R.id.paymentLoader)
      // The loader overlay is shown while a request runs and removed from layout with GONE
      // otherwise.
      if (display)
        loader.visibility = View.VISIBLE
      else
        loader.visibility = View.GONE
    }
  }

  /**
   * Example: "1234 **** **** 3456" loses its spaces but does not match sixteen digits, so the full
   * number is requested by card id. A plain sixteen-digit pan is copied at once.
   */
  internal fun copyCardNumber(card: ItemTokenCard?) {
    card?.let {
      it.pan?.let { pan ->
        val regex = Regex("[0-9]{16}")
        // matches needs the whole string to fit the pattern, so 15 or 17 digits also fall through
        // to the request.
        val isPan = regex.matches(pan.replace(" ", ""))
        if (isPan) {
          // Copies the pan as stored, spaces included.
          context?.copyStringToClipboard("PAN", pan)
          context?.showToast(getString(R.string.pan_copied))
        } else {
          it.id?.let { id ->
            cardId = id
            // A card with no id does nothing here. The result comes back through the status
            // observer.
            servicesViewModel.getTokenCardNumber(id)
          }
        }
      }
    }

  }

  override fun onPause() {
    super.onPause()
    // clear disposes current subscriptions but keeps the bag usable after the fragment resumes.
    disposeBag.clear()
  }
}
