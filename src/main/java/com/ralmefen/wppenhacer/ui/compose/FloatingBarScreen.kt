/*
 * Builds the Compose settings screen for a floating bottom bar: a live preview of the bar, color
 * pickers, integer sliders and selectable preset rows. Every control reads and writes items inside
 * FloatingBarPrefs through `state` and `alter`. The preview reads those same values each time it
 * composes. Throughout, an int of 0 means "unset" and falls back to a theme color or default.
 * ColorRow opens ColorDialog, which turns the stored ARGB value into hue, saturation and value
 * sliders and passes the new int back only when the user confirms.
 */
package com.ralmefen.wppenhacer.ui.compose

import android.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.cq61tech.whatsposed.R
import kotlin.ranges.IntRange

/**
 * Four tabs, each pairing an icon with a string-resource label, in a fixed order.
 */
val previewTabs = listOf(
    PreviewTab(WpIcons.Chat, R.string.wpfb_tab_chats),
    PreviewTab(WpIcons.Star, R.string.wpfb_tab_updates),
    PreviewTab(WpIcons.Dashboard, R.string.wpfb_tab_communities),
    PreviewTab(WpIcons.Mic, R.string.wpfb_tab_calls),
)

@Composable
fun FloatingBarScreen(prefs: FloatingBarPrefs, onBack: () -> Unit) {
    ScreenColumn { FloatingBarScreenBody(prefs, onBack) }
}

@Composable
fun BarPreview(prefs: FloatingBarPrefs) {
    val scheme = MaterialTheme.colorScheme
    val dark = isSystemInDarkTheme()
    // The bar's own corner radius comes from prefs in dp, separate from CardShape, which rounds
    // the surrounding card.
    val shape = RoundedCornerShape(prefs.radius.state.dp)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = CardShape,
        color = scheme.surfaceContainerLow,
    ) {
        // Margins are capped at 40 dp for the preview only, so a stored bottom margin of 120 is
        // previewed as 40 dp while the stored value stays 120.
        val hPad = prefs.bottomMargin.state.coerceAtMost(40).toFloat().dp
        val wPad = prefs.sideMargin.state.coerceAtMost(40).toFloat().dp
        // A size of 0 or below is treated as unset and gives the default of 24.
        val iconSize = if (prefs.iconSize.state > 0) prefs.iconSize.state else 24
        // Each color pref of 0 falls back to a scheme color, so the preview follows light or dark
        // theme until a color is picked.
        val selColor = if (prefs.iconSelected.state != 0) ComposeColor(prefs.iconSelected.state) else scheme.onSurface
        val unsColor = if (prefs.iconUnselected.state != 0) ComposeColor(prefs.iconUnselected.state) else scheme.onSurfaceVariant
        val indColor = if (prefs.indicatorColor.state != 0) ComposeColor(prefs.indicatorColor.state) else scheme.secondaryContainer
        // Only the exact string "oval" gives a circular indicator; any other value, including an
        // empty one, gives a 16 dp rounded rectangle.
        val indShape = if (prefs.indicator.state == "oval") CircleShape else RoundedCornerShape(16.dp)
        Box(modifier = Modifier.padding(horizontal = wPad, vertical = hPad)) {
            FloatingBarContent(prefs, shape, dark, scheme, indShape, indColor, selColor, unsColor, iconSize)
        }
    }
}

@Composable
fun ColorRow(label: String, item: IntState) {
    // Whether the dialog is open is local UI state and is not stored in prefs.
    var open by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Box(
            Modifier.size(30.dp).clip(CircleShape)
                .background(if (item.state != 0) ComposeColor(item.state) else MaterialTheme.colorScheme.surfaceContainerHighest)
                .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape),
        )
        OutlinedButton(onClick = { open = true }) { Text("Edit") }
        // Reset writes 0, the unset marker, so the swatch and preview fall back to the theme
        // color; the button only shows while a color is set.
        if (item.state != 0) TextButton(onClick = { item.alter(0) }) { Text("Reset") }
    }
    // Confirming both stores the color and closes the dialog, while dismissing only closes it.
    if (open) ColorDialog(item.state, { open = false }, { item.alter(it); open = false })
}

@Composable
fun ColorDialog(current: Int, onDismiss: () -> Unit, onColor: (Int) -> Unit) {
    // The HSV array is refilled on every composition, but remember keeps only the first values, so
    // the sliders are not reset while the dialog stays open.
    val hsv = FloatArray(3)
    // Falls back to a default green when no color is set
    Color.colorToHSV(if (current != 0) current else 0xFF2E7D32.toInt(), hsv)
    val hState = remember { mutableFloatStateOf(hsv[0]) }
    val sState = remember { mutableFloatStateOf(hsv[1]) }
    val vState = remember { mutableFloatStateOf(hsv[2]) }
    val h by hState
    val s by sState
    val v by vState
    // Android's HSVToColor produces a fully opaque color, so a confirmed color is never 0 and can
    // never be confused with the unset marker.
    val newColor = Color.HSVToColor(floatArrayOf(h, s, v))
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { ColorConfirm(onColor, newColor) },
        dismissButton = { DialogDismiss(onDismiss) },
        title = { Text("Color") },
        text = { ColorSliders(newColor, h, s, v, FloatStateSetter(hState, 0), FloatStateSetter(sState, 1), FloatStateSetter(vState, 2)) },
    )
}

@Composable
fun IntSliderBody(label: String, item: IntState, range: IntRange, suffix: String, enabled: Boolean, showAuto: Boolean) {
    // The range's first and last values become the slider bounds as floats.
    val min = range.first.toFloat()
    val max = range.last.toFloat()
    val auto = stringResource(R.string.wpfb_auto)
    Column {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, style = MaterialTheme.typography.bodyLarge)
            Text(
                if (showAuto && item.state == 0) auto else "${item.state}$suffix",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        Slider(
            value = item.state.toFloat().coerceIn(min, max),
            onValueChange = { item.alter(it.toInt()) },
            valueRange = min..max,
            enabled = enabled,
        )
    }
}

@Composable
fun MockBackdrop(modifier: Modifier) {
    val scheme = MaterialTheme.colorScheme
    // A three-stop gradient of container colors stands in for app content behind the bar.
    Box(
        modifier = modifier.background(
            Brush.linearGradient(listOf(scheme.primaryContainer, scheme.tertiaryContainer, scheme.secondaryContainer)),
        ),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Five placeholder chat rows; even indices get a primary avatar and odd ones a
            // tertiary avatar.
            repeat(5) { i ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Box(Modifier.size(44.dp).clip(CircleShape).background(if (i % 2 == 0) scheme.primary else scheme.tertiary))
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Two pill-shaped bars of different width and alpha suggest a name line
                        // and a message line.
                        Box(Modifier.height(10.dp).fillMaxWidth(0.55f).clip(CircleShape).background(scheme.onSurface.copy(alpha = 0.35f)))
                        Box(Modifier.height(8.dp).fillMaxWidth(0.8f).clip(CircleShape).background(scheme.onSurface.copy(alpha = 0.18f)))
                    }
                }
            }
        }
    }
}

@Composable
fun PresetRow(selected: Boolean, title: String, desc: String, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // The whole surface and the radio button share one onClick, so tapping either selects the
    // preset.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(24.dp),
        color = if (selected) scheme.primaryContainer else scheme.surfaceContainerHigh,
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            RadioButton(selected = selected, onClick = onClick)
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.labelLarge)
                Text(desc, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
