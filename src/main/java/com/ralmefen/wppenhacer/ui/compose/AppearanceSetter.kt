/*
 * Applies one appearance value from a UI control to WpPrefs, with classId choosing the target: 0
 * sets monetState and saves the color mode, 1 to 11 each set one state holder, and any other id
 * sets dockLabels. Ids 0, 1, 6 and the else branch expect Boolean, the rest Float, and a value of
 * the wrong type throws ClassCastException.
 */
package com.ralmefen.wppenhacer.ui.compose

class AppearanceSetter(val prefs: WpPrefs, val classId: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val wpPrefs = prefs
        when (classId) {
            0 -> {
                val booleanValue = p1 as Boolean
                wpPrefs.monetState = booleanValue
                // True saves "monet" and false saves "preset" under wae_color_mode, next to the
                // in-memory monetState.
                wpPrefs.sp.edit().putString("wae_color_mode", if (booleanValue) "monet" else "preset").apply()
            }
            1 -> wpPrefs.amoled.setValue(p1 as Boolean)
            2 -> wpPrefs.fontWeight.setValue(p1 as Float)
            3 -> wpPrefs.fontRound.setValue(p1 as Float)
            4 -> wpPrefs.fontScale.setValue(p1 as Float)
            5 -> wpPrefs.fontSpacing.setValue(p1 as Float)
            6 -> wpPrefs.dockFloating.setValue(p1 as Boolean)
            7 -> wpPrefs.dockWidth.setValue(p1 as Float)
            8 -> wpPrefs.dockHeight.setValue(p1 as Float)
            9 -> wpPrefs.dockOpacity.setValue(p1 as Float)
            10 -> wpPrefs.dockTextSize.setValue(p1 as Float)
            11 -> wpPrefs.dockBottom.setValue(p1 as Float)
            else -> wpPrefs.dockLabels.setValue(p1 as Boolean)
        }
    }
}
