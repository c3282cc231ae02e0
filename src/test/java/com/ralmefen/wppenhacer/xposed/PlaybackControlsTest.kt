package com.ralmefen.wppenhacer.xposed

import android.app.Activity
import android.app.Instrumentation
import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import com.ralmefen.wppenhacer.xposed.core.devkit.Unobfuscator
import com.whatsapp.Conversation
import com.whatsapp.status.playback.StatusPlaybackActivity
import com.whatsapp.videoplayback.HeroPlaybackService
import com.whatsapp.videoplayback.WaFbHeroPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.ChatVideoActivity
import standin.StandInFramework
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/** The status pill and the chat video player through the module in the stand-in host, and the finder they use. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class PlaybackControlsTest {
    /**
     * The application serves as the context for the default preferences and for
     * StandInFramework.start.
     */
    private val manager = RuntimeEnvironment.getApplication()

    /**
     * The switch is written before StandInFramework.start and the activity is built only after it,
     * so every screen opens with the switch already set.
     */
    private fun <T : Activity> open(screen: Class<T>, switch: String, on: Boolean): T {
        // commit() writes synchronously, so the value is stored before the next line runs.
        PreferenceManager.getDefaultSharedPreferences(manager).edit().putBoolean(switch, on).commit()
        StandInFramework.start(manager)
        // setup() takes the activity through create, start, resume and visible; idling 1 s then
        // runs anything posted with a delay of up to a second.
        return Robolectric.buildActivity(screen).setup().get().also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
    }

    @Test
    fun statusPillSeeksSetsTheSpeedAndPausesOnFingerTapsAndIsDraggedWithinItsBounds() {
        // With the switch off, no view carries the pill's tag.
        assertNull(open(StatusPlaybackActivity::class.java, "status_playback_controls", false)
            .window.decorView.findViewWithTag<View>("wp_status_playback_pill"))

        val status = open(StatusPlaybackActivity::class.java, "status_playback_controls", true)
        val pill = status.window.decorView.findViewWithTag<ViewGroup>("wp_status_playback_pill")
        // The pill's second child is the button row, and its first four children are taken in this
        // order.
        val (speed, back, play, forward) = (pill.getChildAt(1) as ViewGroup).let { g -> List(4) { g.getChildAt(it) } }
        // After each event the looper is idled without moving the clock, so posted UI work runs
        // before the next event.
        fun touch(action: Int, x: Float, y: Float) = status.window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
        ).also { ShadowLooper.idleMainLooper() }
        // Gives window coordinates at the view's horizontal centre, dy below its top; a view at
        // (100, 200) that is 80 px wide gives (140, 200 + dy).
        fun at(v: View, dy: Float) = IntArray(2).also(v::getLocationInWindow).let { it[0] + v.width / 2f to it[1] + dy }
        fun tap(v: View) = at(v, v.height / 2f).let { (x, y) -> touch(MotionEvent.ACTION_DOWN, x, y); touch(MotionEvent.ACTION_UP, x, y) }
        // The drag starts 4 px below the pill's top, moves halfway and then all the way, and lifts
        // at the end point.
        fun drag(dy: Float) = at(pill, 4f).let { (x, y) ->
            touch(MotionEvent.ACTION_DOWN, x, y); touch(MotionEvent.ACTION_MOVE, x, y + dy / 2); touch(MotionEvent.ACTION_MOVE, x, y + dy); touch(MotionEvent.ACTION_UP, x, y + dy)
        }
        val player = status.player
        val start = player.currentPosition
        tap(forward)
        // Forward seeks 5000 ms ahead.
        assertEquals(start + 5000, player.currentPosition)
        tap(back)
        assertEquals(start, player.currentPosition)
        tap(speed)
        assertEquals(1.5f, player.speed)
        // At 1.5× speed, 2 s of looper time moves the position by 2000 × 1.5 = 3000 ms.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(start + 3000, player.currentPosition)
        tap(play)
        // The player was playing, so this tap pauses it.
        assertFalse(player.isPlaying)

        val top = pill.y
        drag(-100f)
        assertEquals(top - 100f, pill.y)
        drag(-2000f)
        // A large upward drag is clamped at 128 px.
        assertEquals(128f, pill.y)
        drag(2000f)
        // A large downward drag is clamped 176 px above the parent's bottom; for example, a 1000
        // px parent and a 100 px pill give 724.
        assertEquals((pill.parent as View).height - pill.height - 176f, pill.y)
    }

    @Test
    fun aClosedStatusScreenIsLetGoWithThePillAndTheVideoBadge() {
        val closed = closedStatusScreen()
        // One gc call does not promise a collection, so it is repeated; the assert then shows that
        // neither the pill nor the badge still holds the destroyed activity.
        repeat(3) { System.gc(); System.runFinalization() }
        assertNull(closed.get())
    }

    /**
     * Kept in its own method so the controller and activity locals are out of scope before the
     * caller collects.
     */
    private fun closedStatusScreen(): WeakReference<Activity> {
        // Both switches are on, so the pill and the badge are both attached to this screen.
        PreferenceManager.getDefaultSharedPreferences(manager).edit().putBoolean("status_playback_controls", true)
            .putBoolean("chat_video_player_pro", true).commit()
        StandInFramework.start(manager)
        val status = Robolectric.buildActivity(StatusPlaybackActivity::class.java).setup()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNotNull(status.get().window.decorView.findViewWithTag<View>("wp_status_playback_pill"))
        status.pause().stop().destroy()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Only a weak reference leaves this method.
        return WeakReference(status.get())
    }

    @Test
    fun chatVideoShowsTheSpeedBadgeAndSeeksOnADoubleTapOnTheRight() {
        assertNull(open(ChatVideoActivity::class.java, "chat_video_player_pro", false)
            .window.decorView.findViewWithTag<View>("wp_chat_video_pro_overlay"))

        val chat = open(ChatVideoActivity::class.java, "chat_video_player_pro", true)
        // The speed badge is the overlay's first child.
        val badge = chat.window.decorView.findViewWithTag<ViewGroup>("wp_chat_video_pro_overlay").getChildAt(0)
        assertEquals(View.VISIBLE, badge.visibility)
        // At w360dp and xhdpi the window is 720 px wide, so x = 600 falls on the right half.
        fun tap(action: Int) = chat.window.callback.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 600f, 500f, 0)
        )
        // The video is paused so the idle below cannot move the position that `before` records.
        chat.player.pause()
        tap(MotionEvent.ACTION_DOWN)
        tap(MotionEvent.ACTION_UP)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val before = chat.player.currentPosition
        // The second DOWN, 100 ms after the first tap, counts as a double tap; the seek happens on
        // DOWN, with no UP needed.
        tap(MotionEvent.ACTION_DOWN)
        assertEquals(before + 10_000, chat.player.currentPosition)

        // A drag up the left edge sets the brightness, and the host's view under the finger is let go, not long-pressed.
        val video = chat.player.getView()
        var longPressed = false
        video.setOnLongClickListener { longPressed = true; true }
        // 20 px inside the video's left edge, at half its height.
        val (x, y) = IntArray(2).also(video::getLocationInWindow).let { it[0] + 20f to it[1] + video.height / 2f }
        fun touch(action: Int, y: Float) = chat.window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
        )
        touch(MotionEvent.ACTION_DOWN, y)
        touch(MotionEvent.ACTION_MOVE, y - 100f)
        // The 1 s wait is longer than the platform's long-press timeout, so the host view would
        // fire its long click if the gesture were still passed to it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        touch(MotionEvent.ACTION_UP, y - 100f)
        assertFalse(longPressed || video.isPressed)
        // -1 means no brightness override, so any other value shows that the drag set one.
        assertNotEquals(-1f, chat.window.attributes.screenBrightness)

        // The next chat starts before this one stops: a voice message that plays there shows the badge there.
        val instrumentation = Instrumentation().apply { callActivityOnPause(chat) }
        val next = Robolectric.buildActivity(Conversation::class.java).setup().get()
        instrumentation.callActivityOnStop(chat)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Calls MediaPlayer.start through the hooks, with a callback that returns null in place of
        // the original call.
        StandInFramework.call(MediaPlayer::class.java.getMethod("start"), MediaPlayer()) { null }
        assertEquals(View.VISIBLE, next.window.decorView.findViewWithTag<ViewGroup>("wp_chat_video_pro_overlay").getChildAt(0).visibility)
    }

    @Test
    fun finderFindsTheSpeedSettersOfThePlayerAndItsService() {
        val loader = javaClass.classLoader!!
        val player = WaFbHeroPlayer(manager, 10_000)
        // The finder returns the setter, and calling it with 2 sets the speed while leaving the
        // volume at 1.
        Unobfuscator.loadHeroPlayerSpeedV4(loader)!!.invoke(player, 2f)
        assertEquals(2f to 1f, player.speed to player.volume)
        val service = HeroPlaybackService(10_000)
        Unobfuscator.loadHeroServiceSpeedV4(loader)!!.invoke(service, 0.5f)
        assertEquals(0.5f to 1f, service.speed to service.volume)
    }
}
