/*
 * Fills a settings column with the controls for one named section, each bound to a preference in
 * prefs. Switches write booleans, sliders write rounded integers and segmented rows write string
 * keys. The enabled flag gates each control. Any section name other than the three listed falls
 * through to the master switch and the preset picker.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.cq61tech.whatsposed.R
import kotlin.math.roundToInt

@Composable
private fun ColumnScope.PrefsSection(
    section: String,
    prefs: MaterialExpressivePrefs,
    enabled: Boolean,
) {
    when (section) {
        "modules" -> {
            // The preview reads chatsCards, searchPill and expressiveFab back from these same
            // fields, so toggling them changes the mock chat list.
            SwitchRow(stringResource(R.string.wpme_chats_cards), stringResource(R.string.wpme_chats_cards_sum), prefs.chatsCards.state, enabled) { prefs.chatsCards.value = it }
            SwitchRow(stringResource(R.string.wpme_settings_cards), stringResource(R.string.wpme_settings_cards_sum), prefs.settingsCards.state, enabled) { prefs.settingsCards.value = it }
            SwitchRow(stringResource(R.string.wpme_search_pill), stringResource(R.string.wpme_search_pill_sum), prefs.searchPill.state, enabled) { prefs.searchPill.value = it }
            SwitchRow(stringResource(R.string.wpme_chat_composer), stringResource(R.string.wpme_chat_composer_sum), prefs.chatComposer.state, enabled) { prefs.chatComposer.value = it }
            SwitchRow(stringResource(R.string.wpme_expressive_fab), stringResource(R.string.wpme_expressive_fab_sum), prefs.expressiveFab.state, enabled) { prefs.expressiveFab.value = it }
            SwitchRow(stringResource(R.string.wpme_dialogs), stringResource(R.string.wpme_dialogs_sum), prefs.styleDialogs.state, enabled) { prefs.styleDialogs.value = it }
            SwitchRow(stringResource(R.string.wpme_sync_bubble), stringResource(R.string.wpme_sync_bubble_sum), prefs.syncBubble.state, enabled) { prefs.syncBubble.value = it }
        }
        "colors" -> {
            // The first item of each pair is the value stored in prefs, so these keys must match
            // the strings SegmentedOptions compares against, such as "monet".
            val sources = listOf("monet" to stringResource(R.string.wpme_source_monet), "neutral" to stringResource(R.string.wpme_source_neutral), "custom" to stringResource(R.string.wpme_source_custom))
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                SegmentedOptions(sources, prefs, enabled, 2)
            }
            // Intensity is disabled only for the neutral source, and the slider's float is rounded
            // before storing, so 62.4 stores 62.
            SliderRow(stringResource(R.string.wpme_monet_intensity), prefs.monetIntensity.state.toFloat(), 0f..100f, "%", enabled && prefs.colorSource.state != "neutral") { prefs.monetIntensity.value = it.roundToInt() }
            // Without monet the accent sync switch is not shown at all, rather than shown
            // disabled.
            if (prefs.monetAvailable) {
                SwitchRow(stringResource(R.string.wpme_sync_accent), stringResource(R.string.wpme_sync_accent_sum), prefs.accentSyncState, enabled) { prefs.setSyncAccentEngine(it) }
            }
        }
        "shape" -> {
            val styles = listOf("segmented" to stringResource(R.string.wpme_style_segmented), "rounded" to stringResource(R.string.wpme_style_rounded), "soft" to stringResource(R.string.wpme_style_soft))
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                SegmentedOptions(styles, prefs, enabled, 1)
            }
            // Corner radius is limited to 10 to 30dp and the gap to 0 to 8dp, and both store whole
            // numbers after rounding.
            SliderRow(stringResource(R.string.wpme_corner_radius), prefs.cornerRadius.state.toFloat(), 10f..30f, "dp", enabled) { prefs.cornerRadius.value = it.roundToInt() }
            SliderRow(stringResource(R.string.wpme_card_gap), prefs.cardGap.state.toFloat(), 0f..8f, "dp", enabled) { prefs.cardGap.value = it.roundToInt() }
            // The outline has a visible effect in the preview only while chat cards are on.
            SwitchRow(stringResource(R.string.wpme_card_outline), stringResource(R.string.wpme_card_outline_sum), prefs.cardOutline.state, enabled) { prefs.cardOutline.value = it }
            SwitchRow(stringResource(R.string.wpme_hide_dividers), stringResource(R.string.wpme_hide_dividers_sum), prefs.hideDividers.state, enabled) { prefs.hideDividers.value = it }
        }
        else -> {
            // This switch takes the enabled argument as its checked value and writes toggles to
            // prefs.enabled.
            SwitchRow(stringResource(R.string.wpme_enable), stringResource(R.string.wpme_enable_sum), enabled) { prefs.enabled.value = it }
            // Presets are single choice, and picking one calls applyPreset with its key.
            val presets = listOf("qpr2" to stringResource(R.string.wpme_preset_qpr2), "subtle" to stringResource(R.string.wpme_preset_subtle), "full" to stringResource(R.string.wpme_preset_full))
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                SegmentedOptions(presets, prefs, enabled, 0)
            }
        }
    }
}

/**
 * The Material Expressive screen: a header with the back button, the master switch with the
 * presets, the preview, then the modules, colours and shape cards. Every control but the master
 * switch follows the master switch's state.
 */
@Composable
internal fun MaterialExpressiveScreen(prefs: MaterialExpressivePrefs, onBack: () -> Unit) {
    val enabled = prefs.enabled.state
    ScreenColumn {
        ScreenHeader(stringResource(R.string.wpme_title), onBack)
        SectionCard(stringResource(R.string.wpme_section_general), null) { PrefsSection("master", prefs, enabled) }
        ExpressivePreview(prefs)
        SectionCard(stringResource(R.string.wpme_section_modules), null) { PrefsSection("modules", prefs, enabled) }
        SectionCard(stringResource(R.string.wpme_section_colors), null) { PrefsSection("colors", prefs, enabled) }
        SectionCard(stringResource(R.string.wpme_section_shape), null) { PrefsSection("shape", prefs, enabled) }
    }
}

/**
 * Works out PreviewContent's colours and sizes from the prefs: the colour source picks the tone
 * (Monet the primary, custom the tertiary, neutral the grey one) and the intensity blends it in from
 * the grey one; the card style sets the inner corners (segmented small joins, soft half the radius,
 * rounded the full radius).
 */
@Composable
private fun ExpressivePreview(prefs: MaterialExpressivePrefs) {
    val scheme = MaterialTheme.colorScheme
    val amount = if (prefs.colorSource.state == "neutral") 0f else prefs.monetIntensity.state / 100f
    val custom = prefs.colorSource.state == "custom"
    fun tone(neutral: Color, tinted: Color) = lerp(neutral, tinted, amount)
    val r = prefs.cornerRadius.state.toFloat()
    val rSoft = when (prefs.cardStyle.state) {
        "rounded" -> r
        "soft" -> r / 2
        else -> 4f
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.extraLarge,
        colors = CardDefaults.cardColors(containerColor = scheme.surface),
    ) {
        PreviewContent(
            prefs,
            accent = tone(scheme.surfaceVariant, if (custom) scheme.tertiaryContainer else scheme.primaryContainer),
            accentContainer = tone(scheme.onSurfaceVariant, if (custom) scheme.onTertiaryContainer else scheme.onPrimaryContainer),
            tonal = tone(scheme.surfaceVariant, scheme.secondaryContainer),
            outline = scheme.outlineVariant,
            gap = prefs.cardGap.state.toFloat(),
            scheme = scheme,
            r = r,
            rSoft = rSoft,
            cardColor = scheme.surfaceContainerHigh,
        )
    }
}
