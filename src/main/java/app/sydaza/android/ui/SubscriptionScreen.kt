/*
 * Builds the subscription screen from an AppModel: the remaining time, then either the linked card
 * with a cancel button or a plan picker with a pay button, then a list of events. The chosen plan
 * lives in model.months. Each recomposition re-derives which row is selected and the pay button's
 * price by matching plans against it. Taps go back to the model through dropCard, buy and the
 * months setter, or out through the onBack and onOffer callbacks.
 */
package app.sydaza.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.sydaza.android.AppModel

@Composable
fun SubscriptionScreen(model: AppModel, onBack: () -> Unit, onOffer: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        BackBar("Подписка", onBack)
        Spacer(16.dp)
        // The headline starts as a day count with its word form. When shortRemain gives a non-null
        // value, both lines switch to minutes and a clock time instead.
        val left = daysLeft(model.until)
        var big = "$left ${dayWord(left)}"
        // An until of zero or less has no date to show, so the line reads "до —".
        var small = if (model.until > 0) dateText(model.until) else "—"
        val minutes = shortRemain(model.until)
        if (minutes != null) { big = "$minutes мин"; small = clockText(model.until) }
        // One flag drives both the card panel beside the headline and the branch below. A card is
        // shown only when pay is true and the card string is non-empty; otherwise the plan picker
        // appears.
        val haveCard = model.pay && model.card.isNotEmpty()
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(big, color = Ink, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text("до $small", color = Muted, fontSize = 15.sp)
            }
            if (haveCard) {
                Column(Modifier.width(168.dp).clip(RoundedCornerShape(12.dp))
                                   .background(Color(0xFF29292B))
                                   .padding(horizontal = 12.dp, vertical = 8.dp)) {
                    Text("Привязанная карта", color = Color(0xFFC8C8C8), fontSize = 12.sp)
                    Text(model.card, color = White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        Spacer(16.dp)
        if (haveCard) {
            FilledButton("Отменить подписку", Red, height = 50.dp, cornerRadius = 14.dp, onClick = { model.dropCard() })
        } else {
            // This default is the 12-month price. It stays on the button when model.months matches
            // no plan. For example, with months = 2 no row is highlighted and the button reads
            // "Оплатить 1 500 ₽".
            var price = "1 500 ₽"
            for (p in plans) {
                val on = p.months == model.months
                if (on) price = p.price
                // Tapping a row only writes model.months. Highlighting and the button price follow
                // from the comparison above on the next pass.
                PlanRow(p, on) { model.months = p.months }
                Spacer(12.dp)
            }
            Spacer(4.dp)
            // While payBusy is set, the label changes and the button is disabled, so buy cannot be
            // triggered again until the flag clears.
            FilledButton(if (model.payBusy) "Загрузка" else "Оплатить $price",
                         Blue, height = 50.dp, cornerRadius = 14.dp,
                         enabled = !model.payBusy, onClick = { model.buy() })
            Spacer(8.dp)
            Text("Продлевается автоматически, отменить можно в любой момент.",
                 modifier = Modifier.fillMaxWidth(),
                 color = Muted, fontSize = 13.sp, textAlign = TextAlign.Center)
            val doc = buildAnnotatedString {
                append("Нажимая «Оплатить», вы соглашаетесь с условиями ")
                withStyle(SpanStyle(color = Blue)) { append("Соглашения") }
            }
            // The click handler covers the whole text line, not only the blue word.
            Text(doc, modifier = Modifier.fillMaxWidth().clickable { onOffer() },
                 color = Muted, fontSize = 13.sp, textAlign = TextAlign.Center)
        }
        Spacer(28.dp)
        Text("События", color = Ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(12.dp)
        for (e in model.events) {
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(e.title, color = Ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    // An event with at of zero or less keeps an empty date line, so row heights
                    // stay aligned.
                    Text(if (e.at > 0) dateText(e.at) else "", color = Muted, fontSize = 13.sp)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(signedDays(e.days), color = Green, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    if (e.bytes > 0) {
                        // Integer division rounds down to whole gigabytes. For example,
                        // 1_500_000_000 bytes shows "+1 ГБ", and any positive value under
                        // 1_000_000_000 shows "+0 ГБ".
                        Text("+" + e.bytes / 1_000_000_000 + " ГБ", color = Green, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                    // The payment amount line appears only when paymentMoney returns a non-empty
                    // string for this title and day count.
                    val pay = paymentMoney(e.title, e.days)
                    if (pay.isNotEmpty()) {
                        Text(pay, color = Green, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            // A 1dp divider follows every event, the last one included.
            Box(Modifier.fillMaxWidth().height(1.dp).background(Line))
        }
        Spacer(32.dp)
    }
}

@Composable
private fun PlanRow(p: Plan, on: Boolean, onClick: () -> Unit) {
    // The same colour paints the row border and the outer circle of the radio mark.
    val border = if (on) Blue else Line
    Row(Modifier.fillMaxWidth().height(64.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (on) Color(0xFFF2F8FF) else White)
                    .border(1.dp, border, RoundedCornerShape(14.dp))
                    .clickable(onClick = onClick)
                    .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // When off, a 16dp white disc inside the 18dp outer circle leaves a 1dp ring. When on, the
        // inner disc shrinks to 10dp and turns blue.
        Box(Modifier.size(18.dp).clip(CircleShape).background(border),
            contentAlignment = Alignment.Center) {
            Box(Modifier.size(if (on) 10.dp else 16.dp).clip(CircleShape)
                        .background(if (on) Blue else White))
        }
        HSpacer(12.dp)
        Column(Modifier.weight(1f)) {
            Text(p.title, color = Ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(p.detail, color = Muted, fontSize = 13.sp)
        }
        Text(p.price, color = Ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * months is the key compared with model.months. price is display text, shown in the row and copied
 * onto the pay button.
 */
private data class Plan(val months: Int, val title: String, val price: String, val detail: String)

/**
 * Each plan has a distinct months value, so at most one row is selected at a time.
 */
private val plans = listOf(
    Plan(1, "1 месяц", "190 ₽", "30 дней"),
    Plan(3, "3 месяца  −16%", "480 ₽", "90 дней · 160 ₽ в месяц"),
    Plan(6, "6 месяцев  −21%", "900 ₽", "180 дней · 150 ₽ в месяц"),
    Plan(12, "12 месяцев  −34%", "1 500 ₽", "365 дней · 125 ₽ в месяц"))
