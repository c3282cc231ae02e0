package com.ralmefen.wppenhacer.ui.compose

/**
 * Id 0 resets the builder; ids 1 and 2 apply a named preset, and any other id applies "bouncy".
 */
class ElasticPresetAction(
    private val builder: ElasticMessagesPrefs,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> builder.reset()
            1 -> builder.applyPreset("soft")
            2 -> builder.applyPreset("jelly")
            else -> builder.applyPreset("bouncy")
        }
    }
}
