package com.ralmefen.wppenhacer.ui.compose

/**
 * Runs the action of classId 0: the theme mode [value] of a WpPrefs target.
 */
class ThemeModeAction(val target: Any, val value: Int, val classId: Int) : Function0<Any> {
    override fun invoke(): Any {
        when (classId) {
            0 -> {
                val wpPrefs = target as WpPrefs
                wpPrefs.themeState = value
                // Stores the mode as a string under "thememode" and keeps the in-memory themeState
                // in step.
                wpPrefs.sp.edit().putString("thememode", value.toString()).apply()
                ThemeModes.setThemeMode(value)
                return Unit
            }
            else -> return Unit
        }
    }
}
