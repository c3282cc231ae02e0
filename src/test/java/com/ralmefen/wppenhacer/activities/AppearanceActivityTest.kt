/*
 * Robolectric Compose tests of the appearance screen that tap controls found by their string
 * resources and read back what lands in the default preferences. The font test goes through the
 * document picker: it answers the started request with a file URI and expects the file to be
 * copied under app files and selected.
 */
package com.ralmefen.wppenhacer.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.preference.PreferenceManager
import io.github.cq61tech.whatsposed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppearanceActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<AppearanceActivity>()

    private fun text(id: Int) = rule.activity.getString(id)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(rule.activity)

    @Test
    fun themeModeMonetAndAccentAreStored() {
        rule.onNodeWithText(text(R.string.wpui_theme_dark)).performClick()
        rule.onNodeWithText(text(R.string.wpui_monet)).performClick()
        // With Monet off the accent presets appear.
        rule.onNodeWithText(text(R.string.wpui_color_blue)).performScrollTo().performClick()
        rule.waitForIdle()
        // Dark mode is kept as the string "1", not as a number.
        assertEquals("1", prefs.getString("thememode", null))
        assertEquals("preset", prefs.getString("wae_color_mode", null))
        assertEquals("blue", prefs.getString("wae_color_preset", null))
    }

    @Test
    fun importedFontIsCopiedAndSelected() {
        // The picked file is the bundled Nunito font copied into cache, so the import reads real
        // font bytes.
        val picked = File(rule.activity.cacheDir, "Picked.ttf").apply {
            rule.activity.assets.open("fonts/Nunito.ttf").use { input -> outputStream().use { input.copyTo(it) } }
        }
        rule.onNodeWithText(text(R.string.wpui_font_import)).performScrollTo().performClick()
        rule.waitForIdle()
        val shadow = shadowOf(rule.activity)
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Answers the open-document request with the file's URI, as a picker result would.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        rule.waitForIdle()
        assertTrue(File(rule.activity.filesDir, "fonts/Picked.ttf").isFile)
        // The stored id is "file:" plus the copied file's name, and the list shows the name
        // without its extension.
        assertEquals("file:Picked.ttf", prefs.getString("wpui_font_id", null))
        rule.onNodeWithText("Picked").assertExists()
    }
}
