/*
 * Adds playback controls to the host app's video screens: a speed badge that cycles playback
 * rates, double-tap seeking by ten seconds, and vertical edge drags that set window brightness or
 * music volume. doHook caches reflective handles on WaFbHeroPlayer, hooks its getView and start to
 * map views to players and record start times, and hooks MediaPlayer.start as a fallback. It also
 * attaches an overlay and a wrapping Window.Callback whenever an activity starts or resumes. Each
 * touch then passes through GestureWindowCallback, which asks findActivePlayer for a PlayerHandle
 * and either consumes the gesture or hands it to the original callback. Per-activity views and
 * gesture state live in MediaState, kept in a weak map keyed by the activity.
 */
package com.ralmefen.wppenhacer.xposed.features.media

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import com.torsazo.kavaref.condition.MethodCondition
import com.torsazo.kavaref.condition.base.MemberCondition
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.core.devkit.Unobfuscator
import com.ralmefen.wppenhacer.xposed.features.others.StatusPlaybackControls

import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.util.Collections
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.abs
import kotlin.math.roundToInt

// Sohbet video oynatıcısına hız rozeti, çift dokunmayla 10 sn sarma ve
// kenarlarda dikey kaydırmayla parlaklık / ses kontrolü ekler.
class ChatVideoPlayerPro(
    loader: ClassLoader,
    pref: SharedPreferences
) : Feature(loader, pref) {

    companion object {
        // Oynatma hızları
        @JvmField val SPEEDS = floatArrayOf(1f, 1.25f, 1.5f, 2f, 2.5f, 0.5f)
        /**
         * SPEEDS and SPEED_LABELS are read with the same index, so they must keep the same length
         * and order; the badge cycles 1x, 1.25x, 1.5x, 2x, 2.5x, 0.5x and then wraps back to 1x.
         */
        @JvmField val SPEED_LABELS = arrayOf("1x", "1.25x", "1.5x", "2x", "2.5x", "0.5x")

        // Önce declared, sonra public metot aranır
        fun resolveMethod(clazz: Class<*>, name: String, vararg params: Class<*>): Method? =
            try { clazz.getDeclaredMethod(name, *params) } catch (_: Throwable) {
                // getDeclaredMethod only sees members declared on the class itself, while
                // getMethod also reaches public inherited ones; if both throw, the caller gets
                // null and the related hook or call is skipped.
                try { clazz.getMethod(name, *params) } catch (_: Throwable) { null }
            }

        /**
         * Truncates rather than rounds: 1 dp at density 2.625 gives 2 px, and at density 0.75 it
         * gives 0, which is why stroke widths below are clamped to at least 1.
         */
        fun dpToPx(activity: Activity, dp: Float): Int =
            (dp * activity.resources.displayMetrics.density).toInt()

        fun dpToPxFloat(activity: Activity, dp: Float): Float =
            dp * activity.resources.displayMetrics.density

        fun isTurkish(activity: Activity): Boolean {
            // Uses the first locale of the activity's configuration; the JVM default locale
            // decides only when that language is null.
            val primary = activity.resources.configuration.locales[0]?.language
            val language = primary ?: Locale.getDefault().language
            return language.equals("tr", ignoreCase = true)
        }

        /**
         * Feeds an object graph into a breadth-first queue. References and atomic references are
         * unwrapped, and collections and arrays are expanded up to their first 12 elements. Each
         * remaining object is queued at most once per seen set, paired with the caller's depth.
         */
        fun enqueueSpeedTarget(
            seen: MutableSet<Any>,
            queue: ArrayDeque<Pair<Any, Int>>,
            target: Any?,
            depth: Int
        ) {
            if (target == null) return
            // Unwrapping keeps the depth unchanged, so a chain of wrappers does not count as extra
            // levels; a cleared reference yields null and is dropped by the null check.
            if (target is Reference<*>) {
                enqueueSpeedTarget(seen, queue, target.get(), depth)
                return
            }
            if (target is AtomicReference<*>) {
                enqueueSpeedTarget(seen, queue, target.get(), depth)
                return
            }
            // Plain values, views, contexts, classes, loopers, threads and handlers are never
            // queued, so the walk does not wander into framework objects.
            when (target) {
                is String, is Number, is Boolean, is Char, is Enum<*>,
                is View, is Context, is Class<*>, is Looper, is Thread, is Handler -> return
                is Collection<*> -> {
                    // return@forEach only skips the element, so the whole collection is still
                    // iterated but only the first 12 are passed on; null elements among them still
                    // count toward the 12.
                    var added = 0
                    target.forEach {
                        if (added >= 12) return@forEach
                        enqueueSpeedTarget(seen, queue, it, depth)
                        added++
                    }
                    return
                }
                is Array<*> -> {
                    val limit = minOf(target.size, 12)
                    for (i in 0..<limit) {
                        enqueueSpeedTarget(seen, queue, target[i], depth)
                    }
                    return
                }
            }
            // After the type checks, classes from the android, androidx, java.lang and kotlin
            // packages are dropped by name, leaving only app-defined objects.
            val cls = target.javaClass
            val name = cls.name
            if (name.startsWith("android.") ||
                name.startsWith("androidx.") ||
                name.startsWith("java.lang.") ||
                name.startsWith("kotlin.")
            ) return

            // seen.add returns false for an object already met, which keeps cycles and duplicates
            // out of the queue.
            if (seen.add(target)) {
                queue.addLast(target to depth)
            }
        }

        // ── ViewTree taramasıyla "kullanıcıya görünen" aktif video view'ini bul ────
        fun findVideoView(root: View): VideoView? {
            // Depth-first in child order, so the first visible VideoView wins; only the view's own
            // visibility is checked, not its parents', so a visible VideoView inside a hidden
            // container can still be returned.
            if (root is VideoView && root.visibility == android.view.View.VISIBLE) return root
            if (root is ViewGroup) {
                for (i in 0..<root.childCount) {
                    findVideoView(root.getChildAt(i))?.let { return it }
                }
            }
            return null
        }
    }

    /**
     * Reflective handles on WaFbHeroPlayer, filled once in doHook. Any of them stays null when the
     * class or method is absent, and every caller reaches them through safe calls.
     */
    var waStartMethod: Method? = null
    var waSeekMethod: Method? = null
    var waGetPosMethod: Method? = null
    var waGetDurMethod: Method? = null
    var waGetViewMethod: Method? = null

    // ── Bu tablolar sayesinde: "verilen view'un bir video oynattığını" anlayabiliriz ────
    // The player is held weakly too: it holds its own view, which would keep the key alive.
    val viewToWaPlayer: MutableMap<View, WeakReference<Any>> = Collections.synchronizedMap(WeakHashMap<View, WeakReference<Any>>())
    /**
     * Time of each player's last start() in uptime milliseconds; findActivePlayer uses it to pick
     * the most recently started player when no mapped view is visible.
     */
    val waLastStart: MutableMap<Any, Long> = Collections.synchronizedMap(WeakHashMap<Any, Long>())

    val waToSpeedTarget: MutableMap<Any, Any> = Collections.synchronizedMap(WeakHashMap<Any, Any>())

    /**
     * Setters that setSpeed tries on a Hero player; each entry is a Method or a Constructor,
     * called with the player and the speed.
     */
    var speedMethods: List<AccessibleObject> = emptyList()

    /** Per-activity UI ve player referansı. */
    class MediaState {
        // Index into SPEEDS and SPEED_LABELS; it starts at 0 (1x) per activity and is advanced
        // only by the badge click.
        var speedIdx: Int = 0
        var speedPill: TextView? = null
        var feedbackBox: LinearLayout? = null
        var feedbackTitle: TextView? = null
        var feedbackBarTrack: android.widget.FrameLayout? = null
        var feedbackBarFill: View? = null
        var hideRunnable: Runnable? = null
        val handler = Handler(Looper.getMainLooper())

        // Position and time of the last recorded tap for the double-tap check. lastTapTime is
        // reset to 0 after a double tap, so a third quick tap starts a new pair.
        var lastTapX = 0f
        var lastTapY = 0f
        var lastTapTime = 0L
        // Raw screen coordinates of the current ACTION_DOWN; drag distances are measured from
        // them.
        var downX = 0f
        var downY = 0f

        // 0 means no drag, 1 a brightness drag from the left edge, and 2 a volume drag from the
        // right edge.
        var dragMode = 0
        // Brightness or volume as a 0..1 fraction when the drag was recognised; each move is added
        // to this value, not to the previous move's result.
        var startVal = 0f
        // Maximum music-stream volume, read when a volume drag starts; 15 is only used until then.
        var maxVol = 15

        // Set by findActivePlayer to the Hero player it picked for this activity; it is held
        // weakly so it does not keep the player alive.
        var boundPlayerRef: WeakReference<Any>? = null
    }

    /**
     * Plain WeakHashMap, so an activity's state goes away once the activity is collected, and
     * DESTROYED removes it at once.
     */
    val states = WeakHashMap<Activity, MediaState>()

    /**
     * Creates state lazily, so calling this for an activity that has already been removed creates
     * a fresh MediaState with no views.
     */
    fun stateOf(activity: Activity) = states.getOrPut(activity) { MediaState() }
    /**
     * Last framework MediaPlayer started while a media activity was active; it is used only when
     * no Hero player is found.
     */
    @Volatile var lastMediaPlayer: WeakReference<MediaPlayer>? = null
    /**
     * Most recent activity to reach STARTED or RESUMED; the start hooks use it to know where to
     * attach or show the badge.
     */
    @Volatile var activeMediaActivity: WeakReference<Activity>? = null

    override fun doHook() {
        // The whole feature, hooks included, is installed only when the chat_video_player_pro
        // preference is on.
        if (!xprefs.getBoolean("chat_video_player_pro", false)) return

        /* 1) Hook Hero player metodları */
        val waClz = runCatching { classLoader.loadClass("com.whatsapp.videoplayback.WaFbHeroPlayer") }.getOrNull()
        // When the class cannot be loaded, every wa* handle stays null. The getView and start
        // hooks are then not installed, and only the MediaPlayer and VideoView paths remain.
        if (waClz != null) {
            waStartMethod = resolveMethod(waClz, "start")
            waSeekMethod = resolveMethod(waClz, "seekTo", Int::class.javaPrimitiveType!!)
            waGetPosMethod = resolveMethod(waClz, "getCurrentPosition")
            waGetDurMethod = resolveMethod(waClz, "getDuration")
            waGetViewMethod = resolveMethod(waClz, "getView")
            waStartMethod?.isAccessible = true
            waSeekMethod?.isAccessible = true
            waGetPosMethod?.isAccessible = true
            waGetDurMethod?.isAccessible = true
            waGetViewMethod?.isAccessible = true
        }

        // ── Hız setter tespiti ────────────────
        val heroSpeedSetter = Unobfuscator.loadHeroPlayerSpeedV4(classLoader)
        heroSpeedSetter?.isAccessible = true
        val heroServiceSetter = Unobfuscator.loadHeroServiceSpeedV4(classLoader)
        // The service setter is added only when no setter already in the list has the same
        // declaring class and name, so one speed change is not applied twice through the same
        // method.
        speedMethods = buildList {
            heroSpeedSetter?.let { add(it) }
            heroServiceSetter?.let { s ->
                s.isAccessible = true
                if (none { a -> (a as Method).declaringClass == s.declaringClass && a.name == s.name }) {
                    add(s)
                }
            }
        }

        // ── getView() sonucu → player eşlemesi ───────────────────────────
        waGetViewMethod?.let { getView ->
            hook(getView) {
                // Every getView result is mapped back to its player, so a visible view can later
                // be traced to the player behind it.
                after { param ->
                    val player = param.invocation.instance ?: return@after
                    val v = param.param.currentResult as? View
                    if (v != null) viewToWaPlayer[v] = WeakReference(player)
                }
            }
        }

        // ── WaFbHeroPlayer.start() zamanı → aktif player tespiti ─
        waStartMethod?.let { startMethod ->
            hook(startMethod) {
                after { param ->
                    val player = param.invocation.instance ?: return@after
                    // The start time is recorded before the view lookup, so a player whose getView
                    // fails still takes part in the most-recent fallback.
                    waLastStart[player] = SystemClock.uptimeMillis()
                    val v = try { waGetViewMethod?.invoke(player) as? View } catch (_: Throwable) { null }
                    if (v != null) viewToWaPlayer[v] = WeakReference(player)
                    // Attaching touches views, so it is posted to the UI thread; activities that
                    // are finishing or destroyed are skipped.
                    activeMediaActivity?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }
                        ?.let { activity -> activity.runOnUiThread { attachToMediaView(activity) } }
                }
            }
        }

        // ── Framework MediaPlayer fallback ──────────────
        try {
            // Finds MediaPlayer's own no-argument start, excluding superclass members. If the
            // lookup or the hook fails, the empty catch below leaves the feature running without
            // this fallback.
            val mpStart = MethodCondition().apply {
                configuration = MemberCondition.Configuration(MediaPlayer::class.java, superclass = MemberCondition.Configuration.Superclass.NO)
                name = "start"
                emptyParameters()
            }.build().first()
            hook(mpStart) {
                after { param ->
                    val mp = param.instance as? MediaPlayer ?: return@after
                    // A player is remembered, and the badge shown, only while some media activity
                    // is active and alive; a start with no such activity is ignored.
                    activeMediaActivity?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }?.let { activity ->
                        lastMediaPlayer = WeakReference(mp)
                        activity.runOnUiThread { stateOf(activity).speedPill?.visibility = View.VISIBLE }
                    }
                }
            }
        } catch (_: Throwable) {}

        // ── Aktivite hayat döngüsüne UI ekle ─────────────────────────────
        WppCore.addListenerActivity { activity, type ->
            when (type) {
                WppCore.ActivityChangeState.ChangeType.STARTED -> {
                    activeMediaActivity = WeakReference(activity)
                    // Attaching is deferred 300 ms after STARTED and 500 ms after RESUMED, and the
                    // activity is checked again when the post runs. Repeated attaches add nothing
                    // twice, because the overlay is found by its tag and the callback is not
                    // wrapped again.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            try { attachToMediaView(activity) } catch (_: Throwable) {}
                        }
                    }, 300)
                }
                WppCore.ActivityChangeState.ChangeType.RESUMED -> {
                    activeMediaActivity = WeakReference(activity)
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            try { attachToMediaView(activity) } catch (_: Throwable) {}
                        }
                    }, 500)
                }
                WppCore.ActivityChangeState.ChangeType.STOPPED -> {
                    // Unwraps one level of GestureWindowCallback and restores the original
                    // callback, so the stopped activity no longer routes touches here; the next
                    // STARTED or RESUMED wraps it again.
                    activity.window?.callback?.let { if (it is GestureWindowCallback) activity.window!!.callback = it.delegate }
                    stateOf(activity).speedPill?.visibility = View.GONE
                    // Cleared only if no newer screen has started since.
                    if (activeMediaActivity?.get() === activity) activeMediaActivity = null
                }
                // Drops the activity's state so its views and handler are not kept after destroy.
                WppCore.ActivityChangeState.ChangeType.DESTROYED -> states.remove(activity)
                else -> {}
            }
        }
    }

    override fun getPluginName(): String = "ChatVideoPlayerPro"

    // ── Kök overlay'i oluştur ────────────────────────────────────────────
    fun attachToMediaView(activity: Activity) {
        // Can be called repeatedly: the overlay is built only when no view with its tag exists
        // under the content root, and the window callback is wrapped only if it is not already a
        // GestureWindowCallback.
        if (activity.isFinishing || activity.isDestroyed) return
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val s = stateOf(activity)
        // The MediaState view fields are filled only on this branch, so they point at the views of
        // the overlay built here.
        if (root.findViewWithTag<View>("wp_chat_video_pro_overlay") == null) {
            val overlay = FrameLayout(activity).apply {
                tag = "wp_chat_video_pro_overlay"
                isClickable = false
                isFocusable = false
            }

            val speedPill = TextView(activity).apply {
                // The label uses the saved speed index, so a rebuilt overlay still shows the last
                // chosen speed.
                text = SPEED_LABELS[s.speedIdx]
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f)
                typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
                gravity = Gravity.CENTER
                val bg = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = dpToPxFloat(activity, 20f)
                    setColor(0x9910161D.toInt())
                    setStroke(dpToPx(activity, 1f).coerceAtLeast(1), 0x59_FFFFFF.toInt())
                }
                background = bg
                setPadding(dpToPx(activity, 13f), dpToPx(activity, 7f),
                    dpToPx(activity, 13f), dpToPx(activity, 7f))
                elevation = dpToPxFloat(activity, 6f)
                // The badge is shown at once only if a player is found now; otherwise the touch
                // handler or the start hooks make it visible later.
                visibility = if (findActivePlayer(activity) != null) View.VISIBLE else View.GONE
                // Rozete dokunmak bir sonraki hıza geçer
                setOnClickListener {
                    // Cycles the index modulo SPEEDS.size, e.g. from 5 (0.5x) back to 0 (1x). The
                    // new rate goes only to the player found at click time; with no player, just
                    // the label changes.
                    s.speedIdx = (s.speedIdx + 1) % SPEEDS.size
                    text = SPEED_LABELS[s.speedIdx]
                    findActivePlayer(activity)?.setSpeed(SPEEDS[s.speedIdx])
                }
            }

            val feedbackTitle = TextView(activity).apply {
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
                gravity = Gravity.CENTER
            }

            val barFill = View(activity).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE; cornerRadius = dpToPxFloat(activity, 4f); setColor(0xFF7BE8B4.toInt())
                }
            }
            val barTrack = android.widget.FrameLayout(activity).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE; cornerRadius = dpToPxFloat(activity, 4f); setColor(0x40FFFFFF)
                }
                // The fill starts 0 px wide; showFeedback sets its width from the ratio.
                addView(barFill, android.widget.FrameLayout.LayoutParams(0, android.widget.FrameLayout.LayoutParams.MATCH_PARENT))
                visibility = View.GONE
            }

            val feedbackBox = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE; cornerRadius = dpToPxFloat(activity, 22f)
                    setColor(0xB80E141B.toInt())
                    setStroke(dpToPx(activity, 1f).coerceAtLeast(1), 0x4DFFFFFF)
                }
                setPadding(dpToPx(activity, 18f), dpToPx(activity, 11f), dpToPx(activity, 18f), dpToPx(activity, 11f))
                // The box starts fully transparent and gone; showFeedback fades it in and
                // schedules the fade-out.
                alpha = 0f; visibility = View.GONE
                addView(feedbackTitle)
                addView(barTrack, LinearLayout.LayoutParams(dpToPx(activity, 124f), dpToPx(activity, 6f))
                    .apply { topMargin = dpToPx(activity, 7f) })
            }

            overlay.addView(speedPill, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.TOP or Gravity.END
                // The badge sits at the top end corner, 94 dp down and 14 dp in from the edge.
                topMargin = dpToPx(activity, 94f); marginEnd = dpToPx(activity, 14f)
            })
            overlay.addView(feedbackBox, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER })
            // The overlay is neither clickable nor focusable, so taps outside the badge fall
            // through to the content beneath it.
            root.addView(overlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

            s.speedPill = speedPill
            s.feedbackBox = feedbackBox
            s.feedbackTitle = feedbackTitle
            s.feedbackBarFill = barFill
            s.feedbackBarTrack = barTrack
        }
        // Wrapping the window callback lets this feature see every touch before the activity's
        // views do.
        activity.window?.let { window ->
            val callback: Window.Callback? = window.callback
            if (callback != null && callback !is GestureWindowCallback) {
                window.callback = GestureWindowCallback(activity, callback)
            }
        }
    }

    // ── WaFbHeroPlayer veya fallback MediaPlayer → aktif player'ı bul ──────
    fun findActivePlayer(activity: Activity): PlayerHandle? {
        // First choice is the Hero player whose mapped view shows the largest visible area in this
        // activity's window. Views from other windows, and views that are detached, hidden or
        // fully clipped, are skipped.
        val decorView = activity.window?.decorView
        var currentBest: Any? = null
        var bestArea = 0
        if (decorView != null) {
            val bounds = Rect()
            // Iterating a synchronizedMap requires holding its lock; otherwise a concurrent put
            // from a hook could break the loop.
            synchronized(viewToWaPlayer) {
                for ((v, ref) in viewToWaPlayer) {
                    val player = ref.get() ?: continue
                    if (!v.isAttachedToWindow || v.visibility != View.VISIBLE) continue
                    if (v.rootView != decorView) continue
                    if (!v.getGlobalVisibleRect(bounds)) continue
                    val area = bounds.width() * bounds.height()
                    // The test is strictly greater, so when two areas are equal the first one
                    // found is kept; e.g. 1080x608 = 656640 beats 540x304.
                    if (area > bestArea) { bestArea = area; currentBest = player }
                }
            }
            // Fallback: the most recently started player whose view, fetched again through
            // getView, is attached in this window, even if that view is hidden or clipped.
            if (currentBest == null) {
                synchronized(waLastStart) {
                    currentBest = waLastStart.entries.sortedByDescending { it.value }
                        .firstOrNull { entry ->
                            val v = try { waGetViewMethod?.invoke(entry.key) as? View } catch (_: Throwable) { null }
                            v != null && v.isAttachedToWindow && v.rootView == decorView
                        }?.key
                }
            }
        }

        val wa = currentBest
        if (wa != null) {
            // Every lookup that finds a Hero player records it in the activity's state as a side
            // effect.
            stateOf(activity).boundPlayerRef = WeakReference(wa)
            return object : PlayerHandle, StatusPlaybackControls.PlayerHandle {
                override fun seekBy(delta: Long): Boolean {
                    return try {
                        // Returns false when the position cannot be read; an unknown duration
                        // becomes Integer.MAX_VALUE.
                        val cur = waGetPosMethod?.invoke(wa) as? Int ?: return false
                        val max = waGetDurMethod?.invoke(wa) as? Int ?: Integer.MAX_VALUE
                        // Clamped to the start and to the duration: at 4 000 ms, -10 000 gives 0,
                        // and at 58 000 ms of 60 000, +10 000 gives 60 000. A non-positive
                        // duration bounds only the lower end.
                        val t = (cur + delta.toInt()).coerceIn(0, if (max > 0) max else Int.MAX_VALUE)
                        waSeekMethod?.invoke(wa, t)
                        true
                    } catch (_: Throwable) { false }
                }
                override fun setSpeed(speed: Float): Boolean {
                    var applied = false
                    for (m in speedMethods) {
                        // Every setter in speedMethods is tried; true means at least one call did
                        // not throw.
                        try { if (m is Method) m.invoke(wa, speed) else if (m is Constructor<*>) m.newInstance(wa, speed); applied = true } catch (_: Throwable) {}
                    }
                    return applied
                }
                // Returns true when it paused, false when it started the player, and null when the
                // isPlaying field or the pause method cannot be reached.
                override fun togglePause(): Boolean? = try {
                    val isPlaying = wa.javaClass.getDeclaredField("isPlaying").let { it.isAccessible = true; it.get(wa) == true }
                    if (isPlaying) { wa.javaClass.getDeclaredMethod("pause").invoke(wa); true } else { waStartMethod?.invoke(wa); false }
                } catch (_: Throwable) { null }
            }
        }

        // Second choice is the remembered framework MediaPlayer, used only while it reports a
        // positive duration and is playing. A player that throws here is treated as unusable.
        val mp = lastMediaPlayer?.get()
        if (mp != null && try { mp.duration > 0 && mp.isPlaying } catch (_: Throwable) { false }) {
            return object : PlayerHandle, StatusPlaybackControls.PlayerHandle {
                override fun seekBy(delta: Long): Boolean = try {
                    val cur = mp.currentPosition; val duration = mp.duration
                    val t = (cur + delta.toInt()).coerceIn(0, if (duration > 0) duration else Int.MAX_VALUE)
                    // SEEK_CLOSEST seeks to the exact time rather than the nearest sync frame.
                    mp.seekTo(t.toLong(), MediaPlayer.SEEK_CLOSEST); true
                } catch (_: Throwable) { false }
                override fun setSpeed(speed: Float): Boolean = try {
                    val p = mp.playbackParams; p.speed = speed; mp.playbackParams = p; true
                } catch (_: Throwable) { false }
                override fun togglePause(): Boolean? = try {
                    if (mp.isPlaying) { mp.pause(); true } else { mp.start(); false }
                } catch (_: Throwable) { null }
            }
        }

        // Last choice is the first visible VideoView under the content root. Its speed is changed
        // through the MediaPlayer held in its mMediaPlayer field, and setSpeed returns false when
        // that field cannot be read.
        val root: ViewGroup? = activity.findViewById(android.R.id.content)
        if (root != null) {
            findVideoView(root)?.let { vv ->
                return object : PlayerHandle, StatusPlaybackControls.PlayerHandle {
                    override fun seekBy(delta: Long): Boolean = try {
                        val cur = vv.currentPosition; val duration = vv.duration
                        val t = (cur + delta.toInt()).coerceIn(0, if (duration > 0) duration else Int.MAX_VALUE)
                        vv.seekTo(t); true
                    } catch (_: Throwable) { false }
                    override fun setSpeed(speed: Float): Boolean {
                        val p = try { VideoView::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }.get(vv) as? MediaPlayer } catch (_: Throwable) { null } ?: return false
                        return try { p.playbackParams = p.playbackParams.apply { this.speed = speed }; true } catch (_: Throwable) { false }
                    }
                    override fun togglePause(): Boolean? = try {
                        if (vv.isPlaying) { vv.pause(); true } else { vv.start(); false }
                    } catch (_: Throwable) { null }
                }
            }
        }
        // Null means there is no player, so the touch handler passes every event through
        // unchanged.
        return null
    }

    /**
     * The contract used by the badge and the gestures; the returned objects also implement
     * StatusPlaybackControls.PlayerHandle.
     */
    interface PlayerHandle {
        fun seekBy(deltaMillis: Long): Boolean
        fun setSpeed(speed: Float): Boolean
    }

    // ── Jest tespiti: çift dokunmayla sarma, kaydırmayla parlaklık / ses ───────────

    inner class GestureWindowCallback(
        private val activity: Activity,
        val delegate: Window.Callback
    ) : Window.Callback by delegate {

        /**
         * Every touch in the wrapped window passes through here. findActivePlayer runs again on
         * each event, so gestures follow whichever player is visible now.
         */
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            val state = stateOf(activity)
            // Touches inside the badge's on-screen bounds go straight to the original callback, so
            // its click listener works and no gesture starts there.
            if (state.speedPill?.visibility == View.VISIBLE) {
                val pill = state.speedPill!!
                val rawX = event.rawX; val rawY = event.rawY
                val pillLoc = IntArray(2).also { pill.getLocationOnScreen(it) }
                if (rawX >= pillLoc[0] && rawX <= pillLoc[0] + pill.width &&
                    rawY >= pillLoc[1] && rawY <= pillLoc[1] + pill.height) {
                    return delegate.dispatchTouchEvent(event)
                }
            }

            val player = findActivePlayer(activity)
            if (player != null) {
                if (state.speedPill?.visibility != View.VISIBLE)
                    state.speedPill?.visibility = View.VISIBLE
            } else {
                // With no player, any unfinished drag is abandoned and the event passes through
                // untouched.
                state.dragMode = 0
                return delegate.dispatchTouchEvent(event)
            }

            val dm = activity.resources.displayMetrics
            val screenW = dm.widthPixels.toFloat()
            val screenH = dm.heightPixels.toFloat()
            // A drag must move 1.4 times the system touch slop before it is recognised.
            val slop = ViewConfiguration.get(activity).scaledTouchSlop * 1.4f
            // A band 90 dp tall at the top and one 130 dp tall at the bottom ignore taps and drag
            // starts, leaving those areas to the app.
            val topGuard = dpToPx(activity, 90f).toFloat()
            val bottomGuard = screenH - dpToPx(activity, 130f).toFloat()

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    state.downX = event.rawX; state.downY = event.rawY; state.dragMode = 0
                    // Only the DOWN position is tested against the bands, so both taps of a double
                    // tap must start inside them.
                    if (event.rawY in topGuard..bottomGuard) {
                        val now = SystemClock.uptimeMillis()
                        val timeSinceLast = now - state.lastTapTime
                        val moveDist = abs(event.rawX - state.lastTapX) + abs(event.rawY - state.lastTapY)
                        // A second DOWN 40 to 310 ms after the first and less than 64 dp away (x
                        // and y distances added) counts as a double tap; otherwise this DOWN
                        // becomes the new first tap.
                        if (timeSinceLast in 40..310 && moveDist < dpToPx(activity, 64f)) {
                            state.lastTapTime = 0L
                            val delta = when {
                                // On a 1080 px wide screen, x below 486 seeks back and above 594
                                // seeks forward. The middle band gives 0, so the DOWN is passed
                                // on.
                                event.rawX < screenW * 0.45f -> -10_000L; event.rawX > screenW * 0.55f -> +10_000L
                                else -> 0L
                            }
                            // The DOWN is consumed only when the seek succeeds; after a failed
                            // seek the app still receives it.
                            if (delta != 0L && player.seekBy(delta)) {
                                val sec = (delta / 1000).toInt()
                                // A delta of -10 000 gives sec = -10 and the text "« -10s"; +10
                                // 000 gives "» +10s".
                                showFeedback(activity, if (sec > 0) "» +${sec}s" else "« ${sec}s", null)
                                return true
                            }
                        } else { state.lastTapTime = now; state.lastTapX = event.rawX; state.lastTapY = event.rawY }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // A second finger cancels any drag and hands the event to the app.
                    if (event.pointerCount > 1) { state.dragMode = 0; return delegate.dispatchTouchEvent(event) }
                    val dx = event.rawX - state.downX; val dy = event.rawY - state.downY
                    if (state.dragMode == 0 && state.downY in topGuard..bottomGuard) {
                        // A drag may start only within 28% of the screen width from either edge,
                        // i.e. below 302.4 px or above 777.6 px on a 1080 px screen.
                        val edge = screenW * 0.28f
                        val onLeft = state.downX <= edge; val onRight = state.downX >= screenW - edge
                        // The movement must be mostly vertical: more than the slop and more than
                        // 1.6 times the horizontal move. For example, dy 50 with dx 35 fails
                        // because 50 is not above 56.
                        if ((onLeft || onRight) && abs(dy) > slop && abs(dy) > abs(dx) * 1.6f) {
                            state.dragMode = if (onLeft) 1 else 2
                            // The delegate got the DOWN, so it is told the gesture is no longer its own.
                            MotionEvent.obtain(event).apply { action = MotionEvent.ACTION_CANCEL }.also { delegate.dispatchTouchEvent(it) }.recycle()
                            if (state.dragMode == 1) {
                                // A window value outside 0..1, such as the default no-override
                                // value, falls back to the system setting scaled from 0..255, or
                                // to 0.5 if that cannot be read.
                                state.startVal = activity.window.attributes.screenBrightness
                                    .let { if (it in 0f..1f) it else runCatching {
                                        Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255f
                                    }.getOrDefault(0.5f) }
                            } else {
                                val am = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                                // maxVol is kept at least 1, so the division below is never by
                                // zero; without an AudioManager the start value is 7 out of 15.
                                state.maxVol = am?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)?.coerceAtLeast(1) ?: 15
                                state.startVal = (am?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 7).toFloat() / state.maxVol
                            }
                        }
                    }
                    if (state.dragMode != 0) {
                        // Dragging up raises the value, and 48% of the screen height spans the
                        // full range. On a 2400 px screen that is 1152 px, so starting at 0.5 and
                        // moving up 576 px reaches 1.0.
                        val newVal = (state.startVal + (-dy / (screenH * 0.48f))).coerceIn(0f, 1f)
                        val pct = (newVal * 100f).roundToInt()
                        val tr = isTurkish(activity)
                        if (state.dragMode == 1) {
                            activity.window.attributes = activity.window.attributes.apply {
                                // Window brightness is never set below 0.02, even when the bar and
                                // text show 0%.
                                screenBrightness = newVal.coerceAtLeast(0.02f)
                            }
                            showFeedback(activity, if (tr) "Parlaklık  %$pct" else "Brightness  $pct%", newVal)
                        } else {
                            val am = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                            // With maxVol 15 and a value of 0.5, 7.5 rounds to 8; flag 0 sets the
                            // volume without showing the system volume panel.
                            val targetVol = (newVal * state.maxVol).roundToInt().coerceIn(0, state.maxVol)
                            am?.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol, 0)
                            showFeedback(activity, if (tr) "Ses  %$pct" else "Volume  $pct%", newVal)
                        }
                        return true
                    }
                }
                // Ending a drag is consumed: the delegate got its CANCEL when the drag began.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { if (state.dragMode != 0) { state.dragMode = 0; return true } }
            }
            // Anything not consumed above, including plain taps and the first tap of a pair,
            // reaches the original callback.
            return delegate.dispatchTouchEvent(event)
        }
    }
    // ── Geri bildirim kutusunu göster ──────────────────────────────────

    fun showFeedback(activity: Activity, title: String, ratio: Float?) {
        // Does nothing when the overlay views have not been created for this activity.
        val st = stateOf(activity); val box = st.feedbackBox ?: return; val lbl = st.feedbackTitle ?: return
        val track = st.feedbackBarTrack; val fill = st.feedbackBarFill
        lbl.text = title
        if (ratio != null && track != null && fill != null) {
            track.visibility = View.VISIBLE
            val w = dpToPx(activity, 124f)
            // The fill is 124 dp times the ratio and never under 4 dp; at ratio 0.5 and density 2
            // that is 124 px.
            fill.layoutParams = fill.layoutParams.also { lp -> (lp as ViewGroup.LayoutParams).let {
                it.width = (w * ratio.coerceIn(0f,1f)).toInt().coerceAtLeast(dpToPx(activity, 4f))
            } }
        } else {
            track?.visibility = View.GONE
        }
        // Cancelling the pending hide means repeated calls during a drag keep the box up until 950
        // ms after the last one.
        st.hideRunnable?.let { st.handler.removeCallbacks(it) }
        box.visibility = View.VISIBLE
        // Fades in over 110 ms; 950 ms later the box fades out over 220 ms and is then set to
        // GONE.
        box.animate().cancel(); box.animate().alpha(1f).setDuration(110).start()
        val hide = Runnable {
            box.animate().alpha(0f).setDuration(220)
                .withEndAction { box.visibility = View.GONE }.start()
        }
        st.hideRunnable = hide
        st.handler.postDelayed(hide, 950)
    }
}
