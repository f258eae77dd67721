/*
 * Keeps web links inside the payment WebView and sends other URI schemes to outside activities.
 * After the payment return page on one of two hosts loads, it asks the screen to close after a
 * delay.
 */
package app.sydaza.android.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class PayWebViewClient(
    private val context: Context,
    private val handler: Handler,
    private val close: () -> Unit,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        val scheme = uri.scheme ?: ""
        if (scheme == "https" || scheme == "http") return false
        try {
            // An intent: URI is parsed into the Intent it encodes, and any other scheme becomes a
            // VIEW intent.
            val intent = if (scheme == "intent") {
                Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
            } else {
                Intent(Intent.ACTION_VIEW, uri)
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Clearing the component and selector makes the system resolve the intent from its
            // action, data and BROWSABLE category.
            intent.component = null
            intent.selector = null
            context.startActivity(intent)
        } catch (_: Exception) {}
        return true
    }

    // Closes the screen shortly after the payment return page has loaded.
    override fun onPageFinished(view: WebView, url: String) {
        val uri = Uri.parse(url)
        val host = uri.host
        if (host == "service.example" || host == "service-idn.example") {
            if ((uri.path ?: "").startsWith("/pay/back")) {
                // The delay lets the return page show for 1.5 s, and close is PayScreen's
                // close-once wrapper.
                handler.postDelayed({ close() }, 1500)
            }
        }
    }
}
