package com.ralmefen.wppenhacer

import android.graphics.Bitmap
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

/**
 * Starts the module in the stand-in host, shows the host's dialog, saves the host screen as a PNG and
 * prints which features loaded and which hooks were placed (README). Options: -Dtheme=<active_ui_theme
 * id, written to the manager app's settings first>, -Dout=<png path>.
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
        StandInFramework.start(manager)
        val host = Robolectric.buildActivity(StandInHostActivity::class.java).setup().get()
        val dialog = host.showDialog()
        ShadowLooper.idleMainLooper()
        val png = File(System.getProperty("out") ?: "target/stand-in-host.png").absoluteFile
        png.outputStream().use { host.drawScreen(dialog).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Features loaded: " + FeatureLoader.loaded.joinToString { it.getPluginName() })
        if (FeatureLoader.failures.isNotEmpty()) println("Features failed:\n" + FeatureLoader.failureReport())
        println("Hooks placed:\n" + StandInFramework.placedHooks.joinToString("\n") { "  $it" })
        println("Host screen: $png")
    }
}
