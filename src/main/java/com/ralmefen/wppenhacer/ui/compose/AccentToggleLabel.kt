/*
 * Draws one of the two accent-color labels as a Compose content lambda that takes the composer and
 * change flags: blue when classId is 0, green for any other value. The two branches read the same
 * `selected` flag in opposite senses. A blue instance and a green instance built from the same
 * flag therefore always show exactly one label highlighted in bold with a fixed color. The other
 * label uses medium weight and the scheme's onSurface color.
 */
package com.ralmefen.wppenhacer.ui.compose

import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as OffsetKt
import androidx.compose.material3.ColorScheme
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as TextKt
import androidx.compose.material3.Typography
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls as TypographyKt
import androidx.compose.runtime.Composer as GapComposer
import androidx.compose.ui.Modifier
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as ColorKt
import androidx.compose.ui.text.font.FontWeight

import io.github.cq61tech.whatsposed.R

class AccentToggleLabel(
    private val selected: Boolean,
    private val scheme: ColorScheme,
    private val classId: Int
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(p1: GapComposer, p2: Int) {
        when (classId) {
            0 -> {
                // When shouldExecute reports nothing to redo, skipToGroupEnd keeps what was
                // emitted last time. The early return must come before any string or style is
                // read.
                if (!p1.shouldExecute(p2 and 1, ((p2 and 3) == 2).not())) {
                    p1.skipToGroupEnd()
                    return Unit
                }
                val label = StringCalls.stringResource(R.string.miuix_accent_blue, p1)
                // The base style comes from the LocalTypography composition local at call time.
                // labelMedium is taken as is, and only the weight and color passed beside it
                // override it.
                val labelMediumText = (p1.consume(TypographyKt.LocalTypography) as Typography).labelMedium
                val fontWeight = if (selected) FontWeight.Companion.Bold else FontWeight.Companion.Medium
                // Example: selected = true gives Bold with the fixed color literal. selected =
                // false gives Medium with scheme.onSurface, the same color the green label then
                // loses.
                val textColor = if (selected) ColorKt.Color(4279076095L) else scheme.onSurface
                TextKt.Text_Nvy7gAk(
                    label,
                    OffsetKt.padding_VpY3zN4(
                        Modifier,
                        10.0f,
                        9.0f
                    ),
                    textColor,
                    0L,
                    fontWeight,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    labelMediumText,
                    p1,
                    0,
                    0,
                    131000
                )
                return Unit
            }
            else -> {
                // The green option is the highlighted one whenever blue is not selected
                if (!p1.shouldExecute(p2 and 1, ((p2 and 3) == 2).not())) {
                    p1.skipToGroupEnd()
                    return Unit
                }
                val label = StringCalls.stringResource(R.string.miuix_accent_green, p1)
                val labelMediumText = (p1.consume(TypographyKt.LocalTypography) as Typography).labelMedium
                val fontWeight = if (selected.not()) FontWeight.Companion.Bold else FontWeight.Companion.Medium
                // Mirror of the blue branch: selected = false makes this label Bold with its own
                // fixed color, and selected = true drops it to Medium and onSurface.
                val textColor = if (selected.not()) ColorKt.Color(4280669030L) else scheme.onSurface
                TextKt.Text_Nvy7gAk(
                    label,
                    OffsetKt.padding_VpY3zN4(
                        Modifier,
                        10.0f,
                        9.0f
                    ),
                    textColor,
                    0L,
                    fontWeight,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    labelMediumText,
                    p1,
                    0,
                    0,
                    131000
                )
                return Unit
            }
        }
    }
}
