/*
 * Two private composables for the home screen: a card that shows a report with a close action, and
 * a form where the user names a site or app that will not open. The form keeps the typed text in
 * local remembered state. It reads and writes the AppModel fields form, reportError and
 * reportBusy, and sends each entry through model.submitReport.
 */
package app.sydaza.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.sydaza.android.AppModel
import app.sydaza.android.Report

/**
 * Puts ComplaintRow inside a card with a radius of 16 and uneven padding, and passes onClose
 * straight through to it.
 */
@Composable
private fun ReportCard(report: Report, onClose: () -> Unit) {
    Card(radius = 16.dp) {
        Box(Modifier.padding(start = 6.dp, top = 6.dp, end = 4.dp, bottom = 8.dp)) {
            ComplaintRow(report, onClose)
        }
    }
}

// Форма жалобы на заблокированный ресурс.
@Composable
private fun ReportForm(model: AppModel) {
    // The text survives recomposition but belongs to this form alone; only the callback given to
    // submitReport resets it to empty.
    var text by remember { mutableStateOf("") }
    Card {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Что не открывается", color = ink, fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Closing hides the form and also clears reportError, so an old error does not
                // show when the form is opened again.
                Text(
                    "×",
                    color = muted, fontSize = 22.sp,
                    modifier = Modifier.clickable { model.form = false; model.reportError = "" }
                        .padding(horizontal = 6.dp)
                )
            }
            Spacer(6.dp)
            Text("Адрес сайта или приложения. Если адреса нет — название.", color = muted, fontSize = 13.sp)
            Spacer(10.dp)
            // The keyboard's Done action and the button below make the same call, so either way of
            // sending behaves alike.
            Field(
                text, { text = it }, "instagram.com или Instagram",
                modifier = Modifier.fillMaxWidth().testTag("reportField"),
                onDone = { model.submitReport(text) { text = "" } }
            )
            // An empty reportError means there is no error, so the red line and its spacer take no
            // space.
            if (model.reportError.isNotEmpty()) {
                Spacer(4.dp)
                Text(model.reportError, color = red, fontSize = 13.sp)
            }
            Spacer(14.dp)
            // The button is disabled while model.reportBusy is true, so a tap cannot start a
            // second send while one is running.
            FilledButton(
                "Отправить",
                blue,
                enabled = !model.reportBusy,
                onClick = { model.submitReport(text) { text = "" } }
            )
        }
    }
}
