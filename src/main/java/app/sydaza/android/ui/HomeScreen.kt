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

// Title bar with the app name and a three-dot button that opens the main menu.
@Composable
fun TitleRow(onLists: () -> Unit, onSub: () -> Unit, onSupport: () -> Unit, showSub: Boolean) {
    // Remembered so the open flag survives recomposition; it stays local, so callers cannot open
    // or close the menu themselves.
    var menu by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().height(36.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the title all the width left after the 36dp button, which pushes the
        // button to the right edge.
        Text("БелыйVPN", color = ink, fontSize = 28.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // The outer Box anchors the DropdownMenu to the button, so the menu opens next to it.
        Box {
            Box(
                Modifier.size(36.dp).clip(CircleShape).background(fill)
                    .clickable { menu = true }.testTag("menu"),
                contentAlignment = Alignment.Center,
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                    // Three 4dp dots with 3dp gaps make a strip 3*4 + 2*3 = 18dp wide, centred in
                    // the 36dp circle.
                    repeat(3) {
                        Box(Modifier.size(4.dp).clip(CircleShape).background(ink))
                    }
                }
            }
            // onDismissRequest clears the flag when the user taps outside or presses back; without
            // it the menu would stay expanded.
            DropdownMenu(
                expanded = menu, onDismissRequest = { menu = false },
                containerColor = white,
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
