/*
 * Hosts a 3-D Secure verification page in a WebView and turns the page's final JSON reply into an
 * on-screen success or error result. After each page finishes loading, the WebViewClient injects
 * JavaScript that writes the page markup to the console. The WebChromeClient catches that message,
 * takes the text of its pre element and reads an "error" object whose "code" decides the outcome.
 * The outcome is kept in currentStatus, which displayResult reads to choose the animation and
 * text, and which onResume reads again to show the result once more.
 */
package com.briveto.qrpay.ui.wallet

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

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.common.ResponseStatus
import com.briveto.qrpay.utils.CODE_SUCCESS

import org.json.JSONObject
import org.jsoup.Jsoup

class Wallet3dsFragment : Fragment() {

    companion object {
        private const val TAG = "AddCard3dsFragment"
    }

    /**
     * Stays null until a parsed reply has a non-null "code". After that, later pages may overwrite
     * it but never clear it.
     */
    private var currentStatus: Response3ds? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_card_3ds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.webAction).setOnClickListener {
            // With inclusive false, every destination above walletMainFragment is popped, and
            // walletMainFragment itself stays on top.
            findNavController().popBackStack(R.id.walletMainFragment, false)
        }

        requireView().findViewById<WebView>(R.id.webView).settings.saveFormData = false
        // JavaScript must be enabled, because the result is only read through the injected
        // console.log call.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.webView).settings.displayZoomControls = false
        requireView().findViewById<WebView>(R.id.webView).webChromeClient =
            object : WebChromeClient() {
                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    // Only console messages containing "code" are parsed. The !! throws a
                    // NullPointerException if a null message object is passed in.
                    if (consoleMessage!!.message()?.contains("code") == true) {
                        Log.d(TAG, "contains code")
                        Log.d(TAG, consoleMessage.message())
                        val parsePnRes = Jsoup.parse(consoleMessage.message())
                        // html() joins the inner HTML of every matched pre element. With no pre
                        // element, the JSON parse below fails and the catch logs it.
                        val paOrPnResContent = parsePnRes.select("pre").html()
                        Log.d(TAG, paOrPnResContent)
                        try {
                            val jsonObject = JSONObject(paOrPnResContent)
                            Log.d("My App", jsonObject.toString())
                            // getJSONObject throws when "error" is missing, so such a reply lands
                            // in the catch and leaves currentStatus unchanged.
                            val error = jsonObject.getJSONObject("error")
                            if (!error.isNull("code")) {
                                // A code equal to CODE_SUCCESS gives Success. Any other code gives
                                // Error: for example, {"error":{"code":5,"message":"Declined"}}
                                // yields Error("Declined"), and a missing message uses the
                                // localized retry text.
                                currentStatus = if (error.getInt("code") == CODE_SUCCESS) {
                                    Log.d(TAG, " code == 0")
                                    Response3ds.Success
                                } else {
                                    if (!error.isNull("message")) {
                                        Log.d(TAG, "error code != 0")
                                        Response3ds.Error(error.getString("message"))
                                    } else {
                                        Log.d(TAG, "code != 0, message null")
                                        Response3ds.Error(getString(R.string.unsuccess_try_again_))
                                    }
                                }
                            }
                           // This check is also true when an earlier page set the status. A later
                           // page without a code still hides the WebView and shows the result
                           // again.
                           if(currentStatus != null) {
                                requireView().findViewById<WebView>(R.id.webView).visibility =
                                    View.INVISIBLE
                                displayResult()
                            }
                        } catch (e: Throwable) {
                            Log.e(
                                "My App",
                                "Could not parse malformed JSON: \"$paOrPnResContent\""
                            )
                        }
                    } else {
                        Log.d(TAG, "doesnt contains code")
                    }
                    return super.onConsoleMessage(consoleMessage)
                }
            }

        requireView().findViewById<WebView>(R.id.webView).webViewClient =
            object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // The loader is shown at each page start and hidden again in onPageFinished.
                    requireView().findViewById<RelativeLayout>(R.id.webLoader)?.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Dump the page markup to the console so onConsoleMessage can read the 3DS result
                    view?.loadUrl("javascript:console.log('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>')");
                    requireView().findViewById<RelativeLayout>(R.id.webLoader)?.visibility = View.GONE
                }
            }

        // The page URL comes from the CREATE_CARD_URL_3DS argument, falling back to an empty
        // string when the key is absent.
        requireView().findViewById<WebView>(R.id.webView).loadUrl(
            arguments?.getString("CREATE_CARD_URL_3DS", "")
        )
    }

    /**
     * Success text depends on the KEY_3DS argument, and any other value leaves the text as the
     * layout set it. Error text uses the reply's message, or create_card_error when that is null.
     * The result panel is made visible in every case, including a null status.
     */
    private fun displayResult() {
        when (val status = currentStatus) {
            is Response3ds.Success -> {
                requireView().findViewById<LottieAnimationView>(R.id.webResultAnimation).setAnimation(R.raw.lottie_success)
              requireView().findViewById<LottieAnimationView>(R.id.webResultAnimation).playAnimation()
                val arguments = arguments?.get("KEY_3DS")
                when (arguments) {
                    "KEY_3DS_ADD_CARD" -> {
                        requireView().findViewById<AppCompatTextView>(R.id.webResultText).text = getString(R.string.create_card_success)
                    }
                    "KEY_3DS_REGISTER" -> {
                        requireView().findViewById<AppCompatTextView>(R.id.webResultText).text = getString(R.string.masterpass_wallet_created)
                    }
                }
            }
            is Response3ds.Error -> {
                requireView().findViewById<LottieAnimationView>(R.id.webResultAnimation).setAnimation(R.raw.lottie_error_payment)
             requireView().findViewById<LottieAnimationView>(R.id.webResultAnimation).playAnimation()
              requireView().findViewById<AppCompatTextView>(R.id.webResultText).text = (status.message ?: getString(R.string.create_card_error))
            }
            null -> Unit
        }

        requireView().findViewById<ConstraintLayout>(R.id.webResult).visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // This re-applies a stored outcome when the fragment resumes, so the result panel appears
        // again without waiting for a new console message.
        if (currentStatus != null) {
            displayResult()
        }
    }

    /**
     * Success carries no data. Error carries the message shown to the user, which may be null.
     */
    private sealed class Response3ds {
        object Success : Response3ds()
        data class Error(val message: String?) : Response3ds()
    }

    private data class WebResponse(
        @SerializedName("error_code")
        @Expose
        var error: ResponseStatus
    )
}
