/*
 * Renders the home screen as one top-aligned column, driven by the AppModel state and the
 * HomeActions callbacks. When the model state is "update", only the title row and an update card
 * appear. Otherwise the power button, status text, error, report section and the optional
 * always-on, term and share cards follow in a fixed order. Callbacks from act go straight to child
 * composables, while a report is dismissed by passing its id to model.dismiss.
 */
package app.sydaza.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.sydaza.android.AppModel
import app.sydaza.android.Report

// Main home screen composable: lays out the title row, update, power, status,
// report and sharing cards for the given app model and actions.
@Composable
fun HomeScreen(
    model: AppModel,
    phase: String,
    error: String,
    alwaysOnPrompt: Boolean,
    shareCaption: String,
    act: HomeActions,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TitleRow(
            act.lists,
            act.subscription,
            act.support,
            model.subscribe,
        )
        // The "update" state replaces everything below the title row, so the power button and
        // report UI stay hidden until the state changes.
        if (model.state == "update") {
            Spacer(36.dp)
            UpdateCard(act.update)
        } else {
            Spacer(28.dp)
            PowerButton(phase, act.power)
            Spacer(28.dp)
            // Status text shows only when until is zero or negative; a positive until shows the
            // term card further down instead.
            if (model.until <= 0.0) {
                // While phase is "on", each non-empty line of detail becomes its own centered
                // text; for example "a\n\nb" yields two texts, "a" and "b".
                if (phase == "on") model.detail
                    .split("\n")
                    .filter { it.isNotEmpty() }
                    .forEach { line ->
                        Text(
                            line,
                            Modifier.fillMaxWidth(),
                            color = muted,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                else {
                    // Any detail other than these three exact messages is replaced by the fixed
                    // fallback note, so other detail text is not shown while not on.
                    val note = if (model.detail == "Доступ кончился"
                        || model.detail == "Вход не ответил"
                        || model.detail == "Загрузка"
                    ) model.detail else "Сервисы из списка закрыты"
                    Text(
                        note,
                        Modifier.fillMaxWidth(),
                        color = muted,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // An empty error string hides both the error text and its spacer.
            if (error.isNotEmpty()) {
                Spacer(8.dp)
                Text(
                    error,
                    Modifier.fillMaxWidth(),
                    color = red,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(14.dp)
            // limited is checked before form, so when both are true only the limit notice and the
            // report cards appear, without the form.
            if (model.limited) {
                Text(
                    "Три обращения уже отправлены, пока вердикт не закрыт.",
                    Modifier.fillMaxWidth(),
                    color = red,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(12.dp)
                model.reports.forEach {
                    // The card's report id goes to the model, and the list is reread from
                    // model.reports on each recomposition.
                    ReportCard(it) { model.dismiss(it.id) }
                    Spacer(8.dp)
                }
            } else if (model.form) {
                ReportForm(model)
                Spacer(12.dp)
                model.reports.forEach {
                    ReportCard(it) { model.dismiss(it.id) }
                    Spacer(8.dp)
                }
            } else {
                // In the default case, showing the reports is left entirely to ReportGroup.
                ReportGroup(model)
            }
            if (alwaysOnPrompt) {
                Spacer(8.dp)
                AlwaysOnCard(act.alwaysOn, act.hideAlwaysOn)
            }
            if (model.until > 0.0) {
                Spacer(8.dp)
                // The second argument is true only when pay is set and card is non-empty.
                TermCard(
                    model.until,
                    model.pay && model.card.isNotEmpty(),
                    model.subscribe,
                    act.subscription,
                )
            }
            // The share card needs both share and code to be non-empty.
            if (model.share.isNotEmpty() && model.code.isNotEmpty()) {
                Spacer(8.dp)
                ShareCard(model, shareCaption, act.copyShare, act.copyCode)
            }
            Spacer(20.dp)
        }
    }
}
