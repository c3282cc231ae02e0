/*
 * Opens MainActivity through Robolectric with a page index and a setting key in the intent, then
 * inspects the view rows of its preference list. The open helper builds, sets up and idles the
 * activity. The row helper finds a row by its visible title and returns the whole list item. One
 * test checks that the requested setting's row is highlighted. The other drives the theme import
 * row end to end, from the document picker to the files unpacked under external storage.
 */
package com.ralmefen.wppenhacer.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.github.cq61tech.whatsposed.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The settings pages of MainActivity's dock, opened at a setting. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsPagesTest {
    private fun open(page: Int, key: String): MainActivity {
        val intent = Intent().putExtra(MainActivity.EXTRA_PAGE, page).putExtra(MainActivity.EXTRA_KEY, key)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Advances the main looper by 100 ms five times, 500 ms of simulated time, so posted work and
     * short delays run before the test looks at the views.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun Activity.row(text: Int): View {
        // Depth-first search from the decor view for the first TextView whose text equals the
        // resolved string.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == getString(text)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v = find(window.decorView)!!
        // Climbs from the title to the view whose parent is the RecyclerView, so the result is the
        // whole list item whose pressed state and click matter. The !! fails the test if no such
        // text is shown.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    @Test
    fun openedAtASettingHighlightsItsRow() {
        val activity = open(1, "typearchive")
        assertEquals(true, activity.row(R.string.pref_typearchive).isPressed)
        assertEquals(false, activity.row(R.string.pref_quick_tools_hub).isPressed)
    }

    @Test
    fun themeRowUnpacksAZipIntoTheThemesFolder() {
        // The temp file is created only to find the temp directory. The archive itself is named
        // mytheme.zip, and the assertions below expect its loose files under a mytheme folder.
        val zip = File.createTempFile("mytheme", ".zip").let { File(it.parentFile, "mytheme.zip") }
        ZipOutputStream(zip.outputStream()).use { out ->
            for (name in listOf("colors.xml", "dark/style.css", "../../evil.txt")) {
                out.putNextEntry(ZipEntry(name)); out.write(name.toByteArray()); out.closeEntry()
            }
        }
        val activity = open(4, "import_theme")
        activity.row(R.string.pref_import_theme).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        // Fakes the picker returning the zip as a file URI.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        val deadline = System.currentTimeMillis() + 10_000
        // Unpacking is not finished when the result is delivered. This loop idles the looper until
        // the success toast shows or ten seconds of wall time pass.
        while (ShadowToast.getTextOfLatestToast() != "Theme imported" && System.currentTimeMillis() < deadline) idle()
        val themes = File(Environment.getExternalStorageDirectory(), "Download/WhatsPosed/themes")
        assertEquals("colors.xml", File(themes, "mytheme/colors.xml").readText())
        // A top-level file goes into the folder named after the archive, while an entry already
        // inside a folder keeps its own path directly under themes.
        assertEquals("dark/style.css", File(themes, "dark/style.css").readText())
        // The entry whose path leads out of the themes folder must not be written there.
        assertEquals(false, File(themes, "../../evil.txt").exists())
    }
}
