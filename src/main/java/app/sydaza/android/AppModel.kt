/*
 * Holds Compose-observable state for the account, report, ledger and payment screens, filled from
 * JSON strings that Native calls return on the IO dispatcher. load() fetches the account and
 * passes its "view" object to applyView, then applies the reports screen. applyScreen parses a
 * full screen and also rebuilds names, reports, events and the limit flag. At start it restores
 * the saved view, applies the saved screen and then loads, while two loops poll in the background.
 * The busy flags keep polling and refreshes from overlapping user actions.
 */
package app.sydaza.android

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class AppModel(app: Application) : AndroidViewModel(app) {
    val dir: String = dataDir(app)
    /**
     * Epoch milliseconds of the last prepareAccount result, used by refresh's 60-second freshness
     * check.
     */
    private var accountAt = 0L
    /**
     * True for the whole of load(). The report poll and refresh skip their work while it is set.
     */
    private var busy = false
    /**
     * Post-payment polling job, kept so that a second payClosed cancels the earlier one.
     */
    private var poll: Job? = null

    var page by mutableStateOf("home")
    var state by mutableStateOf("")
    var detail by mutableStateOf("Загрузка")
    var share by mutableStateOf("")
    var offer by mutableStateOf("")
    var code by mutableStateOf("")
    var canRedeem by mutableStateOf(false)
    var until by mutableStateOf(0.0)
    var pay by mutableStateOf(false)
    var subscribe by mutableStateOf(false)
    var card by mutableStateOf("")
    var names by mutableStateOf<List<String>>(emptyList())
    var reports by mutableStateOf<List<Report>>(emptyList())
    var events by mutableStateOf<List<LedgerEvent>>(emptyList())
    var limited by mutableStateOf(false)
    var form by mutableStateOf(false)
    var reportError by mutableStateOf("")
    var reportBusy by mutableStateOf(false)
    var redeemNote by mutableStateOf("")
    var redeemBusy by mutableStateOf(false)
    var months by mutableStateOf(12)
    var payUrl by mutableStateOf("")
    var payBusy by mutableStateOf(false)

    init {
        viewModelScope.launch {
            val saved = withContext(Dispatchers.IO) { Native.savedView(dir) }
            // Applied with saved=true, so a stored "down" state is not shown before fresh data
            // arrives.
            applyView(JSONObject(saved), true)
            applyScreen(withContext(Dispatchers.IO) { Native.screenJson(dir) })
            load()
        }
        viewModelScope.launch {
            while (isActive) {
                delay(20_000)
                // Runs every 20 seconds, but only when no load, report submit or redeem is running
                // and the state is not "update".
                if (!busy && !reportBusy && !redeemBusy && state != "update") {
                    applyScreen(withContext(Dispatchers.IO) { Native.refreshReportsJson(dir) })
                }
            }
        }
        viewModelScope.launch {
            while (isActive) {
                // 30 * 60_000 ms is 30 minutes. force=true skips the freshness check but not the
                // busy checks.
                delay(30 * 60_000)
                refresh(true)
            }
        }
    }

    suspend fun load() {
        // Every return path must clear busy, which is why each early return resets it.
        busy = true
        val res = withContext(Dispatchers.IO) { JSONObject(Native.prepareAccount(dir)) }
        accountAt = System.currentTimeMillis()
        val view = res.optJSONObject("view") ?: JSONObject()
        // "update" stops the load before any other field or report is applied.
        if (view.optString("state") == "update") {
            state = "update"
            busy = false
            return
        }
        // A "down" result is ignored while another non-update state is shown, so the last good
        // data stays. From the initial empty state, "down" is applied.
        if (view.optString("state") == "down" && state.isNotEmpty() && state != "down" && state != "update") {
            busy = false
            return
        }
        applyView(view, false)
        applyScreen(withContext(Dispatchers.IO) { Native.refreshReportsJson(dir) })
        busy = false
    }

    fun refresh(force: Boolean) {
        // With force false and the last load 30,000 ms ago, this returns without loading.
        if (!force && System.currentTimeMillis() - accountAt < 60_000) return
        if (busy || reportBusy || redeemBusy) return
        viewModelScope.launch { load() }
    }

    fun retry() {
        // Does not check the busy flags or the freshness window.
        detail = "Загрузка"
        viewModelScope.launch { load() }
    }

    private fun applyView(view: JSONObject, saved: Boolean) {
        val next = view.optString("state")
        if (saved && next == "down") return
        // state changes only for a non-empty value. The other fields are overwritten, and missing
        // keys become empty, false or 0.
        if (next.isNotEmpty()) state = next
        detail = view.optString("detail")
        share = view.optString("share")
        offer = view.optString("offer")
        code = view.optString("code")
        canRedeem = view.optBoolean("canRedeem")
        until = view.optDouble("until", 0.0)
        pay = view.optBoolean("pay")
        card = cardText(view.optString("cardBrand"), view.optString("cardLast4"))
    }

    private fun applyScreen(raw: String) {
        val view = try {
            // Text that does not parse leaves all state unchanged.
            JSONObject(raw)
        } catch (e: Exception) {
            return
        }
        val next = view.optString("state")
        if (next.isNotEmpty() && next != "down" && state != "update") state = next
        // A "down" screen stops here unless the state is already "down", so the earlier fields are
        // kept.
        if (next == "down" && state != "down") return
        detail = view.optString("detail")
        share = view.optString("share")
        offer = view.optString("offer")
        code = view.optString("code")
        canRedeem = view.optBoolean("canRedeem")
        until = view.optDouble("until", 0.0)
        pay = view.optBoolean("pay")
        // subscribe keeps its old value when the key is absent. When it is false, the sub, pay and
        // offer pages fall back to home.
        if (view.has("subscribe")) subscribe = view.optBoolean("subscribe")
        if (!subscribe && (page == "sub" || page == "pay" || page == "offer")) page = "home"
        // card is only ever cleared here, never set.
        if (!pay) card = ""
        names = strings(view.optJSONArray("names"))
        val reportList = ArrayList<Report>()
        view.optJSONArray("reports")?.let { arr ->
            for (i in 0 until arr.length()) {
                val item = arr.getJSONObject(i)
                reportList.add(Report(
                    item.optString("id"), item.optString("text"), item.optString("note"),
                    item.optBoolean("confirmed"), item.optBoolean("pending"), item.optDouble("at", 0.0),
                ))
            }
        }
        reports = reportList
        val eventList = ArrayList<LedgerEvent>()
        view.optJSONArray("events")?.let { arr ->
            for (i in 0 until arr.length()) {
                val item = arr.getJSONObject(i)
                eventList.add(LedgerEvent(
                    item.optString("title"), item.optInt("days"), item.optLong("bytes"), item.optDouble("at", 0.0),
                ))
            }
        }
        events = eventList.sortedByDescending { it.at }
        // Two reports with slots 3 gives true, and two reports with slots 2 gives false. Reaching
        // the limit also closes the form.
        limited = reportList.size >= 3 || view.optInt("slots") >= 3
        if (limited) form = false
    }

    private fun strings(arr: JSONArray?): List<String> {
        if (arr == null) return emptyList()
        // Empty and missing entries are dropped.
        return (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotEmpty() }
    }

    fun submitReport(text: String, done: () -> Unit) {
        // reportBusy also pauses the 20-second poll and refresh until the submit finishes.
        if (reportBusy) return
        reportBusy = true
        viewModelScope.launch {
            val res = withContext(Dispatchers.IO) { JSONObject(Native.submitReportJson(dir, text)) }
            reportBusy = false
            if (!res.optBoolean("ok")) {
                val error = res.optString("error").ifBlank { "Не отправилось" }
                reportError = error
                // The limit is also detected from the error text, so the form closes before any
                // reload.
                if (error.contains("Три обращения")) {
                    limited = true
                    form = false
                }
                return@launch
            }
            reportError = ""
            form = false
            // done runs before the screen is reloaded.
            done()
            applyScreen(withContext(Dispatchers.IO) { Native.screenJson(dir) })
        }
    }

    fun dismiss(id: String) {
        if (id.isEmpty()) return
        viewModelScope.launch {
            applyScreen(withContext(Dispatchers.IO) { Native.dismissReportJson(dir, id) })
        }
    }

    fun redeem(text: String, done: () -> Unit) {
        // Blank codes return without setting redeemBusy.
        if (redeemBusy || text.isBlank()) return
        redeemBusy = true
        viewModelScope.launch {
            val note = withContext(Dispatchers.IO) { Native.redeemCode(dir, text) }
            redeemBusy = false
            redeemNote = note
            // The callback runs only for a note with the accepted-code prefix. The screen reloads
            // in every case.
            if (note.startsWith("Код принят")) done()
            applyScreen(withContext(Dispatchers.IO) { Native.screenJson(dir) })
        }
    }

    fun buy() {
        if (payBusy) return
        payBusy = true
        // months is captured first, so a change during the request does not alter the requested or
        // logged value.
        val wanted = months
        viewModelScope.launch {
            val link = withContext(Dispatchers.IO) { Native.payLink(dir, wanted) }
            payBusy = false
            // The pay page opens only for a link that payHost accepts. Otherwise only payBusy is
            // cleared.
            if (payHost(link)) {
                Native.logLine("pay.open months=$wanted")
                payUrl = link
                page = "pay"
            }
        }
    }

    fun payClosed() {
        payUrl = ""
        page = "sub"
        poll?.cancel()
        poll = viewModelScope.launch {
            load()
            // Loads once, then 12 more times at 15-second intervals, about three minutes in all.
            repeat(12) {
                delay(15_000)
                load()
            }
        }
    }

    fun dropCard() {
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) { Native.dropSavedCard(dir) }
            // The card is cleared locally only when the native call returns true.
            if (ok) {
                pay = false
                card = ""
            }
        }
    }
}

/** The service that the engine talks to; the payment pages lie on its hosts. */
private const val BASE = "https://service.example"

/** Sets the engine up with the service base, the app version and the files dir, which it returns. */
fun dataDir(app: Application): String {
    val dir = app.filesDir.absolutePath
    Native.setupEngine(BASE, BuildConfig.VERSION_NAME, dir)
    return dir
}

/** "Visa •••• 4242" for a saved card; empty when there is none. */
fun cardText(brand: String, last4: String): String =
    if (last4.isEmpty()) "" else "$brand •••• $last4".trim()

/** True only for a link on one of the payment hosts that PayWebViewClient knows. */
fun payHost(link: String): Boolean {
    val host = android.net.Uri.parse(link).host
    return host == "service.example" || host == "service-idn.example"
}
