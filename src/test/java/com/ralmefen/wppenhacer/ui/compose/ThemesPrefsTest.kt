/*
 * Checks how ThemesPrefs picks, writes and bounds theme settings in the default shared
 * preferences, under Robolectric. Several ThemesPrefs instances share one preference store, so a
 * value left by one step is what the next step reads, and the first test clears the store between
 * cases. The tests cover three things: how the active theme is chosen from stored keys, what
 * selectTheme writes, and where ThemeOptionSetter bounds a number before storing it.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemesPrefsTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * This is the same store ThemesPrefs writes to, so the asserts can read the raw keys it left.
     */
    private val sp = PreferenceManager.getDefaultSharedPreferences(context)

    @Test
    fun legacyMasterFlagsSeedTheActiveThemeWithoutWritingIt() {
        // Of several legacy flags the first in the order skeuoui, miuix, ios27, ME wins.
        sp.edit().putBoolean("miuix_enabled", true).putBoolean("skeuoui_enabled", true).commit()
        assertEquals("skeuoui", ThemesPrefs(context).activeTheme.state)
        // Reading the seeded theme leaves active_ui_theme unset, so the legacy flags keep deciding
        // until a theme is stored.
        assertFalse(sp.contains("active_ui_theme"))
        sp.edit().clear().putBoolean("me_enabled", true).commit()
        assertEquals("material_expressive", ThemesPrefs(context).activeTheme.state)
        sp.edit().clear().commit()
        // With the store empty, the fallback theme is default.
        assertEquals("default", ThemesPrefs(context).activeTheme.state)
        // A stored active_ui_theme wins over any legacy flag, here ios27 over skeuoui_enabled.
        sp.edit().putString("active_ui_theme", "ios27").putBoolean("skeuoui_enabled", true).commit()
        assertEquals("ios27", ThemesPrefs(context).activeTheme.state)
    }

    @Test
    fun selectThemeSwitchesTheMasterFlagsAndTheBarPreset() {
        val prefs = ThemesPrefs(context)
        prefs.selectTheme("ios27")
        assertTrue(sp.getBoolean("ios27_enabled", false))
        assertTrue(sp.getBoolean("liquid_glass_chat", false))
        assertTrue(sp.getBoolean("floatingmenu", false))
        // The ios27 preset writes a glass alpha of 22; a later step checks that this value
        // outlives other selections.
        assertEquals(22, sp.getInt("fbb_glass_alpha", -1))
        // The default theme turns the bar off and keeps the last preset's sizes; floatingmenu stays.
        prefs.selectTheme("default")
        assertEquals("default", sp.getString("active_ui_theme", null))
        for (flag in listOf("skeuoui_enabled", "miuix_enabled", "ios27_enabled", "me_enabled", "liquid_glass_chat", "floating_bottom_bar"))
            assertFalse(flag, sp.getBoolean(flag, true))
        // After default, the preset key reads classic with radius 34, while floating_bottom_bar is
        // off.
        assertEquals("classic", sp.getString("fbb_preset", null))
        assertEquals(34, sp.getInt("floating_bottom_bar_radius", -1))
        assertTrue(sp.getBoolean("floatingmenu", false))
        // Only the glass presets write the glass alpha.
        prefs.selectTheme("skeuoui")
        assertTrue(sp.getBoolean("skeuoui_enabled", false))
        // The skeuoui preset stores a zero radius and turns glass off.
        assertEquals(0, sp.getInt("floating_bottom_bar_radius", -1))
        assertFalse(sp.getBoolean("fbb_glass", true))
        // The alpha is still the 22 left by ios27, because a preset without glass does not touch
        // it.
        assertEquals(22, sp.getInt("fbb_glass_alpha", -1))
    }

    @Test
    fun onlyTheMiuixDimIsClamped() {
        val prefs = ThemesPrefs(context)
        // Option index 13 writes miuix_wallpaper_dim, as the asserts show, and the setter is
        // called with a float.
        val miuixDim = ThemeOptionSetter(prefs, 13)
        miuixDim(5.7f)
        // 5.7 is raised to the lower bound, 10.
        assertEquals(10, sp.getInt("miuix_wallpaper_dim", -1))
        miuixDim(95f)
        // 95 is lowered to the upper bound, 80.
        assertEquals(80, sp.getInt("miuix_wallpaper_dim", -1))
        miuixDim(42.9f)
        // Inside the range the value is cut, not rounded, so 42.9 becomes 42.
        assertEquals(42, sp.getInt("miuix_wallpaper_dim", -1))
        // Index 8 writes skeuoui_wallpaper_dim and stores 95 unchanged, so the 10 to 80 bounds
        // apply to the miuix option only.
        ThemeOptionSetter(prefs, 8)(95f)
        assertEquals(95, sp.getInt("skeuoui_wallpaper_dim", -1))
    }
}
