package com.ralmefen.wppenhacer

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

/**
 * Not a test: the README's command that starts the app at an activity under Robolectric, lets it
 * settle and saves what the screen shows as a PNG.
 *
 *     mvn -B test -Dtest=ScreenCapture -Dsurefire.failIfNoSpecifiedTests=false -Dactivity=MainActivity
 *
 * `activity` is a class of com.ralmefen.wppenhacer.activities (MainActivity by default) or a full
 * class name; `out` is the PNG's path (target/screenshots/<activity>.png by default). Each
 * `-Dset.<key>=<value>` is stored in the default preferences before the app starts (true/false as a
 * boolean, anything else as a string), e.g. `-Dset.thememode=1 -Dset.wpui_amoled=true`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ScreenCapture {

    @Test
    fun capture() {
        val name = System.getProperty("activity")?.takeIf { it.isNotBlank() } ?: "MainActivity"
        val className = if ('.' in name) name else "com.ralmefen.wppenhacer.activities.$name"
        // Frames come only as the clock moves, so a screen that asks for every frame (a running
        // animation) still lets the looper settle.
        ShadowChoreographer.setPaused(true)
        val app = ApplicationProvider.getApplicationContext<Application>()
        val settings = PreferenceManager.getDefaultSharedPreferences(app).edit()
        for (name in System.getProperties().stringPropertyNames().filter { it.startsWith("set.") }) {
            val value = System.getProperty(name)
            val key = name.removePrefix("set.")
            value.toBooleanStrictOrNull()?.let { settings.putBoolean(key, it) } ?: settings.putString(key, value)
        }
        settings.commit()
        // The app starts again with the settings stored, as it would on the device.
        app.onCreate()
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(className) as Class<out Activity>).setup()
        val activity = controller.get()
        // Let the first frames, effects and posted work run.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("out")?.takeIf { it.isNotBlank() } ?: "target/screenshots/${name.substringAfterLast('.')}.png")
        out.absoluteFile.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        println("Screenshot of $className: ${out.absolutePath}")
    }
}
