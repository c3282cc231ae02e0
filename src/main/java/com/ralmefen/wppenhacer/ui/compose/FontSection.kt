/*
 * Composes the font settings block: a horizontally scrolling row of filter chips, one per entry in
 * fonts, then an import button, four sliders for weight, round, scale and spacing, and a headline
 * tagline. Each control reads its current value from prefs and writes back through a callback held
 * in the composition, rebuilt only when prefs or the per-item key changes. The row is emitted as a
 * layout node step by step, so the node start, the chip group and the two end calls must stay
 * balanced and in this order. When shouldExecute declines, the whole body is skipped and the
 * earlier output is kept.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.ralmefen.wppenhacer.ui.compose

import androidx.activity.compose.ManagedActivityResultLauncher
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.dp
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as RowKt
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as ChipKt
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as TextKt
import androidx.compose.material3.Typography
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls as TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.node.ComposeUiNode
import io.github.cq61tech.whatsposed.R

@Suppress("UNCHECKED_CAST")
class FontSection(
    val launcher: ManagedActivityResultLauncher<*, *>,
    val prefs: WpPrefs,
    val fonts: List<AppFonts.Option>
) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val composer = p2 as GapComposer
        val intValue = p3 as Int
        // The body runs only when shouldExecute allows it; otherwise the else branch calls
        // skipToGroupEnd, so the composer keeps what it emitted last time.
        if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16)) {
            // Horizontal scrolling with a remembered scroll state lets the chip row be wider than
            // the screen and keeps its offset across recompositions.
            val horizontalScroll = ImageKt.`horizontalScroll$default`(ImageKt.rememberScrollState(composer))
            val rowMeasurePolicy = RowKt.rowMeasurePolicy(
                Arrangement.spacedBy(8.0.dp),
                Alignment.Top, composer, 6
            )
            // These values are gathered before the node starts because the set_impl calls write
            // them into the node right after it is created or reused.
            val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalScope = composer.currentCompositionLocalScope()
            val materializeModifier = AbsoluteAlignment.materializeModifier(composer, horizontalScroll)
            val constructor = ComposeUiNode.Constructor
            // On first composition (inserting) a new row node is built from
            // ComposeUiNode.Constructor, and later passes reuse the existing one; the set_impl
            // calls then refresh its measure policy, locals, key hash and modifier.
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
            // This group holds the chips and is closed by end(false) after the loop; end(true)
            // then closes the row node, so anything placed between those two calls would still
            // land inside the row.
            composer.startReplaceGroup(1385126564)
            val wpPrefs = prefs
            val empty = Composer.Empty
            for (option in fonts) {
                // A chip shows as selected when the stored fontId equals this option's id; an id
                // that matches no option leaves every chip unselected.
                val areEqual = wpPrefs.fontId.getState() == option.id
                // Each iteration uses one remembered slot in order, so the AppearanceSelect
                // callback is reused unless prefs or this option changed, or the slot still holds
                // Composer.Empty on first composition.
                val changedInstance = composer.changedInstance(wpPrefs) or composer.changedInstance(option)
                var rememberedValue = composer.rememberedValue()
                if (changedInstance || rememberedValue === empty) {
                    rememberedValue = AppearanceSelect(18, wpPrefs, option)
                    composer.updateRememberedValue(rememberedValue)
                }
                ChipKt.FilterChip(
                    areEqual, rememberedValue as () -> Unit,
                    ThemeCalls.rememberComposableLambda(1962034940, LabelContent(20, option), composer),
                    null, false, null, null, null, null, composer, 384, 4088
                )
            }
            composer.end(false)
            composer.end(true)
            // From here on the controls follow the row, outside both the chip group and the row
            // node.
            val stringResource = StringCalls.stringResource(R.string.wpui_font_import, composer)
            val managedActivityResultLauncher = launcher
            val changedInstance2 = composer.changedInstance(managedActivityResultLauncher)
            var rememberedValue2 = composer.rememberedValue()
            // The click callback built from LaunchFontPicker is rebuilt only when a different
            // launcher instance arrives or the slot is still empty.
            if (changedInstance2 || rememberedValue2 === empty) {
                rememberedValue2 = LaunchFontPicker(7, managedActivityResultLauncher)
                composer.updateRememberedValue(rememberedValue2)
            }
            WideOutlinedButton(stringResource, null, rememberedValue2 as () -> Unit, composer, 0)
            val weightTitle = StringCalls.stringResource(R.string.wpui_font_weight, composer)
            val weightState = wpPrefs.fontWeight.getState()
            // Weight spans 100 to 900 with no unit suffix, and changes go through AppearanceSetter
            // id 2, which sets fontWeight.
            val weightRange = 100.0f..900.0f
            // Every slider checks prefs again because each rememberedValue call consumes its own
            // slot; the calls must keep this order so each slot keeps matching its own callback.
            val changedInstance3 = composer.changedInstance(wpPrefs)
            var onWeightChange = composer.rememberedValue()
            if (changedInstance3 || onWeightChange === empty) {
                onWeightChange = AppearanceSetter(wpPrefs, 2)
                composer.updateRememberedValue(onWeightChange)
            }
            SliderRow(weightTitle, weightState, weightRange, "", false, onWeightChange as (Float) -> Unit, composer, 3072, 48)
            val roundTitle = StringCalls.stringResource(R.string.wpui_font_round, composer)
            val roundState = wpPrefs.fontRound.getState()
            // Round runs from 0 to 100 and is labelled in percent; it is written by id 3 to
            // fontRound.
            val roundRange = 0.0f..100.0f
            val changedInstance4 = composer.changedInstance(wpPrefs)
            var onRoundChange = composer.rememberedValue()
            if (changedInstance4 || onRoundChange === empty) {
                onRoundChange = AppearanceSetter(wpPrefs, 3)
                composer.updateRememberedValue(onRoundChange)
            }
            SliderRow(roundTitle, roundState, roundRange, "%", false, onRoundChange as (Float) -> Unit, composer, 3072, 48)
            val scaleTitle = StringCalls.stringResource(R.string.wpui_font_scale, composer)
            val scaleState = wpPrefs.fontScale.getState()
            // Scale runs from 80 to 130 percent and is written by id 4 to fontScale.
            val scaleRange = 80.0f..130.0f
            val changedInstance5 = composer.changedInstance(wpPrefs)
            var onScaleChange = composer.rememberedValue()
            if (changedInstance5 || onScaleChange === empty) {
                onScaleChange = AppearanceSetter(wpPrefs, 4)
                composer.updateRememberedValue(onScaleChange)
            }
            SliderRow(scaleTitle, scaleState, scaleRange, "%", false, onScaleChange as (Float) -> Unit, composer, 3072, 48)
            val spacingTitle = StringCalls.stringResource(R.string.wpui_font_spacing, composer)
            val spacingState = wpPrefs.fontSpacing.getState()
            // Spacing is the only range that goes below zero, from -50 to 100 per mille, and it is
            // written by id 5 to fontSpacing.
            val spacingRange = -50.0f..100.0f
            val changedInstance6 = composer.changedInstance(wpPrefs)
            var onSpacingChange = composer.rememberedValue()
            if (changedInstance6 || onSpacingChange === empty) {
                onSpacingChange = AppearanceSetter(wpPrefs, 5)
                composer.updateRememberedValue(onSpacingChange)
            }
            SliderRow(spacingTitle, spacingState, spacingRange, " ‰", false, onSpacingChange as (Float) -> Unit, composer, 3072, 48)
            // The section closes with the hero tagline, styled as headlineSmall from the current
            // LocalTypography.
            TextKt.Text_Nvy7gAk(
                StringCalls.stringResource(R.string.wp_hero_tagline, composer), null, 0L, 0L, null, 0L, null,
                0L, 0, false, 0, 0, (composer.consume(TypographyKt.LocalTypography) as Typography).headlineSmall,
                composer, 0, 0, 131070
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
