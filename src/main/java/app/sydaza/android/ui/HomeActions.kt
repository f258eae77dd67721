package app.sydaza.android.ui

/** Callbacks for the Home sections. */
class HomeActions(
    val power: () -> Unit,
    val lists: () -> Unit,
    val subscription: () -> Unit,
    val support: () -> Unit,
    val copyShare: () -> Unit,
    val copyCode: () -> Unit,
    val update: () -> Unit,
    val alwaysOn: () -> Unit,
    val hideAlwaysOn: () -> Unit,
)
