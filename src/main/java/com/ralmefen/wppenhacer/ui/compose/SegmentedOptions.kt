/*
 * Emits one segmented button per option and binds the whole row to one of three preferences chosen
 * by kind; the selected button is whichever value equals that preference's current state.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// kind selects the preference: 2 colour source, 1 card style, otherwise preset.
@Composable
internal fun SingleChoiceSegmentedButtonRowScope.SegmentedOptions(
    options: List<Pair<String, String>>,
    prefs: MaterialExpressivePrefs,
    enabled: Boolean,
    kind: Int,
) {
    // Each pair holds the stored value first and the shown label second, and itemShape rounds only
    // the outer ends of the first and last buttons.
    options.forEachIndexed { index, (value, label) ->
        val shape = SegmentedButtonDefaults.itemShape(index, options.size)
        // Presets go through applyPreset instead of a direct write, while their highlight still
        // follows prefs.preset.state.
        when (kind) {
            // The monet option stays disabled while monet is unavailable, even when the row itself
            // is enabled.
            2 -> SegmentedButton(
                selected = prefs.colorSource.state == value,
                onClick = { prefs.colorSource.value = value },
                shape = shape,
                enabled = enabled && (value != "monet" || prefs.monetAvailable),
                label = { Text(label) },
            )
            1 -> SegmentedButton(
                selected = prefs.cardStyle.state == value,
                onClick = { prefs.cardStyle.value = value },
                shape = shape,
                enabled = enabled,
                label = { Text(label) },
            )
            else -> SegmentedButton(
                selected = prefs.preset.state == value,
                onClick = { prefs.applyPreset(value) },
                shape = shape,
                enabled = enabled,
                label = { Text(label) },
            )
        }
    }
}
