/*
 * Composes two appearance sections and one inner piece, chosen by classId. Id 0 builds the theme
 * section: a segmented row of system, light and dark modes, a monet switch, an accent color chip
 * row when monet is off or unsupported, and an amoled switch. Id 1 builds the dock section of
 * switches and sliders, and any other id fills in the segmented row, which section 0 gets by
 * building a new ThemeAndDockSection(prefs, 2) as the row's content. Every control reads its value
 * from prefs and writes back through a callback held in the composition, recreated only when prefs
 * or the item key changes.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.ralmefen.wppenhacer.ui.compose

import android.os.Build
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.dp
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as RowKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as SizeKt
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as ChipKt
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope as SingleChoiceSegmentedButtonScopeWrapper
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as SwitchKt
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as TextKt
import androidx.compose.material3.Typography
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls as TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import io.github.cq61tech.whatsposed.R

@Suppress("UNCHECKED_CAST")
class ThemeAndDockSection(val prefs: WpPrefs, val classId: Int) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val wpPrefs = prefs
        val empty = Composer.Empty
        when (classId) {
            0 -> {
                val composer = p2 as GapComposer
                val intValue = p3 as Int
                // The whole theme section is skipped when shouldExecute declines, and
                // skipToGroupEnd leaves the earlier output in place.
                if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16)) {
                    // This full-width segmented row takes this same class with classId 2 as its
                    // content, and that instance receives the row scope as p1.
                    SwitchKt.SingleChoiceSegmentedButtonRow_uFdPcIQ(
                        SizeKt.fillMaxWidth(Modifier, 1.0f), 0.0f,
                        ThemeCalls.rememberComposableLambda(-332958429, ThemeAndDockSection(wpPrefs, 2), composer),
                        composer, 390
                    )
                    val stringResource = StringCalls.stringResource(R.string.wpui_monet, composer)
                    val stringResource2 = StringCalls.stringResource(R.string.wpui_monet_summary, composer)
                    val booleanValue = wpPrefs.monetState
                    val sdkInt = Build.VERSION.SDK_INT
                    // Monet is offered only on API level 31 or later; monetAvailable is handed to
                    // SwitchRow along with the current monetState and is false on older devices.
                    val monetAvailable = sdkInt >= 31
                    val changedInstance = composer.changedInstance(wpPrefs)
                    var onMonetChange = composer.rememberedValue()
                    if (changedInstance || onMonetChange === empty) {
                        // AppearanceSetter id 0 sets monetState and saves wae_color_mode as monet
                        // or preset.
                        onMonetChange = AppearanceSetter(wpPrefs, 0)
                        composer.updateRememberedValue(onMonetChange)
                    }
                    SwitchRow(stringResource, stringResource2, booleanValue, monetAvailable, onMonetChange as (Boolean) -> Unit, composer, 3072, 0)
                    // When monet is on and supported, an empty group stands in place of the accent
                    // row. The two branches use different replace-group keys, so flipping monet
                    // swaps the accent row in or out instead of mixing their slots. For example,
                    // on API 30 with monetState true the accent chips still show.
                    if (wpPrefs.monetState && sdkInt >= 31) {
                        composer.startReplaceGroup(-575003340)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-576051791)
                        TextKt.Text_Nvy7gAk(
                            StringCalls.stringResource(R.string.wpui_accent, composer), null, 0L, 0L, null, 0L, null, 0L, 0,
                            false, 0, 0, (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge,
                            composer, 0, 0, 131070
                        )
                        // This is the same scrolling chip-row layout as in FontSection: a scroll
                        // modifier, a row policy with 8 dp spacing, then a layout node that is
                        // created on first composition and reused afterwards.
                        val horizontalScroll = ImageKt.`horizontalScroll$default`(ImageKt.rememberScrollState(composer))
                        val rowMeasurePolicy = RowKt.rowMeasurePolicy(
                            Arrangement.spacedBy(8.0.dp),
                            Alignment.Top, composer, 6
                        )
                        val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                        val currentCompositionLocalScope = composer.currentCompositionLocalScope()
                        val materializeModifier = AbsoluteAlignment.materializeModifier(composer, horizontalScroll)
                        val constructor = ComposeUiNode.Constructor
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                        Updater.set_impl(composer, currentCompositionLocalScope, ComposeUiNode.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                        Updater.set_impl(composer, materializeModifier, ComposeUiNode.SetModifier)
                        // Three closing calls follow the loop: end(false) closes this chip group,
                        // end(true) closes the row node, and the last end(false) closes the else
                        // branch's replace group opened above.
                        composer.startReplaceGroup(-223511694)
                        // Each pair holds a preset key, which is compared with presetState and
                        // passed to AppearanceSelect, and the string shown on its chip.
                        val presets = listOf(
                            Pair("green", R.string.wpui_color_green),
                            Pair("blue", R.string.wpui_color_blue),
                            Pair("cyan", R.string.wpui_color_cyan),
                            Pair("purple", R.string.wpui_color_purple),
                            Pair("orange", R.string.wpui_color_orange),
                            Pair("red", R.string.wpui_color_red),
                            Pair("pink", R.string.wpui_color_pink),
                        )
                        for ((preset, labelRes) in presets) {
                            // Only the chip whose key equals presetState is selected; if
                            // presetState matches none of the seven keys, no chip shows as
                            // selected.
                            val areEqual = wpPrefs.presetState == preset
                            // changed(preset) compares by equality, so the cached AppearanceSelect
                            // callback is kept while the same key string stays in this position of
                            // the loop.
                            val changed = composer.changedInstance(wpPrefs) or composer.changed(preset)
                            var onSelect = composer.rememberedValue()
                            if (changed || onSelect === empty) {
                                onSelect = AppearanceSelect(19, wpPrefs, preset)
                                composer.updateRememberedValue(onSelect)
                            }
                            // LabelText with classId 0 renders labelRes as the chip label.
                            ChipKt.FilterChip(
                                areEqual, onSelect as () -> Unit,
                                ThemeCalls.rememberComposableLambda(866268115, LabelText(labelRes, 0), composer),
                                null, false, null, null, null, null, composer, 384, 4088
                            )
                        }
                        composer.end(false)
                        composer.end(true)
                        composer.end(false)
                    }
                    // The amoled switch comes after both branches, so it shows whether or not the
                    // accent row is present.
                    val amoledTitle = StringCalls.stringResource(R.string.wpui_amoled, composer)
                    val amoledState = wpPrefs.amoled.getState()
                    val changedInstance1 = composer.changedInstance(wpPrefs)
                    var onAmoledChange = composer.rememberedValue()
                    if (changedInstance1 || onAmoledChange === empty) {
                        // AppearanceSetter id 1 writes the switch value to amoled.
                        onAmoledChange = AppearanceSetter(wpPrefs, 1)
                        composer.updateRememberedValue(onAmoledChange)
                    }
                    SwitchRow(amoledTitle, null, amoledState, false, onAmoledChange as (Boolean) -> Unit, composer, 48, 8)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val composer2 = p2 as GapComposer
                val intValue4 = p3 as Int
                // The dock section is likewise skipped as a whole when shouldExecute declines.
                if (composer2.shouldExecute(intValue4 and 1, (intValue4 and 0x11) != 16)) {
                    val floatingTitle = StringCalls.stringResource(R.string.wpui_dock_floating, composer2)
                    val floatingSummary = StringCalls.stringResource(R.string.wpui_dock_floating_summary, composer2)
                    // dockFloating and dockLabels are used twice: for their own switches and as
                    // the fifth SliderRow argument of dependent sliders, where width and bottom
                    // follow dockFloating and text size follows dockLabels.
                    val dockFloating = wpPrefs.dockFloating
                    val dockLabels = wpPrefs.dockLabels
                    val floatingState = dockFloating.getState()
                    val changedInstance = composer2.changedInstance(wpPrefs)
                    var onFloatingChange = composer2.rememberedValue()
                    if (changedInstance || onFloatingChange === empty) {
                        onFloatingChange = AppearanceSetter(wpPrefs, 6)
                        composer2.updateRememberedValue(onFloatingChange)
                    }
                    SwitchRow(floatingTitle, floatingSummary, floatingState, false, onFloatingChange as (Boolean) -> Unit, composer2, 0, 8)
                    val widthTitle = StringCalls.stringResource(R.string.wpui_dock_width, composer2)
                    val widthState = wpPrefs.dockWidth.getState()
                    val widthRange = 50.0f..100.0f
                    // Width, from 50 to 100 percent and written by id 7, gets the current
                    // dockFloating value as its fifth argument, so turning floating off changes
                    // what this slider receives.
                    val widthEnabled = dockFloating.getState()
                    val changedInstance1 = composer2.changedInstance(wpPrefs)
                    var onWidthChange = composer2.rememberedValue()
                    if (changedInstance1 || onWidthChange === empty) {
                        onWidthChange = AppearanceSetter(wpPrefs, 7)
                        composer2.updateRememberedValue(onWidthChange)
                    }
                    SliderRow(widthTitle, widthState, widthRange, "%", widthEnabled, onWidthChange as (Float) -> Unit, composer2, 3072, 16)
                    val heightTitle = StringCalls.stringResource(R.string.wpui_dock_height, composer2)
                    val heightState = wpPrefs.dockHeight.getState()
                    // Height runs from 48 to 96 dp (id 8) and opacity from 30 to 100 percent (id
                    // 9); both pass false as the fifth argument, whatever the switch states are.
                    val heightRange = 48.0f..96.0f
                    val changedInstance2 = composer2.changedInstance(wpPrefs)
                    var onHeightChange = composer2.rememberedValue()
                    if (changedInstance2 || onHeightChange === empty) {
                        onHeightChange = AppearanceSetter(wpPrefs, 8)
                        composer2.updateRememberedValue(onHeightChange)
                    }
                    SliderRow(heightTitle, heightState, heightRange, " dp", false, onHeightChange as (Float) -> Unit, composer2, 3072, 48)
                    val opacityTitle = StringCalls.stringResource(R.string.wpui_dock_opacity, composer2)
                    val opacityState = wpPrefs.dockOpacity.getState()
                    val opacityRange = 30.0f..100.0f
                    val changedInstance3 = composer2.changedInstance(wpPrefs)
                    var onOpacityChange = composer2.rememberedValue()
                    if (changedInstance3 || onOpacityChange === empty) {
                        onOpacityChange = AppearanceSetter(wpPrefs, 9)
                        composer2.updateRememberedValue(onOpacityChange)
                    }
                    SliderRow(opacityTitle, opacityState, opacityRange, "%", false, onOpacityChange as (Float) -> Unit, composer2, 3072, 48)
                    val textTitle = StringCalls.stringResource(R.string.wpui_dock_text, composer2)
                    val textState = wpPrefs.dockTextSize.getState()
                    // Text size runs from 8 to 14 sp and is written by id 10; its fifth argument
                    // follows dockLabels.
                    val textRange = 8.0f..14.0f
                    val textEnabled = dockLabels.getState()
                    val changedInstance4 = composer2.changedInstance(wpPrefs)
                    var onTextChange = composer2.rememberedValue()
                    if (changedInstance4 || onTextChange === empty) {
                        onTextChange = AppearanceSetter(wpPrefs, 10)
                        composer2.updateRememberedValue(onTextChange)
                    }
                    SliderRow(textTitle, textState, textRange, " sp", textEnabled, onTextChange as (Float) -> Unit, composer2, 3072, 16)
                    val bottomTitle = StringCalls.stringResource(R.string.wpui_dock_bottom, composer2)
                    val bottomState = wpPrefs.dockBottom.getState()
                    // Bottom runs from 0 to 32 dp and is written by id 11; like width, its fifth
                    // argument follows dockFloating.
                    val bottomRange = 0.0f..32.0f
                    val bottomEnabled = dockFloating.getState()
                    val changedInstance5 = composer2.changedInstance(wpPrefs)
                    var onBottomChange = composer2.rememberedValue()
                    if (changedInstance5 || onBottomChange === empty) {
                        onBottomChange = AppearanceSetter(wpPrefs, 11)
                        composer2.updateRememberedValue(onBottomChange)
                    }
                    SliderRow(bottomTitle, bottomState, bottomRange, " dp", bottomEnabled, onBottomChange as (Float) -> Unit, composer2, 3072, 16)
                    val labelsTitle = StringCalls.stringResource(R.string.wpui_dock_labels, composer2)
                    val labelsState = dockLabels.getState()
                    val changedInstance6 = composer2.changedInstance(wpPrefs)
                    var onLabelsChange = composer2.rememberedValue()
                    if (changedInstance6 || onLabelsChange === empty) {
                        // Id 12 has no branch of its own in AppearanceSetter, so it falls to the
                        // else branch, which sets dockLabels.
                        onLabelsChange = AppearanceSetter(wpPrefs, 12)
                        composer2.updateRememberedValue(onLabelsChange)
                    }
                    SwitchRow(labelsTitle, null, labelsState, false, onLabelsChange as (Boolean) -> Unit, composer2, 48, 8)
                } else {
                    composer2.skipToGroupEnd()
                }
            }
            else -> {
                val wrapper = p1 as SingleChoiceSegmentedButtonScopeWrapper
                val composer3 = p2 as GapComposer
                var flags = p3 as Int
                // When the caller left the scope's change bits (mask 6) unset, they are filled in
                // here by comparing wrapper: 4 if it changed, 2 if not. The mask 0x13 check below
                // then includes that result.
                if ((flags and 6) == 0) {
                    flags = flags or if (composer3.changed(wrapper)) 4 else 2
                }
                if (composer3.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    // List order sets each button's position: mode 0 first, then 2, then 1, where
                    // mode is the value stored in themeState and the label is the string shown.
                    val themes = listOf(
                        Pair(0, R.string.wpui_theme_system),
                        Pair(2, R.string.wpui_theme_light),
                        Pair(1, R.string.wpui_theme_dark),
                    )
                    // Each iteration takes one remembered slot in order, and the list is fixed at
                    // three entries, so the slots line up across recompositions.
                    themes.forEachIndexed { index, (mode, labelRes) ->
                        val selected = wpPrefs.themeState == mode
                        // A button is selected when themeState equals its mode, so themeState 1
                        // highlights the third button.
                        val changed = composer3.changedInstance(wpPrefs) or composer3.changed(mode)
                        var onClick = composer3.rememberedValue()
                        if (changed || onClick === empty) {
                            // ThemeModeAction with classId 0 stores the mode in themeState, saves
                            // it as a string under thememode and applies it through
                            // ThemeModes.setThemeMode.
                            onClick = ThemeModeAction(wpPrefs, mode, 0)
                            composer3.updateRememberedValue(onClick)
                        }
                        // itemShape(index, 3) gives each button the shape for its position, so
                        // index 0 gets the leading shape and index 2 the trailing one; flags and
                        // 0xe passes the scope bits filled in above on to SegmentedButton.
                        SwitchKt.SegmentedButton(
                            wrapper, selected, onClick as () -> Unit,
                            SegmentedButtonDefaults.itemShape(index, themes.size, composer3), null, false, null,
                            null, null, null,
                            ThemeCalls.rememberComposableLambda(1720774626, LabelText(labelRes, 1), composer3),
                            composer3, flags and 0xe, 1016
                        )
                    }
                } else {
                    composer3.skipToGroupEnd()
                }
            }
        }
    }
}
