/*
 * Runs a 3-D Secure page in a WebView, reads the payment result out of the loaded page, shows
 * success or failure, and can save the paid card as a token. The arguments supply the 3DS URL, the
 * card details as JSON and a token card id. After each page finishes, its markup is written to the
 * console. The chrome client parses that markup into a WebResponse, stores it in currentStatus and
 * calls displayResult. The action button then either asks ServicesViewModel to tokenize the card,
 * with the outcome arriving through subscribe, or pops back to mainFragment.
 */
package com.briveto.qrpay.ui.payment.services

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Switch

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.common.ResponseStatus
import com.briveto.qrpay.data.network.models.service.requests.BillingCard
import com.briveto.qrpay.data.network.models.service.responses.TokenCardCreateAfterTransactionResponse
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.utils.showDialog
import com.briveto.qrpay.utils.showToast

import dagger.android.support.DaggerFragment

import javax.inject.Inject

import org.jsoup.Jsoup

@Suppress("NestedLambdaShadowedImplicitParameter")
class ServicePayment3dsFragment: DaggerFragment() {

    /**
     * Token card id from the arguments; used only when the page reports an error, to call
     * deleteTokenCardCvv.
     */
    private var paymentTokenCardId: String? = null
    /**
     * Card entered by the user, deserialized from the arguments JSON. When it is null, the
     * save-card switch never appears and the action button only navigates back.
     */
    private var paymentCardCredentials: BillingCard? = null
    /**
     * Last result parsed from a 3DS page. It stays null until some page yields a WebResponse, and
     * onResume reads it to redraw the result panel.
     */
    private var currentStatus: Response3ds? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created lazily on first access, so viewModelFactory must already be injected by then;
     * DaggerFragment injects in onAttach.
     */
    private val servicesViewModel: ServicesViewModel by lazy { ViewModelProviders.of(this, viewModelFactory).get(ServicesViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_3ds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing starts before the page loads, so a tokenization result cannot be missed.
        subscribe()

        paymentCardCredentials = Gson().fromJson(arguments?.getString("PAYMENT_SERVICE_TOKENIZE_CREDENTIALS"), BillingCard::class.java)
        paymentTokenCardId = arguments?.getString("PAYMENT_SERVICE_TOKEN_CARD_ID")

        // Tokenizes only when the card is known, the status is Success and the switch is checked.
        // A checked switch always returns without navigating, even with a null token; the later
        // navigation is left to the TokenizeCard result in subscribe. Every other case pops back
        // to mainFragment.
        requireView().findViewById<MaterialButton>(R.id.paymentWebAction).setOnClickListener {
            val currentCredentials = paymentCardCredentials
            if (currentCredentials != null) {
                // The local copy lets the `is` check smart-cast, which a mutable property would
                // not allow.
                val currentStatus = currentStatus
                if (currentStatus is Response3ds.Success) {
                    val saveCard = requireView().findViewById<Switch>(R.id.paymentWebSaveCard)
                    if (saveCard.isChecked) {
                        val token = currentStatus.result.token
                        if (token != null) {
                            servicesViewModel.createTokenCardAfterTransaction(
                                currentCredentials.cardNumber,
                                currentCredentials.expiryDate,
                                currentCredentials.cvv,
                                token
                            )
                        }
                        return@setOnClickListener
                    }
                }
            }
            findNavController().popBackStack(R.id.mainFragment, false)
        }

        // 3ds
        val webView = requireView().findViewById<WebView>(R.id.paymentWebView)
        webView.settings.saveFormData = false
        // JavaScript is needed for the javascript: URL in onPageFinished that logs the page
        // markup.
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false

        // The page markup is dumped to the console after loading; the payment result is read from its <pre> block
        // (a page whose <pre> block is no such JSON, such as a bank's own step, is no result)
        webView.webChromeClient = object: WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // A cheap filter so that console messages without the text "code" skip the Jsoup
                // parse.
                if (consoleMessage.message().contains("code")) {
                    val resultJson = Jsoup.parse(consoleMessage.message()).select("pre").html()
                    // A failed parse gives null here, so the WebView stays visible and
                    // currentStatus keeps its earlier value.
                    runCatching { Gson().fromJson(resultJson, WebResponse::class.java) }.getOrNull()?.let { webData ->
                        webView.visibility = View.INVISIBLE
                        // If error.code equals CODE_SUCCESS and both the card and a non-blank
                        // token are present, the switch is shown with the card's last four digits;
                        // for example, a cardNumber ending in 4242 gives "4242".
                        currentStatus = if (webData.error.code == CODE_SUCCESS) {
                            val currentCredentials = paymentCardCredentials
                            if (currentCredentials != null && !webData.token.isNullOrBlank()) {
                                requireView().findViewById<Switch>(R.id.paymentWebSaveCard)
                                    .apply { visibility = View.VISIBLE; this.text = getString(R.string.payment_result_tokenize_card, currentCredentials.cardNumber.takeLast(4)) }
                            }
                            Response3ds.Success(webData)
                        } else {
                            // On a failed payment, the cvv of the given token card is deleted
                            // through the view model, if an id was passed.
                            paymentTokenCardId?.let { servicesViewModel.deleteTokenCardCvv(it) }
                            Response3ds.Error(webData.error.message)
                        }

                        // currentStatus was set just above, so the result panel is shown on every
                        // successfully parsed page.
                        currentStatus?.let { displayResult() }
                    }
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }
        webView.webViewClient = object: WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                Log.d(TAG, "on page started called")
                requireView().findViewById<RelativeLayout>(R.id.paymentWebLoader)?.visibility = View.VISIBLE
            }
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                Log.d(TAG, "on page finished called")
                // Logs the inner HTML of the html element, wrapped in head tags, which
                // onConsoleMessage then receives. It runs after every page, including intermediate
                // ones, and those are filtered out by the parse.
                webView?.loadUrl("javascript:console.log('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>')")
                requireView().findViewById<RelativeLayout>(R.id.paymentWebLoader)?.visibility = View.GONE
            }
        }
        webView.loadUrl(arguments?.getString("PAYMENT_SERVICE_URL_3DS", ""))
    }

    /**
     * Picks the animation and text from currentStatus. An Error with a null message falls back to
     * payment_error. The result panel is made visible even when the status matches neither branch.
     */
    private fun displayResult() {
        when (currentStatus) {
            is Response3ds.Success -> {
                requireView().findViewById<LottieAnimationView>(R.id.paymentWebResultAnimation).setAnimation(R.raw.lottie_success)
                requireView().findViewById<LottieAnimationView>(R.id.paymentWebResultAnimation).playAnimation()
                requireView().findViewById<AppCompatTextView>(R.id.paymentWebResultText).text = getString(R.string.payment_success)
            }
            is Response3ds.Error -> {
                val message = (currentStatus as Response3ds.Error).message
                requireView().findViewById<LottieAnimationView>(R.id.paymentWebResultAnimation).setAnimation(R.raw.lottie_error_payment)
                requireView().findViewById<LottieAnimationView>(R.id.paymentWebResultAnimation).playAnimation()
                requireView().findViewById<AppCompatTextView>(R.id.paymentWebResultText).text = message ?: getString(R.string.payment_error)
            }
            else -> {}
        }

        (requireView().findViewById<ConstraintLayout>(R.id.paymentWebResult)).visibility = View.VISIBLE
    }

    private fun subscribe() {
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        servicesViewModel.status.observe(viewLifecycleOwner) { loadingStatus ->
            when (loadingStatus) {
                is ServicesViewModel.LoadingStatus.Loading -> {
                    displayLoading(true)
                }
                is ServicesViewModel.LoadingStatus.Loaded -> {
                    // Only TokenizeCard results are acted on; any other data type just hides the
                    // loader.
                    when (loadingStatus.type) {
                        is ServicesViewModel.DataType.TokenizeCard -> {
                            val cardCreateAfterResponse = (loadingStatus.data as TokenCardCreateAfterTransactionResponse)
                            // A non-success code keeps the user on this screen with a dialog,
                            // while success shows a toast and returns to mainFragment.
                            if (cardCreateAfterResponse.error.code != CODE_SUCCESS) {
                                context?.let { context -> context.showDialog(getString(R.string.dialog_title_error), cardCreateAfterResponse.error.message) }
                            } else {
                                // Успешное обновление данных
                                context?.let { context -> context.showToast(getString(R.string.card_is_tokenized)) }
                                findNavController().popBackStack(R.id.mainFragment, false)
                            }
                        }
                        else -> {}
                    }
                    displayLoading(false)
                }
                is ServicesViewModel.LoadingStatus.Error -> {
                    displayLoading(false)
                    // Matches by substring in order. Only connection and timeout errors get their
                    // own text; the last three branches all show dialog_error_undefined.
                    when {
                        loadingStatus.error.contains("ERROR_NO_CONNECTION") -> context?.let { context -> context.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_connection)) }
                        loadingStatus.error.contains("ERROR_TIMEOUT") -> context?.let { context -> context.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_timeout)) }
                        loadingStatus.error.contains("ERROR_UNKNOWN_HTTP_EXCEPTION") -> context?.let { context -> context.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined)) }
                        loadingStatus.error.contains("ERROR_UNKNOWN_EXCEPTION") -> context?.let { context -> context.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined)) }
                        else -> context?.let { context -> context.showDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_error_undefined)) }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Controls paymentResultLoader, which is separate from paymentWebLoader, the one driven by
     * page loads.
     */
    private fun displayLoading(display: Boolean) {
        if (display) {
            requireView().findViewById<RelativeLayout>(R.id.paymentResultLoader).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.paymentResultLoader).visibility = View.GONE
        }
    }

    /**
     * Redraws the result panel when the fragment resumes after a result was already parsed.
     */
    override fun onResume() {
        super.onResume()
        if (currentStatus != null) {
            displayResult()
        }
    }

    /**
     * Shape of the JSON inside the page's pre block. The error field carries the code and the
     * message, and token may be absent.
     */
    private data class WebResponse(
            @Expose
            @SerializedName("error")
            var error: ResponseStatus,
            @Expose
            @SerializedName("token")
            var token: String?
    )

    /**
     * Success keeps the whole response so its token can be reused, while Error keeps only a
     * possibly null message.
     */
    private sealed class Response3ds {
        data class Success(val result: WebResponse): Response3ds()
        data class Error(val message: String?): Response3ds()
    }

    companion object {
        private const val TAG = "Payment3ds"
    }
}
