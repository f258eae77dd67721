/*
 * Holds plan data as months, title, price and detail text.
 */
package app.sydaza.android.ui

private class Plan(val months: Int, val title: String, val price: String, val detail: String)
