package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XSharedPreferences
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.XposedHelpers
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.tanh

@Suppress("DEPRECATION")
class LiquidGlassChat(loader: ClassLoader, preferences: XSharedPreferences) : LiquidGlassBase(loader, preferences) {

    override val featureName: String = "Liquid Glass Chat"
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Weak keys let detached or recycled rows be collected. A view already in the set already has
     * the elastic listener, so it is never bound twice.
     */
    private val effectInstalledMessageViews = Collections.newSetFromMap(WeakHashMap<View, Boolean>())
    private val rowBackgroundHolders = WeakHashMap<ViewGroup, ChatGlassHolder>()

    override val targetClass: String
        get() = "com.whatsapp.Conversation"

    private val prefImage get() = pref.getBoolean("liquidglass_chat_image", true)
    private val prefHeaders get() = pref.getBoolean("liquidglass_chat_headers", true)
    private val prefSend get() = pref.getBoolean("liquidglass_chat_send", true)
    private val prefElastic get() = pref.getBoolean("liquidglass_chat_elastic", true)

    override fun doHook() {
        if (!prefEnabled) return

        val conversationClass = XposedHelpers.findClassIfExists("com.whatsapp.Conversation", classLoader)
            ?: Activity::class.java

        XposedBridge.hookAllConstructors(conversationClass, object : XC_MethodHook() {
            override fun afterHookedMethod(param: MethodHookParam) {
                val activity = param.thisObject as? Activity ?: return
                // Rows may not exist yet right after construction, so the effects are retried at
                // several delays. Every step is idempotent.
                scheduleApplyEffects(activity, 420)
                scheduleApplyEffects(activity, 900)
                scheduleApplyEffects(activity, 1400)
                scheduleApplyEffects(activity, 2200)
            }
        })

        XposedBridge.hookAllMethods(conversationClass, "onResume", object : XC_MethodHook() {
            override fun afterHookedMethod(param: MethodHookParam) {
                val activity = param.thisObject as? Activity ?: return
                // The list may be rebuilt on resume, so the effects are applied again.
                scheduleApplyEffects(activity, 250)
                scheduleApplyEffects(activity, 800)
                scheduleApplyEffects(activity, 1500)
            }
        })

        if (prefImage) {
            runCatching {
                LiquidGlassBitmapUtils.hookImageHelper(this)
            }
        }
    }

    private fun scheduleApplyEffects(activity: Activity, delayMs: Int) {
        // Preferences are read when the effects are scheduled, not when they run.
        val applyGlass = prefHeaders || prefSend
        val applyElastic = prefElastic
        val decorView = activity.window?.decorView ?: return
        val applyEffects = {
            runCatching {
                if (applyGlass) applyLiquidGlassChat(activity)
                if (applyElastic) attachElasticMessages(activity)
            }
        }
        // Negative delays are clamped to 0.
        decorView.postDelayed({ applyEffects() }, maxOf(0, delayMs).toLong())
    }

    private fun attachElasticMessages(activity: Activity) {
        // Without the list view there is nothing to animate.
        val container: ViewGroup = activity.findViewById<ViewGroup>(android.R.id.list) ?: return
        installListBackgroundListenersIfNeeded(activity, container)
        attachElasticToVisibleRows(activity, container)
    }

    private fun installListBackgroundListenersIfNeeded(activity: Activity, recycler: ViewGroup) {
        val holder = rowBackgroundHolders.getOrPut(recycler) { ChatGlassHolder() }
        // Adds the scroll listener only once per list. Each scroll rebinds the visible rows, and
        // rows already bound are skipped.
        if (!holder.listListenerAttached) {
            holder.listListenerAttached = true
            // Rows that scroll into view get the elastic touch handler as well
            val onScroll = ViewTreeObserver.OnScrollChangedListener {
                val childCount = recycler.childCount
                for (i in 0 until childCount) {
                    bindElasticToRow(activity, recycler.getChildAt(i))
                }
            }
            recycler.viewTreeObserver.addOnScrollChangedListener(onScroll)
        }
    }

    private fun attachElasticToVisibleRows(activity: Activity, recycler: ViewGroup) {
        if (!prefElastic) return
        val childCount = recycler.childCount
        for (i in 0 until childCount) {
            bindElasticToRow(activity, recycler.getChildAt(i))
        }
    }

    private fun bindElasticToRow(activity: Activity, rowView: View?) {
        if (!prefElastic || rowView == null) return

        val target = animationTargetForView(rowView) ?: rowView
        // add returns false when the view is already present, which makes repeated scheduling and
        // scroll callbacks harmless.
        if (!effectInstalledMessageViews.add(target)) return

        val density = activity.resources.displayMetrics.density
        val config = ElasticConfig(
            stretchScale = 1f,
            bounceScale = 1f,
            jellyScale = 1f,
            tiltScale = 1f,
            holdDelayMs = ViewConfiguration.getTapTimeout().toLong(),
            hapticEnabled = true
        )
        val state = GelSpringState(target, config)
        val maxLift = 6f * density
        val swipeSlop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
        val dragThreshold = 24f * density
        val maxTx = 28f * density
        val maxTy = 18f * density

        var downX = 0f
        var downY = 0f
        var lastX = 0f
        var lastY = 0f
        var downTime = 0L
        var lastTime = 0L
        var velocityX = 0f
        var velocityY = 0f
        var tracking = false
        var holding = false
        var dragging = false
        var releaseTx = 0f
        var releaseIntensity = 0f
        var timer: Runnable? = null

        fun cancelTimer() {
            timer?.let { mainHandler.removeCallbacks(it) }
            timer = null
        }

        val listener = View.OnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    lastX = event.rawX
                    lastY = event.rawY
                    downTime = SystemClock.uptimeMillis()
                    lastTime = downTime
                    velocityX = 0f
                    velocityY = 0f
                    tracking = true
                    holding = false
                    dragging = false
                    releaseTx = 0f
                    releaseIntensity = 0f
                    // The pivot sits at the touch point, kept inside the view, so the squash
                    // centres under the finger.
                    view.pivotX = event.x.coerceIn(0f, view.width.toFloat().coerceAtLeast(1f))
                    view.pivotY = event.y.coerceIn(0f, view.height.toFloat().coerceAtLeast(1f))
                    // Slight squash on press
                    val press = 0.028f * config.jellyScale
                    state.dragging = true
                    state.targetSx = 1f - press
                    state.targetSy = press * 0.7f + 1f
                    state.targetTz = 0.25f * maxLift
                    state.ensureRunning()
                    cancelTimer()
                    // After the hold delay the bubble swells and may be dragged
                    val hold = Runnable {
                        if (tracking && !dragging) {
                            holding = true
                            val swell = config.jellyScale * 0.038f
                            state.targetSx = swell + 1f
                            state.targetSy = 1f - swell * 0.85f
                            state.targetTz = maxLift * 0.55f
                            state.ensureRunning()
                        }
                    }
                    timer = hold
                    mainHandler.postDelayed(hold, config.holdDelayMs)
                    // Returning false keeps the row's own click and long-press handling working.
                    false
                }

                MotionEvent.ACTION_MOVE -> {
                    if (!tracking) return@OnTouchListener false
                    val now = SystemClock.uptimeMillis()
                    // The interval is floored at 4 ms so events with equal timestamps cannot
                    // divide by zero or spike. An 8 px move in 0 ms counts as 4 ms, which gives
                    // 2000 px/s.
                    val dtSec = (now - lastTime).coerceAtLeast(4L) / 1000f
                    val instantVx = (event.rawX - lastX) / dtSec
                    val instantVy = (event.rawY - lastY) / dtSec
                    // Exponential smoothing keeps 35% of the new sample, so the fling velocity
                    // passed on release is not a single-event spike.
                    velocityX = instantVx * 0.35f + velocityX * 0.65f
                    velocityY = instantVy * 0.35f + velocityY * 0.65f
                    lastX = event.rawX
                    lastY = event.rawY
                    lastTime = now
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    val distance = hypot(dx, dy)
                    val elapsed = now - downTime
                    if (!dragging) {
                        // Quick swipe to the right: leave it to the app (e.g. swipe to reply)
                        if (!holding && elapsed < config.holdDelayMs + 10L && dx > swipeSlop && dx > abs(dy) * 1.7f) {
                            tracking = false
                            cancelTimer()
                            state.releaseBouncy(0.22f, dx, 0f, 0f)
                            return@OnTouchListener false
                        }
                        // Vertical movement: leave it to the list scroll
                        if (!holding && abs(dy) > swipeSlop && abs(dy) > abs(dx) * 1.6f) {
                            tracking = false
                            cancelTimer()
                            state.releaseBouncy(0.16f, 0f, 0f, 0f)
                            return@OnTouchListener false
                        }
                        // && binds tighter than ||. A drag starts after a hold plus movement past
                        // 0.35 of the threshold, or without a hold on a mostly horizontal pull to
                        // the left. At density 2 the threshold is 48 px, so 16.8 px after a hold
                        // or -40.8 px leftward.
                        if (holding && distance > 0.35f * dragThreshold || dx < -dragThreshold * 0.85f && abs(dx) > abs(dy)) {
                            dragging = true
                            cancelTimer()
                            view.cancelLongPress()
                            // Stops the list from intercepting while dragging. It is cleared again
                            // on UP or CANCEL.
                            view.parent?.requestDisallowInterceptTouchEvent(true)
                            if (config.hapticEnabled) {
                                runCatching { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }
                            }
                        }
                    }
                    if (dragging) {
                        // tanh soft-limits the offset so it only approaches ±maxTx. At dx = 1.55 *
                        // maxTx, tanh(1) is about 0.76, giving about 0.76 * maxTx.
                        val tx = (tanh((dx / (1.55f * maxTx)).toDouble()) * maxTx).toFloat()
                        val ty = (tanh((dy / (1.75f * maxTy)).toDouble()) * maxTy).toFloat()
                        // Floored at 1 so the ratios below never divide by zero.
                        val safeTx = maxTx.coerceAtLeast(1f)
                        val safeTy = maxTy.coerceAtLeast(1f)
                        val stretch = hypot(tx / safeTx, ty / safeTy).coerceIn(0f, 1.3f)
                        // Mostly horizontal stretch widens the bubble and mostly vertical stretch
                        // narrows it. sy is the reciprocal, so the area stays roughly constant
                        // before clamping.
                        val sx = (((abs(tx) - abs(ty)) / (abs(ty) + abs(tx) + 1f) * 0.7f + 0.3f) *
                            (0.135f * config.jellyScale * stretch) + 1f).coerceIn(0.82f, 1.24f)
                        val sy = (1f / sx).coerceIn(0.8f, 1.22f)
                        state.dragging = true
                        state.targetTx = tx
                        state.targetTy = ty
                        state.targetSx = sx
                        state.targetSy = sy
                        state.targetRot = tx / safeTx * 3.2f * config.tiltScale
                        state.targetRy = tx / safeTx * 8f * config.tiltScale
                        state.targetRx = -(ty / safeTy) * 6.8f * config.tiltScale
                        state.targetTz = (min(stretch, 1f) * 0.55f + 0.45f) * maxLift
                        state.ensureRunning()
                        releaseTx = dx
                        releaseIntensity = min(stretch, 1.2f)
                        return@OnTouchListener true
                    }
                    false
                }

                // CANCEL is handled like UP, so the state always resets and the bubble springs
                // back.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val wasDragging = dragging
                    tracking = false
                    holding = false
                    dragging = false
                    cancelTimer()
                    if (wasDragging) {
                        view.parent?.requestDisallowInterceptTouchEvent(false)
                        if (config.hapticEnabled && releaseIntensity > 0.35f) {
                            runCatching { view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP) }
                        }
                        // Release intensity never goes below 0.45, so a short drag still bounces
                        // back visibly.
                        state.releaseBouncy(releaseIntensity.coerceAtLeast(0.45f), releaseTx, velocityX, velocityY)
                        return@OnTouchListener true
                    }
                    // A press without a drag gets a smaller fixed bounce and no fling velocity.
                    state.releaseBouncy(0.28f, releaseTx, 0f, 0f)
                    false
                }

                else -> false
            }
        }
        target.setOnTouchListener(listener)
    }

    private fun animationTargetForView(view: View): View? {
        var current: View? = view
        // Checks the view itself and at most three ancestors.
        for (i in 0 until 4) {
            if (current == null) break
            if (matchesAnimationClass(current)) return current
            current = current.parent as? View
        }
        return null
    }

    /**
     * Walks the whole superclass chain, so a subclass of a matching type also matches.
     */
    private fun matchesAnimationClass(view: View): Boolean {
        var type: Class<*>? = view.javaClass
        while (type != null) {
            val name = type.name
            if (name.contains("Message") ||
                name.contains("Row") ||
                name.contains("Bubble") ||
                name.contains("Cluster") ||
                name.contains("Balloon") ||
                name.contains("Holder")) {
                return true
            }
            type = type.superclass
        }
        return false
    }

    /**
     * Per-list flags that keep listeners from being attached more than once.
     */
    class ChatGlassHolder {
        var bottomFloated = false
        var elasticAttached = false
        var listListenerAttached = false
        var sendWatcherAttached = false
        var topFloated = false
        val drawables = ArrayList<Drawable>()
    }

    data class ElasticConfig(
        val stretchScale: Float,
        val bounceScale: Float,
        val jellyScale: Float,
        val tiltScale: Float,
        val holdDelayMs: Long,
        val hapticEnabled: Boolean
    )
}
