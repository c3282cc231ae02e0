/*
 * Exercises ThemesActivity through Compose semantics: picking a theme card, using that theme's
 * options panel, and checking the keys written to the default shared preferences. The helpers find
 * controls that carry no label of their own. Switches are matched by lining up their vertical
 * centre with a label row. The dim slider is the only node with a set-progress action. Wallpaper
 * tiles are clickables with no text, state or description, indexed in tree order. The last test
 * checks which activities the floating bar and restart buttons start, using Robolectric's shadows
 * of the activity and package manager.
 */
package com.ralmefen.wppenhacer.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.preference.PreferenceManager
import io.github.cq61tech.whatsposed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemesActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<ThemesActivity>()

    private fun text(id: Int) = rule.activity.getString(id)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(rule.activity)

    private fun choose(theme: Int) {
        // Scrolls first because the theme list scrolls; waitForIdle lets the chosen theme's writes
        // and its options panel appear before the next step.
        rule.onNodeWithText(text(theme)).performScrollTo().performClick()
        rule.waitForIdle()
    }

    /** Clicks the switch of the option row [label] (the rows carry no semantics of their own). */
    private fun switchOf(label: Int) {
        // Takes the label's bounds in root coordinates. The switch drawn next to it is the
        // toggleable whose centre falls between the row's top and bottom.
        val row = rule.onNodeWithText(text(label)).performScrollTo().fetchSemanticsNode().boundsInRoot
        // If more than one toggleable overlaps the row vertically, onNode matches several nodes
        // and the click fails. Option rows therefore must not share a vertical band.
        rule.onNode(isToggleable() and SemanticsMatcher("beside $label") { it.boundsInRoot.center.y in row.top..row.bottom })
            .performClick()
    }

    /** The options panel's dim slider. */
    private fun slideTo(value: Float) = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    /** The clickables that show neither text nor a state: the wallpaper tiles. */
    private fun plain(index: Int): SemanticsNodeInteraction {
        // A tile is any clickable with none of these four properties, which rules out text
        // buttons, switches, selectable chips and described icons.
        val plain = SemanticsMatcher("shows no text") { node ->
            listOf(SemanticsProperties.Text, SemanticsProperties.ToggleableState, SemanticsProperties.Selected,
                SemanticsProperties.ContentDescription).none { it in node.config }
        }
        // Per the tests below, index 0 is the tile stored as wallpaper id "none" and index 1 the
        // one stored as "wp1".
        return rule.onAllNodes(hasClickAction() and plain)[index].performScrollTo()
    }

    @Test
    fun choosingAThemeStoresItsPresetAndShowsItsOptions() {
        for (theme in listOf(R.string.theme_default, R.string.theme_ios27, R.string.theme_material_expressive, R.string.theme_skeuoui))
            rule.onNodeWithText(text(theme)).performScrollTo().assertIsDisplayed()
        // Choosing MIUIX also writes the floating bar preset and its radius of 30, not just the
        // theme keys.
        choose(R.string.theme_miuix)
        assertEquals("miuix", prefs.getString("active_ui_theme", null))
        assertTrue(prefs.getBoolean("miuix_enabled", false))
        assertEquals("miuix", prefs.getString("fbb_preset", null))
        assertEquals(30, prefs.getInt("floating_bottom_bar_radius", -1))
        rule.onNodeWithText(text(R.string.theme_miuix_options_header)).performScrollTo().assertIsDisplayed()
        // Switching theme clears the previous theme's enabled flag and replaces its options panel,
        // so the MIUIX header no longer exists.
        choose(R.string.theme_skeuoui)
        assertFalse(prefs.getBoolean("miuix_enabled", true))
        rule.onNodeWithText(text(R.string.theme_skeuoui_options_header)).performScrollTo().assertIsDisplayed()
        rule.onNodeWithText(text(R.string.theme_miuix_options_header)).assertDoesNotExist()
    }

    @Test
    fun miuixOptionsAreStored() {
        choose(R.string.theme_miuix)
        // The first tile turns the wallpaper off and stores "none"; the second turns it back on
        // with "wp1".
        plain(0).performClick()
        rule.waitForIdle()
        assertFalse(prefs.getBoolean("miuix_wallpaper_enabled", true))
        assertEquals("none", prefs.getString("miuix_wallpaper_id", null))
        plain(1).performClick()
        rule.waitForIdle()
        assertTrue(prefs.getBoolean("miuix_wallpaper_enabled", false))
        assertEquals("wp1", prefs.getString("miuix_wallpaper_id", null))
        // slideTo needs exactly one node with a set-progress action, and it writes the value as a
        // whole number.
        slideTo(55f)
        assertEquals(55, prefs.getInt("miuix_wallpaper_dim", -1))
        rule.onNodeWithText(text(R.string.miuix_accent_blue)).performScrollTo().assertIsDisplayed()
        rule.onNodeWithText(text(R.string.miuix_accent_green)).performScrollTo().performClick()
        assertEquals("green", prefs.getString("miuix_accent_mode", null))
        // Both options start on, so one click each should store false.
        switchOf(R.string.miuix_opt_squircle)
        switchOf(R.string.miuix_opt_bubbles)
        rule.waitForIdle()
        assertFalse(prefs.getBoolean("miuix_squircle_ui", true))
        assertFalse(prefs.getBoolean("miuix_bubbles", true))
    }

    @Test
    fun skeuoUiAndIos27OptionsAreStored() {
        choose(R.string.theme_skeuoui)
        plain(0).performClick()
        rule.waitForIdle()
        assertFalse(prefs.getBoolean("skeuoui_wallpaper_enabled", true))
        plain(1).performClick()
        slideTo(70f)
        assertEquals(70, prefs.getInt("skeuoui_wallpaper_dim", -1))
        // Accent and dock material are choice rows with their own text, so they are clicked
        // directly by label.
        rule.onNodeWithText(text(R.string.skeuoui_accent_silver)).performScrollTo().performClick()
        rule.onNodeWithText(text(R.string.skeuoui_dock_metal)).performScrollTo().performClick()
        switchOf(R.string.skeuoui_opt_tactile)
        rule.waitForIdle()
        assertEquals("silver", prefs.getString("skeuoui_accent_mode", null))
        assertEquals("metal", prefs.getString("skeuoui_dock_material", null))
        assertFalse(prefs.getBoolean("skeuoui_tactile_ui", true))

        choose(R.string.theme_ios27)
        switchOf(R.string.ios27_opt_oled_canvas)
        switchOf(R.string.ios27_opt_contact_cards)
        rule.waitForIdle()
        assertFalse(prefs.getBoolean("ios27_oled_canvas", true))
        assertFalse(prefs.getBoolean("ios27_contact_cards", true))
        // Toggling two iOS 27 options must not write a key for another option that was never
        // touched.
        assertFalse(prefs.contains("ios27_glass_chat"))
    }

    @Test
    fun floatingBarAndRestartButtonsStartTheirScreens() {
        choose(R.string.theme_ios27)
        rule.onNodeWithText(text(R.string.theme_floating_bar)).performScrollTo().performClick()
        val started = shadowOf(rule.activity)
        // The floating bar button must start FloatingBarActivity, compared by class name through
        // the constant below.
        assertEquals(FloatingBarActivity, started.nextStartedActivity.component?.className)

        // Without the host installed the restart button starts nothing.
        rule.onNodeWithText(text(R.string.restart_whatsapp)).performScrollTo().performClick()
        // nextStartedActivity takes entries off the queue, so null here shows that the restart
        // click started nothing while no launcher activity for the package resolves.
        assertNull(started.nextStartedActivity)
        // Registers a launcher activity for the package so the restart button can resolve one.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp")
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.whatsapp"; name = "com.whatsapp.Main" }
        })
        rule.onNodeWithText(text(R.string.restart_whatsapp)).performClick()
        val restart = started.nextStartedActivity
        assertEquals("com.whatsapp.Main", restart.component?.className)
        // The restart intent must carry FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    companion object {
        /**
         * Compared against the started component's class name.
         */
        const val FloatingBarActivity = "com.ralmefen.wppenhacer.activities.FloatingBarActivity"
    }
}
