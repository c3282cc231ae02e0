package com.ralmefen.wppenhacer.ui.compose

/**
 * Writes a switch (ids 0 and 1) or slider (ids 2 and up) value back to the setting picked by [classId].
 */
class ElasticSetter(
    private val prefs: ElasticMessagesPrefs,
    private val classId: Int,
) : (Any?) -> Unit {
    /**
     * The value must match the id: Boolean for ids 0 and 1, Int for all others, or the cast throws
     * ClassCastException.
     */
    override fun invoke(value: Any?) {
        when (classId) {
            0 -> prefs.messagePress.setValue(value as Boolean)
            1 -> prefs.haptic.setValue(value as Boolean)
            2 -> prefs.stretchAmount.setValue(value as Int)
            3 -> prefs.bounceAmount.setValue(value as Int)
            4 -> prefs.jellyAmount.setValue(value as Int)
            // Any id above 5, not just 6, writes the hold-delay field.
            5 -> prefs.tiltAmount.setValue(value as Int)
            else -> prefs.holdDelayMs.setValue(value as Int)
        }
    }
}
