/*
 * Writes one chosen string into the theme preferences when invoked. classId 1 sets the skeuo
 * accent mode, 2 the skeuo dock material, 0 the skeuo wallpaper and any other value the miuix
 * wallpaper.
 */
package com.ralmefen.wppenhacer.ui.compose

class ThemeChoiceAction(
    private val value: String,
    private val prefs: ThemesPrefs,
    private val classId: Int
) : Function0<Unit> {

    /**
     * Takes the same values as the primary constructor in swapped order.
     */
    constructor(prefs: ThemesPrefs, value: String, classId: Int) : this(value, prefs, classId)

    override fun invoke() {
        when (classId) {
            1 -> {
                prefs.skeuoAccentMode.value = value
                return Unit
            }
            2 -> {
                prefs.skeuoDockMaterial.value = value
                return Unit
            }
            0 -> {
                // "none" turns the wallpaper off instead of selecting one
                val id2 = prefs.skeuoWallpaperId
                if (value == "none") {
                    prefs.skeuoWallpaperEnabled.value = false
                    id2.value = "none"
                } else {
                    // Any other value also turns the wallpaper on, so picking a wallpaper never
                    // leaves it disabled.
                    prefs.skeuoWallpaperEnabled.value = true
                    id2.value = value
                }
                return Unit
            }
            else -> {
                // Same rule for the miuix keys: "none" disables the wallpaper, and anything else
                // enables it and becomes the stored id.
                val id = prefs.miuixWallpaperId
                if (value == "none") {
                    prefs.miuixWallpaperEnabled.value = false
                    id.value = "none"
                } else {
                    prefs.miuixWallpaperEnabled.value = true
                    id.value = value
                }
                return Unit
            }
        }
    }
}
