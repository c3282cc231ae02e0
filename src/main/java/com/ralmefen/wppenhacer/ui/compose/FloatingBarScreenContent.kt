/*
 * Lays out the floating-bar settings page as separate composable sections. Each section is an
 * extension on ColumnScope, so the caller places it inside its own column. Every control reads
 * from and writes to the single FloatingBarPrefs instance given to the constructor. Segmented rows
 * assign pref state directly, while switches and preset rows pass the change to a
 * FloatingBarToggle or FloatingBarPresetAction built with a fixed index. Some controls read other
 * prefs to decide their own arguments or visibility, such as sliders tied to a switch and the
 * hide-mode row shown only with hide-on-scroll.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import io.github.cq61tech.whatsposed.R

/** Sections of the floating-bar settings page. */
internal class FloatingBarScreenContent(private val prefs: FloatingBarPrefs) {

    @Composable
    fun ColumnScope.EnableSection() {
        // The shown state comes from prefs.enabled, while the change goes through a
        // FloatingBarToggle built for index 3 and called with the new checked value. Each switch
        // on the page uses a different index from 0 to 4, so an index and the pref its row
        // displays must stay paired.
        SwitchRow(stringResource(R.string.wpfb_enable), stringResource(R.string.wpfb_enable_sum), prefs.enabled.state) {
            FloatingBarToggle(prefs, 3)(it)
        }
    }

    @Composable
    fun ColumnScope.IndicatorSection() {
        Text(stringResource(R.string.wpfb_indicator_type), style = MaterialTheme.typography.bodyLarge)
        // Each pair maps a stored indicator string to its label. A segment is selected only when
        // prefs.indicator holds exactly that string, so an unknown stored value leaves neither
        // segment selected.
        val modes = listOf("default" to R.string.wpfb_indicator_default, "oval" to R.string.wpfb_indicator_oval)
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // itemShape takes the position and the count, so with two modes index 0 gets the
            // leading shape and index 1 the trailing one.
            modes.forEachIndexed { i, (value, label) ->
                SegmentedButton(
                    selected = prefs.indicator.state == value,
                    onClick = { prefs.indicator.state = value },
                    shape = SegmentedButtonDefaults.itemShape(i, modes.size),
                    label = { Text(stringResource(label)) },
                )
            }
        }
        // These three colour rows bind straight to their prefs and do not depend on the indicator
        // mode chosen above.
        ColorRow(stringResource(R.string.wpfb_indicator_color), prefs.indicatorColor)
        ColorRow(stringResource(R.string.wpfb_icon_selected), prefs.iconSelected)
        ColorRow(stringResource(R.string.wpfb_icon_unselected), prefs.iconUnselected)
    }

    @Composable
    fun ColumnScope.LabelsSection() {
        SwitchRow(stringResource(R.string.wpfb_hide_labels), stringResource(R.string.wpfb_hide_labels_sum), prefs.hideLabels.state) {
            FloatingBarToggle(prefs, 4)(it)
        }
        // Both sliders get the negated hideLabels state as their fifth argument, so they follow
        // the switch above. Text size runs from 0 to 18 sp and label gap from 0 to 12 dp.
        IntSlider(stringResource(R.string.wpfb_text_size), prefs.textSize, 0..18, " sp", !prefs.hideLabels.state, true)
        IntSlider(stringResource(R.string.wpfb_label_gap), prefs.labelGap, 0..12, " dp", !prefs.hideLabels.state)
    }

    @Composable
    fun ColumnScope.BehaviorSection() {
        Text(stringResource(R.string.wpfb_behavior_sum), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        SwitchRow(stringResource(R.string.wpfb_glass_effect), stringResource(R.string.wpfb_glass_effect_sum), prefs.glass.state) {
            FloatingBarToggle(prefs, 0)(it)
        }
        // Opacity runs from 5 to 90 percent, and the slider gets glass.state as its fifth
        // argument, so it follows the glass switch.
        IntSlider(stringResource(R.string.wpfb_glass_opacity), prefs.glassAlpha, 5..90, " %", prefs.glass.state)
        SwitchRow(stringResource(R.string.wpfb_shadow), stringResource(R.string.wpfb_shadow_sum), prefs.shadow.state) {
            FloatingBarToggle(prefs, 1)(it)
        }
        SwitchRow(stringResource(R.string.wpfb_hide_scroll), stringResource(R.string.wpfb_hide_scroll_sum), prefs.hideScroll.state) {
            FloatingBarToggle(prefs, 2)(it)
        }
        // The hide animation only matters while hide-on-scroll is on.
        if (prefs.hideScroll.state) {
            // This row uses the same selection rule as the indicator row: only an exact match on
            // slide or fade marks a segment.
            val modes = listOf("slide" to R.string.wpfb_hide_slide, "fade" to R.string.wpfb_hide_fade)
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                modes.forEachIndexed { i, (value, label) ->
                    SegmentedButton(
                        selected = prefs.hideMode.state == value,
                        onClick = { prefs.hideMode.state = value },
                        shape = SegmentedButtonDefaults.itemShape(i, modes.size),
                        label = { Text(stringResource(label)) },
                    )
                }
            }
        }
    }

    @Composable
    fun ColumnScope.ActionsSection() {
        Text(stringResource(R.string.wpfb_restart_sum), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Apply writes no preference itself; its click only shows the restart toast.
        Button(onClick = { UiToast.showRestartToast() }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.apply))
        }
        // Reset is passed as a method reference, so prefs.reset runs on each click with no
        // confirmation step here.
        WideOutlinedButton(stringResource(R.string.wpfb_reset), null, onClick = prefs::reset)
    }

    @Composable
    fun ColumnScope.PresetSection() {
        Text(stringResource(R.string.wpfb_preset_sum), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A row is marked only when the stored preset equals its key. The compared key and the preset
        // of the FloatingBarPresetAction id in each row must be the same, so change them together.
        PresetRow(prefs.preset.state == "classic", stringResource(R.string.wpfb_preset_classic), stringResource(R.string.wpfb_preset_classic_sum)) {
            // Index 0 goes with the classic key, and the indices run from 0 to 6 in the same order
            // as the rows below.
            FloatingBarPresetAction(prefs, 0)()
        }
        PresetRow(prefs.preset.state == "enhanced", stringResource(R.string.wpfb_preset_enhanced), stringResource(R.string.wpfb_preset_enhanced_sum)) {
            FloatingBarPresetAction(prefs, 1)()
        }
        PresetRow(prefs.preset.state == "glass", stringResource(R.string.wpfb_preset_glass), stringResource(R.string.wpfb_preset_glass_sum)) {
            FloatingBarPresetAction(prefs, 2)()
        }
        PresetRow(prefs.preset.state == "liquid", stringResource(R.string.wpfb_preset_liquid), stringResource(R.string.wpfb_preset_liquid_sum)) {
            FloatingBarPresetAction(prefs, 3)()
        }
        PresetRow(prefs.preset.state == "material_pill", stringResource(R.string.wpfb_preset_material_pill), stringResource(R.string.wpfb_preset_material_pill_sum)) {
            FloatingBarPresetAction(prefs, 4)()
        }
        PresetRow(prefs.preset.state == "miuix", stringResource(R.string.wpfb_preset_miuix), stringResource(R.string.wpfb_preset_miuix_sum)) {
            FloatingBarPresetAction(prefs, 5)()
        }
        PresetRow(prefs.preset.state == "skeuoui", stringResource(R.string.wpfb_preset_skeuoui), stringResource(R.string.wpfb_preset_skeuoui_sum)) {
            FloatingBarPresetAction(prefs, 6)()
        }
    }

    @Composable
    fun ColumnScope.GeometrySection() {
        // Every geometry slider starts at 0 dp, and the upper bounds differ: 48 for radius and
        // bottom margin, 40 for side margin and icon size, 16 for vertical padding and 32 for
        // horizontal padding.
        Text(stringResource(R.string.wpfb_geometry_sum), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        IntSlider(stringResource(R.string.wpfb_radius), prefs.radius, 0..48, " dp")
        IntSlider(stringResource(R.string.wpfb_bottom_margin), prefs.bottomMargin, 0..48, " dp")
        IntSlider(stringResource(R.string.wpfb_side_margin), prefs.sideMargin, 0..40, " dp")
        IntSlider(stringResource(R.string.wpfb_pad_v), prefs.padV, 0..16, " dp")
        IntSlider(stringResource(R.string.wpfb_pad_h), prefs.padH, 0..32, " dp")
        // Among the geometry sliders, only icon size passes two extra true arguments, the same
        // pair the text-size slider uses.
        IntSlider(stringResource(R.string.wpfb_icon_size), prefs.iconSize, 0..40, " dp", true, true)
    }
}
