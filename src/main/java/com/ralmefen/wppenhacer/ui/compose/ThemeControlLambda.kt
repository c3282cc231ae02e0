/*
 * Draws one of two Material 3 theme controls from the stored value, flag and callback, ignoring p2
 * and passing fixed changed flags instead.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater

// classId selects which control this shared lambda class renders
class ThemeControlLambda(
    private val value: Any,
    private val flag: Boolean,
    private val callback: Function<*>,
    @Suppress("UNUSED_PARAMETER") unused: Int,
    private val classId: Int
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        when (this.classId) {
            0 -> {
                // value must be a String and callback a Function1<Boolean, Unit>, or these casts
                // throw ClassCastException when invoked.
                @Suppress("UNCHECKED_CAST")
                WpThemeKt.ThemeToggleRow(value as String, this.flag, callback as Function1<Boolean, Unit>, p1, Updater.updateChangedFlags(1))
                return
            }

            else -> {
                // Any other classId needs value to be a SegmentedButtonDefaults and callback a
                // composable lambda.
                @Suppress("UNCHECKED_CAST")
                (value as SegmentedButtonDefaults).Icon(this.flag, callback as Function2<GapComposer, Int, Unit>, p1, Updater.updateChangedFlags(3073))
                return
            }
        }
    }
}
