/*
 * Compose tests of the floating bottom bar screen that drive every control and check the key each
 * one writes to the default preferences. Controls are reached by scrolling to their text first,
 * and sliders are matched by their SetProgress action in screen order. The second test covers the
 * colour dialog: cancel writes nothing, confirm writes the shown colour and reset writes 0.
 */
package com.ralmefen.wppenhacer.activities

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.preference.PreferenceManager
import io.github.cq61tech.whatsposed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FloatingBarActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<FloatingBarActivity>()

    private fun text(id: Int) = rule.activity.getString(id)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(rule.activity)
    /**
     * Scrolls before clicking so that controls below the first screenful can still be reached.
     */
    private fun click(id: Int) = rule.onNodeWithText(text(id)).performScrollTo().performClick()

    @Test
    fun everyControlStoresItsKey() {
        // Both previews show the tabs.
        rule.onAllNodesWithText(text(R.string.wpfb_tab_chats)).assertCountEquals(2)
        click(R.string.wpfb_enable)
        click(R.string.wpfb_preset_glass)
        rule.waitForIdle()
        assertEquals("glass", prefs.getString("fbb_preset", null))
        // The glass preset sets the corner radius to 32; after reset, the classic preset gives 24.
        assertEquals(32, prefs.getInt("floating_bottom_bar_radius", -1))
        // The sliders in screen order, the glass opacity last (enabled by the glass preset).
        val keys = listOf(
            "floating_bottom_bar_radius", "fbb_bottom_margin", "fbb_side_margin", "fbb_pad_v", "fbb_pad_h",
            "fbb_icon_size", "fbb_text_size", "fbb_label_gap", "fbb_glass_alpha",
        )
        val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        sliders.assertCountEquals(keys.size)
        // Every slider, the glass opacity included, gets 7.6.
        keys.indices.forEach { i -> sliders[i].performSemanticsAction(SemanticsActions.SetProgress) { it(7.6f) } }
        click(R.string.wpfb_indicator_oval)
        click(R.string.wpfb_shadow)
        click(R.string.wpfb_glass_effect)
        click(R.string.wpfb_hide_scroll)
        click(R.string.wpfb_hide_fade)
        click(R.string.wpfb_hide_labels)
        rule.waitForIdle()
        // The sliders store whole numbers, truncated.
        keys.forEach { assertEquals(it, 7, prefs.getInt(it, -1)) }
        assertTrue(prefs.getBoolean("floating_bottom_bar", false))
        assertEquals("oval", prefs.getString("fbb_indicator", null))
        // Shadow and glass read back false against a true fallback, so the clicks switched them
        // off and stored it.
        assertFalse(prefs.getBoolean("fbb_shadow", true))
        assertFalse(prefs.getBoolean("fbb_glass", true))
        assertTrue(prefs.getBoolean("fbb_hide_scroll", false))
        // The fade choice is stored as a hide mode string rather than a boolean.
        assertEquals("fade", prefs.getString("fbb_hide_mode", null))
        assertTrue(prefs.getBoolean("fbb_hide_labels", false))
        // With labels hidden, neither preview shows the Chats tab text any more.
        rule.onAllNodesWithText(text(R.string.wpfb_tab_chats)).assertCountEquals(0)

        click(R.string.apply)
        // Apply answers with the restart toast.
        assertEquals(text(R.string.restart_toast), ShadowToast.getTextOfLatestToast())
        click(R.string.wpfb_reset)
        rule.waitForIdle()
        assertEquals("classic", prefs.getString("fbb_preset", null))
        assertEquals(24, prefs.getInt("floating_bottom_bar_radius", -1))
        // Reset also turns label hiding back off.
        assertFalse(prefs.getBoolean("fbb_hide_labels", true))
        rule.onNodeWithContentDescription(text(R.string.wpui_back)).performScrollTo().performClick()
        // The back button finishes the activity.
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun colourDialogStoresOnConfirmOnly() {
        // The first Edit button opens the indicator colour, which is the key this test checks.
        rule.onAllNodesWithText("Edit")[0].performScrollTo().performClick()
        rule.onNodeWithText(rule.activity.getString(android.R.string.cancel)).performClick()
        rule.waitForIdle()
        assertFalse(prefs.contains("fbb_indicator_color"))
        rule.onAllNodesWithText("Edit")[0].performScrollTo().performClick()
        // The dialog starts at the default green when no colour is stored.
        rule.onNodeWithText(rule.activity.getString(android.R.string.ok)).performClick()
        rule.waitForIdle()
        // Confirming without changes stores the opaque default green as an int.
        assertEquals(0xFF2E7D32.toInt(), prefs.getInt("fbb_indicator_color", 0))
        rule.onNodeWithText(rule.activity.getString(android.R.string.ok)).assertDoesNotExist()
        // Reset stores the unset marker and leaves.
        rule.onNodeWithText("Reset").performScrollTo().performClick()
        rule.waitForIdle()
        // The fallback is -1, so reading 0 shows that reset stored 0 rather than removing the key.
        assertEquals(0, prefs.getInt("fbb_indicator_color", -1))
        rule.onNodeWithText("Reset").assertDoesNotExist()
    }
}
