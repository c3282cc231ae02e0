package com.ralmefen.wppenhacer.ui.compose

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.preference.PreferenceManager

/**
 * Compose-observable view of the default shared preferences.
 */
class WpPrefs(context: Context) {

    /**
     * This opens the same file PreferenceManager uses as its default, so values written by
     * preference screens are read here. themeState, monetState and presetState read it at
     * construction and again in [reload] when [snapshot] has changed.
     */
    val sp: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    // ---- theme ----
    var themeState: Int by mutableStateOf(
        sp.getString("thememode", "0")?.toIntOrNull() ?: 0
    )
    /**
     * True when the mode is absent or equals "monet"; any other stored value gives false.
     */
    var monetState: Boolean by mutableStateOf(
        sp.getString("wae_color_mode", "monet") == "monet"
    )
    /**
     * A stored null falls back to "green", like an absent key.
     */
    var presetState: String by mutableStateOf(
        sp.getString("wae_color_preset", "green") ?: "green"
    )

    // ---- appearance ----
    val amoled = BoolState(sp, "wpui_amoled", false)
    val fontId = StringState(sp, "wpui_font_id", "auto")
    val fontWeight = FloatState(sp, "wpui_font_weight", 600f)
    val fontRound = FloatState(sp, "wpui_font_round", 100f)
    val fontScale = FloatState(sp, "wpui_font_scale", 100f)
    val fontSpacing = FloatState(sp, "wpui_font_spacing", 0f)
    val dockFloating = BoolState(sp, "wpui_dock_floating", true)
    val dockWidth = FloatState(sp, "wpui_dock_width", 94f)
    val dockHeight = FloatState(sp, "wpui_dock_height", 64f)
    val dockOpacity = FloatState(sp, "wpui_dock_opacity", 100f)
    val dockTextSize = FloatState(sp, "wpui_dock_text", 10f)
    val dockBottom = FloatState(sp, "wpui_dock_bottom", 8f)
    val dockLabels = BoolState(sp, "wpui_dock_labels", false)

    /** Concatenation of the colour mode, colour preset and theme mode as currently stored. */
    fun snapshot(): String =
        (sp.getString("wae_color_mode", "monet") ?: "") +
            (sp.getString("wae_color_preset", "green") ?: "") +
            (sp.getString("thememode", "0") ?: "")

    private var seen = snapshot()

    /** Takes up what another screen (Appearance) stored meanwhile; the home screen calls it as it resumes. */
    fun reload() {
        if (snapshot() != seen) {
            seen = snapshot()
            themeState = sp.getString("thememode", "0")?.toIntOrNull() ?: 0
            monetState = sp.getString("wae_color_mode", "monet") == "monet"
            presetState = sp.getString("wae_color_preset", "green") ?: "green"
        }
        listOf(fontWeight, fontRound, fontScale, fontSpacing, dockWidth, dockHeight, dockOpacity, dockTextSize, dockBottom).forEach { it.reload() }
        listOf(amoled, dockFloating, dockLabels).forEach { it.reload() }
        fontId.reload()
    }
}
