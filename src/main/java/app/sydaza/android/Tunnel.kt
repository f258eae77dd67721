/*
 * Holds tunnel phase, error text and an always-on flag as process-wide state flows, written only
 * through two setters and read as read-only StateFlows.
 */
package app.sydaza.android

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Connection state held in a process-wide singleton so every component sees the same values.
 */
object Tunnel {
    /**
     * Phase is a free-form string that starts as "off".
     */
    private val _phase = MutableStateFlow("off")
    private val _error = MutableStateFlow("")

    // Whether an always-on VPN app has been detected.
    private val _alwaysOn = MutableStateFlow(false)
    val alwaysOn: StateFlow<Boolean> = _alwaysOn
    val phase: StateFlow<String> = _phase
    /** A short reason for the current phase (empty by default). */
    val error: StateFlow<String> = _error

    fun setAlwaysOn(on: Boolean) { _alwaysOn.value = on }

    /**
     * Phase and error are updated separately, so a collector can briefly see the new phase with
     * the old error; leaving out error clears it to empty.
     */
    fun set(phase: String, error: String = "") {
        _phase.value = phase
        _error.value = error
    }
}
