// Stand-in for the device's web view under Robolectric (whose own shadow only records calls): a
// page is fetched over HTTP, redirects followed, and handed to the app's WebViewClient as started
// and finished; a "javascript:" URL runs in a script engine (Rhino) against that page's document,
// with document.getElementsByTagName(...)[i].innerHTML and console.log, which reaches the app's
// WebChromeClient.onConsoleMessage. It renders nothing.
package stubdevice

import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.WebView
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

@Implements(WebView::class)
class WebViewStandIn : ShadowWebView() {

    @RealObject
    private lateinit var view: WebView
    private var document: Document? = null

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        if (url.startsWith("javascript:")) {
            runScript(url.removePrefix("javascript:"))
            return
        }
        thread {
            val (finalUrl, page) = fetch(url)
            Handler(Looper.getMainLooper()).post {
                webViewClient?.onPageStarted(view, url, null)
                document = Jsoup.parse(page, finalUrl)
                webViewClient?.onPageFinished(view, finalUrl)
            }
        }
    }

    private fun fetch(url: String): Pair<String, String> {
        var current = URL(url)
        repeat(10) {
            val connection = current.openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            val location = connection.getHeaderField("Location")
            if (connection.responseCode / 100 == 3 && location != null) {
                current = URL(current, location)
            } else {
                val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
                return current.toString() to (stream?.bufferedReader()?.readText() ?: "")
            }
        }
        throw IllegalStateException("too many redirects from $url")
    }

    class Element(@JvmField val innerHTML: String)

    inner class DocumentObject {
        fun getElementsByTagName(name: String): Array<Element> =
            document?.getElementsByTag(name)?.map { Element(it.html()) }?.toTypedArray() ?: emptyArray()
    }

    inner class Console {
        fun log(message: Any?) {
            webChromeClient?.onConsoleMessage(
                ConsoleMessage(Context.toString(message), view.url, 0, ConsoleMessage.MessageLevel.LOG))
        }
    }

    /**
     * Each javascript: URL gets a fresh scope, so globals that one script sets are gone at the
     * next, unlike in a real page; innerHTML is a copy of the element's HTML, not a live DOM
     * property.
     */
    private fun runScript(script: String) {
        val context = Context.enter()
        try {
            context.optimizationLevel = -1
            val scope = context.initStandardObjects()
            ScriptableObject.putProperty(scope, "document", Context.javaToJS(DocumentObject(), scope))
            ScriptableObject.putProperty(scope, "console", Context.javaToJS(Console(), scope))
            context.evaluateString(scope, script, view.url ?: "page", 1, null)
        } finally {
            Context.exit()
        }
    }
}
