/*
 * Defines shared colours and helpers that turn Unix seconds and day counts into Russian UI text.
 */
package app.sydaza.android.ui

import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

val Bg = Color(0xFFF8F9FA)
val Ink = Color(0xFF1D1D1F)
val Muted = Color(0xFF6E6E73)
val Faint = Color(0xFFAEAEB2)
val Line = Color(0xFFE6E6E8)
val Fill = Color(0xFFF2F2F7)
val Blue = Color(0xFF007AFF)
val Green = Color(0xFF34C759)
val Yellow = Color(0xFFFFCC00)
val Gray = Color(0xFFE5E5EA)
val Red = Color(0xFFFF3B30)
val White = Color.White

private val monthNames = listOf(
    "января", "февраля", "марта", "апреля", "мая", "июня",
    "июля", "августа", "сентября", "октября", "ноября", "декабря",
)

/**
 * For example, 21 gives "день", 112 gives "дней" because 12 is in 11..14, and 23 gives "дня".
 */
fun dayWord(n: Int): String {
    val m100 = n % 100
    if (m100 in 11..14) return "дней"
    return when (n % 10) {
        1 -> "день"
        2, 3, 4 -> "дня"
        else -> "дней"
    }
}

fun nowSeconds(): Double = System.currentTimeMillis() / 1000.0

fun daysLeft(until: Double): Int {
    val now = nowSeconds()
    // Rounds partial days up, so 90000 s left gives 2 days, and a time that is now or past gives
    // 0.
    return if (until > now) ceil((until - now) / 86400.0).toInt() else 0
}

/**
 * Locale.US keeps the digits Latin, and the time zone is the device default.
 */
fun dateText(unix: Double): String =
    SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date((unix * 1000).toLong()))

fun clockText(unix: Double): String =
    SimpleDateFormat("HH:mm", Locale.US).format(Date((unix * 1000).toLong()))

fun shortRemain(until: Double): Int? {
    val remain = until - nowSeconds()
    // Gives minutes left, rounded up, only when less than a day remains, so 3601 s gives 61, and
    // an expired time gives null.
    return if (remain <= 0 || remain >= 86400) null else ceil(remain / 60.0).toInt()
}

fun russianDay(unix: Double): String {
    val cal = Calendar.getInstance()
    cal.timeInMillis = (unix * 1000).toLong()
    // Calendar.MONTH is zero-based, which matches the index into monthNames.
    return "${cal.get(Calendar.DAY_OF_MONTH)} ${monthNames[cal.get(Calendar.MONTH)]}"
}

fun signedDays(count: Int): String {
    // The minus is a typographic minus sign, not an ASCII hyphen.
    val sign = if (count < 0) "−" else "+"
    val abs = kotlin.math.abs(count)
    return "$sign$abs ${dayWord(abs)}"
}

fun paymentMoney(title: String, days: Int): String {
    if (title != "Оплата" && title != "Продление") return ""
    // abs lets negative counts match too, and any other title or day count gives an empty string.
    return when (kotlin.math.abs(days)) {
        30 -> "190 ₽"
        90 -> "480 ₽"
        180 -> "900 ₽"
        365 -> "1 500 ₽"
        else -> ""
    }
}
