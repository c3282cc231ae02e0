package com.ralmefen.wppenhacer.ui.compose

/**
 * Id 0 resets the prefs; ids 1 and 2 apply a named preset, and any other id applies "bouncy".
 */
class ElasticPresetAction(
    private val prefs: ElasticMessagesPrefs,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> prefs.reset()
            1 -> prefs.applyPreset("soft")
            2 -> prefs.applyPreset("jelly")
            else -> prefs.applyPreset("bouncy")
        }
    }
}
