package com.ralmefen.wppenhacer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.preference.PreferenceManager
import com.ralmefen.wppenhacer.xposed.core.FeatureLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.StandInFramework
import standin.StandInHostActivity
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the module in the stand-in host, shows the host's dialog, saves the host screen as a PNG and
 * prints which features loaded and which hooks were placed (README). Options: -Dtheme=<active_ui_theme
 * id, written to the manager app's settings first>, -Dset.<key>=<value> (any setting; true/false are
 * stored as booleans), -Dscreen=<host screen to open instead of the chat list: a name of SCREENS or an
 * activity class>, -Dout=<png path>.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class ModuleInStandInHost {
    @Test
    fun run() {
        val manager = RuntimeEnvironment.getApplication()
        System.getProperty("theme")?.let {
            PreferenceManager.getDefaultSharedPreferences(manager).edit().putString("active_ui_theme", it).commit()
        }
        PreferenceManager.getDefaultSharedPreferences(manager).edit().apply {
            for ((key, value) in System.getProperties().stringPropertyNames().filter { it.startsWith("set.") }.map { it.removePrefix("set.") to System.getProperty(it) }) {
                if (value == "true" || value == "false") putBoolean(key, value.toBoolean()) else putString(key, value)
            }
        }.commit()
        StandInFramework.start(manager)
        val png = File(System.getProperty("out") ?: "target/stand-in-host.png").absoluteFile
        val screen = System.getProperty("screen")
        if (screen != null) {
            val activity = Robolectric.buildActivity(Class.forName(SCREENS[screen] ?: screen) as Class<out Activity>).setup().get()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            val bitmap = Bitmap.createBitmap(activity.window.decorView.width, activity.window.decorView.height, Bitmap.Config.ARGB_8888)
            activity.window.decorView.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } else {
            val host = Robolectric.buildActivity(StandInHostActivity::class.java).setup().get()
            val dialog = host.showDialog()
            ShadowLooper.idleMainLooper()
            png.outputStream().use { host.drawScreen(dialog).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Features loaded: " + FeatureLoader.loaded.joinToString { it.getPluginName() })
        if (FeatureLoader.failures.isNotEmpty()) println("Features failed:\n" + FeatureLoader.failureReport())
        println("Hooks placed:\n" + StandInFramework.placedHooks.joinToString("\n") { "  $it" })
        println("Host screen: $png")
    }

    companion object {
        /** The host screens that -Dscreen names. */
        val SCREENS = mapOf(
            "status" to "com.whatsapp.status.playback.StatusPlaybackActivity",
            "chatvideo" to "standin.ChatVideoActivity",
        )
    }
}
