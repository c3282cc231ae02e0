package com.ralmefen.wppenhacer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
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
 * class name; `out` is the PNG's path (target/screenshots/<activity>.png by default).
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
