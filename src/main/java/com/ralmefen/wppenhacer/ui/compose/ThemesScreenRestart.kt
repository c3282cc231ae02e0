/*
 * Acts as a recomposition restart lambda. It calls one of four screens again with the captured
 * prefs and callback, passing on the composer it receives and changed flags computed by
 * updateChangedFlags.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater

/**
 * Renders one of four composables with the same prefs and callback. 0 is the full themes screen, 1
 * the Miuix panel, 2 the Skeuo panel, and any other value the iOS 27 panel.
 */
class ThemesScreenRestart(
    private val prefs: ThemesPrefs,
    private val function: () -> Unit,
    @Suppress("UNUSED_PARAMETER") dummyArg: Int,
    private val classId: Int
) : Function2<GapComposer, Int, Unit> {

    /**
     * The incoming p2 is ignored in every branch. ThemesScreen gets a different fixed flag value
     * than the three panels.
     */
    override fun invoke(p1: GapComposer, p2: Int) {
        when (classId) {
            0 -> {
                WpThemeKt.ThemesScreen(
                    prefs,
                    function,
                    p1,
                    Updater.updateChangedFlags(9)
                )
                return Unit
            }
            1 -> {
                WpThemeKt.MiuixOptionsPanel(
                    prefs,
                    function,
                    p1,
                    Updater.updateChangedFlags(1)
                )
                return Unit
            }
            2 -> {
                WpThemeKt.SkeuoUiOptionsPanel(
                    prefs,
                    function,
                    p1,
                    Updater.updateChangedFlags(1)
                )
                return Unit
            }
            else -> {
                // Any classId other than 0, 1 and 2, including negative values, lands here.
                WpThemeKt.Ios27OptionsPanel(
                    prefs,
                    function,
                    p1,
                    Updater.updateChangedFlags(1)
                )
                return Unit
            }
        }
    }
}
