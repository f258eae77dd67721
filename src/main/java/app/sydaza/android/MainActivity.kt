/*
 * Entry activity that switches on edge-to-edge drawing and hands its whole window to the App
 * composable.
 */
package app.sydaza.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import app.sydaza.android.ui.HomeActions
import app.sydaza.android.ui.HomeScreen
import app.sydaza.android.ui.ListsScreen
import app.sydaza.android.ui.PayScreen
import app.sydaza.android.ui.SubscriptionScreen
import app.sydaza.android.ui.Bg
import app.sydaza.android.ui.rememberCaption
import java.io.File

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before content is set, so the UI draws behind the system bars.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent { App() }
    }
}

/*
 * Hosts the app's single Compose screen and the platform helpers it calls for the clipboard,
 * settings, store and support email. App reads tunnel phase, error and always-on state as Compose
 * state and picks the page to draw from model.page. It builds a HomeActions set whose callbacks
 * start or stop the VPN service, change pages or call the private helpers below. The VPN consent
 * flow sets the phase to "wait" first, and the launcher result then either starts the service or
 * puts the phase back to "off".
 */
/**
 * Agreement page URL, shown full-screen when model.page is "offer".
 */
private const val OFFER = "https://provider.example/oferta.html"

/**
 * Support recipient, used by both the attachment email and the plain mailto fallback.
 */
private const val SUPPORT = "support@provider.example"

/**
 * Recomposes whenever the tunnel flows or model fields change; the page string is the only
 * navigation state.
 */
@Composable
fun App() {
    val context = LocalContext.current
    val model: AppModel = viewModel()
    val phase by Tunnel.phase.collectAsState()
    val error by Tunnel.error.collectAsState()
    val alwaysOn by Tunnel.alwaysOn.collectAsState()
    // Read from Prefs once and kept as local state, so hiding the card recomposes at once without
    // reading Prefs again.
    var alwaysOnHidden by remember { mutableStateOf(Prefs.alwaysOnHidden(context)) }
    // Changes only after a successful share copy and is passed to rememberCaption as its input.
    var copyCount by remember { mutableIntStateOf(0) }
    val caption = rememberCaption(copyCount)

    // Receives the result of the system VPN consent screen; any result other than RESULT_OK,
    // including a back press, turns the phase back off.
    val permission =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result ->
            if (result.resultCode == Activity.RESULT_OK) {
                BelyiVpnService.start(context)
            } else {
                Tunnel.set("off", "")
            }
        }

    // Runs on every resume, including the first, so the model refreshes after returning from
    // payment, settings or email.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        model.refresh(false)
    }

    val actions =
        HomeActions(
            power = {
                when {
                    // Checked first, so a running or pending tunnel is always stopped, whatever
                    // model.state says.
                    phase == "on" || phase == "wait" -> BelyiVpnService.stop(context)
                    // An empty state counts as "down" and triggers a retry; any other state not
                    // listed here makes the tap do nothing.
                    model.state == "down" || model.state == "" -> model.retry()
                    model.state == "ready" -> {
                        // Set before consent is asked, so the screen shows a pending state while
                        // the system dialog is open.
                        Tunnel.set("wait")
                        // Системное согласие на VPN нужно только при первом запуске.
                        val prepare = VpnService.prepare(context)
                        // prepare returns null when consent was already given, so the service
                        // starts with no dialog.
                        if (prepare != null) {
                            permission.launch(prepare)
                        } else {
                            BelyiVpnService.start(context)
                        }
                    }
                }
            },
            lists = { model.page = "lists" },
            subscription = { model.page = "sub" },
            support = { openSupport(context) },
            copyShare =
                {
                    if (copyText(context, model.share)) {
                        // Not incremented when share text is empty or no clipboard exists, so the
                        // caption changes only after a real copy.
                        copyCount += 1
                    }
                },
            copyCode = {
                if (copyText(context, model.code)) {
                    // Logged only when the code was actually placed on the clipboard.
                    Native.logLine("sub.copy")
                }
            },
            update = { openStore(context) },
            alwaysOn = { openVpnSettings(context) },
            hideAlwaysOn = {
                Prefs.hideAlwaysOn(context)
                alwaysOnHidden = true
            },
        )

    // Аппаратная кнопка возврата.
    BackHandler(enabled = model.page != "home") {
        // The handler is disabled on home, so system back keeps its default there; from offer it
        // goes to sub, and from any other page it goes home.
        model.page = if (model.page == "offer") "sub" else "home"
    }

    // Safe-drawing insets apply to every page, including the full-screen payment and agreement
    // views.
    Box(modifier = Modifier.fillMaxSize().background(Bg).windowInsetsPadding(WindowInsets.safeDrawing)) {
        // Страницы оплаты и соглашения занимают весь экран, без прокрутки и отступов.
        when (model.page) {
            "pay" -> PayScreen(model.payUrl, "Оплата") { model.payClosed() }
            "offer" -> PayScreen(OFFER, "Соглашение") { model.page = "sub" }
            else -> {
                // imePadding comes before verticalScroll, so an open keyboard shrinks the scroll
                // area rather than covering fields.
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                    modifier =
                        Modifier.fillMaxSize().imePadding().verticalScroll(rememberScrollState())
                            .padding(start = 22.dp, end = 22.dp, top = 24.dp),
                ) {
                    // Any page value other than "sub" or "lists", such as "home", draws
                    // HomeScreen.
                    when (model.page) {
                        "sub" ->
                            SubscriptionScreen(
                                model,
                                { model.page = "home" },
                                { model.page = "offer" },
                            )
                        "lists" ->
                            ListsScreen(model.names) { model.page = "home" }
                        else ->
                            HomeScreen(
                                model,
                                phase,
                                error,
                                // Карточка always-on: только после первого подключения и пока не скрыта.
                                Prefs.connectedOnce(context) && !alwaysOnHidden && !alwaysOn && phase == "on",
                                caption,
                                actions,
                            )
                    }
                }
            }
        }
    }
}

/**
 * Returns true only when a clip was set; empty text or a missing ClipboardManager gives false, and
 * callers use this to gate counters and logs.
 */
private fun copyText(
    context: Context,
    text: String,
): Boolean {
    if (text.isEmpty()) return false
    val manager = context.getSystemService(ClipboardManager::class.java) ?: return false
    manager.setPrimaryClip(ClipData.newPlainText("БелыйVPN", text))
    return true
}

/**
 * Some devices have no VPN settings activity, which is why the wireless settings screen serves as
 * the fallback.
 */
private fun openVpnSettings(context: Context) {
    try {
        context.startActivity(Intent(Settings.ACTION_VPN_SETTINGS))
    } catch (_: ActivityNotFoundException) {
        // Нет раздела VPN — открываем общие настройки сети.
        context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }
}

/**
 * Tries a store app through the market scheme first; the web fallback launch is not guarded, so a
 * device with no browser will throw here.
 */
private fun openStore(context: Context) {
    val packageName = context.packageName
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (_: ActivityNotFoundException) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")),
        )
    }
}

/// Письмо в поддержку с приложенным vpn.log; без почтового клиента — обычная ссылка mailto.
private fun openSupport(context: Context) {
    // Records the SDK level and device model in the log before the log file is copied.
    Native.logLine("support.open build=${BuildConfig.VERSION_CODE} sdk=${Build.VERSION.SDK_INT} model=${Build.MODEL}")
    // The shared copy goes under cacheDir/share because getUriForFile throws
    // IllegalArgumentException for paths outside the provider's configured roots.
    val shareDirectory = File(context.cacheDir, "share").apply { mkdirs() }
    val shareLog = File(shareDirectory, "vpn.log")
    val sourceLog = File(context.filesDir, "vpn.log")
    try {
        // A missing source log gives an empty file, so the URI still points at an existing file;
        // copy errors are swallowed so the email can still open.
        if (sourceLog.exists()) sourceLog.copyTo(shareLog, overwrite = true) else shareLog.writeText("")
    } catch (_: Exception) {
        // Обращение не блокируется невозможностью подготовить журнал.
    }
    val uri = FileProvider.getUriForFile(
        context,
        context.packageName + ".files",
        shareLog,
    )
    // The message/rfc822 type limits handlers to email-capable apps.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "message/rfc822"
        putExtra(Intent.EXTRA_EMAIL, arrayOf(SUPPORT))
        putExtra(Intent.EXTRA_SUBJECT, "Обращение в поддержку БелыйVPN")
        putExtra(Intent.EXTRA_TEXT, "Напишите здесь Ваш вопрос:\n\n")
        putExtra(Intent.EXTRA_STREAM, uri)
        // Read grant flags cover data and clipData URIs but not extras, so the URI also goes into
        // clipData for the receiver to read it.
        clipData = ClipData.newRawUri("vpn.log", uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    try {
        // The chooser intent needs its own grant flag so the permission carries through to the app
        // the user picks.
        context.startActivity(Intent.createChooser(send, "Поддержка").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    } catch (_: ActivityNotFoundException) {
        // Without an email handler for the attachment, this falls back to a mailto link with the
        // same subject and body, URL-encoded and without the log.
        val mailto = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse(
                "mailto:$SUPPORT" +
                    "?subject=" + Uri.encode("Обращение в поддержку БелыйVPN") +
                    "&body=" + Uri.encode("Напишите здесь Ваш вопрос:\n\n"),
            ),
        )
        // If nothing handles mailto either, the tap silently does nothing.
        try {
            context.startActivity(mailto)
        } catch (_: ActivityNotFoundException) {
        }
    }
}
