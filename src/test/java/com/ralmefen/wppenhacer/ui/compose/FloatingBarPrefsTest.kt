/*
 * Tests FloatingBarPrefs against the default shared preferences it writes. The prefs object
 * exposes a state for each setting. The tests set some of them through their value, call
 * applyPreset or reset, and then read back raw keys or the state holders. customise sets values
 * that each preset is expected to either keep or overwrite.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FloatingBarPrefsTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val sp = PreferenceManager.getDefaultSharedPreferences(context)
    private val prefs = FloatingBarPrefs(context)

    /**
     * Sets colours, glass opacity, icon size and hidden labels to values no preset uses, so a
     * preset's write can be told apart from them.
     */
    private fun customise() {
        prefs.indicatorColor.value = 0x11223344
        prefs.iconSelected.value = 0x55667788
        prefs.glassAlpha.value = 60
        prefs.iconSize.value = 30
        prefs.hideLabels.value = true
    }

    @Test
    fun presetsWriteTheirLayoutAndOnlySomeResetColours() {
        customise()
        // The enhanced preset writes its layout: radius 28, margins 18 and 14, and paddings 4 and
        // 6. It leaves the customised indicator colour alone.
        prefs.applyPreset("enhanced")
        assertEquals(listOf(28, 18, 14, 4, 6), listOf("floating_bottom_bar_radius", "fbb_bottom_margin", "fbb_side_margin", "fbb_pad_v", "fbb_pad_h").map { sp.getInt(it, -1) })
        assertEquals("oval", sp.getString("fbb_indicator", null))
        assertEquals(0x11223344, sp.getInt("fbb_indicator_color", 0))
        // The miuix preset turns glass on at opacity 28 and sets all three colour keys to 0.
        prefs.applyPreset("miuix")
        assertEquals("miuix", sp.getString("fbb_indicator", null))
        assertTrue(sp.getBoolean("fbb_glass", false))
        assertEquals(28, sp.getInt("fbb_glass_alpha", -1))
        assertEquals(listOf(0, 0, 0), listOf("fbb_indicator_color", "fbb_icon_selected", "fbb_icon_unselected").map { sp.getInt(it, -1) })
        // No preset touches the icon size or the labels.
        assertEquals(30, sp.getInt("fbb_icon_size", -1))
        assertTrue(sp.getBoolean("fbb_hide_labels", false))
    }

    @Test
    fun unknownPresetKeepsItsKeyAndGetsTheDefaultLayout() {
        prefs.applyPreset("glass")
        // An unknown name is stored in fbb_preset as given and gets radius 24, the default
        // indicator and glass off.
        prefs.applyPreset("custom")
        assertEquals("custom", sp.getString("fbb_preset", null))
        assertEquals(24, sp.getInt("floating_bottom_bar_radius", -1))
        assertEquals("default", sp.getString("fbb_indicator", null))
        assertFalse(sp.getBoolean("fbb_glass", true))
        // The default branch leaves the glass opacity of the earlier preset.
        assertEquals(35, sp.getInt("fbb_glass_alpha", -1))
    }

    @Test
    fun nullPresetThrowsBeforeWritingTheLayout() {
        prefs.applyPreset("liquid")
        // The null call fails before any write, so liquid's radius of 34 remains.
        assertThrows(NullPointerException::class.java) { prefs.applyPreset(null) }
        assertEquals(34, sp.getInt("floating_bottom_bar_radius", -1))
    }

    @Test
    fun resetRestoresEveryDefaultButTheSwitch() {
        prefs.enabled.value = true
        // The preset and the customised values are set first so that reset has something to undo
        // in every group.
        prefs.applyPreset("skeuoui")
        customise()
        prefs.hideScroll.value = true
        prefs.hideMode.value = "fade"
        prefs.textSize.value = 14
        prefs.labelGap.value = 4
        prefs.reset()
        // The defaults of FloatingBarPrefs' constructor.
        val defaults = listOf(24, 16, 12, 0, 0, 0, 0, 0, 0, 0, 0, 35)
        val now = listOf(prefs.radius, prefs.bottomMargin, prefs.sideMargin, prefs.padV, prefs.padH, prefs.iconSize,
            prefs.indicatorColor, prefs.iconSelected, prefs.iconUnselected, prefs.textSize, prefs.labelGap, prefs.glassAlpha).map { it.state }
        assertEquals(defaults, now)
        assertEquals(listOf("classic", "default", "slide"), listOf(prefs.preset.state, prefs.indicator.state, prefs.hideMode.state))
        assertEquals(listOf(false, false, true, false), listOf(prefs.hideLabels, prefs.glass, prefs.shadow, prefs.hideScroll).map { it.state })
        // reset leaves floating_bottom_bar alone; the switch turned on at the start is still
        // stored as true.
        assertTrue(sp.getBoolean("floating_bottom_bar", false))
    }
}
