/*
 * Shows the live state of a vending session and moves the user between the vending screens.
 * Observers on the activity-scoped VendingViewModel's status and timer LiveData map each status
 * string to a Lottie animation, title, description and action-button visibility, or navigate to
 * the payment, cancel or main screens. Because the view model is shared through the activity, its
 * currentStatus survives a trip to the payment screen and back; clearing the activity's
 * ViewModelStore before leaving discards that shared state. onResume re-subscribes to session
 * updates and finishes pending transitions, and onPause unsubscribes, drops pending timers and
 * cancels the confirmation dialog.
 */
package com.briveto.qrpay.ui.payment.vending

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.payment.vending.viewmodel.VendingViewModel
import com.briveto.qrpay.ui.payment.vending.viewmodel.VendingViewModel.ResponseType
import com.briveto.qrpay.utils.disposeBy
import com.briveto.qrpay.utils.getResourcesByLocale
import com.briveto.qrpay.utils.isInternetConnected
import dagger.android.support.DaggerFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Each status branch compares vendingViewModel.currentStatus with the incoming value so an
 * animation is restarted only on a real change, while titles and descriptions are rewritten on
 * every emission.
 */
class VendingStatusFragment: DaggerFragment() {

    /**
     * Set by DaggerFragment's injection in onAttach, so it is ready before onCreate registers the
     * back callback that reads the view model.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built on first access from the activity's ViewModelStore, so other fragments of the same
     * activity get this same instance; once read, the lazy keeps that instance even after the
     * store is cleared.
     */
    internal val vendingViewModel: VendingViewModel by lazy {
        ViewModelProviders.of(requireActivity(), viewModelFactory).get(VendingViewModel::class.java)
    }

    /**
     * Holds the 2-second timers that return to the main screen; onPause clears it, so a pending
     * timer does not navigate while the fragment is paused.
     */
    val disposeBag = CompositeDisposable()

    /**
     * Counts "error" statuses that were drawn on this screen; it lives in the fragment, so a new
     * fragment instance starts again from zero.
     */
    private var errorCount = 0
    /**
     * Last confirmation dialog built by the back handler, kept so onPause can cancel it.
     */
    private var dialog: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_vending_status, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press asks for confirmation before leaving the vending session
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // While currentStatus is "error" no new dialog is built, and the show call below
            // reuses whatever dialog the field still holds, if any.
            if (vendingViewModel.currentStatus != "error") {
                dialog = AlertDialog
                    .Builder(requireContext())
                    .setTitle(getString(R.string.dialog_title_payment))
                    .setMessage(getString(R.string.dialog_message_payment))
                    .setPositiveButton(
                        getString(R.string.dialog_yes), { dialogInterface, _ ->
                            if (vendingViewModel.isSessionIdAvailable()) {
                                // With a session id the fragment does not navigate here; leaving
                                // the screen is left to the status observer's "cancel" branch.
                                vendingViewModel.cancelSession()
                            } else {
                                // Without a session id there is nothing to cancel remotely, so
                                // every view model in the activity's store is cleared and the
                                // cancel screen opens at once.
                                activity?.viewModelStore?.clear()
                                findNavController().navigate(R.id.action_vendingStatusFragment_to_vendingCancelFragment)
                            }
                            dialogInterface.dismiss()
                        })
                    .setNegativeButton(
                        getString(R.string.dialog_no), { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        })
                    .create()
            }
            // Shows either the dialog just built or, in the "error" case, the one kept from an
            // earlier back press; nothing happens if the field is still null.
            dialog?.run {
                show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to viewLifecycleOwner, so they are removed when this view is
        // destroyed and added again when it is recreated.
        subscribe()
        // The on-screen action cancels the session directly, without the confirmation dialog used
        // for back presses.
        requireView().findViewById<MaterialButton>(R.id.vendingStatusAction).setOnClickListener {
            vendingViewModel.cancelSession()
        }

        (arguments?.getString("VENDING_URL") ?: "").let { vendingUrl ->
            if (vendingUrl.isNotBlank()) {
                // A missing VENDING_URL argument becomes an empty string and is skipped, so a
                // session is started only for a non-blank URL.
                vendingViewModel.initVending(vendingUrl)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with unsubscribeFromSessionStatus in onPause: session updates flow only while the
        // fragment is resumed and a session id exists.
        if (vendingViewModel.isSessionIdAvailable()) {
            vendingViewModel.subscribeToSessionStatus()
        }
        // currentStatus "payment" is set just before the payment screen is opened, so seeing it
        // here means the user has come back from that screen.
        if (vendingViewModel.currentStatus == "payment") {
            requireView().findViewById<LottieAnimationView>(R.id.vendingStatusAnimation)
                .run {
                    setAnimation(R.raw.lottie_preparing)
                    playAnimation()
                }
            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusTitle).text =
                getString(R.string.vending_status_preparing)
            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).run {
                textSize = 22.0f
                text = getString(R.string.vending_description_await)
            }
            requireView().findViewById<MaterialButton>(R.id.vendingStatusAction).visibility = View.GONE
            // Moving to "prepare" means a later "payment" status can open the payment screen again
            // only while isOrderPaid() is false.
            vendingViewModel.currentStatus = "prepare"
        }

        // These values mean a finishing branch already ran; its 2-second timer may have been
        // cleared by onPause, so a new one is started here to still reach the main screen.
        if (vendingViewModel.currentStatus == "done" ||
            vendingViewModel.currentStatus == "ERROR_TIMEOUT") {
            // The timer fires on the main thread because navigation must run there; the empty
            // error consumer swallows any exception thrown inside doOnComplete.
            Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnComplete {
                    // With inclusive false the main fragment stays and every destination above it,
                    // this one included, is popped.
                    findNavController().popBackStack(R.id.mainFragment, false)
                }
                .subscribe({}, {})
                .disposeBy(disposeBag)
        }
    }

    override fun onPause() {
        // Stops session updates first, then drops pending timers and closes the dialog, all before
        // the fragment is paused by super.
        vendingViewModel.unsubscribeFromSessionStatus()
        disposeBag.clear()
        // cancel also dismisses the dialog; no cancel or dismiss listener is set on this one, so
        // closing it has no other effect.
        dialog?.cancel()
        super.onPause()
    }

    private fun subscribe() {
        // Responses are split first by type, Status or Error, then by status string; any type or
        // string not listed is ignored and the screen stays as it is.
        vendingViewModel.status.observe(viewLifecycleOwner, Observer { response ->
            when (response) {
                is ResponseType.Status -> {
                    // The loader is hidden by the first response of either type, whatever its
                    // status.
                    requireView().findViewById<ConstraintLayout>(R.id.vendingStatusLoader).visibility =
                        View.GONE
                    when (response.data) {
                        "cancel" -> {
                            // The shared view models are discarded so the next session starts from
                            // new instances, then the cancel screen opens.
                            activity?.viewModelStore?.clear()
                            findNavController().navigate(R.id.action_vendingStatusFragment_to_vendingCancelFragment)
                        }
                        "done" -> {
                            // Sets the success animation once; a repeated "done" only rewrites the
                            // texts and starts another timer below.
                            if (vendingViewModel.currentStatus != response.data) {
                                requireView().findViewById<LottieAnimationView>(R.id.vendingStatusAnimation)
                                    .run {
                                        setAnimation(R.raw.lottie_success)
                                        playAnimation()
                                    }
                                vendingViewModel.currentStatus = response.data
                            }
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusTitle).text =
                                getString(R.string.vending_status_done)
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).run {
                                textSize = 22.0f
                                text = getString(R.string.vending_description_take_drink)
                            }
                            requireView().findViewById<MaterialButton>(R.id.vendingStatusAction).visibility =
                                View.GONE
                            // The store is cleared right away, but the lazy vendingViewModel above
                            // still refers to the old instance for the rest of this fragment's
                            // callbacks.
                            activity?.viewModelStore?.clear()
                            // The success screen stays visible for two seconds before returning to
                            // the main fragment.
                            Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                .doOnComplete {
                                    findNavController().popBackStack(R.id.mainFragment, false)
                                }
                                .subscribe({}, {})
                                .disposeBy(disposeBag)
                        }
                        "payment" -> {
                            // Opens the payment screen only on a change into "payment" and only
                            // while the order is unpaid, so repeated emissions do not stack
                            // payment screens.
                            if (vendingViewModel.currentStatus != response.data
                                && !vendingViewModel.isOrderPaid()) {
                                // An empty Bundle is passed when the response has no payload, so
                                // the payment screen then receives no VENDING_PAYMENT_PRICE key.
                                var arguments = Bundle()
                                if (response.response != null) {
                                    arguments = bundleOf(
                                        "VENDING_PAYMENT_PRICE" to response.response.status.selectedProductPrice
                                    )
                                }
                                // Stored before navigating so that onResume, when the user comes
                                // back, finds "payment" and switches to the preparing state.
                                vendingViewModel.currentStatus = response.data
                                findNavController().navigate(R.id.action_vendingStatusFragment_to_vendingPaymentFragment, arguments)
                            }
                        }
                        "error" -> {
                            // The action button is hidden for every error, including the one that
                            // leaves the screen.
                            requireView().findViewById<MaterialButton>(R.id.vendingStatusAction).visibility =
                                View.GONE
                            // Two errors are shown in place, the next one leaves the screen
                            if (errorCount < 2) {
                                errorCount++
                                if (context?.isInternetConnected() == true) {
                                    if (vendingViewModel.currentStatus != response.data) {
                                        requireView().findViewById<LottieAnimationView>(R.id.vendingStatusAnimation)
                                            .run {
                                                setAnimation(R.raw.lottie_error_payment)
                                                playAnimation()
                                            }
                                        vendingViewModel.currentStatus = response.data
                                    }
                                    requireView().findViewById<AppCompatTextView>(R.id.vendingStatusTitle).text =
                                        getString(R.string.vending_status_error_payment)
                                    requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).run {
                                        // The smaller size fits the longer payment-error
                                        // description.
                                        textSize = 14.0f
                                        text = getString(R.string.vending_description_error_payment)
                                    }
                                } else {
                                    if (vendingViewModel.currentStatus != response.data) {
                                        requireView().findViewById<LottieAnimationView>(R.id.vendingStatusAnimation)
                                            .run {
                                                setAnimation(R.raw.lottie_error_connection)
                                                playAnimation()
                                            }
                                        vendingViewModel.currentStatus = response.data
                                    }
                                    requireView().findViewById<AppCompatTextView>(R.id.vendingStatusTitle).text =
                                        getString(R.string.vending_status_error_connection)
                                    requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).run {
                                        textSize = 22.0f
                                        // A connection error shows no description text.
                                        text = ""
                                    }
                                }
                            } else {
                                // Leaving after the error limit discards the shared view models,
                                // so a new session does not inherit this error state.
                                activity?.viewModelStore?.clear()
                                findNavController().popBackStack(R.id.mainFragment, false)
                            }
                        }
                        "prepare" -> {
                            // A drink has been chosen, so the selection countdown started in
                            // "select" is stopped and cannot cancel the session.
                            vendingViewModel.stopTimer()
                            if (vendingViewModel.currentStatus != response.data) {
                                requireView().findViewById<LottieAnimationView>(R.id.vendingStatusAnimation)
                                    .run {
                                        setAnimation(R.raw.lottie_preparing)
                                        playAnimation()
                                    }
                                vendingViewModel.currentStatus = response.data
                            }
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusTitle).text =
                                getString(R.string.vending_status_preparing)
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).run {
                                textSize = 22.0f
                                text = getString(R.string.vending_description_await)
                            }
                            requireView().findViewById<MaterialButton>(R.id.vendingStatusAction).visibility =
                                View.GONE
                        }
                        "select" -> {
                            // Called for every "select" emission, not only on a change into
                            // "select".
                            vendingViewModel.startTimer()
                            if (vendingViewModel.currentStatus != response.data) {
                                requireView().findViewById<LottieAnimationView>(R.id.vendingStatusAnimation)
                                    .run {
                                        setAnimation(R.raw.lottie_choose_drink)
                                        playAnimation()
                                    }
                                requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).run {
                                    textSize = 14.0f
                                    // Fixed values for the first drawing; the timer observer below
                                    // replaces this text with the real remaining time while the
                                    // status stays "select".
                                    val minutes = 2
                                    val seconds = 30
                                    // Remaining session time with the numbers highlighted
                                    val errorMinutes = SpannableString(
                                        getString(R.string.vending_description_session_closed) +
                                                this@VendingStatusFragment.context?.getResourcesByLocale()
                                                    ?.getQuantityString(
                                                        R.plurals.vending_plurals_minutes,
                                                        minutes,
                                                        minutes
                                                    ) +
                                                this@VendingStatusFragment.context?.getResourcesByLocale()
                                                    ?.getQuantityString(
                                                        R.plurals.vending_plurals_seconds,
                                                        seconds,
                                                        seconds
                                                    )
                                    ).apply {
                                        // The minutes value is coloured at its first occurrence in
                                        // the text.
                                        setSpan(
                                            ForegroundColorSpan(
                                                ResourcesCompat.getColor(
                                                    this@VendingStatusFragment.resources,
                                                    R.color.colorTextError,
                                                    this@VendingStatusFragment.resources.newTheme()
                                                )
                                            ),
                                            indexOf(minutes.toString()),
                                            indexOf(minutes.toString()) + minutes.toString().length,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                        // The seconds value is coloured at its last occurrence, so
                                        // when both numbers are equal, as in 1 minute 1 second,
                                        // the two spans cover different characters.
                                        setSpan(
                                            ForegroundColorSpan(
                                                ResourcesCompat.getColor(
                                                    this@VendingStatusFragment.resources,
                                                    R.color.colorTextError,
                                                    this@VendingStatusFragment.resources.newTheme()
                                                )
                                            ),
                                            lastIndexOf(seconds.toString()),
                                            lastIndexOf(seconds.toString()) + seconds.toString().length,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    }
                                    // The text is set only on a change into "select"; later
                                    // updates come from the timer observer.
                                    text = errorMinutes
                                }
                                // Must be "select" for the timer observer to keep refreshing the
                                // countdown text.
                                vendingViewModel.currentStatus = response.data
                            }
                            // Title and visible button are set on every "select" emission, so the
                            // cancel action is available while a drink is being chosen.
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusTitle).text =
                                getString(R.string.vending_status_choose_drink)
                            requireView().findViewById<MaterialButton>(R.id.vendingStatusAction).visibility =
                                View.VISIBLE
                        }
                        "welcome" -> {
                            // Starts listening to session updates once the machine greets the
                            // user, even if onResume did not subscribe earlier.
                            vendingViewModel.subscribeToSessionStatus()
                            if (vendingViewModel.currentStatus != response.data) {
                                requireView().findViewById<LottieAnimationView>(R.id.vendingStatusAnimation)
                                    .run {
                                        setAnimation(R.raw.lottie_wait)
                                        playAnimation()
                                    }
                                vendingViewModel.currentStatus = response.data
                            }
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusTitle).text =
                                getString(R.string.vending_status_next)
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).run {
                                textSize = 22.0f
                                text = getString(R.string.vending_description_order_next)
                            }
                            requireView().findViewById<MaterialButton>(R.id.vendingStatusAction).visibility =
                                View.GONE
                        }
                    }
                }
                is ResponseType.Error -> {
                    // Error responses hide the loader the same way status responses do.
                    requireView().findViewById<ConstraintLayout>(R.id.vendingStatusLoader).visibility =
                        View.GONE
                    when (response.data) {
                        "busy" -> {
                            // A busy machine shows a waiting animation and stays on this screen
                            // with no action button.
                            if (vendingViewModel.currentStatus != response.data) {
                                requireView().findViewById<LottieAnimationView>(R.id.vendingStatusAnimation)
                                    .run {
                                        setAnimation(R.raw.lottie_wait)
                                        playAnimation()
                                    }
                                vendingViewModel.currentStatus = response.data
                            }
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusTitle).text =
                                getString(R.string.vending_status_wait)
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).run {
                                textSize = 22.0f
                                text = ""
                            }
                            requireView().findViewById<MaterialButton>(R.id.vendingStatusAction).visibility =
                                View.GONE
                        }
                        "offline" -> {
                            // This dialog is not stored in the dialog field, so onPause does not
                            // cancel it.
                            AlertDialog
                                .Builder(requireContext())
                                .setTitle(getString(R.string.dialog_title_error))
                                .setMessage(getString(R.string.vending_status_error_offline))
                                .setPositiveButton(getString(R.string.dialog_close), { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                })
                                .setOnDismissListener {
                                    // The dismiss listener runs however the dialog closes, by the
                                    // button, back or a touch outside, so every path ends at the
                                    // main screen with the shared view models cleared.
                                    activity?.viewModelStore?.clear()
                                    findNavController().popBackStack(R.id.mainFragment, false)
                                }
                                .create().show()
                        }
                        "ERROR_NO_CONNECTION" -> {
                            // A missing connection only changes the visuals; unlike the branch
                            // below, no timer leaves the screen.
                            if (vendingViewModel.currentStatus != response.data) {
                                requireView().findViewById<LottieAnimationView>(R.id.vendingStatusAnimation)
                                    .run {
                                        setAnimation(R.raw.lottie_error_connection)
                                        playAnimation()
                                    }
                                vendingViewModel.currentStatus = response.data
                            }
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusTitle).text =
                                getString(R.string.vending_status_error_connection)
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).run {
                                textSize = 22.0f
                                text = ""
                            }
                        }
                        "ERROR_TIMEOUT",
                        "error" -> {
                            // currentStatus keeps the exact value, which lets onResume restart the
                            // exit timer for "ERROR_TIMEOUT".
                            if (vendingViewModel.currentStatus != response.data) {
                                requireView().findViewById<LottieAnimationView>(R.id.vendingStatusAnimation)
                                    .run {
                                        setAnimation(R.raw.lottie_error_connection)
                                        playAnimation()
                                    }
                                vendingViewModel.currentStatus = response.data
                            }
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusTitle).text =
                                getString(R.string.vending_status_error_connection)
                            requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).run {
                                textSize = 22.0f
                                text = ""
                            }
                            // The shared view models are cleared before the two-second delay, so
                            // returning to the main screen finds no old session state.
                            activity?.viewModelStore?.clear()
                            Completable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                .doOnComplete {
                                    findNavController().popBackStack(R.id.mainFragment, false)
                                }
                                .subscribe({}, {})
                                .disposeBy(disposeBag)
                        }
                    }
                }
                else -> Unit
            }
        })
        // Countdown for choosing a drink; a value of zero or less ends the session and opens the
        // cancel screen.
        vendingViewModel.timer.observe(viewLifecycleOwner, Observer { time ->
            if (time <= 0) {
                // The timer is stopped first so no further values arrive while the session is
                // cancelled and the screen changes.
                vendingViewModel.stopTimer()
                vendingViewModel.cancelSession()
                activity?.viewModelStore?.clear()
                // Navigates straight away instead of waiting for a "cancel" status from the
                // session.
                findNavController().navigate(R.id.action_vendingStatusFragment_to_vendingCancelFragment)
            } else {
                // The description is refreshed only in the "select" state, so the countdown text
                // is not drawn over other states.
                if (vendingViewModel.currentStatus == "select") {
                    // Example: time 95 gives minutes 95 / 60 = 1 and seconds 95 % 60 = 35.
                    val minutes = time / 60
                    val seconds = time % 60
                    val errorMinutes = SpannableString(
                        getString(R.string.vending_description_session_closed) +
                                context?.getResourcesByLocale()?.getQuantityString(
                                    R.plurals.vending_plurals_minutes,
                                    minutes,
                                    minutes
                                ) +
                                context?.getResourcesByLocale()?.getQuantityString(
                                    R.plurals.vending_plurals_seconds,
                                    seconds,
                                    seconds
                                )
                    ).apply {
                        // As in the "select" branch, minutes are coloured at their first
                        // occurrence and seconds at their last.
                        setSpan(
                            ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.colorTextError, resources.newTheme())),
                            indexOf(minutes.toString()),
                            indexOf(minutes.toString()) + minutes.toString().length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        setSpan(
                            ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.colorTextError, resources.newTheme())),
                            lastIndexOf(seconds.toString()),
                            lastIndexOf(seconds.toString()) + seconds.toString().length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    // Only the description changes; the title and button set by the "select"
                    // branch stay as they are.
                    requireView().findViewById<AppCompatTextView>(R.id.vendingStatusDescription).text =
                        errorMinutes
                }
            }
        })

    }
}
