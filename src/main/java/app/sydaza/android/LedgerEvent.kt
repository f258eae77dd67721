/*
 * Plain data record grouping a title, day count, byte count and Double at value.
 */
package app.sydaza.android

data class LedgerEvent(
    val title: String,
    val days: Int,
    val bytes: Long,
    val at: Double,
)
