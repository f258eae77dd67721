/*
 * Renders a card listing the user's complaint reports from AppModel, with a prompt that opens the
 * report form. ReportGroup reads model.limited, model.reports and writes model.form and
 * model.reportError, so it depends on AppModel holding shared, mutable UI state. Each report
 * becomes a ComplaintRow, which builds its status line with verdict and its detail line with body.
 * Dismissing a row calls back into model.dismiss with that report's id.
 */
package app.sydaza.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.sydaza.android.AppModel
import app.sydaza.android.Report

@Composable
private fun ReportGroup(model: AppModel) {
    Card {
        Column(
            Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Tapping the prompt does nothing while model.limited is true; otherwise it raises
            // model.form and clears reportError at the same time.
            Text(
                "Что-то не открывается?",
                Modifier.fillMaxWidth()
                    .clickable { if (!model.limited) { model.form = true; model.reportError = "" } }
                    .padding(vertical = 8.dp),
                color = blue, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
            )
            // Rows follow the order of model.reports.
            for (r in model.reports) ComplaintRow(r) { model.dismiss(r.id) }
        }
    }
}

/** Outcome line of a handled report; empty while it is still pending. */
private fun verdict(r: Report): String = when {
    r.pending -> ""
    // A non-empty note wins over the confirmed flag, so a handled, confirmed report with a note
    // shows the note instead of the fixed confirmation line.
    r.note.isNotEmpty() -> r.note
    r.confirmed -> "Жалоба подтвердилась."
    else -> "Жалоба не подтвердилась."
}

/** Report text, followed by its day when the time is known. */
private fun body(r: Report): String =
    if (r.at > 0) "${r.text} · ${russianDay(r.at)}" else r.text

@Composable
private fun ComplaintRow(report: Report, onDismiss: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // A check mark appears only for handled, confirmed reports; a handled report that was not
        // confirmed still shows the muted clock, just like a pending one.
        val done = !report.pending && report.confirmed
        Text(
            if (done) "✓" else "◷",
            Modifier.width(28.dp),
            color = if (done) green else muted, fontSize = 17.sp,
        )
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                if (report.pending) "Отправлено" else "Обращение обработано",
                color = ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
            )
            val verdict = verdict(report)
            // Pending reports get an empty verdict, so this line is skipped for them.
            if (verdict.isNotEmpty()) {
                Text(verdict, color = ink, fontSize = 15.sp)
            }
            Text(body(report), color = muted, fontSize = 13.sp)
        }
        // Close mark that dismisses this report.
        Text(
            "×",
            Modifier.clickable { onDismiss() }.padding(horizontal = 8.dp),
            color = muted, fontSize = 20.sp,
        )
    }
}
