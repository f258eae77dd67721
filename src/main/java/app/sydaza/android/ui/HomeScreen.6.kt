/*
 * Two private composables build home-screen cards. One advises turning on the always-on VPN
 * settings and passes taps back through the hide and open callbacks. The other shows the
 * subscription term from an expiry timestamp. TermCard derives its expired and soon flags once,
 * then feeds them to both the styling choice and the text choice so the two always agree. Neither
 * card holds state.
 */
package app.sydaza.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun AlwaysOnCard(onOpen: () -> Unit, onHide: () -> Unit) {
    Card(radius = 16.dp) {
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

    Card(radius = 16.dp, background = bg, stroke = stroke) {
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
