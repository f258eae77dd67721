/*
 * Draws two pieces of the home screen: a card that asks the user to update the app, and a round
 * power button whose colours follow a connection state string. Both only call back through the
 * lambdas they are given and keep no state of their own.
 */
package app.sydaza.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Russian copy: a heading saying an update is needed, a line asking the user to install the new
 * version, and a "Download" button that calls onDownload.
 */
@Composable
private fun UpdateCard(onDownload: () -> Unit) {
    Card(bg = Yellow) {
        Column(Modifier.padding(16.dp)) {
            Text("Необходимо обновление", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = Ink)
            Spacer(6.dp)
            Text("Поставьте новую версию приложения", fontSize = 15.sp, color = Ink)
            Spacer(16.dp)
            FilledButton(text = "Скачать", bg = Ink, onClick = onDownload)
        }
    }
}

@Composable
private fun PowerButton(state: String, onClick: () -> Unit) {
    // Picks the fill colour and the icon colour. Only the exact strings "wait" and "on" get their
    // own colours; any other value, including an empty one, falls back to gray.
    val (bg, content) = when (state) {
        "wait" -> Yellow to Ink
        "on" -> Green to White
        else -> Gray to Faint
    }
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Both circles share the same 168dp top-left corner, so later children draw over earlier
        // ones. The shadow comes first so that the button face covers it.
        Box(
            modifier = Modifier
                .size(168.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Shadow circle beneath, shifted down
            Box(
                Modifier
                    .size(168.dp)
                    .offset(y = 8.dp)
                    .clip(CircleShape)
                    .background(bg.copy(alpha = 0.22f))
            )
            // Button face
            Box(
                modifier = Modifier
                    .size(168.dp)
                    .clip(CircleShape)
                    .background(bg)
                    .clickable(onClick = onClick)
                    .testTag("power"),
                contentAlignment = Alignment.Center
            ) {
                // Power icon: an arc with a gap at the top, plus a vertical bar that passes
                // through that gap.
                Canvas(Modifier.size(64.dp)) {
                    val stroke = 6.dp.toPx()
                    // The radius is shrunk by one stroke width so the round caps stay inside the
                    // canvas. With a 64dp canvas, r = 32 − 6 = 26dp, and the arc's outer edge sits
                    // at 29dp.
                    val r = size.minDimension / 2f - stroke
                    // The arc starts at −60° (Compose angles run clockwise from 3 o'clock) and
                    // sweeps 300°. This leaves a 60° gap centred on 12 o'clock.
                    drawArc(
                        color = content,
                        startAngle = -60f, sweepAngle = 300f, useCenter = false,
                        topLeft = Offset(center.x - r, center.y - r),
                        size = Size(r * 2, r * 2),
                        style = Stroke(stroke, cap = StrokeCap.Round)
                    )
                    // The bar runs from 29dp above the centre, so its round cap reaches the 32dp
                    // canvas edge, down to 0.15·r ≈ 3.9dp above the centre.
                    drawLine(content, Offset(center.x, center.y - r - stroke / 2), Offset(center.x, center.y - r * 0.15f), strokeWidth = stroke, cap = StrokeCap.Round)
                }
            }
        }
    }
}
