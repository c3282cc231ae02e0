/*
 * Drives the Material Expressive settings screen through Compose semantics and checks what lands
 * in the default shared preferences. The helpers resolve string resources through the running
 * activity and scroll each control into view before acting on it. Any node that carries
 * progress-range info counts as a slider, indexed in tree order. The first test changes every
 * control once and reads the stored keys back. The second checks which controls are enabled as the
 * master switch and the colour source change.
 */
package com.ralmefen.wppenhacer.activities

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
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

@RunWith(RobolectricTestRunner::class)
class MaterialExpressiveActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MaterialExpressiveActivity>()

    private fun text(id: Int) = rule.activity.getString(id)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(rule.activity)
    /**
     * Scrolls before returning because the screen is a long scrolling column, and nodes outside
     * the view cannot be clicked or asserted displayed.
     */
    private fun node(id: Int) = rule.onNodeWithText(text(id)).performScrollTo()
    /**
     * Sliders are found by the progress range they expose rather than by label. As the assertions
     * below show, index 0 is stored as me_monet_intensity, 1 as me_corner_radius and 2 as
     * me_card_gap.
     */
    private fun sliders() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))

    @Test
    fun everySectionShowsAndEveryControlStoresItsKey() {
        for (id in listOf(R.string.wpme_section_general, R.string.wpme_section_modules, R.string.wpme_section_colors, R.string.wpme_section_shape)) {
            node(id).assertIsDisplayed()
        }
        rule.onNodeWithText("WhatsApp").performScrollTo().assertIsDisplayed() // the preview's title row
        // The master switch is turned on first; the other controls stay disabled until it is on,
        // as the second test checks.
        node(R.string.wpme_enable).performClick()
        val switches = mapOf(
            R.string.wpme_chats_cards to "me_chats_cards", R.string.wpme_settings_cards to "me_settings_cards",
            R.string.wpme_search_pill to "me_search_pill", R.string.wpme_chat_composer to "me_chat_composer",
            R.string.wpme_expressive_fab to "me_expressive_fab", R.string.wpme_dialogs to "me_dialogs",
            R.string.wpme_sync_bubble to "me_sync_bubble", R.string.wpme_card_outline to "me_card_outline",
            R.string.wpme_hide_dividers to "me_hide_dividers",
        )
        // Each switch is clicked once. The assertions read them with a default of true, so a
        // single click must leave each one stored as false.
        switches.forEach { (id, _) -> node(id).performClick() }
        node(R.string.wpme_sync_accent).performClick()
        node(R.string.wpme_source_custom).performClick()
        node(R.string.wpme_style_soft).performClick()
        // 40.4 checks that the slider stores a whole number: the assertion expects 40 in
        // me_monet_intensity.
        listOf(40.4f, 12f, 6f).forEachIndexed { i, v ->
            sliders()[i].performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(v) }
        }
        // Lets the composition settle before the preferences are read.
        rule.waitForIdle()
        assertTrue(prefs.getBoolean("me_enabled", false))
        switches.values.forEach { assertFalse(it, prefs.getBoolean(it, true)) }
        assertTrue(prefs.getBoolean("changecolor", false))
        assertEquals("monet", prefs.getString("changecolor_mode", null))
        assertEquals("custom", prefs.getString("me_color_source", null))
        assertEquals("soft", prefs.getString("me_card_style", null))
        assertEquals(40, prefs.getInt("me_monet_intensity", 0))
        assertEquals(12, prefs.getInt("me_corner_radius", 0))
        assertEquals(6, prefs.getInt("me_card_gap", 0))
        // A preset overwrites values set by hand: me_corner_radius goes from the 12 set above to
        // 16.
        node(R.string.wpme_preset_subtle).performClick()
        rule.waitForIdle()
        assertEquals("subtle", prefs.getString("me_preset", null))
        assertEquals(16, prefs.getInt("me_corner_radius", 0))
    }

    @Test
    fun controlsAreDisabledWhileTheMasterSwitchIsOffAndIntensityForNeutral() {
        val gated = listOf(
            R.string.wpme_preset_full, R.string.wpme_chats_cards, R.string.wpme_source_neutral, R.string.wpme_sync_accent,
            R.string.wpme_style_rounded, R.string.wpme_card_outline,
        )
        node(R.string.wpme_enable).assertIsEnabled()
        gated.forEach { node(it).assertIsNotEnabled() }
        // With the master switch off, every slider is disabled, not just the listed rows.
        sliders().assertAll(isNotEnabled())
        node(R.string.wpme_enable).performClick()
        gated.forEach { node(it).assertIsEnabled() }
        sliders().assertAll(isEnabled())
        // Choosing the neutral colour source disables only the first slider, the intensity one,
        // while the corner slider stays enabled.
        node(R.string.wpme_source_neutral).performClick()
        sliders()[0].assertIsNotEnabled()
        sliders()[1].assertIsEnabled()
    }
}
