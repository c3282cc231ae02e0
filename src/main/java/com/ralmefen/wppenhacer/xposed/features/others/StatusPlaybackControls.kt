/*
 * Adds a draggable control pill to the status playback screen that toggles play and pause, seeks
 * by five seconds, cycles the playback speed and hides the surrounding status chrome. doHook
 * resolves the player's methods by reflection and hooks getView, start and pause. These hooks
 * record which player owns which view, each player's paused flag and start time, and the most
 * recently started player; a hook on MediaPlayer.start feeds a fallback. An activity listener
 * records the active status activity and attaches the overlay once the views are laid out. Each
 * button tap calls findActivePlayer, which picks a player and wraps it in a PlayerHandle;
 * per-activity state is dropped on DESTROYED, and hidden views are restored when the pill
 * detaches.
 */
package com.ralmefen.wppenhacer.xposed.features.others

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.core.devkit.Unobfuscator
import com.torsazo.yukihookapi.hook.factory.hook

import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicReference

// Status video controls overlay: a floating pill (speed / -5s / play-pause / +5s)
// plus a "clean video" toggle that hides the status's own overlay
// (progress, header, reply bar, ...).
//
// The media player is resolved per tap from the players seen by the hooks
// (visible getView() first, then recency), with MediaPlayer and VideoView fallbacks.
// WaFbHeroPlayer's play/pause/seek are invoked reflectively.

class StatusPlaybackControls(classLoader: ClassLoader, preferences: SharedPreferences) :
    Feature(classLoader, preferences) {

    override fun getPluginName(): String = "StatusPlaybackControls"

    // --- reflected WaFbHeroPlayer methods ------------------------------------
    private var waPauseMethod: Method? = null
    /**
     * Each of these stays null when the class or method is not found. Every caller invokes them
     * through ?., so a missing method makes that action do nothing.
     */
    private var waSeekMethod: Method? = null
    private var waGetPosMethod: Method? = null
    private var waGetDurMethod: Method? = null
    private var waGetViewMethod: Method? = null
    private var waStartMethod: Method? = null
    private var waIsPlayingMethod: Method? = null

    // Per-player state, held weakly so players can be collected.
    private class WaPlayerTracker {
        /**
         * Set by the pause hook and cleared by the start hook. isPlayingMethod falls back to
         * !paused when isPlaying cannot be used.
         */
        var paused = false
        /**
         * uptimeMillis of the last start call; findActivePlayer orders trackers by it, newest
         * first. A tracker created before any start carries its creation time instead.
         */
        var lastStartMs = 0L
    }

    /**
     * A synchronized wrapper over a WeakHashMap guards only single calls. Iteration and
     * check-then-create sequences lock on the wrapper itself, as findActivePlayer and trackerOf
     * do.
     */
    private val waTrackers = Collections.synchronizedMap(WeakHashMap<Any, WaPlayerTracker>())
    // The player is held weakly too: it holds its own view, which would keep the key alive.
    private val viewToWaPlayer = Collections.synchronizedMap(WeakHashMap<View, WeakReference<Any>>())
    /**
     * The last player whose start was hooked. findActivePlayer uses it as a last resort, and only
     * when it reports a positive duration or position.
     */
    @Volatile
    private var lastWaPlayer: WeakReference<Any>? = null
    /**
     * Only recorded while the active status activity is neither finishing nor destroyed.
     */
    @Volatile
    private var lastMediaPlayer: WeakReference<MediaPlayer>? = null
    @Volatile
    private var activeStatusActivity: WeakReference<Activity>? = null

    // Per-activity UI + state.
    private class StatusState {
        /**
         * Toggled by the clean button; applyCleanMode reads it to choose between hiding and
         * restoring.
         */
        var cleanMode = false
        /**
         * Index into SPEEDS and SPEED_LABELS. The start hook resets it to 0 (1x) when a different
         * player becomes bound.
         */
        var speedIdx = 0
        /**
         * The player the buttons act on. It is set by findActivePlayer and by the start hook, and
         * the start and pause hooks compare it by identity to decide whether to touch the icons.
         */
        var boundPlayerRef: WeakReference<Any>? = null
        /**
         * View references are kept so that the hooks and applyCleanMode can update icons and
         * labels after the overlay is built.
         */
        var pill: LinearLayout? = null
        var videoGroup: LinearLayout? = null
        var speedBtn: TextView? = null
        var playBtn: ImageView? = null
        var cleanBtn: ImageView? = null
        /**
         * NaN means the pill was never dragged; otherwise it holds the last y, reapplied after the
         * pill is attached.
         */
        var savedY = Float.NaN
        /**
         * Maps each view hidden by clean mode to the visibility it had before. Insertion order is
         * kept, and the strong keys keep the views reachable until restoreHiddenOverlays clears
         * the map.
         */
        val hiddenOverlays = LinkedHashMap<View, Int>()
    }
    /**
     * Weakly keyed by activity; entries are also removed explicitly on DESTROYED.
     */
    private val states = WeakHashMap<Activity, StatusState>()

    /**
     * Installs nothing unless the status_playback_controls preference is on. The player methods
     * are resolved first because each hook below is installed only for a method that was found.
     */
    override fun doHook() {
        if (!xprefs.getBoolean("status_playback_controls", false)) return

        val loader = classLoader
        // Resolve the concrete WaFbHeroPlayer and its methods by name/signature.
        val c = runCatching { loader.loadClass("com.whatsapp.videoplayback.WaFbHeroPlayer") }.getOrNull()
        if (c != null) {
            // resolveMethod tries declared methods first, then public inherited ones. isAccessible
            // lets non-public ones be invoked.
            waStartMethod = resolveMethod(c, "start")?.apply { isAccessible = true }
            waPauseMethod = resolveMethod(c, "pause")?.apply { isAccessible = true }
            // seekTo is looked up with a single primitive int parameter, matching the Int passed
            // by seekBy.
            waSeekMethod = resolveMethod(c, "seekTo", Int::class.javaPrimitiveType!!)?.apply { isAccessible = true }
            waGetPosMethod = resolveMethod(c, "getCurrentPosition")?.apply { isAccessible = true }
            waGetDurMethod = resolveMethod(c, "getDuration")?.apply { isAccessible = true }
            waGetViewMethod = resolveMethod(c, "getView")?.apply { isAccessible = true }
            waIsPlayingMethod = resolveMethod(c, "isPlaying")?.apply { isAccessible = true }
        }

        // Speed setters, without duplicates of the same declaring class and name.
        val speedMethods = ArrayList<AccessibleObject>()
        // Each loader may return null, and a null result is skipped, so the list ends with zero,
        // one or two entries.
        Unobfuscator.loadHeroPlayerSpeedV4(loader)?.let {
            it.isAccessible = true
            speedMethods.add(it)
        }
        Unobfuscator.loadHeroServiceSpeedV4(loader)?.let { m ->
            m.isAccessible = true
            // The second setter is added only when its declaring class or its name differs from
            // the first entry.
            if (speedMethods.none { (it as Method).declaringClass == m.declaringClass && it.name == m.name })
                speedMethods.add(m)
        }
        // Assigned to the field that speedTargetOf and WaPlayerHandle.setSpeed read.
        this.speedMethods = speedMethods

        // After getView returns, the returned view is mapped to the player instance. This lets
        // findActivePlayer and the clean-mode scan tell which on-screen view belongs to a player.
        waGetViewMethod?.let { method ->
            method.hook {
                after {
                    // Calls without an instance are ignored.
                    val tracked = instanceOrNull ?: return@after
                    (result as? View)?.let { view ->
                        viewToWaPlayer[view] = WeakReference(tracked)
                    }
                }
            }
        }

        // After start, the hook clears the paused flag, stamps the start time, records the player
        // as the latest and maps its view. It then binds the player to the status activity's pill
        // on the UI thread.
        waStartMethod?.let { method ->
            method.hook {
                after {
                    val tracked = instanceOrNull ?: return@after
                    trackerOf(tracked).apply {
                        paused = false
                        lastStartMs = SystemClock.uptimeMillis()
                    }
                    lastWaPlayer = WeakReference(tracked)
                    // Maps the view right away instead of waiting for a hooked getView call. Any
                    // failure is swallowed so that the UI binding below still runs.
                    try {
                        (waGetViewMethod?.invoke(tracked) as? View)?.let { view ->
                            viewToWaPlayer[view] = WeakReference(tracked)
                        }
                    } catch (_: Throwable) {}

                    // UI updates go only to a live status activity; otherwise the tracking above
                    // is all that happens.
                    val activity = activeStatusActivity?.get()?.takeIf {
                        !it.isFinishing && !it.isDestroyed
                    } ?: return@after
                    // View changes must run on the UI thread, while the hook runs on whatever
                    // thread called start.
                    activity.runOnUiThread {
                        val state = stateOf(activity)
                        // Identity comparison: a different player resets the speed index and the
                        // label to 1x.
                        if (state.boundPlayerRef?.get() !== tracked) {
                            state.boundPlayerRef = WeakReference(tracked)
                            state.speedIdx = 0
                            state.speedBtn?.setText(SPEED_LABELS[0])
                        }
                        // The player has just started, so the button shows the pause glyph.
                        state.playBtn?.setImageDrawable(
                            StatusIconDrawable(StatusIconDrawable.PAUSE, dpf(activity, 1.9f), 0xFFFFFFFF.toInt())
                        )
                    }
                }
            }
        }

        // After pause, the tracker is marked paused. The icon switches to play only if the paused
        // player is the bound one, so another player pausing leaves the button unchanged.
        waPauseMethod?.let { method ->
            method.hook {
                after {
                    val tracked = instanceOrNull ?: return@after
                    trackerOf(tracked).apply { paused = true }
                    val activity = activeStatusActivity?.get()?.takeIf {
                        !it.isFinishing && !it.isDestroyed
                    } ?: return@after
                    activity.runOnUiThread {
                        val state = stateOf(activity)
                        if (state.boundPlayerRef?.get() === tracked) {
                            state.playBtn?.setImageDrawable(
                                StatusIconDrawable(StatusIconDrawable.PLAY, dpf(activity, 1.9f), 0xFFFFFFFF.toInt())
                            )
                        }
                    }
                }
            }
        }

        // Remember the last MediaPlayer started while a status activity is active.
        try {
            // Resolves MediaPlayer.start() with no parameters and hooks it. If resolving or
            // hooking throws, this fallback source is simply not available.
            MediaPlayer::class.resolve().firstMethod {
                name = "start"
                emptyParameters()
            }.hook {
                after {
                    val player = instance as? MediaPlayer ?: return@after
                    val activity = activeStatusActivity?.get() ?: return@after
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        lastMediaPlayer = WeakReference(player)
                    }
                }
            }
        } catch (_: Throwable) {}

        // Only events of StatusPlaybackActivity are handled.
        WppCore.addListenerActivity { activity, type ->
            if (activity.javaClass.name != "com.whatsapp.status.playback.StatusPlaybackActivity") return@addListenerActivity
            // The state holds the pill's views, which hold the activity, so it goes with the activity.
            if (type == WppCore.ActivityChangeState.ChangeType.DESTROYED) { states.remove(activity); return@addListenerActivity }
            // Every event other than DESTROYED marks this activity as active and attaches the
            // overlay, or refreshes an existing one.
            activeStatusActivity = WeakReference(activity)
            // Defer until the activity's view hierarchy is laid out.
            activity.window?.decorView?.post { attachOverlay(activity) } ?: attachOverlay(activity)
        }
    }

    /**
     * Setters found in doHook. A Method entry is called on the target with the speed; a
     * Constructor entry is given the target and the speed.
     */
    private var speedMethods: List<AccessibleObject> = emptyList()
    /**
     * Caches the speed target that speedTargetOf found for each player, with weak keys. A player
     * with no target is not cached, so the search runs again on every speed tap.
     */
    private val waToSpeedTarget = Collections.synchronizedMap(WeakHashMap<Any, Any>())

    // Queues a candidate object for the speed-target search, unwrapping references,
    // expanding up to 12 elements of collections/arrays and skipping framework types.
    private fun enqueueSpeedTarget(seen: MutableSet<Any>, queue: ArrayDeque<Pair<Any, Int>>, value: Any?, depth: Int) {
        if (value == null) return
        // Plain and atomic references pass their referent on at the same depth, so unwrapping does
        // not use up a search level.
        if (value is Reference<*>) {
            enqueueSpeedTarget(seen, queue, value.get(), depth)
            return
        }
        if (value is AtomicReference<*>) {
            enqueueSpeedTarget(seen, queue, value.get(), depth)
            return
        }
        // Leaf values and framework types are dropped without being queued.
        if (value is String || value is Number || value is Boolean || value is Char || value is Enum<*> ||
            value is View || value is Context || value is Class<*> || value is Handler || value is Looper ||
            value is Thread
        ) return
        if (value is Collection<*>) {
            // The check count++ >= 12 stops at the 13th item, so at most 12 items are visited,
            // like the array branch.
            var count = 0
            for (item in value) {
                if (count++ >= 12) return
                enqueueSpeedTarget(seen, queue, item, depth)
            }
            return
        }
        if (value is Array<*>) {
            for (index in 0 until minOf(value.size, 12)) {
                enqueueSpeedTarget(seen, queue, value[index], depth)
            }
            return
        }
        // Classes in the android., androidx., java.lang. and kotlin. packages are not queued.
        // seen.add is evaluated last and is an identity check, so each object is queued at most
        // once even when several fields reach it.
        val name = value.javaClass.name
        if (!name.startsWith("android.") && !name.startsWith("androidx.") && !name.startsWith("java.lang.") &&
            !name.startsWith("kotlin.") && seen.add(value)
        ) {
            queue.addLast(Pair(value, depth))
        }
    }

    /**
     * The object a found speed setter applies to: the player itself or one it reaches through its
     * fields (the service behind it), breadth-first up to depth 3. Kept in waToSpeedTarget.
     */
    private fun speedTargetOf(player: Any): Any? {
        // Breadth-first: each candidate is tested before its fields are expanded, so the matching
        // object closest to the player wins.
        val queue = ArrayDeque<Pair<Any, Int>>()
        // An identity set keeps objects with custom equals or hashCode apart and ends cycles
        // between objects.
        val seen = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
        enqueueSpeedTarget(seen, queue, player, 0)
        while (queue.isNotEmpty()) {
            val (candidate, depth) = queue.removeFirst()
            // A Method matches instances of its declaring class; a Constructor matches instances
            // of its first parameter type. Example: a player whose own class declares the setter
            // is returned at depth 0 with no field walk.
            if (speedMethods.any { (if (it is Method) it.declaringClass else (it as Constructor<*>).parameterTypes.firstOrNull())?.isInstance(candidate) == true }) {
                return candidate.also { waToSpeedTarget[player] = it }
            }
            // Depth-3 objects are tested but not expanded, so the search reaches at most three
            // field hops from the player.
            if (depth >= 3) continue
            // Walks the class and every superclass, reading every non-static, non-primitive field.
            // A field that cannot be read yields null and is dropped.
            generateSequence(candidate.javaClass as Class<*>) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
                .forEach { enqueueSpeedTarget(seen, queue, runCatching { it.isAccessible = true; it.get(candidate) }.getOrNull(), depth + 1) }
        }
        return null
    }

    /**
     * Created lazily, so the hooks, clicks and attachOverlay share one StatusState per activity.
     */
    private fun stateOf(activity: Activity): StatusState = states.getOrPut(activity) { StatusState() }

    /**
     * Locking on the wrapper stops two threads from creating separate trackers for the same
     * player. A new tracker takes its creation time as lastStartMs.
     */
    private fun trackerOf(player: Any): WaPlayerTracker {
        return synchronized(waTrackers) {
            waTrackers.getOrPut(player) {
                WaPlayerTracker().apply { lastStartMs = SystemClock.uptimeMillis() }
            }
        }
    }

    /**
     * The common interface for the three player kinds that findActivePlayer returns; the button
     * handlers call only these methods. seekBy and setSpeed report whether the action was applied.
     */
    interface PlayerHandle {
        /** Returns true when playback is now paused, false when it now plays, null if unknown. */
        fun togglePause(): Boolean?
        fun seekBy(ms: Long): Boolean
        fun setSpeed(sp: Float): Boolean
    }

    /**
     * Drives the player through the reflected methods. Exceptions from invoke in togglePause and
     * seekBy propagate to the click handler.
     */
    private inner class WaPlayerHandle(private val target: Any) : PlayerHandle {
        /**
         * Chooses pause or start from isPlayingMethod and returns the requested state: true after
         * pause, false after start.
         */
        override fun togglePause(): Boolean? {
            val t = target
            if (isPlayingMethod()) {
                waPauseMethod?.invoke(t)
                return true
            } else {
                waStartMethod?.invoke(t)
                return false
            }
        }

        override fun seekBy(ms: Long): Boolean {
            val t = target
            // A missing method or a non-number result counts as 0.
            val cur = waGetPosMethod?.let { (it.invoke(t) as? Number)?.toInt() ?: 0 } ?: 0
            val dur = waGetDurMethod?.let { (it.invoke(t) as? Number)?.toInt() ?: 0 } ?: 0
            // When the duration is over one second, the new position is clamped to [0, dur];
            // otherwise only the lower bound applies. Example: cur 58000, dur 60000, ms +5000
            // gives 60000; cur 2000, ms -5000 gives 0.
            val next = if (dur > 1000) (cur + ms).coerceIn(0L, dur.toLong()) else maxOf(0L, cur + ms)
            // Returns true whenever no exception is thrown.
            waSeekMethod?.invoke(t, next.toInt())
            return true
        }

        override fun setSpeed(sp: Float): Boolean {
            val t = target
            // Applying speed may resume playback, so re-pause if it was paused.
            val wasPlaying = isPlayingMethod()
            var applied = false
            // With no object that a setter applies to, no setter is tried and the call returns false.
            val player = waToSpeedTarget[t] ?: speedTargetOf(t)
            player?.let { playerObj ->
                for (m in speedMethods) {
                    try {
                        if (m is Method) m.invoke(playerObj, sp)
                        else (m as Constructor<*>).newInstance(playerObj, sp)
                        applied = true
                        break
                    } catch (e: Throwable) { log(e) }
                }
                // Pauses again only when a setter succeeded, the player was not playing before and
                // reports playing now. Example: paused at 1x, the user taps to 1.5x, isPlaying
                // turns true, and pause is invoked.
                if (applied && !wasPlaying && isPlayingMethod()) {
                    try {
                        waPauseMethod?.invoke(t)
                    } catch (e: Throwable) { log(e) }
                }
            }
            return applied
        }

        /**
         * Prefers the player's own isPlaying. When that method is missing, throws or returns a
         * non-Boolean, the tracker's paused flag from the hooks decides.
         */
        private fun isPlayingMethod(): Boolean {
            return runCatching { waIsPlayingMethod?.invoke(target) as? Boolean }
                .getOrNull() ?: !trackerOf(target).paused
        }
    }

    /**
     * Used when no status player is found but the last hooked MediaPlayer has media; speed changes
     * report unsupported.
     */
    private class WrapMediaPlayer(private val mp: MediaPlayer) : PlayerHandle {
        override fun togglePause(): Boolean? = if (mp.isPlaying) { mp.pause(); true } else { mp.start(); false }
        /**
         * Without a positive duration nothing is seeked and false is returned, so seekStatus shows
         * no toast.
         */
        override fun seekBy(ms: Long): Boolean {
            val dur = mp.duration
            if (dur <= 0) return false
            // Example: position 3000 with ms -5000 clamps to 0; position 9000 of 10000 with ms
            // +5000 clamps to 10000.
            mp.seekTo((mp.currentPosition + ms).coerceIn(0, dur.toLong()).toInt()); return true
        }
        override fun setSpeed(sp: Float): Boolean = false // unsupported on MediaPlayer fallback
    }

    /**
     * The same rules as WrapMediaPlayer, applied to a visible VideoView found in the content tree.
     */
    private inner class WrapVideoView(private val vv: VideoView) : PlayerHandle {
        override fun togglePause(): Boolean? = if (vv.isPlaying) { vv.pause(); true } else { vv.start(); false }
        override fun seekBy(ms: Long): Boolean {
            val dur = vv.duration
            if (dur <= 0) return false
            vv.seekTo((vv.currentPosition + ms).coerceIn(0, dur.toLong()).toInt()); return true
        }
        override fun setSpeed(sp: Float): Boolean = false
    }

    /**
     * Tries in order: the tracked player view with the largest visible area in this window, the
     * newest tracker whose view is attached here, the last started player if it has media, then
     * the last MediaPlayer, then a VideoView. A status player found by the first three steps is
     * also bound to the activity's state.
     */
    private fun findActivePlayer(activity: Activity): PlayerHandle? {
        var center: Any? = null

        val decor = activity.window?.decorView
        if (decor != null) {
            val visibleRect = Rect()

            // 1) The player whose view has the largest visible area in this window.
            synchronized(viewToWaPlayer) {
                var best = 0
                for ((view, ref) in viewToWaPlayer) {
                    val player = ref.get() ?: continue
                    // A view counts only if it is attached, visible, inside this activity's decor
                    // tree and at least partly on screen. Only its visible part is measured, so a
                    // half-hidden page scores less.
                    if (!view.isAttachedToWindow || view.visibility != View.VISIBLE ||
                        view.rootView !== decor || !view.getGlobalVisibleRect(visibleRect)
                    ) continue
                    val area = visibleRect.width() * visibleRect.height()
                    // The comparison is strict, so on a tie the view iterated first is kept.
                    if (area > best) {
                        center = player
                        best = area
                    }
                }
            }

            // 1b) A tracked player whose getView() is attached to this window.
            if (center == null) {
                synchronized(waTrackers) {
                    // Sorting by the negated lastStartMs puts the newest start first.
                    val entry = waTrackers.entries.sortedBy { -it.value.lastStartMs }.firstOrNull { entry ->
                        val view = runCatching {
                            waGetViewMethod?.invoke(entry.key) as? View
                        }.getOrNull()
                        // getView is invoked for each tracker; a failure counts as having no view.
                        view != null && view.isAttachedToWindow && view.rootView === decor
                    }
                    center = entry?.key
                }
                // 2) The most recently started player, if it has any media.
                if (center == null) {
                    // A positive position also qualifies, so a player that has played is accepted
                    // even while its duration reads 0.
                    val player = lastWaPlayer?.get()?.takeIf { retained ->
                        val dur = invokeIntOrZero(waGetDurMethod, retained)
                        val pos = invokeIntOrZero(waGetPosMethod, retained)
                        dur > 0 || pos > 0
                    }
                    center = player
                }
            }
        }
        center?.let {
            // Binding here lets the start and pause hooks recognise the player the user acted on.
            activity.let(::stateOf).boundPlayerRef = WeakReference(it)
            return WaPlayerHandle(it)
        }

        // Fallback 1: generic MediaPlayer captured by start() hook.
        lastMediaPlayer?.get()?.let { mp ->
            if (isActiveMediaPlayer(mp)) return WrapMediaPlayer(mp)
        }

        // Fallback 2: a VideoView in the content tree.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The first visible VideoView found depth-first is used.
        val vv = if (content != null) findVideoView(content) else null
        if (vv != null) return WrapVideoView(vv)
        // A null result makes the callers show the not-found toast, except setStatusSpeed, which
        // reports the speed as unsupported.
        return null
    }

    /**
     * A null method, a throwing call or a non-number result all give 0.
     */
    private fun invokeIntOrZero(method: Method?, player: Any): Int =
        (runCatching { method?.invoke(player) as? Number }.getOrNull())?.toInt() ?: 0

    /**
     * direction is a signed offset in milliseconds. -5000 toasts -5s (the minus comes from the
     * number), and 5000 toasts +5s.
     */
    private fun seekStatus(activity: Activity, direction: Long, tr: Boolean) {
        val p = findActivePlayer(activity) ?: run {
            Toast.makeText(activity, if (tr) "Aktif video oynat\u0131c\u0131 bulunamad\u0131" else "No active video player found", Toast.LENGTH_SHORT).show()
            return
        }
        val ok = p.seekBy(direction)
        if (ok) {
            // Integer division truncates, so an offset under one second would toast 0s.
            val secs = (direction / 1000L).toInt()
            Toast.makeText(activity, if (secs > 0) "+${secs}s" else "${secs}s", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setStatusSpeed(activity: Activity, speed: Float, tr: Boolean) {
        // A toast appears whether or not a player is found; with no player, ok is false.
        val p = findActivePlayer(activity)
        val ok = p?.setSpeed(speed) == true
        // The speed always comes from SPEEDS, so indexOfFirst finds an exact match. An unknown value
        // would print "null".
        val label = SPEED_LABELS.getOrNull(SPEEDS.indexOfFirst { it == speed })
        Toast.makeText(
            activity,
            if (tr) (if (ok) "Mod\u00FCllenebildi: " else "Destek yok: ") + label
            else (if (ok) "Set to " else "Unsupported: ") + label,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Runs on every non-destroyed activity event. When the tagged pill already exists it is only
     * brought to the front, so the UI is built once per content view.
     */
    private fun attachOverlay(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.findViewWithTag<View>(OVERLAY_TAG)?.let {
            it.bringToFront()
            return
        }
        val state = stateOf(activity)
        // The language is read once per build, and all texts of this pill use it.
        val tr = isTurkish(activity)

        // A translucent dark rounded column with a thin light border. The tag lets later attaches
        // find it and lets the clean-mode passes skip it.
        val pill = LinearLayout(activity).apply {
            this.tag = OVERLAY_TAG
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dpf(activity, 24f)
                setColor(0xA610151A.toInt())
                // coerceAtLeast keeps the border visible where 1dp truncates to 0px, for example
                // at density 0.75.
                setStroke(dp(activity, 1f).coerceAtLeast(1), 0x4DFFFFFF)
            }
            setPadding(dp(activity, 5f), dp(activity, 6f), dp(activity, 5f), dp(activity, 6f))
            elevation = dpf(activity, 8f)
        }

        // Wipe / clean mode: hide WhatsApp's own status progress + reply bar.
        val cleanBtn = makeIconButton(activity, StatusIconDrawable.WIPE, false) {
            // The flag is flipped first because applyCleanMode reads it to decide between hiding
            // and restoring.
            state.cleanMode = !state.cleanMode
            applyCleanMode(activity)
            Toast.makeText(
                activity,
                if (tr) (if (state.cleanMode) "Temiz mod a\u00E7\u0131ld\u0131" else "Temiz mod kapat\u0131ld\u0131")
                else (if (state.cleanMode) "Clean mode on" else "Clean mode off"),
                Toast.LENGTH_SHORT
            ).show()
        }

        val videoGroup = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // A text button for speed, sized like the icon buttons as a 36dp circle.
        val speedBtn = TextView(activity).apply {
            // Shows the state's current index, so a pill built again for the same activity shows
            // the last chosen speed.
            text = SPEED_LABELS[state.speedIdx]
            setTextColor(0xFFFFFFFF.toInt())
            textSize = 11.5f
            typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0x28FFFFFF)
            }
        }
        speedBtn.layoutParams = LinearLayout.LayoutParams(dp(activity, 36f), dp(activity, 36f)).apply {
            topMargin = dp(activity, 5f)
        }
        // Only the pressed state is toggled. Returning false leaves the event to the click
        // handling, which clears the pressed state itself after the click on ACTION_UP.
        speedBtn.setOnTouchListener { v, ev ->
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    v.isPressed = true
                    false
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.isPressed = false
                    false
                }
                else -> false
            }
        }
        speedBtn.setOnClickListener {
            // Cycles 1x → 1.5x → 2x → 0.5x → 1x. The label advances even when the player does not
            // accept the speed.
            state.speedIdx = (state.speedIdx + 1) % SPEEDS.size
            speedBtn.text = SPEED_LABELS[state.speedIdx]
            setStatusSpeed(activity, SPEEDS[state.speedIdx], tr)
        }

        // -5000 ms rewinds five seconds; fwdBtn uses +5000.
        val backBtn = makeIconButton(activity, StatusIconDrawable.REWIND, true) { seekStatus(activity, -5000L, tr) }
        // The initial glyph is pause; the hooks and taps swap it afterwards.
        val playBtn = makeIconButton(activity, StatusIconDrawable.PAUSE, true) {
            val st = stateOf(activity)
            val p = findActivePlayer(activity)
            if (p == null) {
                Toast.makeText(activity, if (tr) "Aktif video oynat\u0131c\u0131 bulunamad\u0131" else "No active video player found", Toast.LENGTH_SHORT).show()
            } else {
                // A null result leaves the icon unchanged; true shows play and false shows pause.
                p.togglePause()?.let { paused ->
                    st.playBtn?.setImageDrawable(
                        StatusIconDrawable(
                            if (paused) StatusIconDrawable.PLAY else StatusIconDrawable.PAUSE,
                            dpf(activity, 1.9f),
                            0xFFFFFFFF.toInt()
                        )
                    )
                }
            }
        }
        val fwdBtn = makeIconButton(activity, StatusIconDrawable.FORWARD, true) { seekStatus(activity, 5000L, tr) }

        // Vertical action column below the clean toggle.
        videoGroup.addView(speedBtn)
        videoGroup.addView(backBtn)
        videoGroup.addView(playBtn)
        videoGroup.addView(fwdBtn)

        pill.addView(cleanBtn)
        pill.addView(videoGroup)
        // Stored so that the hooks and applyCleanMode later reach these same views.
        state.pill = pill
        state.videoGroup = videoGroup
        state.cleanBtn = cleanBtn
        state.playBtn = playBtn
        state.speedBtn = speedBtn

        // Drag the pill vertically. Movement below the touch slop is not a drag,
        // so taps still reach the buttons.
        val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
        // These locals live in the listener's closure and carry state across the events of one
        // gesture.
        var dragStartRawY = 0f
        var dragStartTranslationY = 0f
        var isDragging = false
        pill.setOnTouchListener { v, ev ->
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dragStartRawY = ev.rawY
                    // v.y includes the translation, so the drag starts from wherever the pill
                    // currently sits, including a restored savedY.
                    dragStartTranslationY = v.y
                    isDragging = false
                    // Taken, so that the pill, not clickable itself, receives the moves.
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dy = ev.rawY - dragStartRawY
                    if (!isDragging && Math.abs(dy) > touchSlop) {
                        isDragging = true
                    }
                    if (isDragging) {
                        // y is clamped between 64dp from the top and 88dp above the content
                        // bottom; if the content is too short, both bounds collapse to the top
                        // margin. Example at density 2: content 2000px and pill 400px give y in
                        // [128, 1424].
                        val topMargin = dpf(activity, 64f)
                        val maxY = content.height - v.height - dpf(activity, 88f)
                        val bottomMax = if (maxY < topMargin) topMargin else maxY
                        v.y = (dragStartTranslationY + dy).coerceIn(topMargin, bottomMax)
                        // Saved on every move so the position can be reapplied when the pill is
                        // attached again.
                        state.savedY = v.y
                        true
                    } else {
                        // Below the slop the move is not consumed.
                        false
                    }
                }
                // Returns whether this gesture turned into a drag.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isDragging
                }
                else -> false
            }
        }

        // Anchored to the end edge, vertically centred and 10dp from the edge; dragging changes
        // only y.
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.CENTER_VERTICAL
        ).apply { marginEnd = dp(activity, 10f) }

        content.addView(pill, lp)

        // Restore the position the pill was last dragged to.
        pill.post { if (!state.savedY.isNaN()) pill.y = state.savedY }
        // On detach, any views hidden by clean mode are restored, and the activity is forgotten
        // unless another status activity has already replaced it.
        pill.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                // Restore anything we hid.
                restoreHiddenOverlays(state)
                if (activeStatusActivity?.get() === activity) {
                    activeStatusActivity = null
                }
            }
        })
    }

    /**
     * Hides or restores according to the flag, then redraws the toggle: a white circle with a
     * black crossed eye when on, a faint circle with a white eye when off.
     */
    private fun applyCleanMode(activity: Activity) {
        val state = stateOf(activity)
        val enabled = state.cleanMode
        if (enabled) {
            hideStatusChrome(activity, state)
        } else {
            restoreHiddenOverlays(state)
        }
        state.cleanBtn?.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (enabled) 0xFFFFFFFF.toInt() else 0x28FFFFFF)
        }
        if (enabled) {
            state.cleanBtn?.setImageDrawable(
                StatusIconDrawable(
                    StatusIconDrawable.WIPE_CROSSED,
                    dpf(activity, 1.9f),
                    0xFF000000.toInt()
                )
            )
        } else {
            state.cleanBtn?.setImageDrawable(
                StatusIconDrawable(
                    StatusIconDrawable.WIPE,
                    dpf(activity, 1.9f),
                    0xFFFFFFFF.toInt()
                )
            )
        }
    }

    /**
     * Works in two passes over the decor tree. scanMedia marks media views, the pill and all their
     * ancestors; walkHide then hides unmarked views that look like overlay chrome or sit near the
     * top or bottom, descending only through views it keeps.
     */
    private fun hideStatusChrome(activity: Activity, state: StatusState) {
        val root = activity.window?.decorView as? ViewGroup ?: return
        val screenW = activity.resources.displayMetrics.widthPixels
        val screenH = activity.resources.displayMetrics.heightPixels
        // Holds the views to keep visible together with their ancestor chains; the set ignores
        // duplicates when several media views share ancestors.
        val media = LinkedHashSet<View>()
        val location = IntArray(2)

        // Marks media views (and the pill) together with their ancestors up to root.
        fun scanMedia(view: View) {
            // The pill's ancestor chain is marked so that walkHide descends toward the pill
            // instead of hiding a container that holds it; the pill's own subtree is not scanned.
            if (view.tag == OVERLAY_TAG) {
                var node: View? = view
                while (node != null) {
                    media.add(node)
                    if (node === root) return
                    node = node.parent as? View
                }
                return
            }

            val name = resourceNameOf(view)
            // Media means surfaces, textures, video views, views mapped to a player, large images
            // (at least 55% of screen width and 32% of height) and message_text text views at
            // least 20% of screen height. Example on a 1080×2400 screen: an ImageView needs width
            // ≥ 594 and height ≥ 768.
            val containsMedia = view is SurfaceView || view is TextureView ||
                view is VideoView || viewToWaPlayer.containsKey(view) ||
                (view is ImageView && view.width >= screenW * 0.55f && view.height >= screenH * 0.32f) ||
                (view is TextView && name.contains("message_text", ignoreCase = true) &&
                    view.height >= screenH * 0.20f)
            if (containsMedia) {
                var node: View? = view
                while (node != null) {
                    media.add(node)
                    if (node === root) break
                    node = node.parent as? View
                }
            }

            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    scanMedia(view.getChildAt(index))
                }
            }
        }

        // Hides visible non-media views that look like overlay chrome or sit in
        // the top or bottom band of the screen.
        fun walkHide(view: View) {
            if (view.tag == OVERLAY_TAG) return
            // Views that are already not visible are neither recorded nor descended into, so a
            // restore puts back only what this pass changed.
            if (view.visibility != View.VISIBLE) return
            // Marked views stay visible, but their children are still examined, so chrome inside a
            // media container can be hidden.
            if (media.contains(view)) {
                if (view is ViewGroup) {
                    for (index in 0 until view.childCount) {
                        walkHide(view.getChildAt(index))
                    }
                }
                return
            }
            val name = resourceNameOf(view)

            // Uses screen coordinates. The top band means the view ends within the top 24% of the
            // screen; the bottom band means it starts at or below 72%. Example on a 2400px-tall
            // screen: bottom ≤ 576 or top ≥ 1728.
            view.getLocationOnScreen(location)
            val bottom = (location[1] + view.height).toFloat()
            val isTopRegion = bottom <= screenH * 0.24f
            val isBottomRegion = location[1].toFloat() >= screenH * 0.72f

            // The status' own overlay chrome (progress bar, headers, reply / reaction bars).
            val shouldHide = OVERLAY_TOKENS.any { name.contains(it, ignoreCase = true) } ||
                isTopRegion || isBottomRegion

            // The subtree of a hidden view is skipped. INVISIBLE keeps the view's layout space, so
            // the remaining views do not shift.
            if (shouldHide) {
                state.hiddenOverlays[view] = view.visibility
                view.visibility = View.INVISIBLE
            } else {
                if (view is ViewGroup) {
                    for (index in 0 until view.childCount) {
                        walkHide(view.getChildAt(index))
                    }
                }
            }
        }

        // Marking must finish before hiding starts, because walkHide consults the complete media
        // set.
        scanMedia(root)
        walkHide(root)
    }

    /**
     * Writes back each saved visibility and empties the map, so a second call does nothing.
     * Exceptions are swallowed per view so that one failure does not stop the rest.
     */
    private fun restoreHiddenOverlays(state: StatusState) {
        for ((view, vis) in state.hiddenOverlays) {
            try { view.visibility = vis } catch (_: Throwable) {}
        }
        state.hiddenOverlays.clear()
    }

    /**
     * Returns the id's entry name, or an empty string for NO_ID, non-positive ids and failed
     * lookups. An empty name contains no token, so such views can match only by type, size or
     * position.
     */
    private fun resourceNameOf(view: View): String = try {
        if (view.id != View.NO_ID && view.id > 0) view.resources.getResourceEntryName(view.id) else ""
    } catch (_: Throwable) {
        ""
    }

    /**
     * Uses the activity's first configured locale and falls back to the JVM default; only Turkish
     * switches the texts.
     */
    private fun isTurkish(activity: Activity): Boolean {
        val language = activity.resources.configuration.locales.get(0)?.language
            ?: Locale.getDefault().language
        return language.equals("tr", ignoreCase = true)
    }

    /**
     * Builds a 36dp circular icon button with 9dp padding; marginTop adds 5dp above it. The touch
     * listener only toggles the pressed state and returns false, which leaves the click to
     * setOnClickListener.
     */
    private fun makeIconButton(activity: Activity, kind: Int, marginTop: Boolean, click: () -> Unit): ImageView =
        ImageView(activity).apply {
            setImageDrawable(StatusIconDrawable(kind, dpf(activity, 1.9f), 0xFFFFFFFF.toInt()))
            setPadding(dp(activity, 9f), dp(activity, 9f), dp(activity, 9f), dp(activity, 9f))
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0x28FFFFFF)
            }
            layoutParams = LinearLayout.LayoutParams(dp(activity, 36f), dp(activity, 36f)).apply {
                if (marginTop) topMargin = dp(activity, 5f)
            }
            setOnTouchListener { v, ev ->
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        v.isPressed = true
                        false
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.isPressed = false
                        false
                    }
                    else -> false
                }
            }
            setOnClickListener { click() }
        }

    /** Status-pill glyph drawn from primitive paths with a stroke and a fill paint. */
    private class StatusIconDrawable(private val kind: Int, strokePx: Float, color: Int) : Drawable() {
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            setColor(color)
            style = Paint.Style.STROKE
            strokeWidth = strokePx
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            setColor(color)
            style = Paint.Style.FILL
        }

        /**
         * All coordinates are fractions of the bounds, so each glyph scales with the padded
         * button.
         */
        override fun draw(canvas: Canvas) {
            val b = bounds
            val left = b.left.toFloat()
            val top = b.top.toFloat()
            val w = b.width().toFloat()
            val h = b.height().toFloat()
            // Empty bounds draw nothing.
            if (w <= 0f || h <= 0f) return
            val cx = left + w * 0.5f
            val cy = top + h * 0.5f
            when (kind) {
                WIPE, WIPE_CROSSED -> {
                    // Eye outline with pupil; crossed out for the active state.
                    val eye = Path().apply {
                        moveTo(left + w * 0.08f, cy)
                        // Two quadratic curves meeting at the side points form an almond-shaped
                        // eye; the pupil radius is 16% of the shorter side.
                        quadTo(cx, top + h * 0.1f, left + w * 0.92f, cy)
                        quadTo(cx, top + h * 0.9f, left + w * 0.08f, cy)
                    }
                    canvas.drawPath(eye, strokePaint)
                    canvas.drawCircle(cx, cy, minOf(w, h) * 0.16f, strokePaint)
                    if (kind == WIPE_CROSSED) {
                        // A diagonal stroke from bottom-left to top-right across the eye.
                        canvas.drawLine(left + w * 0.16f, top + h * 0.84f, left + w * 0.84f, top + h * 0.16f, strokePaint)
                    }
                }
                PLAY -> {
                    // A filled triangle pointing right, with its tip at 84% of the width.
                    val path = Path().apply {
                        moveTo(left + w * 0.26f, top + h * 0.18f)
                        lineTo(left + w * 0.84f, cy)
                        lineTo(left + w * 0.26f, top + h * 0.82f)
                        close()
                    }
                    canvas.drawPath(path, fillPaint)
                }
                PAUSE -> {
                    // Two bars, each 18% of the width wide, rounded with a radius of 40% of the
                    // bar width.
                    val barW = w * 0.18f
                    val radius = barW * 0.4f
                    val barTop = top + h * 0.2f
                    val barBottom = top + h * 0.8f
                    canvas.drawRoundRect(
                        RectF(left + w * 0.24f, barTop, left + w * 0.24f + barW, barBottom),
                        radius, radius, fillPaint
                    )
                    canvas.drawRoundRect(
                        RectF(left + w * 0.58f, barTop, left + w * 0.58f + barW, barBottom),
                        radius, radius, fillPaint
                    )
                }
                REWIND -> {
                    // Two left-pointing triangles: the first tip sits at 14% of the width, the
                    // second at the centre.
                    val outer = Path().apply {
                        moveTo(cx, top + h * 0.22f)
                        lineTo(left + w * 0.14f, cy)
                        lineTo(cx, top + h * 0.78f)
                        close()
                    }
                    val inner = Path().apply {
                        moveTo(left + w * 0.86f, top + h * 0.22f)
                        lineTo(cx, cy)
                        lineTo(left + w * 0.86f, top + h * 0.78f)
                        close()
                    }
                    canvas.drawPath(outer, fillPaint)
                    canvas.drawPath(inner, fillPaint)
                }
                FORWARD -> {
                    // The mirror image of REWIND: two right-pointing triangles with tips at the
                    // centre and at 86% of the width.
                    val outer = Path().apply {
                        moveTo(left + w * 0.14f, top + h * 0.22f)
                        lineTo(cx, cy)
                        lineTo(left + w * 0.14f, top + h * 0.78f)
                        close()
                    }
                    val inner = Path().apply {
                        moveTo(cx, top + h * 0.22f)
                        lineTo(left + w * 0.86f, cy)
                        lineTo(cx, top + h * 0.78f)
                        close()
                    }
                    canvas.drawPath(outer, fillPaint)
                    canvas.drawPath(inner, fillPaint)
                }
            }
        }

        /**
         * Alpha and the colour filter are applied to both paints, so every glyph style follows
         * them.
         */
        override fun setAlpha(alpha: Int) {
            strokePaint.alpha = alpha
            fillPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            strokePaint.colorFilter = colorFilter
            fillPaint.colorFilter = colorFilter
        }

        /**
         * Reports translucent because each glyph covers only part of its bounds.
         */
        @Suppress("DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        companion object {
            /**
             * Kinds passed to the constructor; a value outside this set draws nothing.
             */
            const val WIPE = 1
            const val WIPE_CROSSED = 2
            const val REWIND = 3
            const val FORWARD = 4
            const val PAUSE = 5
            const val PLAY = 6
        }
    }

    /**
     * Truncates toward zero; for example, 5dp at density 2.625 is 13.125, which gives 13px.
     */
    private fun dp(activity: Activity, value: Float): Int =
        (value * activity.resources.displayMetrics.density).toInt()

    /**
     * An unrounded variant used for radii, strokes and positions.
     */
    private fun dpf(activity: Activity, value: Float): Float =
        value * activity.resources.displayMetrics.density

    /**
     * Searches depth-first with children in index order. It descends into invisible groups too,
     * but returns a VideoView only if that view itself is VISIBLE.
     */
    private fun findVideoView(root: View): VideoView? {
        if (root is VideoView && root.visibility == View.VISIBLE) return root
        if (root is ViewGroup) {
            for (index in 0 until root.childCount) {
                findVideoView(root.getChildAt(index))?.let { return it }
            }
        }
        return null
    }

    /**
     * A player counts as active when it has a positive duration or is playing; a call that throws
     * counts as inactive.
     */
    private fun isActiveMediaPlayer(player: MediaPlayer): Boolean = try {
        player.duration > 0 || player.isPlaying
    } catch (_: Throwable) {
        false
    }

    /**
     * Looks up a declared method of any visibility on this class first, then a public one that may
     * be inherited; returns null if neither exists.
     */
    private fun resolveMethod(clazz: Class<*>, name: String, vararg params: Class<*>): Method? =
        runCatching { clazz.getDeclaredMethod(name, *params) }.getOrNull()
            ?: runCatching { clazz.getMethod(name, *params) }.getOrNull()

    private companion object {
        // attachOverlay finds the pill by this tag, and the clean-mode passes skip it.
        const val OVERLAY_TAG = "wp_status_playback_pill"
        // SPEEDS and SPEED_LABELS are parallel arrays of the same length; index 0, 1x, is the
        // reset value.
        val SPEEDS = floatArrayOf(1.0f, 1.5f, 2.0f, 0.5f)
        val SPEED_LABELS = arrayOf("1x", "1.5x", "2x", "0.5x")

        // These are matched case-insensitively as substrings of resource entry names in walkHide,
        // and any hit hides the view. Example: an entry name such as status_header_view matches
        // header.
        val OVERLAY_TOKENS = listOf(
            "progress", "header", "toolbar", "footer", "reply", "caption", "reaction",
            "emoji", "bottom", "back", "menu", "avatar", "profile", "contact", "name",
            "date", "title", "subtitle", "views", "seen", "like", "heart", "share",
            "forward", "download", "gradient", "scrim", "control", "mute"
        )
    }
}
