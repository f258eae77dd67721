/*
 * Immutable report record with id, text, note, confirmed and pending flags, and Double at.
 */
package app.sydaza.android

data class Report(
    val id: String,
    val text: String,
    val note: String,
    val confirmed: Boolean,
    val pending: Boolean,
    val at: Double,
)
