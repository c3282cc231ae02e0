/*
 * Tests the presets of MaterialExpressivePrefs and how it drives the changecolor accent engine
 * keys in the default shared preferences. stored reads the preset-controlled keys in a fixed
 * order, so one list comparison checks a whole preset. A MaterialExpressivePrefs reads the
 * existing keys when it is built, so fresh instances show what was stored.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The presets and the accent engine sync of the Material Expressive screen (SDK 35: Monet exists). */
@RunWith(RobolectricTestRunner::class)
class MaterialExpressivePrefsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sp = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * The order is colour source, intensity, card style, corner radius, card gap, outline,
     * expressive fab, chats cards. The defaults of -1, null and false expose keys that were never
     * written.
     */
    private fun stored() = listOf(
        sp.getString("me_color_source", null), sp.getInt("me_monet_intensity", -1), sp.getString("me_card_style", null),
        sp.getInt("me_corner_radius", -1), sp.getInt("me_card_gap", -1), sp.getBoolean("me_card_outline", false),
        sp.getBoolean("me_expressive_fab", false), sp.getBoolean("me_chats_cards", false),
    )

    @Test
    fun eachPresetWritesItsValuesAndOnlyFullTurnsTheAccentEngineOn() {
        val prefs = MaterialExpressivePrefs(context)
        // subtle writes its values without creating the changecolor key at all.
        prefs.applyPreset("subtle")
        assertEquals(listOf("monet", 35, "soft", 16, 2, false, false, true), stored())
        assertFalse(sp.contains("changecolor"))
        // full switches the engine on in monet mode, and the instance then reports itself as
        // synced.
        prefs.applyPreset("full")
        assertEquals(listOf("monet", 100, "rounded", 26, 4, true, true, true), stored())
        assertTrue(sp.getBoolean("changecolor", false))
        assertEquals("monet", sp.getString("changecolor_mode", null))
        assertTrue(prefs.accentSyncState)
        // An unknown name is stored as it is and gets the qpr2 values; the engine is left on.
        prefs.applyPreset("other")
        assertEquals("other", sp.getString("me_preset", null))
        assertEquals(listOf("monet", 70, "segmented", 22, 3, true, true, true), stored())
        assertTrue(sp.getBoolean("changecolor", false))
    }

    @Test
    fun turningSyncOffStopsTheEngineOnlyWhileItFollowsMonet() {
        // The engine starts on in manual mode, which the prefs do not count as synced.
        sp.edit().putBoolean("changecolor", true).putString("changecolor_mode", "manual").commit()
        val prefs = MaterialExpressivePrefs(context)
        assertFalse(prefs.accentSyncState)
        // While the engine is in manual mode, turning sync off leaves changecolor on.
        prefs.setSyncAccentEngine(false)
        assertTrue(sp.getBoolean("changecolor", false))
        // Turning sync on sets the mode to monet, and a new instance built from storage sees the
        // sync.
        prefs.setSyncAccentEngine(true)
        assertEquals("monet", sp.getString("changecolor_mode", null))
        assertTrue(MaterialExpressivePrefs(context).accentSyncState)
        // Now that the engine follows monet, turning sync off does switch changecolor off.
        prefs.setSyncAccentEngine(false)
        assertFalse(prefs.accentSyncState)
        assertFalse(sp.getBoolean("changecolor", true))
        assertFalse(MaterialExpressivePrefs(context).accentSyncState)
    }
}
