/*
 * Renders the string resource labelRes as a plain Text with default styling, for use as a label
 * inside other controls. Every classId branch does the same work through its own composer
 * variable; in the shown code, classId 0 labels the accent preset chips and 1 labels the theme
 * segmented buttons.
 */
package com.ralmefen.wppenhacer.ui.compose

import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as TextKt
import androidx.compose.runtime.Composer as GapComposer

class LabelText(val labelRes: Int, val classId: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        when (classId) {
            0 -> {
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                // As a two-argument composable, its flags are tested with mask 3 rather than the
                // 0x11 used by the three-argument sections; when shouldExecute declines,
                // skipToGroupEnd keeps the earlier Text.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(StringCalls.stringResource(labelRes, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val composer2 = p1 as GapComposer
                val intValue = p2 as Int
                if (composer2.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(StringCalls.stringResource(labelRes, composer2), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 262142)
                } else {
                    composer2.skipToGroupEnd()
                }
            }
            2 -> {
                val composer3 = p1 as GapComposer
                val intValue = p2 as Int
                if (composer3.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(StringCalls.stringResource(labelRes, composer3), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer3, 0, 0, 262142)
                } else {
                    composer3.skipToGroupEnd()
                }
            }
            else -> {
                // Any classId other than 0, 1 and 2 also ends up here and renders the same label.
                val composer4 = p1 as GapComposer
                val intValue = p2 as Int
                if (composer4.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(StringCalls.stringResource(labelRes, composer4), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 0, 0, 262142)
                } else {
                    composer4.skipToGroupEnd()
                }
            }
        }
    }
}
