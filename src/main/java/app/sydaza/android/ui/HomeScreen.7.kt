/*
 * Renders the reward card from an AppModel: the offer headline, the user's code with copy actions,
 * and an optional row for redeeming another code. Copy taps go out through caller lambdas, and the
 * copy button shows the caller's copied text as its label. Redeeming passes the locally held input
 * to model.redeem, with a callback that clears the input.
 */
package app.sydaza.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.sydaza.android.AppModel

// Reward card: the offer text, the user's own code with copy actions,
// and, when allowed, a field to redeem a friend's code.
@Composable
private fun ShareCard(model: AppModel, copied: String, onCopyLink: () -> Unit, onCopyCode: () -> Unit) {
    // The typed code lives in remembered state, so it survives recomposition, starts empty and is
    // owned only by this card.
    var inviteCode by remember { mutableStateOf("") }
    // When offer starts with the fixed prefix, prize is the rest of the text; otherwise
    // removePrefix returns offer unchanged, so prize equals offer.
    val prize = model.offer.removePrefix("Поделитесь и получите ")
    Card(radius = 16.dp, color = Blue) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            // The prefix gets its own smaller line only when it was actually stripped, so an offer
            // without it is shown once, in full.
            if (prize != model.offer) {
                Text("Поделитесь и получите", color = Color(0xFFE6F0FF), fontSize = 13.sp)
                Spacer(2.dp)
            }
            Text(prize, color = White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            Spacer(10.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Tapping the code text calls onCopyCode, which is separate from the button beside
                // it that calls onCopyLink.
                Text(
                    model.code,
                    color = White,
                    style = TextStyle(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold, fontSize = 18.sp),
                    modifier = Modifier.clickable { onCopyCode() }
                )
                HSpacer(8.dp)
                // The label is the copied argument, so the caller decides what the button says,
                // for example before and after a copy.
                Box(
                    Modifier.height(32.dp).clip(RoundedCornerShape(8.dp))
                        .background(White).clickable { onCopyLink() }.padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) { Text(copied, color = Blue, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            }
            // The divider and redeem row appear only while model.canRedeem is true.
            if (model.canRedeem) {
                Spacer(10.dp)
                Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFB4D2FF)))
                Spacer(10.dp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each edit is uppercased, reduced to Unicode letters and digits, then cut to
                    // 16 characters; typing "ab-12 c" stores "AB12C". The trailing lambda calls
                    // the same redeem as the button.
                    Field(
                        inviteCode, { inviteCode = it.uppercase().filter(Char::isLetterOrDigit).take(16) },
                        "Код", Modifier.weight(1f), White, 8.dp, 32.dp,
                        TextStyle(color = Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace),
                        true
                    ) { model.redeem(inviteCode) { inviteCode = "" } }
                    HSpacer(8.dp)
                    // This starts the same redeem call as the field's lambda. The input is cleared
                    // only if redeem runs the callback.
                    Box(
                        Modifier.height(32.dp).clip(RoundedCornerShape(8.dp))
                            .background(White).clickable { model.redeem(inviteCode) { inviteCode = "" } }
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center
                    ) { Text("Ввести", color = Blue, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
                }
            }
            // The note shows only when it is not empty, so no extra gap appears when there is
            // nothing to report.
            if (model.redeemNote.isNotEmpty()) {
                Spacer(8.dp)
                Text(model.redeemNote, color = White, fontSize = 13.sp)
            }
        }
    }
}
