/*
 * Shared, stateless Compose building blocks for the app's screens: a rounded card container, a
 * filled button, a single-line text field, a back bar and fixed-size spacers. Card, FilledButton
 * and Field take a caller Modifier first and chain their own sizing, clipping and background after
 * it. Text values and click handlers stay with the caller. Colors come from the package values
 * White, Line, Fill, Ink, Blue and Faint.
 */
package app.sydaza.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun Card(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 18.dp,
    background: Color = White,
    border: Color? = null,
    content: @Composable () -> Unit,
) {
    // The shadow comes before the clip and uses clip = false, so it is drawn outside the rounded
    // shape instead of being cut off. Passing a border drops the elevation from 2dp to 0dp, so
    // bordered cards are flat. The border is chained after the background, so it paints over the
    // fill's edge.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = if (border != null) 0.dp else 2.dp,
                shape = RoundedCornerShape(cornerRadius),
                clip = false,
                ambientColor = Line,
                spotColor = Line,
            )
            .clip(RoundedCornerShape(cornerRadius))
            .background(background)
            .let { m -> if (border != null) m.border(1.dp, border, RoundedCornerShape(cornerRadius)) else m },
    ) {
        content()
    }
}

@Composable
fun FilledButton(
    text: String,
    color: Color,
    contentColor: Color = White,
    height: Dp = 44.dp,
    cornerRadius: Dp = 12.dp,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // When disabled, the same color is drawn at half alpha (1.0 becomes 0.5), and
    // clickable(enabled = false) ignores taps.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(cornerRadius))
            .background(if (enabled) color else color.copy(alpha = 0.5f))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = contentColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
fun Field(
    value: String,
    onChange: (String) -> Unit,
    hint: String,
    modifier: Modifier = Modifier,
    background: Color = Fill,
    cornerRadius: Dp = 12.dp,
    height: Dp = 44.dp,
    textStyle: TextStyle = TextStyle(color = Ink, fontSize = 16.sp),
    autocaps: Boolean = false,
    onDone: () -> Unit = {},
) {
    // The keyboard asks for all-caps input only when autocaps is set and never autocorrects. Its
    // Done key calls onDone through ka.
    val kb = KeyboardOptions(
        capitalization = if (autocaps) KeyboardCapitalization.Characters else KeyboardCapitalization.None,
        autoCorrectEnabled = false,
        imeAction = ImeAction.Done,
    )
    val ka = KeyboardActions(onDone = { onDone() })

    // The field shows value exactly as passed, and each edit goes only to onChange. Unless the
    // caller stores the new text and passes it back, typing has no visible effect.
    BasicTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(cornerRadius))
            .background(background),
        singleLine = true,
        textStyle = textStyle,
        cursorBrush = SolidColor(Blue),
        keyboardOptions = kb,
        keyboardActions = ka,
        decorationBox = { inner ->
            Box(
                contentAlignment = Alignment.CenterStart,
                modifier = Modifier.padding(horizontal = 12.dp),
            ) {
                // The hint appears only while value is empty. It sits in the same Box as the
                // input, so the cursor overlays it. It reuses textStyle with only the color
                // changed to Faint, so its size matches typed text.
                if (value.isEmpty()) {
                    Text(hint, style = textStyle.copy(color = Faint))
                }
                // Compose requires the decoration box to call the inner text field exactly once.
                // Without this call, no editable text is shown.
                inner()
            }
        },
    )
}

/// Top bar: a back label on the left and the title centred.
@Composable
fun BackBar(title: String, onBack: () -> Unit) {
    // Both labels share one 44dp Box, so the title is centred across the full width rather than
    // the space right of the back label.
    Box(modifier = Modifier.fillMaxWidth().height(44.dp)) {
        // Padding is chained after clickable, so the 8dp and 2dp margins are part of the tap area.
        Text(
            text = "‹ Назад",
            color = Blue,
            fontSize = 17.sp,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .clickable(onClick = onBack)
                .padding(vertical = 8.dp, horizontal = 2.dp),
        )
        Text(
            text = title,
            color = Ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.align(Alignment.Center),
        )
    }
}

/**
 * This is fully qualified because an unqualified Spacer here would resolve to this function and
 * call itself.
 */
@Composable
fun Spacer(height: Dp) = androidx.compose.foundation.layout.Spacer(Modifier.height(height))

/**
 * This is the horizontal counterpart of Spacer and is qualified for the same reason.
 */
@Composable
fun HSpacer(width: Dp) = androidx.compose.foundation.layout.Spacer(Modifier.width(width))
