package com.ralmefen.wppenhacer.ui.compose

import com.ralmefen.wppenhacer.ui.compose.BoolState as Latch
import com.ralmefen.wppenhacer.ui.compose.IntState as MarkwonImpl

/**
 * Writes a switch (ids 0 and 1) or slider (ids 2 and up) value back to the setting picked by [classId].
 */
class ElasticSetter(
    private val builder: ElasticMessagesPrefs,
    private val classId: Int,
) : (Any?) -> Unit {
    /**
     * The value must match the id: Boolean for ids 0 and 1, Int for all others, or the cast throws
     * ClassCastException.
     */
    override fun invoke(value: Any?) {
        when (classId) {
            0 -> (builder.messagePress as Latch).setValue(value as Boolean)
            1 -> (builder.haptic as Latch).setValue(value as Boolean)
            2 -> (builder.stretchAmount as MarkwonImpl).setValue(value as Int)
            3 -> (builder.bounceAmount as MarkwonImpl).setValue(value as Int)
            4 -> (builder.jellyAmount as MarkwonImpl).setValue(value as Int)
            // Any id above 5, not just 6, writes the hold-delay field.
            5 -> (builder.tiltAmount as MarkwonImpl).setValue(value as Int)
            else -> (builder.holdDelayMs as MarkwonImpl).setValue(value as Int)
        }
    }
}
