/*
 * Holds a Compose helper that turns a press counter into a temporary button caption using a
 * coroutine effect keyed on that counter.
 */
package app.sydaza.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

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
