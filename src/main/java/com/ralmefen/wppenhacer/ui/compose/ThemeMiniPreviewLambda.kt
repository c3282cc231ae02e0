/*
 * Draws one of two small theme previews from the shared ThemesPrefs state, turning a stored
 * preference string into the Boolean the matching WpThemeKt preview takes.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.runtime.Composer as GapComposer

// classId selects which preview this shared lambda class renders
class ThemeMiniPreviewLambda(private val value: ThemesPrefs, private val classId: Int) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        when (this.classId) {
            0 -> {
                val changed = p2
                // The second argument is false only when the low two bits of p2 are exactly 2, so
                // p2 = 2 gives false while 0, 1 or 3 give true; if shouldExecute refuses, the
                // group is skipped.
                if (p1.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    WpThemeKt.SkeuoUiMiniPreview(value.skeuoDockMaterial.getState() == "metal", p1, 0)
                } else {
                    p1.skipToGroupEnd()
                }
                return
            }

            else -> {
                val changed2 = p2
                if (p1.shouldExecute(changed2 and 1, (changed2 and 3) != 2)) {
                    WpThemeKt.MiuixMiniPreview(value.miuixAccentMode.getState() == "green", p1, 0)
                } else {
                    p1.skipToGroupEnd()
                }
                return
            }
        }
    }
}
