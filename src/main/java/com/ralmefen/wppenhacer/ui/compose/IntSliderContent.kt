/*
 * A composable lambda that renders an IntSlider with the title, state, range and options captured
 * at construction.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import kotlin.ranges.IntRange

class IntSliderContent(
    val title: String,
    val state: IntState,
    val range: IntRange,
    val summary: String,
    val enabled: Boolean,
    val showValue: Boolean,
    val changed: Int,
    val defaults: Int,
) : (GapComposer, Int) -> Unit {

    override fun invoke(composer: GapComposer, changedInt: Int) {
        // The flags come from the stored changed value with its lowest bit set, so 6 becomes 7,
        // before updateChangedFlags adjusts them.
        val updatedChanged = Updater.updateChangedFlags(changed or 1)
        IntSlider(title, state, range, summary, enabled, showValue, composer, updatedChanged, defaults)
    }
}
