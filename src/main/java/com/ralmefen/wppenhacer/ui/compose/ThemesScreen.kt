/*
 * Builds the Themes hub screen and the per-theme option panels. ThemesScreen reads the active
 * theme name from prefs and marks the matching ThemeCard as selected. Each card gets a
 * ThemeSelectAction with its own id. The screen then runs ThemeOptionsContent for each panel id
 * with the same active name, prefs and context. The panels write preferences through
 * ThemeOptionSetter or ThemeExtraOptions. RestartHostAction relaunches the host app so the stored
 * choices take effect.
 */
package com.ralmefen.wppenhacer.ui.compose

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.github.cq61tech.whatsposed.R

/** The wallpapers that the MIUIX and SkeuoUI pickers offer: "none" and the bundled assets. */
val THEME_WALLPAPERS = listOf("none", "wp1")

/**
 * The Themes hub: a header with the back button, a card for each theme (choosing one runs
 * [ThemeSelectAction]), then the options panel of the chosen theme and the restart button
 * ([ThemeOptionsContent]).
 */
@Composable
fun ThemesScreen(prefs: ThemesPrefs, onBack: () -> Unit) {
    // The colour scheme is read once here so the back arrow can take its onBackground colour
    // directly.
    val scheme = MaterialTheme.colorScheme
    val context = LocalContext.current
    // Each card compares this name with its own fixed string, so a name matching none of them
    // leaves every card unselected.
    val active = prefs.activeTheme.state
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).safeDrawingPadding().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // stringResource is read here in composable scope because the semantics block that
            // uses the label is not composable.
            val back = stringResource(R.string.wpui_back)
            IconButton(onClick = onBack, modifier = Modifier.semantics { contentDescription = back }) {
                // The colour is passed as its packed value converted to Long, which is the form
                // this call takes.
                WpThemeKt.BackArrowIcon_ek8zF_U(scheme.onBackground.value.toLong(), currentComposer, 0)
            }
            Text(stringResource(R.string.wpui_themes), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
        // The id given to ThemeSelectAction does not follow the card order (0, 1, 2, 5, 6), so
        // moving a card does not change which id it sends.
        ThemeCard(R.string.theme_default, R.string.theme_default_sum, active == "default", ThemeSelectAction(prefs, 0)) {
            RowsPreview(Color(0xFF075E54), Color(0xFF128C7E), Color(0xFF25D366))
        }
        ThemeCard(R.string.theme_ios27, R.string.theme_ios27_sum, active == "ios27", ThemeSelectAction(prefs, 1)) {
            RowsPreview(Color(0xFF1C1C1E), Color(0xFF3A3A3C), Color(0xFF0A84FF))
        }
        ThemeCard(R.string.theme_material_expressive, R.string.theme_material_expressive_sum, active == "material_expressive", ThemeSelectAction(prefs, 2)) {
            RowsPreview(Color(0xFF4F378B), Color(0xFF7D5260), Color(0xFFEADDFF))
        }
        ThemeCard(R.string.theme_skeuoui, R.string.theme_skeuoui_sum, active == "skeuoui", ThemeSelectAction(prefs, 5)) {
            // The mini previews of SkeuoUI and MIUIX go through ThemeMiniPreviewLambda with prefs.
            // The lambda is invoked directly with the current composer and flags 0.
            ThemeMiniPreviewLambda(prefs, 0).invoke(currentComposer, 0)
        }
        ThemeCard(R.string.theme_miuix, R.string.theme_miuix_sum, active == "miuix", ThemeSelectAction(prefs, 6)) {
            ThemeMiniPreviewLambda(prefs, 1).invoke(currentComposer, 0)
        }
        // The chosen theme's options panel (1 MIUIX, 2 iOS 27, 3 SkeuoUI), then the restart button (0).
        for (id in listOf(1, 2, 3, 0)) ThemeOptionsContent(active, prefs, context, id).invoke(currentComposer, 0)
    }
}

/** A theme to choose: its name, what it does and its preview; the chosen one is outlined. */
@Composable
private fun ThemeCard(title: Int, summary: Int, selected: Boolean, onSelect: ThemeSelectAction, preview: @Composable () -> Unit) {
    // A selected card differs in two ways: its container colour and a 2dp primary border.
    val scheme = MaterialTheme.colorScheme
    // Both the card and its RadioButton call the same onSelect, so tapping either one selects the
    // theme.
    Card(
        onClick = { onSelect() },
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.extraLarge,
        colors = CardDefaults.cardColors(containerColor = if (selected) scheme.primaryContainer else scheme.surfaceContainer),
        border = if (selected) BorderStroke(2.dp, scheme.primary) else null,
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the text column the remaining width, which keeps the radio
                // button at the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(stringResource(title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(stringResource(summary), style = MaterialTheme.typography.bodySmall)
                }
                RadioButton(selected = selected, onClick = { onSelect() })
            }
            preview()
        }
    }
}

/** The preview of a theme without a mini preview of its own: three rows (RowPreviewOrBackArrow) in its colours. */
@Composable
private fun RowsPreview(top: Color, bottom: Color, accent: Color) {
    // The width of 132dp matches PreviewFrame, so the plain and mini previews line up. The
    // gradient runs from top to bottom.
    Column(Modifier.width(132.dp).background(Brush.verticalGradient(listOf(top, bottom)), RoundedCornerShape(14.dp)).padding(vertical = 4.dp)) {
        // Each of the three rows gets the same accent, passed as its packed value converted to
        // Long.
        repeat(3) { RowPreviewOrBackArrow(accent.value.toLong()).invoke(currentComposer, 0) }
    }
}

/** The options card of a theme: the content of ThemeExtraOptions (0 MIUIX, 1 SkeuoUI). */
@Composable
fun ThemeOptionsCard(prefs: ThemesPrefs, onOpenFloatingBar: () -> Unit, variant: Int) {
    // variant is passed on to ThemeExtraOptions together with THEME_WALLPAPERS and the current
    // context. The card only supplies the frame.
    Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.extraLarge) {
        ThemeExtraOptions(MaterialTheme.colorScheme, prefs, onOpenFloatingBar, THEME_WALLPAPERS, LocalContext.current, variant)
            .invoke(currentComposer, 0)
    }
}

/**
 * This wrapper fixes variant 0.
 */
@Composable
fun MiuixOptionsPanel(prefs: ThemesPrefs, onOpenFloatingBar: () -> Unit) = ThemeOptionsCard(prefs, onOpenFloatingBar, 0)

/**
 * This wrapper fixes variant 1.
 */
@Composable
fun SkeuoUiOptionsPanel(prefs: ThemesPrefs, onOpenFloatingBar: () -> Unit) = ThemeOptionsCard(prefs, onOpenFloatingBar, 1)

/** The iOS 27 options: its eight switches (ThemeOptionSetter, ids 0-7) and the floating bar button. */
@Composable
fun Ios27OptionsPanel(prefs: ThemesPrefs, onOpenFloatingBar: () -> Unit) {
    // The order of this list matters. forEachIndexed passes each index as the ThemeOptionSetter
    // classId, and setter branches 0-7 write these eight preferences in this same order, so
    // reordering the list would write each switch to another preference.
    val toggles = listOf(
        R.string.ios27_opt_oled_canvas to prefs.ios27OledCanvas, R.string.ios27_opt_header_search to prefs.ios27HeaderSearch,
        R.string.ios27_opt_glass_chat to prefs.ios27GlassChat, R.string.ios27_opt_glass_overlays to prefs.ios27GlassOverlays,
        R.string.ios27_opt_glass_fabs to prefs.ios27GlassFabs, R.string.ios27_opt_bubbles to prefs.ios27Bubbles,
        R.string.ios27_opt_typography to prefs.ios27Typography, R.string.ios27_opt_contact_cards to prefs.ios27ContactCards,
    )
    Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.extraLarge) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                stringResource(R.string.theme_ios27_options_header), style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold,
            )
            toggles.forEachIndexed { i, (label, state) ->
                WpThemeKt.ThemeToggleRow(stringResource(label), state.state, ThemeOptionSetter(prefs, i), currentComposer, 0)
            }
            // The button ends up 12dp below the last switch: 4dp from this spacer plus the
            // column's 8dp spacing on both sides of it.
            Spacer(Modifier.height(4.dp))
            Button(onClick = onOpenFloatingBar, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
                Text(stringResource(R.string.theme_floating_bar))
            }
        }
    }
}

/** A theme option: its label and a switch. */
@Composable
fun ThemeToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The label takes all spare width through weight(1f), so a long label wraps instead of pushing
    // the switch out of the row.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // The row keeps no state of its own; the switch moves only when the caller passes a new
        // checked value.
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/** The back arrow of SchemeSwatch, drawn in [color]. */
@Composable
fun BackArrowIcon(color: Color) {
    // Only onBackground is replaced in a copy of the scheme, and SchemeSwatch selector 0 draws the
    // arrow from that scheme.
    SchemeSwatch(MaterialTheme.colorScheme.copy(onBackground = color), 0).invoke(currentComposer, 0)
}

/** The restart button's content (ThemeOptionsContent, id 0). */
val optionsButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.restart_whatsapp)) }

/**
 * The restart button's action: starts the host app's launch activity in a fresh task, so that it
 * starts again with the settings chosen here (every control stores its key at once). Nothing
 * happens when the host isn't installed.
 */
class RestartHostAction(
    @Suppress("UNUSED_PARAMETER") themeName: String,
    @Suppress("UNUSED_PARAMETER") prefs: ThemesPrefs,
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") classId: Int,
) : () -> Unit {
    override fun invoke() {
        // getLaunchIntentForPackage returns null when the package has no launch activity or isn't
        // installed, and the early return then skips the start.
        val launch = context.packageManager.getLaunchIntentForPackage(HOST_PACKAGE) ?: return
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. With
        // FLAG_ACTIVITY_CLEAR_TASK, the host's existing task is cleared, so it starts fresh from
        // its launch activity.
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    companion object {
        /**
         * This is the package name used to look up the launch intent.
         */
        const val HOST_PACKAGE = "com.whatsapp"
    }
}
