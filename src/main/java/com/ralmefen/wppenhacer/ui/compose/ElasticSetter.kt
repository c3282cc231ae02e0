package com.ralmefen.wppenhacer.ui.compose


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
            0 -> builder.messagePress.setValue(value as Boolean)
            1 -> builder.haptic.setValue(value as Boolean)
            2 -> builder.stretchAmount.setValue(value as Int)
            3 -> builder.bounceAmount.setValue(value as Int)
            4 -> builder.jellyAmount.setValue(value as Int)
            // Any id above 5, not just 6, writes the hold-delay field.
            5 -> builder.tiltAmount.setValue(value as Int)
            else -> builder.holdDelayMs.setValue(value as Int)
        }
    }
}
