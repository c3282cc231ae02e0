package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.GapBuffer
import com.ralmefen.wppenhacer.App
import kotlin.text.RegexKt

/**
 * Runs one of two actions by classId. Id 0 expects a WpPrefs target and a theme mode. Any other id
 * expects a GapBuffer target and a text offset.
 */
class AppearanceScreenKtExternalSyntheticLambda25(val target: Any, val value: Int, val classId: Int) : Function0<Any> {
    override fun invoke(): Any {
        when (classId) {
            0 -> {
                val wpPrefs = target as WpPrefs
                wpPrefs.themeState = value
                // Stores the mode as a string under "thememode" and keeps the in-memory themeState
                // in step.
                wpPrefs.sp.edit().putString("thememode", value.toString()).apply()
                val app = App.instance
                RegexKt.setThemeMode(value)
                return Unit
            }
            else -> return ((target as GapBuffer).buffer as TextLayoutResult).multiParagraph.getLineForOffset(value)
        }
    }
}
