/*
 * Tests of the manager's main screen under Robolectric. Composables are checked through semantics
 * nodes, while the settings pages that the dock opens are views, so pageShows walks the view tree.
 * Colour checks draw the decor view into a bitmap and sample single pixels, and version checks
 * send the module's version broadcast and then idle the main looper.
 */
package com.ralmefen.wppenhacer.activities

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import com.ralmefen.wppenhacer.ui.compose.ACTION_WPP_VERSION
import io.github.cq61tech.whatsposed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int, vararg args: Any) = rule.activity.getString(id, *args)

    /** Whether a settings page (views, not composables) shows a row with [id]'s text. */
    private fun pageShows(id: Int): Boolean {
        rule.waitForIdle()
        // The search runs depth-first; a TextView counts only if it and its parents are shown and
        // its text matches exactly.
        fun find(v: View): Boolean = (v is TextView && v.isShown && v.text.toString() == text(id)) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return find(rule.activity.window.decorView)
    }

    @Test
    fun homeScreenShowsTheStatusCard() {
        rule.onNodeWithText(text(R.string.module_disabled)).assertIsDisplayed()
        rule.onNodeWithText(text(R.string.version_s, "0.7.9 (2B93C681)")).assertIsDisplayed()
    }

    @Test
    fun versionsCardFollowsTheModulesReports() {
        // The broadcast carries the package in PKG and its version in VERSION.
        rule.activity.sendBroadcast(Intent(ACTION_WPP_VERSION).putExtra("PKG", "com.whatsapp").putExtra("VERSION", "2.25.21.75"))
        shadowOf(rule.activity.mainLooper).idle()
        rule.onNodeWithText("2.25.21.75").assertIsDisplayed()
        // They outlast a visit to another dock page, and one sent while that page shows reaches home too.
        rule.onNodeWithContentDescription(text(R.string.wpui_nav_general)).performClick()
        // Sent from runOnIdle, once the General page is composed, so it arrives while home is not
        // shown.
        rule.runOnIdle { rule.activity.sendBroadcast(Intent(ACTION_WPP_VERSION).putExtra("PKG", "com.whatsapp.w4b").putExtra("VERSION", "2.24.1")) }
        shadowOf(rule.activity.mainLooper).idle()
        rule.onNodeWithContentDescription(text(R.string.wpui_nav_home)).performClick()
        rule.onNodeWithText("2.25.21.75").assertIsDisplayed()
        // The second version is expected with the unsupported label after two spaces, a bullet and
        // two spaces.
        rule.onNodeWithText("2.24.1  \u2022  " + text(R.string.wpui_unsupported)).assertIsDisplayed()
    }

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(rule.activity)

    /** What the window shows, drawn into a bitmap. */
    private fun screen(): Bitmap {
        rule.waitForIdle()
        val root = rule.activity.window.decorView
        // Draws the decor view at its laid-out size; the waitForIdle above lets Compose settle
        // first.
        return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
    }

    @Test
    fun freshStartInDarkModeWithAmoledShowsABlackHome() {
        prefs.edit().putString("thememode", "1").putBoolean("wpui_amoled", true).commit()
        // Runs the application's onCreate again so that it reads the stored theme, then recreates
        // the activity as a fresh start would.
        rule.activity.application.onCreate()
        rule.activityRule.scenario.recreate()
        val night = rule.activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night)
        val screen = screen()
        // A pixel near the left edge, halfway down, must be pure black.
        assertEquals(Color.BLACK, screen.getPixel(4, screen.height / 2))
    }

    @Test
    fun settingsChangedOnTheAppearanceScreenReachTheResumedHome() {
        // Dropping to CREATED and back to RESUMED is like leaving for another screen that saves
        // settings, then returning.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        prefs.edit().putString("wae_color_mode", "preset").putString("wae_color_preset", "red").putBoolean("wpui_dock_labels", true).commit()
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText(text(R.string.wpui_nav_home)).assertIsDisplayed()
        // The Appearance tile takes the red accent.
        val label = rule.onNodeWithText(text(R.string.wpui_appearance)).performScrollTo().fetchSemanticsNode().boundsInRoot
        // Samples 24 pixels in from the left, on the label's row, which lies inside the tile.
        val tile = screen().getPixel(24, label.center.y.toInt())
        // Red must beat both green and blue by more than 20; the failure message gives the pixel
        // in hex.
        assertTrue(Integer.toHexString(tile), Color.red(tile) > Color.green(tile) + 20 && Color.red(tile) > Color.blue(tile) + 20)
    }

    @Test
    fun tilesAndToolsOpenTheirScreens() {
        rule.onNodeWithText(text(R.string.wpui_appearance)).performScrollTo().performClick()
        assertEquals(AppearanceActivity::class.java.name, shadowOf(rule.activity).nextStartedActivity.component?.className)
        rule.onNodeWithText(text(R.string.wpui_themes)).performScrollTo().performClick()
        assertEquals(ThemesActivity::class.java.name, shadowOf(rule.activity).nextStartedActivity.component?.className)
        rule.onNodeWithText(text(R.string.wpui_open_tools)).performScrollTo().performClick()
        // The tools button is checked through pageShows, since it leads to a view-based page with
        // the elastic messages entry.
        assertTrue(pageShows(R.string.elastic_title))
    }

    @Test
    fun dockShowsEachSettingsPage() {
        rule.onNodeWithContentDescription(text(R.string.wpui_nav_media)).performClick()
        assertTrue(pageShows(R.string.pref_chat_video_player_pro))
        rule.onNodeWithContentDescription(text(R.string.wpui_nav_privacy)).performClick()
        assertTrue(pageShows(R.string.pref_deleted_message_capture))
        rule.onNodeWithContentDescription(text(R.string.wpui_nav_home)).performClick()
        rule.onNodeWithText(text(R.string.module_disabled)).assertIsDisplayed()
    }
}
