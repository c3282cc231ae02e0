/*
 * Stores one value from a settings control into the preference chosen by classId. Ids 0 to 7 set
 * the ios27 switches, 8 to 12 the skeuo settings and miuixBubbles, 13 to 15 the miuix dim,
 * typography and dialogs, and any other id miuixSquircleUi. The value arrives as Any? and is cast
 * to Boolean, or to Float for the dim slots 8 and 13. The id must therefore match the control's
 * value type, or the cast throws.
 */
package com.ralmefen.wppenhacer.ui.compose

class ThemeOptionSetter(
    private val prefs: ThemesPrefs,
    private val classId: Int
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (classId) {
            0 -> {
                prefs.ios27OledCanvas.value = (p1 as Boolean)
                return Unit
            }
            1 -> {
                prefs.ios27HeaderSearch.value = (p1 as Boolean)
                return Unit
            }
            2 -> {
                prefs.ios27GlassChat.value = (p1 as Boolean)
                return Unit
            }
            3 -> {
                prefs.ios27GlassOverlays.value = (p1 as Boolean)
                return Unit
            }
            4 -> {
                prefs.ios27GlassFabs.value = (p1 as Boolean)
                return Unit
            }
            5 -> {
                prefs.ios27Bubbles.value = (p1 as Boolean)
                return Unit
            }
            6 -> {
                prefs.ios27Typography.value = (p1 as Boolean)
                return Unit
            }
            7 -> {
                prefs.ios27ContactCards.value = (p1 as Boolean)
                return Unit
            }
            8 -> {
                // The float is truncated, not rounded, and no range limit is applied: 37.9 stores
                // 37.
                prefs.skeuoWallpaperDim.value = (p1 as Float).toInt()
                return Unit
            }
            9 -> {
                prefs.skeuoDialogs.value = (p1 as Boolean)
                return Unit
            }
            10 -> {
                prefs.skeuoTactileUi.value = (p1 as Boolean)
                return Unit
            }
            11 -> {
                prefs.skeuoBubbles.value = (p1 as Boolean)
                return Unit
            }
            12 -> {
                prefs.miuixBubbles.value = (p1 as Boolean)
                return Unit
            }
            13 -> {
                // The float is truncated and then clamped to 10..80: 5.5 stores 10, 47.9 stores 47
                // and 95.0 stores 80.
                prefs.miuixWallpaperDim.value = (p1 as Float).toInt().coerceIn(
                    minimumValue = 10,
                    maximumValue = 80
                )
                return Unit
            }
            14 -> {
                prefs.miuixTypography.value = (p1 as Boolean)
                return Unit
            }
            15 -> {
                prefs.miuixDialogs.value = (p1 as Boolean)
                return Unit
            }
            else -> {
                prefs.miuixSquircleUi.value = (p1 as Boolean)
                return Unit
            }
        }
    }
}
