/*
 * Shows a payment page in a full-height WebView under a back bar, and closes the screen once. The
 * system back button, the back bar and the payment client all share one wrapper around onClose. A
 * shared flag makes sure onClose runs at most once. The WebView stays on https/http links, hands
 * other schemes to outside apps, and schedules the close on a main-thread handler.
 */
package app.sydaza.android.ui

import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun PayScreen(url: String, title: String, onClose: () -> Unit) {
    // The handler is remembered so the client's delayed close always posts to the main thread.
    val handler = remember { Handler(Looper.getMainLooper()) }
    // Guards against onClose firing more than once (back press, back bar, payment return page).
    val closed = remember { booleanArrayOf(false) }
    // Keyed on onClose, so a new callback gets a new wrapper, but the remembered flag still stops
    // a second call.
    val onCloseOnce = remember(onClose) {
        { if (!closed[0]) { closed[0] = true; onClose() } }
    }
    BackHandler { onCloseOnce() }

    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(horizontal = 22.dp)) {
            BackBar(title, onCloseOnce)
        }
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.setSupportMultipleWindows(false)
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                    webViewClient = PayWebViewClient(context, handler, onCloseOnce)
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxWidth().weight(1f),
            onRelease = { it.destroy() },
        )
    }
}
