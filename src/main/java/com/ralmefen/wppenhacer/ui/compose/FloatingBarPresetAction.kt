/*
 * Applies a floating bar preset chosen by classId, so one class can serve as the action for
 * several presets. Ids 0 to 6 each map to one named preset. Any other id applies the classic
 * preset and then resets the size, color, label, gap, glass alpha and hide-on-scroll overrides.
 */
package com.ralmefen.wppenhacer.ui.compose

class FloatingBarPresetAction(val prefs: FloatingBarPrefs, val classId: Int) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> prefs.applyPreset("classic")
            1 -> prefs.applyPreset("enhanced")
            2 -> prefs.applyPreset("glass")
            3 -> prefs.applyPreset("liquid")
            4 -> prefs.applyPreset("material_pill")
            5 -> prefs.applyPreset("miuix")
            6 -> prefs.applyPreset("skeuoui")
            else -> {
                // Classic preset with every custom override reset to its default
                prefs.applyPreset("classic")
                prefs.iconSize.value = 0
                prefs.indicatorColor.value = 0
                prefs.iconSelected.value = 0
                prefs.iconUnselected.value = 0
                prefs.hideLabels.value = false
                prefs.textSize.value = 0
                prefs.labelGap.value = 0
                prefs.glassAlpha.value = 35
                prefs.hideScroll.value = false
                prefs.hideMode.value = "slide"
            }
        }
    }
}
