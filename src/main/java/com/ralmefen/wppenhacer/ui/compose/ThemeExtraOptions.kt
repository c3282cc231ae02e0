/*
 * Builds the extra-options panel for a theme as an object that callers invoke with a Composer and
 * change flags. One ThemesPrefs supplies every option value shown, through its .state fields. Each
 * control writes back through ThemeChoiceAction, ThemeSelectAction or ThemeOptionSetter, which are
 * built from prefs and a number. The content lambda picks one of two layouts by variant. Each
 * layout stacks wallpaper tiles loaded from the app's assets, a dim slider shown only while a real
 * wallpaper is enabled, accent choices, toggles and a floating bar button that calls onClick.
 */
package com.ralmefen.wppenhacer.ui.compose

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.github.cq61tech.whatsposed.R

/**
 * Opções extras dos temas: MIUIX quando variant é 0, SkeuoUI nos restantes casos.
 */
class ThemeExtraOptions (
    val colorScheme: ColorScheme,
    val prefs: ThemesPrefs,
    val onClick: () -> Unit,
    val items: List<String>,
    val context: Context,
    val variant: Int,
): Function2<androidx.compose.runtime.Composer?, kotlin.Int, kotlin.Unit> {

    // O compilador Compose transforma este lambda num Function2<Composer, Int, Unit>.
    private val content: @Composable () -> Unit = {
        val colorScheme = colorScheme
        val prefs = prefs
        when (variant) {
            // Chosen only when variant equals 0; any other value, negative or larger, falls to the
            // SkeuoUI branch below. The wallpaper flag and id read here are shared by the tile row
            // and by the condition that shows the dim slider.
            0 -> {
                val wpEnabled = prefs.miuixWallpaperEnabled
                val wpId = prefs.miuixWallpaperId
                // Every child of this column is separated by 8dp, so sections are set apart by
                // that spacing alone, without dividers.
                Column(
                    Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {

                    Text(
                        stringResource(R.string.theme_miuix_options_header),
                        style = MaterialTheme.typography.labelLarge,
                        color = colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                    )

                    Text(
                        stringResource(R.string.miuix_wallpaper_picker),
                        style = MaterialTheme.typography.bodySmall,
                        color = colorScheme.onSurfaceVariant,
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // One tile per entry of items, in list order, each with weight 1, so the
                        // row splits its width evenly: with 4 items the three 8dp gaps take 24dp
                        // and each tile gets a quarter of the rest. An empty list leaves the row
                        // empty.
                        for (id in items) {
                            // The "none" tile counts as selected when wallpapers are disabled or
                            // the stored id is "none"; any other tile needs both the enabled flag
                            // and an exact id match. Example: enabled false with id "x" stored
                            // highlights "none" and not "x".
                            val selected = when (id) {
                                "none" -> !wpEnabled.state || wpId.state == "none"
                                else -> wpEnabled.state && wpId.state == id
                            }
                            // The decoded image is kept across recompositions and keyed by id, so
                            // a different id at this position decodes again. The "none" tile never
                            // loads anything, and a missing asset, a null decode result or any
                            // other throwable leaves bmp null.
                            val bmp = remember(id) {
                                if (id == "none") null
                                else try {
                                    // The path is built from the id, so id "a" reads
                                    // miuix_wallpapers/a.jpg; use closes the stream whether
                                    // decoding succeeds or throws.
                                    context.assets.open("miuix_wallpapers/$id.jpg")
                                        .use { BitmapFactory.decodeStream(it)?.asImageBitmap() }
                                } catch (_: Throwable) {
                                    null
                                }
                            }

                            val shape = RoundedCornerShape(12.dp)
                            // Selected tiles get a 2.2dp primary border, and the others a 1dp
                            // outlineVariant border at half alpha, so unselected tiles recede.
                            val borderStroke =
                                BorderStroke(
                                    if (selected) 2.2.dp else 1.dp,
                                    if (selected) colorScheme.primary else colorScheme.outlineVariant.copy(alpha = 0.5f)
                                )

                            // The whole tile passes its id, prefs and 3 to ThemeChoiceAction on
                            // click. The highlight is not changed here; it comes only from the
                            // prefs values read above.
                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(64.dp)
                                    .clickable(onClick = ThemeChoiceAction(id, prefs, 3)),
                                shape = shape,
                                color = colorScheme.surfaceVariant,
                                border = borderStroke,
                            ) {
                                // Without a bitmap the surface stays empty and shows
                                // surfaceVariant under the border; the "none" tile always looks
                                // like this.
                                if (bmp != null) {
                                    Image(
                                        bitmap = bmp,
                                        contentDescription = null,
                                        contentScale = ContentScale.Crop,
                                        modifier = Modifier.fillMaxSize(),
                                    )
                                }
                            }
                        }
                    }

                    val wpDim = prefs.miuixWallpaperDim
                    // The dim controls appear only when wallpapers are enabled and a real id is
                    // stored, which is exactly when the "none" tile is not selected. Wrapping the
                    // label row and the slider in a Column keeps them together, without the
                    // parent's 8dp gap.
                    if (wpEnabled.state && wpId.state != "none") {
                        Column {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    stringResource(R.string.miuix_wallpaper_dim),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = colorScheme.onSurface,
                                )
                                // Shows the stored value as it is, so 35 is shown as "35%".
                                Text("${wpDim.state}%", style = MaterialTheme.typography.labelMedium, color = colorScheme.primary)
                            }

                            // The slider spans 10 to 80 continuously, with no steps, and passes
                            // each drag change to ThemeOptionSetter(prefs, 13). The thumb is drawn
                            // from wpDim.state, so it moves only when that state changes.
                            Slider(
                                value = wpDim.state.toFloat(),
                                onValueChange = ThemeOptionSetter(prefs, 13),
                                valueRange = 10f..80f,
                            )
                        }
                    }

                    Text(
                        stringResource(R.string.miuix_accent_label),
                        style = MaterialTheme.typography.bodySmall,
                        color = colorScheme.onSurfaceVariant,
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Only the exact string "green" selects green. Any other stored value
                        // shows blue as selected, so exactly one of the two buttons is always
                        // highlighted.
                        val isGreen = prefs.miuixAccentMode.state == "green"
                        val blueSelected = !isGreen
                        // Fixed colors that ignore colorScheme. They are used for the swatch, the
                        // border and the 16% tint of the selected button.
                        val blue = Color(0xFF0D84FF)
                        val green = Color(0xFF25D366)

                        // A new ThemeSelectAction is built with prefs and 3 on every click and
                        // called at once; the green button below does the same with 4.
                        Surface(
                            onClick = { ThemeSelectAction(prefs, 3)() },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            color = if (!isGreen) blue.copy(alpha = 0.16f) else colorScheme.surfaceVariant.copy(alpha = 0.5f),
                            border = BorderStroke(if (!isGreen) 1.6.dp else 1.dp, if (!isGreen) blue else colorScheme.outlineVariant),
                        ) {
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 10.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // A 16dp circle swatch, drawn in the accent color only when
                                    // its button is selected and in outlineVariant otherwise.
                                    Box(
                                        Modifier
                                            .size(16.dp)
                                            .background(if (blueSelected) blue else colorScheme.outlineVariant, CircleShape)
                                    )
                                    // The label object is run directly with the current composer
                                    // and change flags 0. Its third argument is 0 here and 1 in
                                    // the green button.
                                    AccentToggleLabel(blueSelected, colorScheme, 0).invoke(currentComposer, 0)
                                }
                            }
                        }

                        // Mirrors the blue button: the tint, the 1.6dp border and the swatch color
                        // all switch on isGreen.
                        Surface(
                            onClick = { ThemeSelectAction(prefs, 4)() },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            color = if (isGreen) green.copy(alpha = 0.16f) else colorScheme.surfaceVariant.copy(alpha = 0.5f),
                            border = BorderStroke(if (!isGreen) 1.dp else 1.6.dp, if (isGreen) green else colorScheme.outlineVariant),
                        ) {
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 10.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Box(
                                        Modifier
                                            .size(16.dp)
                                            .background(if (!blueSelected) green else colorScheme.outlineVariant, CircleShape)
                                    )
                                    AccentToggleLabel(blueSelected, colorScheme, 1).invoke(currentComposer, 0)
                                }
                            }
                        }
                    }

                    // Four switch rows, each reading one boolean from prefs and writing through
                    // ThemeOptionSetter with its own number: 14, 15, 16 and 12, in this order.
                    ThemeToggleRow(
                        stringResource(R.string.miuix_opt_misans),
                        prefs.miuixTypography.state,
                        ThemeOptionSetter(prefs, 14),
                    )
                    ThemeToggleRow(
                        stringResource(R.string.miuix_opt_dialogs),
                        prefs.miuixDialogs.state,
                        ThemeOptionSetter(prefs, 15),
                    )
                    ThemeToggleRow(
                        stringResource(R.string.miuix_opt_squircle),
                        prefs.miuixSquircleUi.state,
                        ThemeOptionSetter(prefs, 16),
                    )
                    ThemeToggleRow(
                        stringResource(R.string.miuix_opt_bubbles),
                        prefs.miuixBubbles.state,
                        ThemeOptionSetter(prefs, 12),
                    )

                    // Adds 4dp to the column's two 8dp gaps, so the button sits 20dp below the
                    // last toggle row instead of 8dp.
                    Spacer(Modifier.height(4.dp))

                    // Both variants call the same onClick for their floating bar button. Only the
                    // button style differs: filled here, outlined in SkeuoUI.
                    Button(
                        onClick = onClick,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Text(stringResource(R.string.theme_floating_bar))
                    }
                }
            }

            else -> {
                // Uses the same padding and 8dp spacing as the MIUIX column.
                Column(
                    Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {

                    Text(
                        stringResource(R.string.theme_skeuoui_options_header),
                        style = MaterialTheme.typography.labelLarge,
                        color = colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                    )

                    Text(
                        stringResource(R.string.skeuoui_wallpaper_picker),
                        style = MaterialTheme.typography.bodySmall,
                        color = colorScheme.onSurfaceVariant,
                    )

                    // Read after the headers, unlike in the MIUIX branch, but used the same way:
                    // for tile selection, for the dim visibility check and for the slider value.
                    val wpEnabled = prefs.skeuoWallpaperEnabled
                    val wpId = prefs.skeuoWallpaperId
                    val wpDim = prefs.skeuoWallpaperDim

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Uses the same selection rule as the MIUIX tiles. Tiles here are 48dp
                        // high with 10dp corners and a 2dp or 1dp border, and their Surface keeps
                        // its default color.
                        for (id in items) {
                            val selected = when (id) {
                                "none" -> !wpEnabled.state || wpId.state == "none"
                                else -> wpEnabled.state && wpId.state == id
                            }
                            // Keeps the decoded Bitmap rather than an ImageBitmap, so
                            // asImageBitmap runs each time the Image below is composed. Failures
                            // and the "none" id give null, as in the MIUIX branch.
                            val bmp = remember(id) {
                                if (id == "none") null
                                else try {
                                    // Same path pattern under skeuoui_wallpapers, so id "a" reads
                                    // skeuoui_wallpapers/a.jpg.
                                    context.assets.open("skeuoui_wallpapers/$id.jpg")
                                        .use { BitmapFactory.decodeStream(it) }
                                } catch (_: Throwable) {
                                    null
                                }
                            }

                            val shape = RoundedCornerShape(10.dp)
                            val borderStroke =
                                BorderStroke(if (selected) 2.dp else 1.dp, if (selected) colorScheme.primary else colorScheme.outlineVariant)

                            // Clicks pass the id, prefs and 0 to ThemeChoiceAction, where the
                            // MIUIX tiles pass 3.
                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(48.dp)
                                    .clickable(onClick = ThemeChoiceAction(id, prefs, 0)),
                                shape = shape,
                                border = borderStroke,
                            ) {
                                // The 10% black layer is drawn over the image only when a bitmap
                                // exists, so an empty tile stays unshaded.
                                if (bmp != null) {
                                    Image(
                                        bitmap = bmp.asImageBitmap(),
                                        contentDescription = null,
                                        contentScale = ContentScale.Crop,
                                        modifier = Modifier.fillMaxSize(),
                                    )
                                    // overlay discreto
                                    Box(
                                        Modifier
                                            .fillMaxSize()
                                            .background(Color.Black.copy(alpha = 0.10f))
                                    )
                                }
                            }
                        }
                    }

                    // Unlike in the MIUIX branch, the label row and the slider are direct children
                    // of the parent column, so 8dp separates them.
                    if (wpEnabled.state && wpId.state != "none") {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                stringResource(R.string.skeuoui_wallpaper_dim),
                                style = MaterialTheme.typography.bodySmall,
                                color = colorScheme.onSurfaceVariant,
                            )
                            Text("${wpDim.state}%", style = MaterialTheme.typography.labelSmall, color = colorScheme.primary)
                        }

                        // A continuous range from 8 to 75, fed to ThemeOptionSetter(prefs, 8); the
                        // thumb follows wpDim.state.
                        Slider(
                            value = wpDim.state.toFloat(),
                            onValueChange = ThemeOptionSetter(prefs, 8),
                            valueRange = 8f..75f,
                        )
                    }

                    Text(
                        stringResource(R.string.skeuoui_accent_label),
                        style = MaterialTheme.typography.bodySmall,
                        color = colorScheme.onSurfaceVariant,
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each stored id is paired with its label resource. The list order sets
                        // the left-to-right order of the chips, which share the width equally with
                        // 6dp gaps.
                        val accentItems = listOf(
                            "green" to R.string.skeuoui_accent_green,
                            "silver" to R.string.skeuoui_accent_silver,
                            "blue" to R.string.skeuoui_accent_blue,
                            "monet" to R.string.skeuoui_accent_monet,
                        )
                        for ((id, labelRes) in accentItems) {
                            // An exact string match against the stored accent. A stored value
                            // outside these four highlights no chip, unlike the MIUIX pair, where
                            // any value other than green shows blue.
                            val selected = prefs.skeuoAccentMode.state == id
                            val shape = RoundedCornerShape(10.dp)
                            val containerColor = if (selected) colorScheme.primaryContainer else colorScheme.surfaceVariant.copy(alpha = 0.5f)
                            val borderColor = if (selected) colorScheme.primary else colorScheme.outlineVariant

                            // Each chip passes its id, prefs and 1 to ThemeChoiceAction; the dock
                            // chips below pass 2.
                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable(onClick = ThemeChoiceAction(id, prefs, 1)),
                                shape = shape,
                                color = containerColor,
                                border = BorderStroke(1.dp, borderColor),
                            ) {
                                // The text styling comes from OptionChipLabel, run with the
                                // current composer and change flags 0; the dock chips pass 1 as
                                // its last argument.
                                OptionChipLabel(labelRes, selected, colorScheme, 0).invoke(currentComposer, 0)
                            }
                        }
                    }

                    Text(
                        stringResource(R.string.skeuoui_dock_material),
                        style = MaterialTheme.typography.bodySmall,
                        color = colorScheme.onSurfaceVariant,
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Two materials, glass and metal. A stored value that matches neither
                        // leaves both chips unselected.
                        val dockMatItems = listOf(
                            "glass" to R.string.skeuoui_dock_glass,
                            "metal" to R.string.skeuoui_dock_metal,
                        )
                        for ((id, labelRes) in dockMatItems) {
                            val selected = prefs.skeuoDockMaterial.state == id
                            val shape = RoundedCornerShape(10.dp)
                            val containerColor = if (selected) colorScheme.primaryContainer else colorScheme.surfaceVariant.copy(alpha = 0.5f)
                            val borderColor = if (selected) colorScheme.primary else colorScheme.outlineVariant

                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable(onClick = ThemeChoiceAction(id, prefs, 2)),
                                shape = shape,
                                color = containerColor,
                                border = BorderStroke(1.dp, borderColor),
                            ) {
                                OptionChipLabel(labelRes, selected, colorScheme, 1).invoke(currentComposer, 0)
                            }
                        }
                    }

                    // The triples of label resource, current boolean and setter are rebuilt on
                    // each composition, so the switches show the values read at this point. The
                    // setter numbers are 9, 10 and 11.
                    val toggles = listOf(
                        Triple(R.string.skeuoui_opt_dialogs, prefs.skeuoDialogs.state, ThemeOptionSetter(prefs, 9)),
                        Triple(R.string.skeuoui_opt_tactile, prefs.skeuoTactileUi.state, ThemeOptionSetter(prefs, 10)),
                        Triple(R.string.skeuoui_opt_bubbles, prefs.skeuoBubbles.state, ThemeOptionSetter(prefs, 11)),
                    )

                    // Destructuring turns each triple into one row, in list order.
                    for ((labelRes, checked, onChecked) in toggles) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Weight 1 gives the label all the space the switch does not need, so
                            // a long label wraps rather than pushing the switch off the row.
                            Text(stringResource(labelRes), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            Switch(checked = checked, onCheckedChange = onChecked)
                        }
                    }

                    OutlinedButton(
                        onClick = onClick,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.theme_floating_bar))
                    }
                }
            }
        }
    }

    /**
     * Lets the object be called like a composable function, as done here for AccentToggleLabel and
     * OptionChipLabel. The composer and change bits passed in go straight to content, which holds
     * the whole panel. The unchecked cast is the reason for the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(composer: androidx.compose.runtime.Composer?, changed: kotlin.Int) {
        (content as (Composer?, Int) -> Unit).invoke(composer, changed)
    }
}
