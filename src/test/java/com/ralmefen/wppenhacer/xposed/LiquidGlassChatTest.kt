/*
 * Checks LiquidGlassChat on the Conversation screen. The liquid_glass_chat switch decides whether
 * header and composer views get a LiquidIslandDrawable background. With elastic_message_press on,
 * a held message row follows a sideways drag as far as elastic_stretch_amount allows, then springs
 * back. openChat starts the framework after the preferences are committed and pauses the
 * Choreographer at 16 ms frames, and run moves the clock frame by frame so animations step as they
 * would on a display.
 */
package com.ralmefen.wppenhacer.xposed

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import androidx.preference.PreferenceManager
import com.ralmefen.wppenhacer.xposed.features.customization.LiquidGlassChat
import com.whatsapp.Conversation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import standin.StandInFramework
import java.time.Duration
import java.util.concurrent.TimeUnit

/** LiquidGlassChat on the stand-in host's chat screen, with the manager app's settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class LiquidGlassChatTest {
    private val manager = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(manager)

    private fun openChat(): Conversation {
        // A frame each 16 ms as the host's clock runs (in steps of a frame, see run()), as a display gives.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        StandInFramework.start(manager)
        val chat = Robolectric.buildActivity(Conversation::class.java).setup().get()
        run(1000)
        return chat
    }

    /**
     * ms is rounded down to whole frames, so run(300) gives 18 frames, which is 288 ms.
     */
    private fun run(ms: Int) = repeat(ms / 16) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }

    @Test
    fun theHeaderAndComposerBecomeGlassIslandsOnlyWhileSwitchedOn() {
        prefs.edit().putBoolean("liquid_glass_chat", true).commit()
        val glass = openChat()
        // Each of these host views, found by name, must carry the island drawable.
        for (name in listOf("conversation_contact", "input_layout", "send")) {
            assertTrue(name, glass.requireViewById<View>(glass.id(name)).background is LiquidGlassChat.LiquidIslandDrawable)
        }
        prefs.edit().putBoolean("liquid_glass_chat", false).commit()
        val plain = openChat()
        assertFalse(plain.requireViewById<View>(plain.id("input_layout")).background is LiquidGlassChat.LiquidIslandDrawable)
    }

    /** Holds the first message row past the hold delay, drags it right by dx, lets go; the row's x offset while dragged. */
    private fun dragFirstRow(chat: Conversation, dx: Float): Pair<View, Float> {
        // The first visible row of the chat list.
        val row = chat.requireViewById<ListView>(android.R.id.list).getChildAt(0)
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        // The touch point is 100 px in from the row's left edge at its vertical middle, in window
        // coordinates for the decor view.
        val x = at[0] + 100f
        val y = at[1] + row.height / 2f
        // Every event uses the same down time, so they form one gesture.
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, dx: Float) =
            chat.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f)
        // A 300 ms hold before moving gets past the hold delay.
        run(300)
        touch(MotionEvent.ACTION_MOVE, dx)
        run(1000)
        val dragged = row.translationX
        // While dragged, the row is also scaled and turned.
        assertTrue(row.scaleX != 1f && row.rotationY != 0f)
        touch(MotionEvent.ACTION_UP, dx)
        // 2.5 s lets the spring settle before the final values are read.
        run(2500)
        return row to dragged
    }

    @Test
    fun aDraggedMessageStretchesAsFarAsTheStretchSettingAllowsAndSpringsBack() {
        prefs.edit().putBoolean("elastic_message_press", true).putInt("elastic_stretch_amount", 60).commit()
        val (row, dragged) = dragFirstRow(openChat(), 300f)
        // The pull is held to 40dp times the stretch amount (xhdpi: 2 px a dp).
        assertEquals(48f, dragged, 1f)
        // After release, every transform is back at rest.
        assertEquals(listOf(0f, 1f, 1f, 0f, 0f), listOf(row.translationX, row.scaleX, row.scaleY, row.rotation, row.rotationY))

        prefs.edit().putInt("elastic_stretch_amount", 200).commit()
        // A stretch amount of 200 gives 40 dp times 2, which is 80 dp or 160 px.
        assertEquals(160f, dragFirstRow(openChat(), 300f).second, 1f)
    }
}
