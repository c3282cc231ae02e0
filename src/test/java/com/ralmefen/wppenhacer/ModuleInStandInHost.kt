package com.ralmefen.wppenhacer

import android.app.Activity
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
import java.util.concurrent.TimeUnit

/**
 * Starts the module in the stand-in host, opens a host screen, saves it as a PNG and prints which
 * features loaded and which hooks were placed (README). Options: -Dtheme=<active_ui_theme id>,
 * -Dset.<key>=<value> (any setting of the manager app: true/false, a whole or decimal number, else a
 * string; str:<value> keeps a number a string), -Dscreen=<one of SCREENS>, -Ddialog=false (no dialog on the
 * home screen), -Dout=<png path>.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class ModuleInStandInHost {
    @Test
    fun run() {
        val manager = RuntimeEnvironment.getApplication()
        val settings = PreferenceManager.getDefaultSharedPreferences(manager).edit()
        System.getProperty("theme")?.let { settings.putString("active_ui_theme", it) }
        for (name in System.getProperties().stringPropertyNames().filter { it.startsWith("set.") }) {
            val key = name.removePrefix("set.")
            val value = System.getProperty(name)
            when {
                value == "true" || value == "false" -> settings.putBoolean(key, value.toBoolean())
                value.startsWith("str:") -> settings.putString(key, value.removePrefix("str:"))
                value.toIntOrNull() != null -> settings.putInt(key, value.toInt())
                value.toFloatOrNull() != null -> settings.putFloat(key, value.toFloat())
                else -> settings.putString(key, value)
            }
        }
        settings.commit()
        StandInFramework.start(manager)
        val screen = System.getProperty("screen") ?: "home"
        val host: Activity = Robolectric.buildActivity(SCREENS.getValue(screen)).setup().get()
        val shown = if (screen == "backup") BackupViewerScreen.open(host as com.whatsapp.HomeActivity) else host
        val dialogs = if (host is StandInHostActivity && shown === host && System.getProperty("dialog") != "false") {
            arrayOf(host.showDialog())
        } else emptyArray()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val png = File(System.getProperty("out") ?: "target/stand-in-host.png").absoluteFile
        png.outputStream().use { StandInHostActivity.drawScreen(shown, *dialogs).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Features loaded: " + FeatureLoader.loaded.joinToString { it.getPluginName() })
        if (FeatureLoader.failures.isNotEmpty()) println("Features failed:\n" + FeatureLoader.failureReport())
        println("Hooks placed:\n" + StandInFramework.placedHooks.joinToString("\n") { "  $it" })
        println("Host screen ($screen): $png")
    }

    companion object {
        /** The host screens that -Dscreen opens. */
        val SCREENS = mapOf<String, Class<out Activity>>(
            "home" to com.whatsapp.HomeActivity::class.java,
            "contact" to com.whatsapp.ContactInfoActivity::class.java,
            "chat" to com.whatsapp.Conversation::class.java,
            "backup" to com.whatsapp.HomeActivity::class.java,
        )
    }
}
