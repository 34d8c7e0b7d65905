/*
 * Gathers small extension helpers the screens use for common Android chores: chaining Rx
 * disposables into a bag, the clipboard, dp-to-pixel conversion, the soft keyboard, alert dialogs,
 * toasts, Glide image loading, a network check, locale-specific resources, clickable text spans,
 * snap tracking on a RecyclerView, positions relative to the root view and ViewModel lookup. The
 * functions keep no state between calls. The keyboard helpers need an Activity context, and the
 * snap helper is attached before the scroll listener that queries it. Plain-function wrappers at
 * the end forward to the extensions for callers that pass the receiver as an argument.
 */
package com.briveto.qrpay.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.main.adapter.OnSnapPositionChangeListener
import com.briveto.qrpay.ui.main.adapter.SnapOnScrollListener
import com.briveto.qrpay.utils.Utils.DialogAction
import com.briveto.qrpay.utils.Utils.DialogActionType

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The first instant of the current month, as a card's "MM/yy" expiry date parses: a card is good
 * through its expiry month, so its date is compared with this one.
 */
fun currentExpiryMonth(): Date = SimpleDateFormat("MM/yy", Locale.ENGLISH).run { parse(format(Date()))!! }

/**
 * Adds the disposable to the bag and returns the same disposable, so a subscription chain can end
 * with this call; disposing or clearing the bag later disposes it too.
 */
fun Disposable.disposeBy(disposeBag: CompositeDisposable): Disposable = apply { disposeBag.add(this) }

/**
 * Replaces the system clipboard's primary clip with plain text; the label is the clip's
 * description, not part of the copied text.
 */
fun Context.copyStringToClipboard(label: String, text: CharSequence) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(label, text)
    clipboard.setPrimaryClip(clip)
}

/**
 * Scales by the display density, e.g. 16 dp on a screen with density 2.0 gives 32.0 px; the result
 * is not rounded.
 */
fun Context.convertDpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.resources.displayMetrics)
}

/**
 * The context must be an Activity, because the cast throws otherwise. When nothing has focus, a
 * new View that belongs to no window supplies the token.
 */
fun Context.hideKeyboard() {
    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val windowView: View = (this as Activity).currentFocus ?: View(this)
    imm.hideSoftInputFromWindow(windowView.windowToken, 0)
}

/**
 * Same Activity requirement; the keyboard is requested for the focused view, and a null input
 * manager turns the call into a no-op.
 */
fun Context.forceShowKeyboard() {
    val imm: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    val windowView: View = (this as Activity).currentFocus ?: View(this)
    imm?.showSoftInput(windowView, 0)
}

/**
 * Builds and shows the dialog at once. A null action list gives a single close button that only
 * dismisses; an empty list gives no buttons, because the elvis branch runs only on null. Each
 * action fills the slot for its type, so a second action of the same type replaces the first.
 */
fun Context.showDialog(title: String, message: String, actions: List<DialogAction>? = null,
                       dismissListener: DialogInterface.OnDismissListener? = null) {
    val dialog = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)

    if (dismissListener != null) dialog.setOnDismissListener(dismissListener)

    actions?.apply {
        forEach {
            when(it.type) {
                // The callback runs before the explicit dismiss, which happens only when
                // shouldDismiss is set.
                DialogActionType.POSITIVE -> dialog.setPositiveButton(it.buttonText) { dialog, _ ->
                    it.action?.invoke()
                    if (it.shouldDismiss) dialog.dismiss()
                }
                DialogActionType.NEUTRAL -> dialog.setNeutralButton(it.buttonText) { dialog, _ ->
                    it.action?.invoke()
                    if (it.shouldDismiss) dialog.dismiss()
                }
                DialogActionType.NEGATIVE -> dialog.setNegativeButton(it.buttonText) { dialog, _ ->
                    it.action?.invoke()
                    if (it.shouldDismiss) dialog.dismiss()
                }
            }
        }
    } ?: dialog.setPositiveButton(getString(R.string.dialog_close)) { dialog, _ -> dialog.dismiss() }

    // Buttons exist only after show(), so the negative and positive buttons are recoloured with
    // the accent colour afterwards; the neutral button keeps the theme colour.
    val dialogAlertDialog = dialog.create()
    dialogAlertDialog.show()
    dialogAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        .setTextColor(ResourcesCompat.getColor(
            resources, com.briveto.qrpay.R.color.colorAccent, null));
    dialogAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        .setTextColor(ResourcesCompat.getColor(
            resources, com.briveto.qrpay.R.color.colorAccent, null));
}

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/**
 * Returns the soft input mode flags currently set in the window's layout attributes.
 */
fun Window.getSoftInputMode() = attributes.softInputMode

/**
 * Glide ties the request to this context's lifecycle; AUTOMATIC lets Glide choose the disk caching
 * strategy from the data source.
 */
fun Context.loadImage(url: String, view: ImageView) {
    Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(view);
}

/**
 * Returns true only when the active network uses Wi-Fi or mobile data, and from API 23 also VPN.
 * Other transports such as Ethernet return false, as do a missing connectivity service and no
 * active network. Only the transport is checked, not whether the network actually reaches the
 * internet.
 */
fun Context.isInternetConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    var result = false

    connectivityManager?.let {
        // Below API 23 the NetworkInfo path is used, since activeNetwork and
        // getNetworkCapabilities need API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val networkInfo = connectivityManager.activeNetworkInfo

            networkInfo?.let {
                if (networkInfo.isConnected)
                    result = (networkInfo.type == ConnectivityManager.TYPE_WIFI ||
                            networkInfo.type == ConnectivityManager.TYPE_MOBILE)
            }
        } else {
            connectivityManager.activeNetwork?.also { network ->
                // Representation of the capabilities of an active network.
                connectivityManager.getNetworkCapabilities(network)?.also { networkCapabilities ->
                    result = when {
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                        else -> false
                    }
                }
            }
        }
    }

    return result
}

/**
 * Returns resources built from a copy of the configuration with the locale forced to Ukrainian
 * (Ukraine), so strings come from that locale whatever the device language; the context's own
 * configuration is unchanged.
 */
fun Context.getResourcesByLocale(): Resources {
    return createConfigurationContext(Configuration(resources.configuration).apply {
        setLocale(Locale("uk", "UA"))
    }).resources
}

/**
 * Makes the first occurrence of each given substring clickable and not underlined. Each substring
 * must occur in the text, because indexOf returns -1 otherwise and setSpan rejects the negative
 * start. For the text "Accept the terms" and the link "terms", the span covers 11 to 16.
 */
fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
    val spannableString = SpannableString(this.text)
    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Collapses the selection to a caret at 0, which clears the highlight that
                // LinkMovementMethod leaves on the tapped span, then redraws before calling the
                // listener.
                Selection.setSelection((view as TextView).text as Spannable, 0)
                view.invalidate()
                link.second.onClick(view)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val startIndexOfLink = this.text.toString().indexOf(link.first)
        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // LinkMovementMethod routes touches to the spans, and without it the links would not react;
    // the SPANNABLE buffer lets onClick cast the text to Spannable.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.setText(spannableString, TextView.BufferType.SPANNABLE)
}

/**
 * Returns the adapter position of the view the helper would snap to, or NO_POSITION when there is
 * no layout manager or no snap view.
 */
fun SnapHelper.getSnapPosition(recyclerView: RecyclerView): Int {
    val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
    val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
    return layoutManager.getPosition(snapView)
}

/**
 * The helper is attached first because the scroll listener asks it for the snap position as the
 * list scrolls; NOTIFY_ON_SCROLL is the default behaviour.
 */
fun RecyclerView.attachSnapHelperWithListener(
    snapHelper: SnapHelper,
    behavior: SnapOnScrollListener.Behavior = SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
    onSnapPositionChangeListener: OnSnapPositionChangeListener
) {
    snapHelper.attachToRecyclerView(this)
    val snapOnScrollListener = SnapOnScrollListener(snapHelper, behavior, onSnapPositionChangeListener)
    addOnScrollListener(snapOnScrollListener)
}

// Gets top or bottom position of a view relative to the root view
val View.relativeTop: Int
    get() = if (parent == rootView) top else (parent as View).relativeTop + top

/**
 * Adds the view's own bottom to its parent's top relative to the root. For example, a view with
 * bottom 30 inside a parent at top 40, whose parent is the root, yields 70. Both properties walk
 * up the parents recursively.
 */
val View.relativeBottom: Int
    get() = if (parent == rootView) bottom else (parent as View).relativeTop + bottom

// The screens call these helpers with the context (or view) as the first argument; the JVM names
// keep them apart from the extension functions of the same name.
@JvmName("copyStringToClipboardOf") fun copyStringToClipboard(context: Context, label: String, text: CharSequence) = context.copyStringToClipboard(label, text)
@JvmName("convertDpToPxOf") fun convertDpToPx(context: Context, dp: Float) = context.convertDpToPx(dp)
@JvmName("hideKeyboardOf") fun hideKeyboard(context: Context) = context.hideKeyboard()
@JvmName("forceShowKeyboardOf") fun forceShowKeyboard(context: Context) = context.forceShowKeyboard()
@JvmName("showDialogOf") fun showDialog(context: Context, title: String, message: String, actions: List<DialogAction>? = null,
               dismissListener: DialogInterface.OnDismissListener? = null) = context.showDialog(title, message, actions, dismissListener)
@JvmName("showToastOf") fun showToast(context: Context, text: String) = context.showToast(text)
@JvmName("makeLinksOf") fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) = textView.makeLinks(*links)
@JvmName("attachSnapHelperWithListenerOf") fun attachSnapHelperWithListener(recyclerView: RecyclerView, snapHelper: SnapHelper, behavior: SnapOnScrollListener.Behavior,
                                 onSnapPositionChangeListener: OnSnapPositionChangeListener) =
    recyclerView.attachSnapHelperWithListener(snapHelper, behavior, onSnapPositionChangeListener)

/**
 * Returns this fragment's VM instance, and the factory is asked for one only when the fragment's
 * store has none of that type yet.
 */
inline fun <reified VM : ViewModel> Fragment.viewModelProvider(provider: ViewModelProvider.Factory) =
    ViewModelProviders.of(this, provider).get(VM::class.java)

/**
 * Same lookup scoped to the activity, so fragments of one activity that call it share one instance
 * per VM type.
 */
inline fun <reified VM : ViewModel> FragmentActivity.activityScopedViewModelProvider(provider: ViewModelProvider.Factory) =
    ViewModelProviders.of(this, provider).get(VM::class.java)
