/*
 * Writes a boolean into one of the floating bar switches chosen by classId; any id other than 0 to
 * 3 goes to hideLabels.
 */
package com.ralmefen.wppenhacer.ui.compose

class FloatingBarToggle(val prefs: FloatingBarPrefs, val classId: Int) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        when (classId) {
            0 -> prefs.glass.value = v
            1 -> prefs.shadow.value = v
            2 -> prefs.hideScroll.value = v
            3 -> prefs.enabled.value = v
            else -> prefs.hideLabels.value = v
        }
    }
}
