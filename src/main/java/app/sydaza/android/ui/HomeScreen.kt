/*
 * Draws a fixed-height title row whose round button on the right opens a dropdown menu kept in
 * local state. Each menu item closes the menu and then calls the callback passed in, so what
 * happens next is left to the caller.
 */
package app.sydaza.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.text.style.TextAlign
import app.sydaza.android.AppModel
import app.sydaza.android.Report
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay

// Title bar with the app name and a three-dot button that opens the main menu.
@Composable
fun TitleRow(onLists: () -> Unit, onSub: () -> Unit, onSupport: () -> Unit, showSub: Boolean) {
    // Remembered so the open flag survives recomposition; it stays local, so callers cannot open
    // or close the menu themselves.
    var menu by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().height(36.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the title all the width left after the 36dp button, which pushes the
        // button to the right edge.
        Text("БелыйVPN", color = Ink, fontSize = 28.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // The outer Box anchors the DropdownMenu to the button, so the menu opens next to it.
        Box {
            Box(
                Modifier.size(36.dp).clip(CircleShape).background(Fill)
                    .clickable { menu = true }.testTag("menu"),
                contentAlignment = Alignment.Center,
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                    // Three 4dp dots with 3dp gaps make a strip 3*4 + 2*3 = 18dp wide, centred in
                    // the 36dp circle.
                    repeat(3) {
                        Box(Modifier.size(4.dp).clip(CircleShape).background(Ink))
                    }
                }
            }
            // onDismissRequest clears the flag when the user taps outside or presses back; without
            // it the menu would stay expanded.
            DropdownMenu(
                expanded = menu, onDismissRequest = { menu = false },
                containerColor = White,
            ) {
                DropdownMenuItem(
                    text = { Text("Списки / обход") },
                    onClick = { menu = false; onLists() },
                )
                // When showSub is false this item is not composed at all, leaving two entries.
                if (showSub) {
                    DropdownMenuItem(
                        text = { Text("Премиум / входящие") },
                        onClick = { menu = false; onSub() },
                    )
                }
                DropdownMenuItem(
                    text = { Text("Поддержка") },
                    onClick = { menu = false; onSupport() },
                )
            }
        }
    }
}

/*
 * Renders the home screen as one top-aligned column, driven by the AppModel state and the
 * HomeActions callbacks. When the model state is "update", only the title row and an update card
 * appear. Otherwise the power button, status text, error, report section and the optional
 * always-on, term and share cards follow in a fixed order. Callbacks from act go straight to child
 * composables, while a report is dismissed by passing its id to model.dismiss.
 */
// Main home screen composable: lays out the title row, update, power, status,
// report and sharing cards for the given app model and actions.
@Composable
fun HomeScreen(
    model: AppModel,
    phase: String,
    error: String,
    alwaysOnPrompt: Boolean,
    shareCaption: String,
    act: HomeActions,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TitleRow(
            act.lists,
            act.subscription,
            act.support,
            model.subscribe,
        )
        // The "update" state replaces everything below the title row, so the power button and
        // report UI stay hidden until the state changes.
        if (model.state == "update") {
            Spacer(36.dp)
            UpdateCard(act.update)
        } else {
            Spacer(28.dp)
            PowerButton(phase, act.power)
            Spacer(28.dp)
            // Status text shows only when until is zero or negative; a positive until shows the
            // term card further down instead.
            if (model.until <= 0.0) {
                // While phase is "on", each non-empty line of detail becomes its own centered
                // text; for example "a\n\nb" yields two texts, "a" and "b".
                if (phase == "on") model.detail
                    .split("\n")
                    .filter { it.isNotEmpty() }
                    .forEach { line ->
                        Text(
                            line,
                            Modifier.fillMaxWidth(),
                            color = Muted,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                else {
                    // Any detail other than these three exact messages is replaced by the fixed
                    // fallback note, so other detail text is not shown while not on.
                    val note = if (model.detail == "Доступ кончился"
                        || model.detail == "Вход не ответил"
                        || model.detail == "Загрузка"
                    ) model.detail else "Сервисы из списка закрыты"
                    Text(
                        note,
                        Modifier.fillMaxWidth(),
                        color = Muted,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // An empty error string hides both the error text and its spacer.
            if (error.isNotEmpty()) {
                Spacer(8.dp)
                Text(
                    error,
                    Modifier.fillMaxWidth(),
                    color = Red,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(14.dp)
            // limited is checked before form, so when both are true only the limit notice and the
            // report cards appear, without the form.
            if (model.limited) {
                Text(
                    "Три обращения уже отправлены, пока вердикт не закрыт.",
                    Modifier.fillMaxWidth(),
                    color = Red,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(12.dp)
                model.reports.forEach {
                    // The card's report id goes to the model, and the list is reread from
                    // model.reports on each recomposition.
                    ReportCard(it) { model.dismiss(it.id) }
                    Spacer(8.dp)
                }
            } else if (model.form) {
                ReportForm(model)
                Spacer(12.dp)
                model.reports.forEach {
                    ReportCard(it) { model.dismiss(it.id) }
                    Spacer(8.dp)
                }
            } else {
                // In the default case, showing the reports is left entirely to ReportGroup.
                ReportGroup(model)
            }
            if (alwaysOnPrompt) {
                Spacer(8.dp)
                AlwaysOnCard(act.alwaysOn, act.hideAlwaysOn)
            }
            if (model.until > 0.0) {
                Spacer(8.dp)
                // The second argument is true only when pay is set and card is non-empty.
                TermCard(
                    model.until,
                    model.pay && model.card.isNotEmpty(),
                    model.subscribe,
                    act.subscription,
                )
            }
            // The share card needs both share and code to be non-empty.
            if (model.share.isNotEmpty() && model.code.isNotEmpty()) {
                Spacer(8.dp)
                ShareCard(model, shareCaption, act.copyShare, act.copyCode)
            }
            Spacer(20.dp)
        }
    }
}

/*
 * Draws two pieces of the home screen: a card that asks the user to update the app, and a round
 * power button whose colours follow a connection state string. Both only call back through the
 * lambdas they are given and keep no state of their own.
 */
/**
 * Russian copy: a heading saying an update is needed, a line asking the user to install the new
 * version, and a "Download" button that calls onDownload.
 */
@Composable
private fun UpdateCard(onDownload: () -> Unit) {
    Card(background = Yellow) {
        Column(Modifier.padding(16.dp)) {
            Text("Необходимо обновление", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = Ink)
            Spacer(6.dp)
            Text("Поставьте новую версию приложения", fontSize = 15.sp, color = Ink)
            Spacer(16.dp)
            FilledButton(text = "Скачать", color = Ink, onClick = onDownload)
        }
    }
}

@Composable
private fun PowerButton(state: String, onClick: () -> Unit) {
    // Picks the fill colour and the icon colour. Only the exact strings "wait" and "on" get their
    // own colours; any other value, including an empty one, falls back to gray.
    val (bg, content) = when (state) {
        "wait" -> Yellow to Ink
        "on" -> Green to White
        else -> Gray to Faint
    }
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Both circles share the same 168dp top-left corner, so later children draw over earlier
        // ones. The shadow comes first so that the button face covers it.
        Box(
            modifier = Modifier
                .size(168.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Shadow circle beneath, shifted down
            Box(
                Modifier
                    .size(168.dp)
                    .offset(y = 8.dp)
                    .clip(CircleShape)
                    .background(bg.copy(alpha = 0.22f))
            )
            // Button face
            Box(
                modifier = Modifier
                    .size(168.dp)
                    .clip(CircleShape)
                    .background(bg)
                    .clickable(onClick = onClick)
                    .testTag("power"),
                contentAlignment = Alignment.Center
            ) {
                // Power icon: an arc with a gap at the top, plus a vertical bar that passes
                // through that gap.
                Canvas(Modifier.size(64.dp)) {
                    val stroke = 6.dp.toPx()
                    // The radius is shrunk by one stroke width so the round caps stay inside the
                    // canvas. With a 64dp canvas, r = 32 − 6 = 26dp, and the arc's outer edge sits
                    // at 29dp.
                    val r = size.minDimension / 2f - stroke
                    // The arc starts at −60° (Compose angles run clockwise from 3 o'clock) and
                    // sweeps 300°. This leaves a 60° gap centred on 12 o'clock.
                    drawArc(
                        color = content,
                        startAngle = -60f, sweepAngle = 300f, useCenter = false,
                        topLeft = Offset(center.x - r, center.y - r),
                        size = Size(r * 2, r * 2),
                        style = Stroke(stroke, cap = StrokeCap.Round)
                    )
                    // The bar runs from 29dp above the centre, so its round cap reaches the 32dp
                    // canvas edge, down to 0.15·r ≈ 3.9dp above the centre.
                    drawLine(content, Offset(center.x, center.y - r - stroke / 2), Offset(center.x, center.y - r * 0.15f), strokeWidth = stroke, cap = StrokeCap.Round)
                }
            }
        }
    }
}

/*
 * Renders a card listing the user's complaint reports from AppModel, with a prompt that opens the
 * report form. ReportGroup reads model.limited, model.reports and writes model.form and
 * model.reportError, so it depends on AppModel holding shared, mutable UI state. Each report
 * becomes a ComplaintRow, which builds its status line with verdict and its detail line with body.
 * Dismissing a row calls back into model.dismiss with that report's id.
 */
@Composable
private fun ReportGroup(model: AppModel) {
    Card {
        Column(
            Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Tapping the prompt does nothing while model.limited is true; otherwise it raises
            // model.form and clears reportError at the same time.
            Text(
                "Что-то не открывается?",
                Modifier.fillMaxWidth()
                    .clickable { if (!model.limited) { model.form = true; model.reportError = "" } }
                    .padding(vertical = 8.dp),
                color = Blue, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
            )
            // Rows follow the order of model.reports.
            for (r in model.reports) ComplaintRow(r) { model.dismiss(r.id) }
        }
    }
}

/** Outcome line of a handled report; empty while it is still pending. */
private fun verdict(r: Report): String = when {
    r.pending -> ""
    // A non-empty note wins over the confirmed flag, so a handled, confirmed report with a note
    // shows the note instead of the fixed confirmation line.
    r.note.isNotEmpty() -> r.note
    r.confirmed -> "Жалоба подтвердилась."
    else -> "Жалоба не подтвердилась."
}

/** Report text, followed by its day when the time is known. */
private fun body(r: Report): String =
    if (r.at > 0) "${r.text} · ${russianDay(r.at)}" else r.text

@Composable
private fun ComplaintRow(report: Report, onDismiss: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // A check mark appears only for handled, confirmed reports; a handled report that was not
        // confirmed still shows the muted clock, just like a pending one.
        val done = !report.pending && report.confirmed
        Text(
            if (done) "✓" else "◷",
            Modifier.width(28.dp),
            color = if (done) Green else Muted, fontSize = 17.sp,
        )
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                if (report.pending) "Отправлено" else "Обращение обработано",
                color = Ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
            )
            val verdict = verdict(report)
            // Pending reports get an empty verdict, so this line is skipped for them.
            if (verdict.isNotEmpty()) {
                Text(verdict, color = Ink, fontSize = 15.sp)
            }
            Text(body(report), color = Muted, fontSize = 13.sp)
        }
        // Close mark that dismisses this report.
        Text(
            "×",
            Modifier.clickable { onDismiss() }.padding(horizontal = 8.dp),
            color = Muted, fontSize = 20.sp,
        )
    }
}

/*
 * Two private composables for the home screen: a card that shows a report with a close action, and
 * a form where the user names a site or app that will not open. The form keeps the typed text in
 * local remembered state. It reads and writes the AppModel fields form, reportError and
 * reportBusy, and sends each entry through model.submitReport.
 */
/**
 * Puts ComplaintRow inside a card with a radius of 16 and uneven padding, and passes onClose
 * straight through to it.
 */
@Composable
private fun ReportCard(report: Report, onClose: () -> Unit) {
    Card(cornerRadius = 16.dp) {
        Box(Modifier.padding(start = 6.dp, top = 6.dp, end = 4.dp, bottom = 8.dp)) {
            ComplaintRow(report, onClose)
        }
    }
}

// Форма жалобы на заблокированный ресурс.
@Composable
private fun ReportForm(model: AppModel) {
    // The text survives recomposition but belongs to this form alone; only the callback given to
    // submitReport resets it to empty.
    var text by remember { mutableStateOf("") }
    Card {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Что не открывается", color = Ink, fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Closing hides the form and also clears reportError, so an old error does not
                // show when the form is opened again.
                Text(
                    "×",
                    color = Muted, fontSize = 22.sp,
                    modifier = Modifier.clickable { model.form = false; model.reportError = "" }
                        .padding(horizontal = 6.dp)
                )
            }
            Spacer(6.dp)
            Text("Адрес сайта или приложения. Если адреса нет — название.", color = Muted, fontSize = 13.sp)
            Spacer(10.dp)
            // The keyboard's Done action and the button below make the same call, so either way of
            // sending behaves alike.
            Field(
                text, { text = it }, "instagram.com или Instagram",
                modifier = Modifier.fillMaxWidth().testTag("reportField"),
                onDone = { model.submitReport(text) { text = "" } }
            )
            // An empty reportError means there is no error, so the red line and its spacer take no
            // space.
            if (model.reportError.isNotEmpty()) {
                Spacer(4.dp)
                Text(model.reportError, color = Red, fontSize = 13.sp)
            }
            Spacer(14.dp)
            // The button is disabled while model.reportBusy is true, so a tap cannot start a
            // second send while one is running.
            FilledButton(
                "Отправить",
                Blue,
                enabled = !model.reportBusy,
                onClick = { model.submitReport(text) { text = "" } }
            )
        }
    }
}

/*
 * Two private composables build home-screen cards. One advises turning on the always-on VPN
 * settings and passes taps back through the hide and open callbacks. The other shows the
 * subscription term from an expiry timestamp. TermCard derives its expired and soon flags once,
 * then feeds them to both the styling choice and the text choice so the two always agree. Neither
 * card holds state.
 */
@Composable
private fun AlwaysOnCard(onOpen: () -> Unit, onHide: () -> Unit) {
    Card(cornerRadius = 16.dp) {
        Column(Modifier.padding(16.dp)) {
            // Шапка с кнопкой «скрыть»: совет можно убрать.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the title all spare row width, which pushes the close mark to
                // the row's end.
                Text(
                    "Постоянная VPN",
                    Modifier.weight(1f),
                    color = Ink,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Clickable comes before padding, so the tap area includes the horizontal padding
                // around the mark.
                Text(
                    "×",
                    Modifier
                        .clickable(onClick = onHide)
                        .padding(horizontal = 6.dp),
                    color = Muted,
                    fontSize = 22.sp,
                )
            }
            Spacer(6.dp)
            Text(
                "Чтобы туннель включался сам и сервисы из списка не шли мимо него, " +
                    "в настройках VPN у БелыйVPN включите «Постоянная VPN» и «Блокировать соединения без VPN».",
                color = Muted,
                fontSize = 13.sp,
            )
            Spacer(12.dp)
            FilledButton("Открыть настройки VPN", Blue, onClick = onOpen)
        }
    }
}

/**
 * Карточка срока подписки: подсветка по сроку (истёк / скоро истекает / активна) и кнопка
 * «Оформить подписку», если её можно оформить и срок истёк, скоро истекает или автопродление выключено.
 */
@Composable
private fun TermCard(
    expiresAt: Double,
    autoRenew: Boolean,
    canOrder: Boolean,
    onSubscribe: () -> Unit,
) {
    val now = nowSeconds()
    // An expiry exactly equal to now already counts as expired.
    val expired = expiresAt <= now
    val days = daysLeft(expiresAt)
    // Soon needs both a live term and at most seven days left: daysLeft 7 gives soon, while 8
    // falls to the active style.
    val soon = !expired && days <= 7
    // Without canOrder the button never shows. With it, a term of 30 days left still shows the
    // button when autoRenew is off, but hides it when autoRenew is on.
    val showButton = canOrder && (expired || soon || !autoRenew)

    val stroke: Color
    val bg: Color
    val kicker: String
    val kickerColor: Color
    when {
        expired -> {
            stroke = Color(0xFFFFB4AE); bg = Color(0xFFFFF8F7)
            kicker = "Срок закончился"; kickerColor = Red
        }
        soon -> {
            stroke = Color(0xFFFFD5D2); bg = White
            kicker = "Срок скоро закончится"; kickerColor = Red
        }
        else -> {
            stroke = Line; bg = White
            kicker = "Подписка активна"; kickerColor = Green
        }
    }

    val dateText = dateText(expiresAt)
    val remain = shortRemain(expiresAt)
    // Expired wins first. A non-null shortRemain switches to minutes plus a clock time; otherwise
    // the line shows days, with dayWord choosing the word form for the count.
    val second = when {
        expired -> "Доступ закрыт с $dateText"
        remain != null -> "Осталось $remain мин · до ${clockText(expiresAt)}"
        else -> "Осталось ${days} ${dayWord(days)} · до $dateText"
    }

    Card(cornerRadius = 16.dp, background = bg, border = stroke) {
        Column(Modifier.padding(horizontal = 18.dp, vertical = 16.dp)) {
            Text(kicker, color = kickerColor, fontSize = 13.sp)
            Spacer(4.dp)
            Text(second, color = Ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            // The spacer sits inside the condition, so no gap is left when the button is hidden.
            if (showButton) {
                Spacer(12.dp)
                FilledButton("Оформить подписку", Blue, onClick = onSubscribe)
            }
        }
    }
}

/*
 * Renders the reward card from an AppModel: the offer headline, the user's code with copy actions,
 * and an optional row for redeeming another code. Copy taps go out through caller lambdas, and the
 * copy button shows the caller's copied text as its label. Redeeming passes the locally held input
 * to model.redeem, with a callback that clears the input.
 */
// Reward card: the offer text, the user's own code with copy actions,
// and, when allowed, a field to redeem a friend's code.
@Composable
private fun ShareCard(model: AppModel, copied: String, onCopyLink: () -> Unit, onCopyCode: () -> Unit) {
    // The typed code lives in remembered state, so it survives recomposition, starts empty and is
    // owned only by this card.
    var inviteCode by remember { mutableStateOf("") }
    // When offer starts with the fixed prefix, prize is the rest of the text; otherwise
    // removePrefix returns offer unchanged, so prize equals offer.
    val prize = model.offer.removePrefix("Поделитесь и получите ")
    Card(cornerRadius = 16.dp, background = Blue) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            // The prefix gets its own smaller line only when it was actually stripped, so an offer
            // without it is shown once, in full.
            if (prize != model.offer) {
                Text("Поделитесь и получите", color = Color(0xFFE6F0FF), fontSize = 13.sp)
                Spacer(2.dp)
            }
            Text(prize, color = White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            Spacer(10.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Tapping the code text calls onCopyCode, which is separate from the button beside
                // it that calls onCopyLink.
                Text(
                    model.code,
                    color = White,
                    style = TextStyle(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold, fontSize = 18.sp),
                    modifier = Modifier.clickable { onCopyCode() }
                )
                HSpacer(8.dp)
                // The label is the copied argument, so the caller decides what the button says,
                // for example before and after a copy.
                Box(
                    Modifier.height(32.dp).clip(RoundedCornerShape(8.dp))
                        .background(White).clickable { onCopyLink() }.padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) { Text(copied, color = Blue, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            }
            // The divider and redeem row appear only while model.canRedeem is true.
            if (model.canRedeem) {
                Spacer(10.dp)
                Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFB4D2FF)))
                Spacer(10.dp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each edit is uppercased, reduced to Unicode letters and digits, then cut to
                    // 16 characters; typing "ab-12 c" stores "AB12C". The trailing lambda calls
                    // the same redeem as the button.
                    Field(
                        inviteCode, { inviteCode = it.uppercase().filter(Char::isLetterOrDigit).take(16) },
                        "Код", Modifier.weight(1f), White, 8.dp, 32.dp,
                        TextStyle(color = Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace),
                        true
                    ) { model.redeem(inviteCode) { inviteCode = "" } }
                    HSpacer(8.dp)
                    // This starts the same redeem call as the field's lambda. The input is cleared
                    // only if redeem runs the callback.
                    Box(
                        Modifier.height(32.dp).clip(RoundedCornerShape(8.dp))
                            .background(White).clickable { model.redeem(inviteCode) { inviteCode = "" } }
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center
                    ) { Text("Ввести", color = Blue, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
                }
            }
            // The note shows only when it is not empty, so no extra gap appears when there is
            // nothing to report.
            if (model.redeemNote.isNotEmpty()) {
                Spacer(8.dp)
                Text(model.redeemNote, color = White, fontSize = 13.sp)
            }
        }
    }
}

/*
 * Holds a Compose helper that turns a press counter into a temporary button caption using a
 * coroutine effect keyed on that counter.
 */
// Caption for a copy button: whenever the trigger changes to a positive value it
// shows a confirmation for two seconds, then reverts to the default caption.
@Composable
fun rememberCaption(trigger: Int): String {
    // remember keeps the caption across recompositions, and each assignment to this state
    // recomposes whatever reads the returned caption.
    var text by remember { mutableStateOf("Скопировать") }
    // A new trigger value cancels the running effect and starts again, so presses at 1 then 2
    // within two seconds restart the full delay.
    LaunchedEffect(trigger) {
        // Zero or below leaves the caption unchanged, so composing with trigger 0 shows no
        // confirmation.
        if (trigger > 0) {
            text = "Скопировано"
            delay(2000)
            text = "Скопировать"
        }
    }
    return text
}
