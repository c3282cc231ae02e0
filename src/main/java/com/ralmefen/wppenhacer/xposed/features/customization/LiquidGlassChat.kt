/*
 * Restyles the host app's conversation screen in two independent ways, each switched on by its own
 * setting. A listener on activity changes reacts when that screen resumes. The glass path,
 * applyLiquidGlassChat, floats the header and composer over the message list and gives each part a
 * LiquidIslandDrawable background. Each such background holds a blurred, quarter-size copy of the
 * content behind it and retakes it on scroll and after layout. The elastic path,
 * attachElasticMessages, gives every list row a touch handler that drives a per-row GelSpringState
 * spring animation. Per-activity flags and island lists live in a ChatGlassHolder kept in a weak
 * map, so one-time layout changes and listeners are not repeated on later resumes.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Choreographer
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.core.WppCore.ActivityChangeState.ChangeType
import java.util.Collections
import java.util.IdentityHashMap
import java.util.WeakHashMap
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sqrt
import kotlin.math.tanh

// Chat screen chrome as floating glass islands (liquid_glass_chat, or the iOS 27
// glass option) and an elastic press feel for chat rows (elastic_message_press).
@Suppress("DEPRECATION")
class LiquidGlassChat(loader: ClassLoader, preferences: SharedPreferences) : Feature(loader, preferences) {
    /**
     * One ChatGlassHolder per conversation activity, shared by the glass and elastic paths. Weak
     * keys let a finished activity be collected, and DESTROYED also removes it explicitly.
     */
    @JvmField
    val holders = WeakHashMap<Activity, ChatGlassHolder>()
    /**
     * Rows that already have the elastic touch handler. bindElasticToRow relies on add() returning
     * false to skip a row it has bound before, and weak keys drop rows once the list discards
     * them.
     */
    @JvmField
    val elasticViews: MutableSet<View> = Collections.newSetFromMap(WeakHashMap<View, Boolean>())
    /**
     * Main-looper handler used for each pressed row's hold timer, so the timer and the touch
     * callbacks run on the same thread.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    private val effectInstalledMessageViews = Collections.newSetFromMap(WeakHashMap<View, Boolean>())
    private val rowBackgroundHolders = WeakHashMap<ViewGroup, ChatGlassHolder>()

    // The old per-part switches (liquidglass_chat_*), read from the same settings.
    private val pref get() = xprefs
    private val prefImage get() = pref.getBoolean("liquidglass_chat_image", true)
    private val prefHeaders get() = pref.getBoolean("liquidglass_chat_headers", true)
    private val prefSend get() = pref.getBoolean("liquidglass_chat_send", true)
    private val prefElastic get() = pref.getBoolean("liquidglass_chat_elastic", true)

    /**
     * Both switches are read once at hook time; if neither is on, no listener is registered at
     * all.
     */
    override fun doHook() {
        // Glass is on through its own switch, or through the iOS 27 option together with
        // ios27_glass_chat, which defaults to true.
        val liquidGlass = xprefs.getBoolean("liquid_glass_chat", false) ||
            (isIos27(xprefs) && xprefs.getBoolean("ios27_glass_chat", true))
        val elasticPress = xprefs.getBoolean("elastic_message_press", false)
        if (!liquidGlass && !elasticPress) return

        // Only the conversation activity is handled; any other activity change returns at once.
        WppCore.addListenerActivity { activity, state ->
            if (activity.javaClass.name != "com.whatsapp.Conversation") return@addListenerActivity
            if (liquidGlass && state == ChangeType.RESUMED) {
                // Posted on the decor view with a delay so the header, composer and list exist and
                // have been measured; the float steps and styleIsland read view widths and
                // heights.
                activity.window?.decorView?.postDelayed({
                    applyLiquidGlassChat(activity)
                }, 140)
            }
            // Elastic binding runs later than the glass pass; both run on every resume, and the
            // holder flags keep their one-time steps from repeating.
            if (elasticPress && state == ChangeType.RESUMED) {
                activity.window?.decorView?.postDelayed({
                    attachElasticMessages(activity)
                }, 320)
            } else if (state == ChangeType.DESTROYED) {
                holders.remove(activity)
            }
        }
    }

    override fun getPluginName(): String = "LiquidGlassChat"

    /**
     * Binds the elastic handler to the rows visible now, then installs listeners so rows added or
     * scrolled into view get it too; bindElasticToRow ignores rows it has already bound.
     */
    fun attachElasticMessages(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        // Shares the holder with the glass pass; only its elasticAttached flag is used here.
        val holder = holders.getOrPut(activity) { ChatGlassHolder() }
        val list = activity.findViewById<ViewGroup>(android.R.id.list) ?: return
        // Rows scale, tilt and move past their slots while pressed; without this the list would
        // clip them to its bounds.
        list.clipChildren = false
        for (i in 0 until list.childCount) {
            bindElasticToRow(activity, list.getChildAt(i))
        }
        // The listeners are installed once per activity, so later resumes do not stack extra
        // scroll listeners.
        if (!holder.elasticAttached) {
            holder.elasticAttached = true
            // A ViewGroup holds a single hierarchy listener, so this replaces any listener the
            // list had set.
            list.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    // The new child is bound one frame later, after the list has attached and set
                    // it up.
                    activity.window?.decorView?.postDelayed({ bindElasticToRow(activity, child) }, 16)
                }

                override fun onChildViewRemoved(parent: View, child: View) {
                }
            })
            // Scroll rebinding is only added for AbsListView lists; other list types rely on the
            // hierarchy listener alone.
            if (list is AbsListView) {
                list.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                    override fun onScrollChanged() {
                        for (i in 0 until list.childCount) bindElasticToRow(activity, list.getChildAt(i))
                    }
                })
            }
        }
    }

    /**
     * Gives one row a press-and-drag gel effect. A press squashes it. Holding it past the hold
     * delay without moving lets a drag stretch, tilt and lift it. Release springs it back with a
     * bounce. All motion goes through a GelSpringState; the touch listener only sets targets.
     */
    fun bindElasticToRow(activity: Activity, row: View) {
        // add() is false for a row already in the set, so each row gets exactly one listener and
        // one spring state.
        if (!elasticViews.add(row)) return

        // Settings are stored as percentages and clamped before use. For example, a stored 500
        // becomes 200 and then 2.0, and a missing value gives 1.2. A failing read falls back to
        // the default.
        val stretch = runCatching { xprefs.getInt("elastic_stretch_amount", 120) }.getOrDefault(120).coerceIn(30, 200) / 100f
        val bounce = runCatching { xprefs.getInt("elastic_bounce_amount", 125) }.getOrDefault(125).coerceIn(0, 200) / 100f
        val jelly = runCatching { xprefs.getInt("elastic_jelly_amount", 120) }.getOrDefault(120).coerceIn(0, 200) / 100f
        val tilt = runCatching { xprefs.getInt("elastic_tilt_amount", 100) }.getOrDefault(100).coerceIn(0, 200) / 100f
        // The hold delay stays between 40 and 250 ms.
        val holdDelay = runCatching { xprefs.getInt("elastic_hold_delay", 95) }.getOrDefault(95).coerceIn(40, 250).toLong()
        val haptic = runCatching { xprefs.getBoolean("elastic_haptic", true) }.getOrDefault(true)

        val config = ElasticConfig(stretch, bounce, jelly, tilt, holdDelay, haptic)

        // Camera distance grows with screen density, so the rotationX and rotationY tilts look
        // alike across densities.
        row.cameraDistance = activity.resources.displayMetrics.density * 5800f
        // Limits in pixels derived from the stretch factor. At stretch 1.2 and density 3, maxPull
        // is 48 dp = 144 px, maxDrag is 31.2 dp = 93.6 px and maxTilt is 10.8 dp = 32.4 px. A
        // stretch above 1.5 does not raise the tilt limit.
        val maxPull = dpf(activity, 40f * stretch)
        val maxDrag = dpf(activity, stretch * 26f)
        val maxTilt = dpf(activity, min(stretch, 1.5f) * 9f)
        // The distance, 26 dp, that springTo treats as a full pull when it scales the release
        // kick.
        val releaseRadius = dpf(activity, 26f)
        val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
        // The spring state belongs to this row. Resetting it on detach puts the row back at rest,
        // so a reused row does not keep the transform of an earlier press.
        val state = GelSpringState(row, config)
        row.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                state.reset()
            }
        })

        // Per-row gesture state captured by the listener below; it lives as long as the listener
        // does.
        var touchDownX = 0f
        var touchDownY = 0f
        var touchDownTime = 0L
        var dragX = 0f
        var dragY = 0f
        var pressUpTime = 0L
        var springX = 0f
        var springY = 0f
        var pressed = false
        var moved = false
        var longHandled = false
        var overshootX = 0f
        var overshootY = 0f
        var pressTimer: Runnable? = null

        // Removes a pending hold timer so it cannot flag a long press after the finger moved or
        // lifted.
        fun cancelTimer() {
            pressTimer?.let { mainHandler.removeCallbacks(it) }
            pressTimer = null
        }

        // Every handled action returns true, so the row's own onTouchEvent does not see these
        // gestures; other actions return false.
        row.setOnTouchListener(View.OnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Moves the pivot under the finger and starts the small press squash before
                    // the hold delay ends.
                    state.touchDown(event.x, event.y)
                    touchDownX = event.x
                    touchDownY = event.y
                    touchDownTime = event.eventTime
                    pressUpTime = 0L
                    pressed = true
                    moved = false
                    longHandled = false
                    // An overshoot of 1 is the neutral scale; the quick-tap check on release reads
                    // it.
                    overshootX = 1f
                    overshootY = 1f
                    cancelTimer()
                    // The hold only counts if the finger is still down and has not passed the
                    // touch slop when the delay ends.
                    pressTimer = Runnable { if (pressed && !moved) longHandled = true }
                    mainHandler.postDelayed(pressTimer!!, config.holdDelayMs)
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = event.x - touchDownX
                    val dy = event.y - touchDownY
                    val moveDistance = sqrt(dx * dx + dy * dy)
                    // Crossing the touch slop once marks the gesture as moved and cancels the
                    // hold, so a scroll never turns into a drag.
                    if (moveDistance > touchSlop) {
                        moved = true
                        cancelTimer()
                    }
                    // Before the hold is recognised, the row does not follow the finger.
                    if (longHandled) {
                        // A drag counts as vertical only if it beats the horizontal part by 15%.
                        // For example, dx 10 and dy 12 is vertical, while dx 10 and dy 11 is not.
                        val vertical = abs(dy) > 1f && abs(dy) > abs(dx) * 1.15f
                        val verticalClamped = if (vertical) dy.coerceIn(-maxDrag, maxDrag) else 0f
                        // On a vertical drag only 7.5% of the horizontal offset is kept. A
                        // horizontal drag keeps dy at 0 and follows dx fully up to maxPull.
                        val rawX = if (vertical) dx * 0.075f else dx
                        dragX = rawX.coerceIn(-maxPull, maxPull)
                        dragY = verticalClamped
                        // Each stretch is the share of its limit in use, 0 to 1, with a 4 px dead
                        // zone. For example, dx 72 against a maxPull of 144 gives 0.5.
                        val stretchX = if (abs(dragX) > 4f) abs(dragX) / maxPull else 0f
                        val stretchY = if (abs(dragY) > 4f) abs(dragY) / maxDrag else 0f
                        // Horizontal pull widens the row a little, reaching 1.065 at a full pull;
                        // vertical pull widens it less and narrows it vertically.
                        overshootX = 1f + stretchX * 0.065f + stretchY * 0.022f
                        // At full vertical stretch and jelly 1.2, overshootY = 1 - (0.075 + 0.102)
                        // = 0.823, before applyToView clamps the scale to 0.76 or more.
                        overshootY = 1f - stretchY * (0.075f + config.jellyFactor * 0.085f)
                        // The lift uses stretchX plus 40% of stretchY, and the tilt is the raw
                        // vertical offset limited to maxTilt.
                        state.dragTo(
                            dragX,
                            dragY,
                            overshootX,
                            overshootY,
                            stretchX + stretchY * 0.4f,
                            dy.coerceIn(-maxTilt, maxTilt)
                        )
                    }
                    true
                }

                // Up and cancel end the gesture the same way.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    cancelTimer()
                    // A quick tap is a release before the hold, with no slop crossing and no drag
                    // or overshoot left from this gesture.
                    val quickTap = !longHandled &&
                        !moved &&
                        maxOf(abs(dragX), abs(dragY)) < 2f &&
                        maxOf(abs(overshootX - 1f), abs(overshootY - 1f)) < 0.012f
                    val targetSpringX = if (quickTap && springX == 0f && springY == 0f) 0f else springX
                    val targetSpringY = if (quickTap && springX == 0f && springY == 0f) 0f else springY
                    // A haptic tick is given for releases without a slop crossing. A held press
                    // uses LONG_PRESS; otherwise CONFIRM is used from API 30 and CONTEXT_CLICK
                    // below it.
                    if (config.haptic && (quickTap || !moved)) {
                        val type = if (longHandled) {
                            HapticFeedbackConstants.LONG_PRESS
                        } else if (android.os.Build.VERSION.SDK_INT >= 30) {
                            HapticFeedbackConstants.CONFIRM
                        } else {
                            HapticFeedbackConstants.CONTEXT_CLICK
                        }
                        row.performHapticFeedback(type)
                    }
                    // Kicks the release bounce and springs the row back; the distance from the
                    // target scales the kick.
                    state.springTo(targetSpringX, targetSpringY, releaseRadius)
                    pressUpTime = event.eventTime
                    pressed = false
                    moved = false
                    longHandled = false
                    overshootX = 1f
                    overshootY = 1f
                    true
                }

                else -> false
            }
        })
    }


    private fun scheduleApplyEffects(activity: Activity, delayMs: Int) {
        val applyGlass = prefHeaders || prefSend
        val applyElastic = prefElastic
        val decorView = activity.window?.decorView ?: return
        val applyEffects = {
            runCatching {
                if (applyGlass) applyLiquidGlassChat(activity)
                if (applyElastic) attachElasticMessages(activity)
            }
        }
        decorView.postDelayed({ applyEffects() }, maxOf(0, delayMs).toLong())
    }

    private fun installListBackgroundListenersIfNeeded(activity: Activity, recycler: ViewGroup) {
        val holder = rowBackgroundHolders.getOrPut(recycler) { ChatGlassHolder() }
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


    private fun animationTargetForView(view: View): View? {
        var current: View? = view
        for (i in 0 until 4) {
            if (current == null) break
            if (matchesAnimationClass(current)) return current
            current = current.parent as? View
        }
        return null
    }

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

    // ==================================================================
    // Top chrome + adaptive composer
    // ==================================================================

    /**
     * Styles the voice/send buttons beside the composer as active glass islands.
     */
    private fun styleBottomActionButtons(activity: Activity, inputLayout: View?, elasticExclude: MutableSet<View>, contentRoot: ViewGroup, holder: ChatGlassHolder, dark: Boolean) {
        // Tries each known id, skipping ids missing from the layout and never restyling the
        // composer island itself as a button.
        for (id in listOf("voice_note_btn", "send", "input_circle_button")) {
            val target = findByName(activity, id) ?: continue
            if (target === inputLayout) continue
            // The composer islands share one exclude set, so each is left out of the others'
            // backdrops.
            elasticExclude.add(target)
            // Removes the tint list so the island drawable's own colours show.
            target.backgroundTintList = null
            styleIsland(activity, target, contentRoot, elasticExclude, holder, true, dark, 24f, 0f, 0f, true)
        }
    }

    /**
     * Turns the chat header and composer into glass islands and lets the
     * message list run beneath them.
     */
    fun applyLiquidGlassChat(activity: Activity) {
        // Works in order: float the header over the list, restyle the toolbar parts as islands,
        // float the composer under the list, style the composer and its buttons, then install
        // watchers and recapture every island. It runs again on each resume; one-time steps are
        // guarded by holder flags, and already styled views only recapture.
        if (activity.isFinishing || activity.isDestroyed) return
        // The content view is the reference for the root fallback and for the 80% height test
        // below.
        val decor = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val holder = holders.getOrPut(activity) { ChatGlassHolder() }
        // Night mode from the activity's configuration picks the tint, sheen and edge strengths.
        val dark = (activity.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

        val toolbar = findByName(activity, "toolbar") as? ViewGroup
        // The header is floated relative to the nearest ancestor it shares with the list.
        val topBoundary = findByName(activity, "search_fragment_and_toolbar")
            ?: findByName(activity, "header")
            ?: findByName(activity, "toolbar_container")
            ?: toolbar
        // The list and composer are found by several ids in turn; the composer falls back to the
        // entry field's parent.
        val listView = activity.findViewById<View>(android.R.id.list)
        val inputEntry = findByName(activity, "entry") as? EditText
        val inputLayout = findByName(activity, "input_layout_content")
            ?: findByName(activity, "input_layout")
            ?: inputEntry?.parent as? View
        // The bottom boundary is the footer, or else the composer's parent.
        val bottomBoundary = (findByName(activity, "footer") as? ViewGroup)
            ?: (inputLayout?.parent as? ViewGroup)
        // The header and the list meet at their lowest common ancestor. topLcaChild and
        // topListChild are the branches under it that hold each one, and that is where the layout
        // has to change.
        val topLca = if (topBoundary != null && listView != null) findLca(topBoundary, listView) else null
        val topLcaChild = if (topLca != null && topBoundary != null) directChildUnder(topBoundary, topLca) else topBoundary
        val topListChild = if (topLca != null && listView != null) directChildUnder(listView, topLca) else listView
        // The list can only be moved under the header when the two sit in different branches;
        // otherwise the header is just made transparent and raised.
        if (topLca != null && topLcaChild != null &&
            topListChild != null && topLcaChild !== topListChild
        ) {
            // Unclipped so the raised header and the rows beneath it can draw across the branch
            // edges.
            topLca.clipChildren = false
            topLca.clipToPadding = false
            topLca.setBackgroundColor(Color.TRANSPARENT)
            // Clears backgrounds from the toolbar up to the header branch, so the list shows
            // through around the islands.
            clearChainTransparent(toolbar ?: topBoundary, topLcaChild)
            // Raised above the list so the header branch draws over rows that scroll beneath it.
            topLcaChild.translationZ = dpf(activity, 32f)
            toolbar?.translationZ = dpf(activity, 32f)
            // The header height prefers the toolbar's. A value of 0 means nothing is laid out yet,
            // and the float then waits for a later call.
            val topHeight = toolbar?.height?.takeIf { it > 0 }
                ?: topLcaChild.height.takeIf { it > 0 }
                ?: 0
            // Let the list run up under the floating header once.
            if (!holder.topFloated && topHeight > 0) {
                // The flag is set before the change, so the negative margins and padding are
                // applied once and not added again.
                holder.topFloated = true
                (topListChild as? ViewGroup)?.let {
                    it.clipChildren = false
                    it.clipToPadding = false
                }
                // Each parent type needs its own way to let the list start at the top.
                // RelativeLayout drops the BELOW rule, LinearLayout pulls the list up by a
                // negative margin equal to the header height, and FrameLayout only clears the top
                // margin.
                val lp = topListChild.layoutParams
                when (lp) {
                    is RelativeLayout.LayoutParams -> {
                        lp.removeRule(RelativeLayout.BELOW)
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        lp.topMargin = 0
                        topListChild.layoutParams = lp
                    }
                    is LinearLayout.LayoutParams -> {
                        lp.topMargin = -topHeight
                        topListChild.layoutParams = lp
                    }
                    is FrameLayout.LayoutParams -> {
                        lp.topMargin = 0
                        topListChild.layoutParams = lp
                    }
                    else -> {
                        // ConstraintLayout params are only reachable by reflection here.
                        val constrained = runCatching {
                            // Setting topToBottom to -1 clears that constraint, and topToTop set
                            // to 0 (the parent id in ConstraintLayout) pins the list to the
                            // parent's top. Both are written as public fields by name, and any
                            // failure falls back to a negative margin.
                            if (lp != null && lp.javaClass.name.contains("ConstraintLayout")) {
                                lp.javaClass.getField("topToBottom").setInt(lp, -1)
                                lp.javaClass.getField("topToTop").setInt(lp, 0)
                                (lp as? ViewGroup.MarginLayoutParams)?.topMargin = 0
                                topListChild.layoutParams = lp
                                true
                            } else {
                                false
                            }
                        }.getOrDefault(false)
                        // The negative-margin fallback also covers unknown layout types that have
                        // margins.
                        if (!constrained && lp is ViewGroup.MarginLayoutParams) {
                            lp.topMargin = -topHeight
                            topListChild.layoutParams = lp
                        }
                    }
                }
                (listView as? ViewGroup)?.clipToPadding = false
                // Top padding keeps the first messages below the header: at least the header
                // height plus 6 dp. For example, a 168 px header at density 3 gives 186 px. max
                // keeps a larger existing padding.
                listView?.setPadding(
                    listView.paddingLeft,
                    max(listView.paddingTop, dp(activity, 6f) + topHeight),
                    listView.paddingRight,
                    listView.paddingBottom
                )
            }
        } else {
            // Fallback: the header stays in place, transparent and raised.
            topBoundary?.setBackgroundColor(Color.TRANSPARENT)
            topBoundary?.translationZ = dpf(activity, 32f)
        }
        val listParent = topListChild as? ViewGroup
        // The root is the view whose background and children each island copies as its backdrop.
        // It is chosen in this order: the list's branch under the shared ancestor, then that
        // ancestor, then a named container that has a size, then the list ancestor found below.
        val root: ViewGroup = listParent
            ?: topLca
            ?: ((listOf("conversation_background", "root_view", "main_layout")
                .firstNotNullOfOrNull { id ->
                    (findByName(activity, id) as? ViewGroup)
                        ?.takeIf { it.width > 0 && it.height > 0 }
                }) ?: run {
                    // Climbs from the list's parent while it is shorter than 80% of the content
                    // view and not yet its direct child. For example, with a 2000 px content view
                    // it climbs until an ancestor is 1600 px or taller.
                    var candidate = listView?.parent as? ViewGroup
                    while (candidate != null && candidate.parent is ViewGroup &&
                        candidate.parent !== decor &&
                        candidate.height < decor.height * 0.8f
                    ) {
                        candidate = candidate.parent as ViewGroup
                    }
                    // A candidate that reached a direct child of the content view is not used; the
                    // content view's first child, or the content view itself, is taken instead.
                    if (candidate != null && candidate.parent is ViewGroup && candidate.parent !== decor) {
                        candidate
                    } else {
                        (decor.getChildAt(0) as? ViewGroup) ?: decor
                    }
                })

        // Views belonging to the header chrome.
        val glassBounds: MutableSet<View> = Collections.newSetFromMap(IdentityHashMap())
        // Header parts are kept out of the header islands' backdrops, and styleIsland adds each
        // island to this set too.
        topLcaChild?.let { glassBounds.add(it) }
        topBoundary?.let { glassBounds.add(it) }
        toolbar?.let { glassBounds.add(it) }

        // The common height of the header islands, 44 dp.
        val h = dp(activity, 44f)

        // The toolbar steps only run when the toolbar id is found.
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.TRANSPARENT)
            toolbar.elevation = 0f
            toolbar.clipChildren = false
            toolbar.clipToPadding = false
            // Content insets are set by reflection on whatever toolbar class is present; a missing
            // method is ignored.
            try {
                toolbar.javaClass.getMethod("setContentInsetsAbsolute", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    .invoke(toolbar, 0, 0)
            } catch (_: Throwable) { }
            try {
                toolbar.javaClass.getMethod("setContentInsetStartWithNavigation", Int::class.javaPrimitiveType)
                    .invoke(toolbar, 0)
            } catch (_: Throwable) { }
            toolbar.setPadding(dp(activity, 6f), dp(activity, 5f), dp(activity, 6f), dp(activity, 5f))

            // The back button is found by id, or else as the toolbar's first direct image child.
            val back = findByName(activity, "back") ?: (0 until toolbar.childCount)
                .asSequence()
                .map { toolbar.getChildAt(it) }
                .firstOrNull { it is ImageButton || it is ImageView }

            // Home and photo get small fixed sizes and margins inside the 44 dp contact island.
            findByName(activity, "whatsapp_toolbar_home")?.let { home ->
                home.layoutParams?.apply {
                    width = dp(activity, 28f); height = dp(activity, 28f)
                    if (this is ViewGroup.MarginLayoutParams) {
                        marginStart = 0; marginEnd = dp(activity, 2f)
                    }
                    home.layoutParams = this
                }
                home.setPadding(dp(activity, 2f), dp(activity, 2f), dp(activity, 2f), dp(activity, 2f))
            }
            findByName(activity, "conversation_contact_photo")?.let { photo ->
                photo.layoutParams?.apply {
                    width = dp(activity, 31f); height = dp(activity, 31f)
                    if (this is ViewGroup.MarginLayoutParams) {
                        marginStart = dp(activity, 1f); marginEnd = dp(activity, 1f)
                    }
                    photo.layoutParams = this
                }
            }

            // A hidden back button gets no island.
            if (back != null && back.visibility == View.VISIBLE) {
                setSleekIslandHeight(back, h)
                val maxBack = dp(activity, 46f)
                // A back button laid out 1 to 46 dp wide becomes a capsule. A width of 0 (not laid
                // out yet) or a wider button keeps the 21 dp radius.
                val narrow = back.width in 1..maxBack
                styleIsland(activity, back, root, glassBounds, holder, narrow, dark, 21f, 5f, 2f, false)
            }

            // The contact island is the contact view, or else the name's parent; it is skipped if
            // that turns out to be the toolbar itself.
            val contactPill = findByName(activity, "conversation_contact")
                ?: findByName(activity, "conversation_contact_name")?.parent as? View
            if (contactPill != null && contactPill !== toolbar) {
                setSleekIslandHeight(contactPill, h)
                if (contactPill is LinearLayout) contactPill.gravity = Gravity.CENTER_VERTICAL
                (findByName(activity, "conversation_contact_name") as? TextView)?.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f)
                    includeFontPadding = false; maxLines = 1; ellipsize = TextUtils.TruncateAt.END
                }
                (findByName(activity, "conversation_contact_status_holder"))?.let { holderView ->
                    holderView.setPadding(0, 0, 0, 0)
                    (holderView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginStart = 0; topMargin = 0; holderView.layoutParams = this
                    }
                }
                (findByName(activity, "conversation_contact_status") as? TextView)?.let { statusView ->
                    statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.8f)
                    statusView.includeFontPadding = false; statusView.maxLines = 1
                    statusView.ellipsize = TextUtils.TruncateAt.END
                }
                styleIsland(activity, contactPill, root, glassBounds, holder, false, dark, 21f, 11f, 2f, false)
                val gap = dp(activity, 4f)
                (contactPill.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    marginStart = gap; marginEnd = gap; contactPill.layoutParams = this
                }
                // A minimum width of 130 dp stops a short name from shrinking the island; a larger
                // existing minimum is kept.
                if (contactPill.minimumWidth < dp(activity, 130f)) {
                    contactPill.minimumWidth = dp(activity, 130f)
                }
            }

            // The action menu is the first direct toolbar child whose class simple name contains
            // ActionMenuView.
            var actionIsland: ViewGroup? = null
            for (i in 0 until toolbar.childCount) {
                val child = toolbar.getChildAt(i)
                if (child is ViewGroup && child.javaClass.simpleName.contains("ActionMenuView", ignoreCase = true)) {
                    actionIsland = child
                    break
                }
            }
            // An empty menu gets no island.
            if (actionIsland != null && actionIsland.childCount > 0) {
                setSleekIslandHeight(actionIsland, h)
                (actionIsland.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    topMargin = 0; bottomMargin = 0; actionIsland.layoutParams = this
                }
                val maxSlotPad = dp(activity, 3f)
                val maxSlotWidth = dp(activity, 33f)
                // Each action slot is shrunk and trimmed so the row of actions fits the 44 dp
                // island.
                for (i in 0 until actionIsland.childCount) {
                    val slot = actionIsland.getChildAt(i)
                    slot.minimumWidth = 0
                    slot.minimumHeight = 0
                    // Shrink each action to 88%.
                    slot.scaleX = 0.88f
                    slot.scaleY = 0.88f
                    slot.layoutParams?.let {
                        // Widths over 33 dp are capped; smaller widths and the negative wrap or
                        // match values stay as they are.
                        if (it.width > maxSlotWidth) {
                            it.width = maxSlotWidth
                            slot.layoutParams = it
                        }
                    }
                    // Horizontal padding is capped at 3 dp and vertical padding is removed.
                    slot.setPadding(
                        min(slot.paddingLeft, maxSlotPad), 0,
                        min(slot.paddingRight, maxSlotPad), 0
                    )
                }
                styleIsland(activity, actionIsland, root, glassBounds, holder, false, dark, 21f, 4f, 0f, false)
            }
        }

        // The same pattern is used at the bottom: the composer footer and the list meet at their
        // common ancestor.
        val bottomTopLca = if (bottomBoundary != null && listView != null) findLca(bottomBoundary, listView) else null
        val bottomTopLcaChild = if (bottomTopLca != null && bottomBoundary != null) directChildUnder(bottomBoundary, bottomTopLca) else bottomBoundary
        val bottomListChild = if (bottomTopLca != null && listView != null) directChildUnder(listView, bottomTopLca) else listView
        // The exclude set for the composer islands also holds the footer wrappers, so they are not
        // copied into the backdrop.
        val bottomBounds: MutableSet<View> = Collections.newSetFromMap(IdentityHashMap())
        bottomTopLcaChild?.let { bottomBounds.add(it) }
        bottomBoundary?.let { bottomBounds.add(it) }
        findByName(activity, "footer_container")?.let { bottomBounds.add(it) }
        findByName(activity, "footer_size")?.let { bottomBounds.add(it) }
        if (bottomBoundary != null) {
            // Clears backgrounds from the footer up to its branch, or only the footer itself when
            // there is no shared ancestor.
            clearChainTransparent(bottomBoundary, bottomTopLcaChild ?: bottomBoundary)
            bottomTopLcaChild?.translationZ = dpf(activity, 24f)
            bottomBoundary.translationZ = dpf(activity, 24f)
            // The wrappers around the entry lose background, tint and elevation so only the
            // islands show; the composer itself is styled below.
            for (id in listOf("text_entry_layout", "input_layout", "conversation_entry_action_button", "send_container")) {
                findByName(activity, id)?.let { wrapper ->
                    if (wrapper !== inputLayout) {
                        wrapper.setBackgroundColor(Color.TRANSPARENT)
                        wrapper.backgroundTintList = null
                        wrapper.elevation = 0f
                    }
                }
            }
            // Footer height, which is 0 while nothing is laid out; the float then waits for a
            // later call.
            val bottomHeight = bottomBoundary.height.takeIf { it > 0 }
                ?: bottomTopLcaChild?.height?.takeIf { it > 0 }
                ?: 0
            // Let the list run down under the floating composer once.
            if (!holder.bottomFloated && listView != null && bottomHeight > 0) {
                // The flag is set before the change, so the offsets are not applied twice.
                holder.bottomFloated = true
                (listView as? ViewGroup)?.clipToPadding = false
                // The list branch is only moved when it is separate from the footer branch; the
                // padding below is applied in either case.
                if (bottomTopLca != null && bottomListChild != null && bottomTopLcaChild != null &&
                    bottomListChild !== bottomTopLcaChild
                ) {
                    bottomTopLca.clipChildren = false
                    bottomTopLca.clipToPadding = false
                    // RelativeLayout swaps ABOVE for ALIGN_PARENT_BOTTOM, and FrameLayout only
                    // clears the bottom margin.
                    val lp = bottomListChild.layoutParams
                    when (lp) {
                        is RelativeLayout.LayoutParams -> {
                            lp.removeRule(RelativeLayout.ABOVE)
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            lp.bottomMargin = 0
                            bottomListChild.layoutParams = lp
                        }
                        is LinearLayout.LayoutParams -> {
                            (bottomTopLcaChild.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                                // In a LinearLayout the footer is pulled up over the list by a
                                // negative top margin equal to its height, instead of changing the
                                // list.
                                it.topMargin = -bottomHeight
                                bottomTopLcaChild.layoutParams = it
                            }
                        }
                        is FrameLayout.LayoutParams -> {
                            lp.bottomMargin = 0
                            bottomListChild.layoutParams = lp
                        }
                        else -> {
                            // ConstraintLayout params are only reachable by reflection here.
                            val constrained = runCatching {
                                if (lp != null && lp.javaClass.name.contains("ConstraintLayout")) {
                                    // Setting bottomToTop to -1 clears that constraint, and
                                    // bottomToBottom set to 0 pins the list to the parent's
                                    // bottom; any failure falls back to a negative bottom margin.
                                    lp.javaClass.getField("bottomToTop").setInt(lp, -1)
                                    lp.javaClass.getField("bottomToBottom").setInt(lp, 0)
                                    (lp as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
                                    bottomListChild.layoutParams = lp
                                    true
                                } else {
                                    false
                                }
                            }.getOrDefault(false)
                            if (!constrained && lp is ViewGroup.MarginLayoutParams) {
                                lp.bottomMargin = -bottomHeight
                                bottomListChild.layoutParams = lp
                            }
                        }
                    }
                    // The list view may differ from its branch, so its own ABOVE rule or positive
                    // bottom margin is removed as well.
                    val listLp = listView.layoutParams
                    if (listLp is RelativeLayout.LayoutParams) {
                        listLp.removeRule(RelativeLayout.ABOVE)
                        listLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        listLp.bottomMargin = 0
                        listView.layoutParams = listLp
                    } else if (listLp is ViewGroup.MarginLayoutParams) {
                        if (listLp.bottomMargin > 0) {
                            listLp.bottomMargin = 0
                            listView.layoutParams = listLp
                        }
                    }
                }
                // Bottom padding keeps the last message above the composer: the footer height plus
                // 12 dp, or the existing padding if that is larger.
                listView.setPadding(
                    listView.paddingLeft,
                    listView.paddingTop,
                    listView.paddingRight,
                    max(listView.paddingBottom, dp(activity, 12f) + bottomHeight)
                )
            }
        }
        // The composer gets a wider radius and padding, and joins bottomBounds so the other bottom
        // islands leave it out.
        if (inputLayout != null) {
            bottomBounds.add(inputLayout)
            inputLayout.backgroundTintList = null
            styleIsland(activity, inputLayout, root, bottomBounds, holder, false, dark, 26f, 6f, 2f, false)
        }
        // The voice, send and circle buttons get the stronger active tint.
        styleBottomActionButtons(activity, inputLayout, bottomBounds, root, holder, dark)

        // When the children of send_container change, the buttons are restyled: new views get a
        // drawable and already styled ones a recapture. This watcher is installed once per
        // activity.
        if (!holder.sendWatcherAttached) {
            (findByName(activity, "send_container") as? ViewGroup)?.let { sendContainer ->
                holder.sendWatcherAttached = true
                sendContainer.setOnHierarchyChangeListener(
                    object : ViewGroup.OnHierarchyChangeListener {
                        override fun onChildViewAdded(parent: View, child: View) {
                            styleBottomActionButtons(activity, inputLayout, bottomBounds, root, holder, dark)
                        }

                        override fun onChildViewRemoved(parent: View, child: View) {
                            styleBottomActionButtons(activity, inputLayout, bottomBounds, root, holder, dark)
                        }
                    }
                )
            }
        }

        // One scroll listener per activity recaptures every island, since the content behind them
        // moves with the list.
        if (listView != null && !holder.listListenerAttached) {
            holder.listListenerAttached = true
            listView.viewTreeObserver.addOnScrollChangedListener(
                object : ViewTreeObserver.OnScrollChangedListener {
                    override fun onScrollChanged() {
                        for (island in holder.drawables) {
                            island.requestCapture()
                        }
                    }
                }
            )
        }
        // Every island is recaptured at the end of each call, after the layout changes above.
        for (island in holder.drawables) island.requestCapture()
    }

    /**
     * Turns on outline clipping once the view has a size, then removes itself; styleIsland only
     * adds it to views that have no size yet.
     */
    private class IslandLayoutChangeListener : View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // A zero-sized layout leaves the listener in place for the next pass.
            if (right - left > 0 && bottom - top > 0) {
                view?.clipToOutline = true
                view?.invalidateOutline()
                view?.removeOnLayoutChangeListener(this)
            }
        }
    }

    // Rounded outline inside the padding; narrow islands become full capsules.
    private class IslandOutlineProvider(
        private val radius: Float,
        private val narrow: Boolean
    ) : ViewOutlineProvider() {
        /**
         * The outline is the view minus its padding, so the padding becomes a margin outside the
         * rounded glass, matching the drawable's clip shape.
         */
        override fun getOutline(view: View?, out: Outline?) {
            val l = view?.paddingLeft ?: 0
            val t = view?.paddingTop ?: 0
            val r = (view?.width ?: 0) - (view?.paddingRight ?: 0)
            val b = (view?.height ?: 0) - (view?.paddingBottom ?: 0)
            // When there is no room inside the padding, the given radius is used as is.
            if (r <= l || b <= t) {
                out?.setRoundRect(l, t, r, b, radius)
                return
            }
            // Narrow islands use half the shorter side as radius; for example, 36 x 40 px inside
            // the padding gives 18.
            val castRadius = if (narrow) (minOf(r - l, b - t) / 2f) else radius
            out?.setRoundRect(l, t, r, b, castRadius)
        }
    }

    /**
     * Per-activity state. The flags make the float, the listeners and the send watcher happen
     * once. drawables lists every island styled for the activity, so scrolls and each pass can
     * recapture them.
     */
    class ChatGlassHolder {
        var bottomFloated = false
        var elasticAttached = false
        var listListenerAttached = false
        var sendWatcherAttached = false
        var topFloated = false
        /**
         * Grows by one for each new island; styled views return early in styleIsland and are not
         * added twice.
         */
        val drawables = ArrayList<LiquidIslandDrawable>()
    }

    /**
     * The elastic settings of one row, each a factor taken from its percentage setting (so 120
     * gives 1.2), plus the hold delay in ms and the haptic switch.
     */
    data class ElasticConfig(
        val stretchScale: Float,
        val bounceScale: Float,
        val jellyScale: Float,
        val tiltScale: Float,
        val holdDelayMs: Long,
        val hapticEnabled: Boolean
    ) {
    /** The jelly amount as the drag reads it. */
    val jellyFactor: Float get() = jellyScale
    /** Whether the release ticks. */
    val haptic: Boolean get() = hapticEnabled
    }

    /**
     * A spring animation of eight row properties: translation x, y and z, scale x and y, rotation,
     * and rotation about X and Y. Touch calls set targets. doFrame moves each value toward its
     * target with a damped spring every frame until all are at rest, then snaps the row to rest.
     * Each row has its own instance.
     */
    class GelSpringState(
        val view: View,
        val cfg: ElasticConfig
    ) : Choreographer.FrameCallback {

        /**
         * Current values, written to the view by applyToView.
         */
        var tx: Float = 0F
        var ty: Float = 0F
        var sx: Float = 1F
        var sy: Float = 1F
        var rot: Float = 0F
        var rx: Float = 0F
        var ry: Float = 0F
        var tz: Float = 0F

        /**
         * Velocities, changed by the springs and kicked by releaseBouncy.
         */
        var vtx: Float = 0F
        var vty: Float = 0F
        var vsx: Float = 0F
        var vsy: Float = 0F
        var vrot: Float = 0F
        var vrx: Float = 0F
        var vry: Float = 0F
        var vtz: Float = 0F

        /**
         * Targets. Rest means zero offset, scale 1, no rotation and no lift.
         */
        var targetTx: Float = 0F
        var targetTy: Float = 0F
        var targetSx: Float = 1F
        var targetSy: Float = 1F
        var targetRot: Float = 0F
        var targetRx: Float = 0F
        var targetRy: Float = 0F
        var targetTz: Float = 0F

        /**
         * Frame time of the last step, used for the next step's dt.
         */
        var lastNanos: Long = 0L
        /**
         * True while a frame callback is pending, so ensureRunning never posts a second one.
         */
        var running: Boolean = false
        /**
         * While dragging, the springs use fixed damping and the rest check is skipped.
         */
        var dragging: Boolean = false

        /**
         * Starts the frame loop if it is stopped; setting lastNanos here keeps the first dt small.
         */
        fun ensureRunning() {
            if (!running) {
                running = true
                lastNanos = System.nanoTime()
                Choreographer.getInstance().postFrameCallback(this)
            }
        }

        /**
         * Ends the drag: all targets go back to rest and the velocities get a kick. leftPull is
         * the pull strength, rightPull is a signed offset whose sign sets the tilt direction, and
         * vx and vy add a flung speed.
         */
        fun releaseBouncy(leftPull: Float, rightPull: Float, vx: Float, vy: Float) {
            dragging = false
            targetTx = 0F
            targetTy = 0F
            targetSx = 1F
            targetSy = 1F
            targetRot = 0F
            targetRx = 0F
            targetRy = 0F
            targetTz = 0F

            // The velocity kick is capped, then scaled by bounce; at bounce 1.25 the x kick is at
            // most 950 x 0.32 = 304.
            val bounce = cfg.bounceScale
            vtx += vx.coerceIn(-950F, 950F) * (0.12F + 0.16F * bounce)
            vty += vy.coerceIn(-750F, 750F) * (0.10F + 0.15F * bounce)

            // Jelly wobble. For example, pull 1, bounce 1.25 and jelly 1.2 give 1.7 x 1.25 x 1.2 =
            // 2.55, so for a mostly horizontal offset vsx drops by 4.7 and vsy rises by 4.5.
            val jelly = (0.55F + 1.15F * leftPull) * bounce * cfg.jellyScale
            if (jelly > 0.010F) {
                // The squash runs across the main direction of the offset: a horizontal offset
                // first narrows x, a vertical one first widens it.
                if (abs(tx) >= abs(ty)) {
                    vsx -= jelly * 1.85F
                    vsy += jelly * 1.75F
                } else {
                    vsx += jelly * 1.65F
                    vsy -= jelly * 1.80F
                }
            }
            // The direction comes from rightPull, or from tx when rightPull is exactly 0; sign(0)
            // gives no tilt kick.
            val sign = sign(if (rightPull == 0F) tx else rightPull)
            vrot -= 11F * sign * leftPull * bounce * cfg.tiltScale
            vry -= sign * 15F * leftPull * bounce * cfg.tiltScale
            ensureRunning()
        }

        /**
         * One frame: two half-steps of every spring, then the values go to the view, and the loop
         * either stops at rest or posts the next frame.
         */
        override fun doFrame(frameTimeNanos: Long) {
            // A detached view or a stopped state ends the loop without posting again.
            if (!running || !view.isAttachedToWindow) {
                running = false
                return
            }
            // Frame time is clamped to 1–32 ms and halved for the two sub-steps. For example, a
            // 16.7 ms frame gives two steps of 8.35 ms, and a long stall counts as 32 ms.
            val dt =
                ((frameTimeNanos - lastNanos) / 1_000_000_000F).coerceIn(0.001F, 0.032F) * 0.5F
            lastNanos = frameTimeNanos

            // k maps bounce 0..2 onto 0..1, and each damping is a base to the power k times a
            // constant, so more bounce means less damping. Bounce 1.25 gives k 0.625 and dampMain
            // about 0.11^0.625 x 36 ≈ 9.1; bounce 0 gives 36 and bounce 2 about 4.
            val k = ((cfg.bounceScale / 2F)).coerceIn(0F, 1F)
            var stiffMain = 390F
            var dampMain = 0.11F.pow(k) * 36F
            var stiffScale = 440F
            var dampScale = 0.105F.pow(k) * 34F
            var stiffRot = 360F
            var dampRot = 0.12F.pow(k) * 32F

            // While dragging the damping is fixed and higher, so the row follows the finger with
            // little overshoot.
            if (dragging) {
                stiffMain = 410F
                dampMain = 27F
                stiffScale = 380F
                dampScale = 24F
                stiffRot = 340F
                dampRot = 22F
            }

            repeat(2) {
                val a1 = stepAxis(tx, vtx, targetTx, stiffMain, dampMain, dt)
                tx = a1.first; vtx = a1.second
                val a2 = stepAxis(ty, vty, targetTy, stiffMain, dampMain, dt)
                ty = a2.first; vty = a2.second

                val a3 = stepAxis(sx, vsx, targetSx, stiffScale, dampScale, dt)
                sx = a3.first; vsx = a3.second
                val a4 = stepAxis(sy, vsy, targetSy, stiffScale, dampScale, dt)
                sy = a4.first; vsy = a4.second

                val a5 = stepAxis(rot, vrot, targetRot, stiffRot, dampRot, dt)
                rot = a5.first; vrot = a5.second
                val a6 = stepAxis(rx, vrx, targetRx, stiffRot, dampRot, dt)
                rx = a6.first; vrx = a6.second
                val a7 = stepAxis(ry, vry, targetRy, stiffRot, dampRot, dt)
                ry = a7.first; vry = a7.second

                // The lift uses its own fixed spring, whatever the bounce setting.
                val a8 = stepAxis(tz, vtz, targetTz, 380F, 20F, dt)
                tz = a8.first; vtz = a8.second
            }

            // Values are written every frame and clamped in applyToView.
            applyToView()

            // The row counts as at rest only when it is not being dragged and every value is
            // within a small threshold of rest; rx, ry and tz check position only. The row is then
            // snapped exactly to rest and the loop ends.
            if (!dragging &&
                abs(tx) < 0.08F && abs(vtx) < 0.6F &&
                abs(ty) < 0.08F && abs(vty) < 0.6F &&
                abs(sx - 1F) < 0.0012F && abs(vsx) < 0.012F &&
                abs(sy - 1F) < 0.0012F && abs(vsy) < 0.012F &&
                abs(rot) < 0.04F && abs(vrot) < 0.25F &&
                abs(rx) < 0.04F && abs(ry) < 0.04F &&
                abs(tz) < 0.08F
            ) {
                resetImmediate()
                return
            }
            // Otherwise the next frame is requested and running stays true.
            Choreographer.getInstance().postFrameCallback(this)
        }

        /**
         * Writes the state to the view within fixed limits, so large spring swings cannot flip or
         * collapse the row.
         */
        fun applyToView() {
            view.translationX = tx
            view.translationY = ty
            // Scale stays within 0.76–1.28, rotation within ±9 degrees, and the 3D tilts within
            // ±16 degrees.
            view.scaleX = sx.coerceIn(0.76F, 1.28F)
            view.scaleY = sy.coerceIn(0.76F, 1.28F)
            view.rotation = rot.coerceIn(-9F, 9F)
            view.rotationX = rx.coerceIn(-16F, 16F)
            view.rotationY = ry.coerceIn(-16F, 16F)
            // The lift is never negative, even when the spring overshoots below 0.
            view.translationZ = if (tz < 0F) 0F else tz
        }

        /**
         * Stops the loop, clears the position, speed and target of every axis, and applies rest to
         * the view.
         */
        fun resetImmediate() {
            running = false
            Choreographer.getInstance().removeFrameCallback(this)
            tx = 0F; vtx = 0F; targetTx = 0F
            ty = 0F; vty = 0F; targetTy = 0F
            sx = 1F; vsx = 0F; targetSx = 1F
            sy = 1F; vsy = 0F; targetSy = 1F
            rot = 0F; vrot = 0F; targetRot = 0F
            rx = 0F; vrx = 0F; targetRx = 0F
            ry = 0F; vry = 0F; targetRy = 0F
            tz = 0F; vtz = 0F; targetTz = 0F
            applyToView()
        }

        companion object {
            // One damped-spring step: update velocity first, then position with the new velocity.
            @JvmStatic
            fun stepAxis(
                x: Float, v: Float, target: Float, stiff: Float, damp: Float, dt: Float
            ): Pair<Float, Float> {
                // Semi-implicit Euler. For example, x 10, v 0, target 0, stiff 390, damp 9 and dt
                // 0.00835 give nv = -3900 x 0.00835 ≈ -32.6 and nx ≈ 10 - 0.27 = 9.73.
                val nv = v + (-stiff * (x - target) - damp * v) * dt
                val nx = x + nv * dt
                return nx to nv
            }
        }

        /** Back at rest at once, e.g. when the row leaves the window and may be reused. */
        fun reset() = resetImmediate()

        /** A press at (x, y) in the view: the pivot goes under the finger and the row squashes slightly. */
        fun touchDown(x: Float, y: Float) {
            // The pivot is clamped into the view; a view with zero size still gets a range of at
            // least 1.
            view.pivotX = x.coerceIn(0F, view.width.toFloat().coerceAtLeast(1F))
            view.pivotY = y.coerceIn(0F, view.height.toFloat().coerceAtLeast(1F))
            // Press squash: jelly 1.2 gives 0.0336, so x heads to 0.966 and y to about 1.024.
            val press = 0.028F * cfg.jellyScale
            dragging = true
            targetSx = 1F - press
            targetSy = 1F + press * 0.7F
            // The lift during a press is a quarter of the 6 dp maximum.
            targetTz = 0.25F * maxLift
            ensureRunning()
        }

        /**
         * Follows a drag: offset (dx, dy) and scales (sx, sy) as given; the stretch (0 at rest) lifts the
         * row, the tilt (the vertical pull in px) turns it about X and the offset turns it about Y.
         */
        fun dragTo(dx: Float, dy: Float, sx: Float, sy: Float, stretch: Float, tilt: Float) {
            // Rotations are computed per dp of offset, so they match across densities.
            val density = view.resources.displayMetrics.density
            dragging = true
            targetTx = dx
            targetTy = dy
            targetSx = sx
            targetSy = sy
            // For example, a 40 dp offset at tilt 1 targets a 2 degree roll and a 4.8 degree turn
            // about Y.
            targetRot = dx / density * 0.05F * cfg.tiltScale
            targetRy = dx / density * 0.12F * cfg.tiltScale
            // The tilt about X runs opposite to the vertical offset. At the 10.8 dp limit and tilt
            // 1 it targets -6.48 degrees, inside the ±16 that applyToView allows.
            targetRx = -tilt / density * 0.6F * cfg.tiltScale
            // The lift runs from 45% of the maximum at no stretch to 100% at stretch 1 or more.
            targetTz = (min(stretch, 1F) * 0.55F + 0.45F) * maxLift
            ensureRunning()
        }

        /** Lets go: springs back to (x, y), kicked the harder the farther the row was pulled, radius being a full pull. */
        fun springTo(x: Float, y: Float, radius: Float) {
            // Pull is the distance from the target over the radius, kept between 0.28 and 1.2. For
            // example, 52 px from the target with a 78 px radius gives 0.67, and even a release at
            // the target gets the 0.28 kick.
            val pull = (hypot(tx - x, ty - y) / radius.coerceAtLeast(1F)).coerceIn(0.28F, 1.2F)
            releaseBouncy(pull, tx - x, 0F, 0F)
            // Set after releaseBouncy, which resets every target to rest, so the row settles at
            // (x, y) instead.
            targetTx = x
            targetTy = y
        }

        /**
         * The maximum lift, 6 dp, in pixels.
         */
        private val maxLift get() = 6F * view.resources.displayMetrics.density
    }

    /**
     * The glass of one island: a blurred copy, at a quarter of the size, of what the content root shows
     * behind the island (the other islands left out), under the tint, a sheen at the top and a thin
     * edge, within the island's outline. requestCapture() takes the copy again.
     */
    class LiquidIslandDrawable(
        val target: View,
        private val elasticRoot: ViewGroup,
        private val elasticExclude: MutableSet<View>,
        private val radius: Float,
        private val narrow: Boolean,
        private val tint: Int,
        private val dark: Boolean,
        private val density: Float
    ) : Drawable() {
        /**
         * The tree observer the scroll listener was added to, kept so the listener can be removed
         * from that same observer.
         */
        var observer: ViewTreeObserver? = null
        /**
         * Every scroll in the target's tree retakes the backdrop.
         */
        val scrollListener = ViewTreeObserver.OnScrollChangedListener { requestCapture() }
        /**
         * The last blurred copy, reused while its size stays the same.
         */
        private var backdrop: Bitmap? = null
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        private val shape = RectF()

        fun requestCapture() {
            // The copy is the target size divided by 4, at least 1 px; for example, 400 x 132 px
            // gives 100 x 33.
            val w = max(1, target.width / SCALE)
            val h = max(1, target.height / SCALE)
            // Nothing is captured before layout, or while any island is mid-capture, which would
            // nest one capture inside another.
            if (target.width <= 0 || target.height <= 0 || capturing) return
            // The previous copy is reused only when its size matches; otherwise a new bitmap is
            // made.
            val bitmap = backdrop?.takeIf { it.width == w && it.height == h } ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.TRANSPARENT)
            val at = IntArray(2).also { target.getLocationInWindow(it) }
            val from = IntArray(2).also { elasticRoot.getLocationInWindow(it) }
            val canvas = Canvas(bitmap)
            // The canvas is scaled to a quarter and shifted by the root's position relative to the
            // target, so the root's content lands where it appears behind the target.
            canvas.scale(1f / SCALE, 1f / SCALE)
            canvas.translate((from[0] - at[0]).toFloat(), (from[1] - at[1]).toFloat())
            // capturing is shared by every island, so any island drawn into this copy skips
            // itself.
            capturing = true
            try {
                // The root's own background is copied first, then its children in order.
                elasticRoot.background?.draw(canvas)
                for (i in 0 until elasticRoot.childCount) {
                    val child = elasticRoot.getChildAt(i)
                    // Hidden children, excluded island views and the child that holds the target
                    // are skipped, so an island never copies its own branch.
                    if (child.visibility != View.VISIBLE || child in elasticExclude || contains(child, target)) continue
                    canvas.save()
                    // Each child is placed at its layout position plus its translation, minus the
                    // root's scroll.
                    canvas.translate(child.left + child.translationX - elasticRoot.scrollX, child.top + child.translationY - elasticRoot.scrollY)
                    child.draw(canvas)
                    canvas.restore()
                }
            } finally {
                capturing = false
            }
            // The blur works on raw ARGB ints: two rounds of a horizontal then a vertical 5-tap
            // box blur, which spread each pixel further and more smoothly than a single round.
            val px = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val tmp = IntArray(w * h)
            repeat(2) {
                boxPass(px, tmp, w, h, 1, w)
                boxPass(tmp, px, h, w, w, 1)
            }
            // The blurred pixels go back into the bitmap and the drawable is redrawn.
            bitmap.setPixels(px, 0, w, 0, 0, w, h)
            backdrop = bitmap
            invalidateSelf()
        }

        override fun draw(canvas: Canvas) {
            // An island met while the backdrop is being drawn is not glass over itself.
            if (capturing) return
            val b = bounds
            // The glass fills the target's bounds minus its padding, like IslandOutlineProvider;
            // if nothing is left, the full bounds are used.
            shape.set(b.left + target.paddingLeft.toFloat(), b.top + target.paddingTop.toFloat(),
                b.right - target.paddingRight.toFloat(), b.bottom - target.paddingBottom.toFloat())
            if (shape.width() <= 0 || shape.height() <= 0) shape.set(b)
            // Narrow islands use half the shorter side as radius.
            val r = if (narrow) min(shape.width(), shape.height()) / 2f else radius
            canvas.save()
            // Everything except the edge is clipped to the rounded shape.
            canvas.clipPath(Path().apply { addRoundRect(shape, r, r, Path.Direction.CW) })
            // The quarter-size copy is stretched back over the full bounds with bitmap filtering,
            // which softens it further.
            backdrop?.let { canvas.drawBitmap(it, null, RectF(b), paint) }
            paint.shader = null
            paint.style = Paint.Style.FILL
            // A tint layer comes first, then a white sheen that fades out from the top to the
            // middle, weaker in dark mode.
            paint.color = tint
            canvas.drawRect(shape, paint)
            paint.shader = LinearGradient(0f, shape.top, 0f, shape.centerY(),
                Color.argb(if (dark) 30 else 80, 255, 255, 255), Color.TRANSPARENT, Shader.TileMode.CLAMP)
            canvas.drawRect(shape, paint)
            paint.shader = null
            canvas.restore()
            // The edge is drawn after restore as a 1 dp stroke (density px), inset by half its
            // width so it stays inside the shape.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = density
            paint.color = Color.argb(if (dark) 46 else 120, 255, 255, 255)
            val half = density / 2f
            shape.inset(half, half)
            canvas.drawRoundRect(shape, r - half, r - half, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        companion object {
            /**
             * The copy is taken at 1/4 of the island's size.
             */
            private const val SCALE = 4
            /**
             * Blur radius in copy pixels, so each pass averages 5 pixels.
             */
            private const val BLUR = 2
            /**
             * One flag for every island in the process, set only while a copy is being drawn.
             */
            private var capturing = false

            /**
             * True if view is group itself or has group as an ancestor.
             */
            private fun contains(group: View, view: View): Boolean {
                var current: View? = view
                while (current != null) {
                    if (current === group) return true
                    current = current.parent as? View
                }
                return false
            }

            // A box blur of BLUR pixels each way along each of `lines` lines of n pixels, step apart,
            // the lines starting stride apart.
            private fun boxPass(src: IntArray, dst: IntArray, n: Int, lines: Int, step: Int, stride: Int) {
                // Each output is the mean of the 2*BLUR+1 neighbours along the line, computed
                // channel by channel. Indices past either end are clamped to the edge pixel, and
                // integer division rounds down.
                val k = 2 * BLUR + 1
                for (line in 0 until lines) {
                    val base = line * stride
                    for (i in 0 until n) {
                        var a = 0; var r = 0; var g = 0; var b = 0
                        for (j in -BLUR..BLUR) {
                            // In the horizontal pass n is the width, lines are the rows, step is 1
                            // and stride is the width; the vertical pass swaps these.
                            val c = src[base + (i + j).coerceIn(0, n - 1) * step]
                            a += c ushr 24; r += c shr 16 and 0xFF; g += c shr 8 and 0xFF; b += c and 0xFF
                        }
                        // The channels are packed back into ARGB.
                        dst[base + i * step] = (a / k shl 24) or (r / k shl 16) or (g / k shl 8) or (b / k)
                    }
                }
            }
        }
    }

    // ==================================================================
    // View helpers
    // ==================================================================

    companion object {
        /**
         * dp truncates toward zero; for example, 44 dp at density 2.625 is 115.5 and becomes 115.
         */
        @JvmStatic
        fun dp(activity: Activity, value: Float): Int = (value * activity.resources.displayMetrics.density).toInt()

        @JvmStatic
        fun dpf(activity: Activity, value: Float): Float = value * activity.resources.displayMetrics.density

        @JvmStatic
        fun findByName(activity: Activity, name: String): View? {
            // Ids are looked up by name in the host app's package; a name that is not found gives
            // 0, and the method then returns null.
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            if (id != 0) {
                return activity.findViewById(id)
            }
            return null
        }

        // Nearest ViewGroup that is an ancestor (or self) of both views.
        @JvmStatic
        fun findLca(first: View, second: View): ViewGroup? {
            // Collects every ancestor of first, first included, in an identity set. It then
            // returns the first view on second's chain that is in the set and is a ViewGroup, or
            // null if they share none.
            val ancestors: MutableSet<View> = Collections.newSetFromMap(IdentityHashMap())
            val firstChain = ArrayList<View>()
            var current: View? = first
            while (current != null) {
                firstChain.add(current)
                current = current.parent as? View
            }
            for (view in firstChain) {
                ancestors.add(view)
            }
            val secondChain = ArrayList<View>()
            current = second
            while (current != null) {
                secondChain.add(current)
                current = current.parent as? View
            }
            // second's chain is walked upward, so the nearest common ancestor is found first. If
            // second is itself an ancestor of first and a ViewGroup, second is returned.
            for (view in secondChain) {
                if (ancestors.contains(view) && view is ViewGroup) {
                    return view
                }
            }
            return null
        }

        // Walks up from the view to the ancestor that is a direct child of the parent.
        @JvmStatic
        fun directChildUnder(view: View, parent: ViewGroup): View? {
            // Returns null if parent is not an ancestor of view, and view itself if it is already
            // a direct child.
            var current: View? = view
            while (current != null && current.parent !== parent) {
                current = current.parent as? View
            }
            return current
        }

        // Clears backgrounds, elevation and clipping from the start view up to the stop view.
        @JvmStatic
        fun clearChainTransparent(start: View?, stop: View) {
            // The stop view is included; if stop is not on the chain, the walk goes up to the top
            // of the hierarchy.
            var current: View? = start
            while (current != null) {
                current.setBackgroundColor(Color.TRANSPARENT)
                current.elevation = 0f
                if (current is ViewGroup) {
                    current.clipChildren = false
                    current.clipToPadding = false
                }
                if (current === stop) break
                current = current.parent as? View
            }
        }

        // Sets the height and centers the view vertically in whatever parent it has.
        @JvmStatic
        fun setSleekIslandHeight(view: View, height: Int) {
            // A view without layout params is left unchanged.
            val lp = view.layoutParams ?: return
            lp.height = height
            when (lp) {
                is LinearLayout.LayoutParams -> lp.gravity = Gravity.CENTER_VERTICAL
                is FrameLayout.LayoutParams ->
                    lp.gravity = Gravity.CENTER_VERTICAL or (lp.gravity and Gravity.HORIZONTAL_GRAVITY_MASK)
                is RelativeLayout.LayoutParams -> lp.addRule(RelativeLayout.CENTER_VERTICAL)
                else -> try {
                    // Other layout types are tried through a public int gravity field, and
                    // failures are ignored. Horizontal gravity is kept, or START is used when
                    // there was none.
                    val field = lp.javaClass.getField("gravity")
                    val horizontal = field.getInt(lp) and Gravity.HORIZONTAL_GRAVITY_MASK
                    field.setInt(lp, Gravity.CENTER_VERTICAL or (if (horizontal == 0) Gravity.START else horizontal))
                } catch (_: Throwable) { }
            }
            // Reassigning the layout params requests a new layout.
            view.layoutParams = lp
        }

        /**
         * Turns a view into a glass island: padding, elevation, a rounded outline, and a
         * LiquidIslandDrawable background that copies the root behind it. A view that already
         * holds such a drawable only gets a recapture, so calling this again on the same view adds
         * no listeners.
         */
        @JvmStatic
        fun styleIsland(
            activity: Activity,
            view: View,
            elasticRoot: ViewGroup,
            elasticExclude: MutableSet<View>,
            holder: ChatGlassHolder,
            narrow: Boolean,
            dark: Boolean,
            radiusDp: Float,
            hPadDp: Float,
            vPadDp: Float,
            activeCapture: Boolean
        ) {
            // Every island joins the given exclude set, so islands sharing a set are left out of
            // each other's copies.
            elasticExclude.add(view)
            val radius = dpf(activity, radiusDp)
            // Padding is only set when a size is given; 0 and 0 keep the view's own padding.
            if (hPadDp > 0 || vPadDp > 0) {
                val h = dp(activity, hPadDp)
                val v = dp(activity, vPadDp)
                view.setPadding(h, v, h, v)
            }
            view.elevation = dpf(activity, 5f)
            view.outlineProvider = IslandOutlineProvider(radius, narrow)
            // Clipping only starts once the view has a size; until then a layout listener turns it
            // on.
            view.clipToOutline = view.width > 0 && view.height > 0
            if (view.width <= 0 || view.height <= 0) {
                view.addOnLayoutChangeListener(
                    IslandLayoutChangeListener()
                )
            }
            // An already styled view only needs a fresh capture.
            val existing = view.background
            // Returns before the tint and listener steps, so a styled view is not registered
            // again.
            if (existing is LiquidIslandDrawable) {
                existing.requestCapture()
                return
            }

            // Active buttons get a stronger green tint; other islands get a faint dark or light
            // tint depending on the mode.
            val dead = if (activeCapture && dark) {
                Color.argb(82, 16, 126, 90)
            } else if (activeCapture && !dark) {
                Color.argb(94, 20, 160, 114)
            } else if (dark) {
                Color.argb(40, 16, 24, 34)
            } else {
                Color.argb(72, 250, 253, 255)
            }
            val dr = LiquidIslandDrawable(
                view, elasticRoot, elasticExclude, radius, narrow, dead, dark,
                activity.resources.displayMetrics.density
            )
            view.background = dr
            // Recapture whenever the host view scrolls/transforms this subtree.
            dr.observer?.takeIf { it.isAlive }?.removeOnScrollChangedListener(dr.scrollListener)
            // A new drawable has no observer yet, so the removal above does nothing here; the
            // listener is then added to the target's current observer.
            dr.observer = null
            val target = dr.target
            target.viewTreeObserver
                .also { dr.observer = it }
                ?.addOnScrollChangedListener(dr.scrollListener)

            // Capture again once the first layout passes have settled.
            target.postDelayed({ dr.requestCapture() }, 120)
            // Two more captures, at 120 and 500 ms, catch the view after its layout settles;
            // requestCapture returns early while the view has no size.
            target.postDelayed({ dr.requestCapture() }, 500)
            // Registered so the list scroll listener and later passes recapture it.
            holder.drawables.add(dr)
        }
    }
}
