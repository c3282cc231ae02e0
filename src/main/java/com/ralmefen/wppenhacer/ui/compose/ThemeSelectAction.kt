/*
 * Applies one theme choice to ThemesPrefs when invoked, with classId fixing the choice. Most cases
 * call selectTheme with a theme id, and classId 6 or any unlisted value selects "miuix".
 */
package com.ralmefen.wppenhacer.ui.compose

import kotlin.jvm.functions.Function0

class ThemeSelectAction(private val prefs: ThemesPrefs, private val classId: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        val i = classId
        val unit = Unit
        val prefs = prefs
        when(i) {

            0 -> {
                prefs.selectTheme("default") }

            1 -> {
                prefs.selectTheme("ios27") }

            2 -> {
                prefs.selectTheme("material_expressive") }

            3 -> {
                // Cases 3 and 4 write the miuixAccentMode value rather than calling selectTheme.
                prefs.miuixAccentMode.value = "blue" }

            4 -> {
                prefs.miuixAccentMode.value = "green" }

            5 -> {
                prefs.selectTheme("skeuoui") }

            else -> {
                prefs.selectTheme("miuix") }
        }
        return unit
    }
}
