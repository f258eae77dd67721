/*
 * The "Списки / обход" page: a back bar over the names of the services that the tunnel carries,
 * one row each with a divider under it.
 */
package app.sydaza.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ListsScreen(names: List<String>, onBack: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        BackBar("Списки / обход", onBack)
        Spacer(16.dp)
        for (name in names) {
            Text(name, Modifier.padding(vertical = 10.dp), color = Ink, fontSize = 16.sp)
            Box(Modifier.fillMaxWidth().height(1.dp).background(Line))
        }
        Spacer(32.dp)
    }
}
