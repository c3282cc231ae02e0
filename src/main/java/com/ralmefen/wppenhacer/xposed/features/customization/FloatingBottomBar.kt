/*
 * Turns the host's bottom navigation bar into a bar that floats over the screen. Views are passed
 * on as they attach, and setupFloatingBar moves the bar into a tagged FrameLayout at the bottom of
 * the content root. It then gives the bar its background, padding, item tints and touch
 * controllers. Per-bar state sits in weak maps keyed by the bar or its window, so it lasts no
 * longer than those views. One proxy per window feeds a WindowTouchHub, whose liquid-lens,
 * skeuo-glow and scroll-hide controllers react to touches. GlassDrawable, SkeuoDockDrawable or a
 * plain GradientDrawable paints the bar, and LiquidLensView draws a spring-animated lens over it
 * while a tab is dragged.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.content.Context
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.RadialGradient
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.ViewHookDispatcher
import com.ralmefen.wppenhacer.xposed.utils.Utils
import java.lang.reflect.Proxy
import java.util.WeakHashMap
import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class FloatingBottomBar(loader: ClassLoader, preferences: SharedPreferences) : Feature(loader, preferences) {

    /** Bars already turned into the floating bar, and the setups that are still being retried. */
    val processedBars = WeakHashMap<ViewGroup, Boolean>()
    val setupAttempts = WeakHashMap<ViewGroup, Int>()
    /** The host's own colour of each bar, taken before the bar is restyled. */
    val barColors = WeakHashMap<ViewGroup, Int>()
    /**
     * Reused across setups of the same bar, so a second setup re-attaches the existing blur rather
     * than building a new capture pipeline.
     */
    val glassDrawables = WeakHashMap<ViewGroup, GlassDrawable>()
    /**
     * Membership here is what keeps setupFloatingBar from creating a second lens controller and
     * attach listener for a bar it has already wired.
     */
    val liquidControllers = WeakHashMap<ViewGroup, LiquidGlassController>()
    /**
     * Like liquidControllers, presence here stops a second ScrollHider being made on later setups;
     * the liquid attach listener also looks the hider up here.
     */
    val scrollHiders = WeakHashMap<ViewGroup, ScrollHider>()
    /**
     * Keyed by window so each window's callback is wrapped by exactly one proxy, however many bars
     * or setups share that window.
     */
    val touchHubs = WeakHashMap<Window, WindowTouchHub>()

    /**
     * Does nothing unless the feature switch is on; the listener is built lazily because the ids
     * need a view's resources, then reused for every later view.
     */
    override fun doHook() {
        if (!xprefs.getBoolean("floating_bottom_bar", false)) return
        // The host's ids are looked up by entry name at the first attached view, once its resources are at hand.
        var listener: FloatingBottomBarViewListener? = null
        // Names in TRACKED_ITEMS that the host lacks resolve to 0 and are dropped, so the tracked
        // set only holds ids that really exist.
        ViewHookDispatcher.onAttachedToWindow(this) { view ->
            (listener ?: FloatingBottomBarViewListener(hostId(view, "bottom_nav"), this, TRACKED_ITEMS.map { hostId(view, it) }.filter { it != 0 }.toSet())
                .also { listener = it }).onView(view)
        }
    }

    override fun getPluginName() = "FloatingBottomBar"

    /** The settings that the manager's floating bar screen writes (FloatingBarPrefs). */
    class Style(p: SharedPreferences) {
        /**
         * Only "liquid" is compared below; any other preset value counts as non-liquid.
         */
        val preset = p.getString("fbb_preset", "classic")
        val radiusDp = p.getInt("floating_bottom_bar_radius", 24)
        val bottomMarginDp = p.getInt("fbb_bottom_margin", 16)
        val sideMarginDp = p.getInt("fbb_side_margin", 12)
        val padVDp = p.getInt("fbb_pad_v", 0)
        val padHDp = p.getInt("fbb_pad_h", 0)
        /**
         * A value of 0 here and in the colour fields below means unset; styleItems falls back to
         * the palette or default colours when a colour is 0.
         */
        val iconSizeDp = p.getInt("fbb_icon_size", 0)
        val indicator = p.getString("fbb_indicator", "default")
        val indicatorColor = p.getInt("fbb_indicator_color", 0)
        val iconSelected = p.getInt("fbb_icon_selected", 0)
        val iconUnselected = p.getInt("fbb_icon_unselected", 0)
        val hideLabels = p.getBoolean("fbb_hide_labels", false)
        val textSizeSp = p.getInt("fbb_text_size", 0)
        val labelGapDp = p.getInt("fbb_label_gap", 0)
        val glass = p.getBoolean("fbb_glass", false)
        val glassAlpha = p.getInt("fbb_glass_alpha", 35)
        val shadow = p.getBoolean("fbb_shadow", true)
        val hideScroll = p.getBoolean("fbb_hide_scroll", false)
        /**
         * Any mode other than "fade" (including the default "slide") makes ScrollHider translate
         * the bar off screen instead of fading it.
         */
        val fadeHide = p.getString("fbb_hide_mode", "slide") == "fade"
        val liquid = preset == "liquid"
        /**
         * The indicator string picks at most one of these four flags; "default" or any unknown
         * value leaves all four false.
         */
        val ovalIndicator = indicator == "oval"
        val materialPill = indicator == "material_pill"
        val miuix = indicator == "miuix"
        val skeuoDock = indicator == "skeuoui"
    }

    /**
     * Builds a fresh Style from xprefs on each call, so every setup reads the current settings;
     * the group argument is not consulted.
     */
    fun styleOf(group: ViewGroup) = Style(xprefs)

    /** The controllers that the proxy of one window's callback (WindowTouchDispatcher) feeds. */
    class WindowTouchHub {
        var liquidController: LiquidGlassController? = null
        var skeuoController: SkeuoDockDragController? = null
        var scrollHider: ScrollHider? = null
    }

    /** The hub of the bar's window; the first call puts the WindowTouchDispatcher proxy in front of the window's callback. */
    fun touchHub(group: ViewGroup): WindowTouchHub? {
        // Unwraps ContextWrapper base contexts until an Activity appears; the sequence ends at the
        // first context that is not a wrapper, and then the result is null, so bars outside an
        // Activity get no touch controllers.
        val window = generateSequence(group.context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()?.window ?: return null
        return touchHubs.getOrPut(window) {
            // The proxy keeps the previous callback and is installed only inside getOrPut, so
            // later calls for the same window return the existing hub without wrapping again.
            WindowTouchHub().also { hub ->
                window.callback = Proxy.newProxyInstance(Window.Callback::class.java.classLoader, arrayOf(Window.Callback::class.java),
                    WindowTouchDispatcher(hub, window.callback)) as Window.Callback
            }
        }
    }

    /**
     * Moves the bar into a rounded container that floats at the bottom of the window's content, over the host's
     * screen, and gives it the style's background, padding, items and touch controllers. False while the bar is
     * not laid out yet.
     */
    fun setupFloatingBar(group: ViewGroup): Boolean {
        // A bar not yet attached or measured cannot be positioned or captured; the false result
        // lets the caller schedule retrySetup.
        if (!group.isAttachedToWindow || group.width <= 0) return false
        val root = group.rootView.findViewById<FrameLayout>(android.R.id.content) ?: return false
        val style = styleOf(group)
        val density = group.resources.displayMetrics.density
        // Cached on the first setup because the bar's background is replaced below; later setups
        // would otherwise read the new drawable and fall back to 0xFF121212.
        val color = barColors.getOrPut(group) { (group.background as? ColorDrawable)?.color ?: 0xFF121212.toInt() }
        val light = isLightColor(color)
        var container = group.parent as ViewGroup
        // A bar already sitting in the tagged container inside a FrameLayout is left in place, so
        // repeated setups neither nest containers nor add more layout listeners.
        if (container.tag != CONTAINER_TAG || container.parent !is FrameLayout) {
            container.removeView(group)
            container = FrameLayout(group.context).apply { tag = CONTAINER_TAG }
            // The bar keeps full width and its own height inside the container; the container
            // itself gets the side and bottom margins below.
            container.addView(group, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val side = (style.sideMarginDp * density).toInt()
            // Example: at density 3 with the default 12 dp side and 16 dp bottom margins, the
            // container is inset 36 px at each side and 48 px from the bottom.
            root.addView(container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
                .apply { setMargins(side, 0, side, (style.bottomMarginDp * density).toInt()) })
            group.addOnLayoutChangeListener(FloatingBottomBarLayoutListener(this, group))
        }
        val radius = style.radiusDp * density
        // The material pill and MIUIX indicators: a rounded shape behind the selected tab, moved as the skeuo dock's glow.
        group.background = if (style.materialPill || style.miuix) SkeuoDockDrawable(pillPalette(style, light), 16f * density, true) else null
        container.background = when {
            style.skeuoDock -> SkeuoDockDrawable(pillPalette(style, light), radius)
            // attach() runs on every setup, re-registering the scroll listener on the bar's
            // current ViewTreeObserver and scheduling fresh captures; density is passed as the
            // edge width.
            style.glass -> (glassDrawables[group] ?: GlassDrawable(container, group, radius, color, style.glassAlpha, light, density, style.liquid)
                .also { glassDrawables[group] = it }).apply { attach() }
            else -> GradientDrawable().apply { cornerRadius = radius; setColor(color) }
        }
        // Clips the bar's content to the drawable's rounded outline; each of the three backgrounds
        // supplies a rounded outline, or the GradientDrawable does so from its corner radius.
        container.clipToOutline = true
        container.elevation = if (style.shadow) 8f * density else 0f
        enforcePadding(group, style)
        styleItems(group, style, light)
        // Without an Activity window there is no hub, and the bar stays styled but without lens,
        // glow dragging or scroll hiding; true still reports a finished setup.
        val hub = touchHub(group) ?: return true
        // The controller is made once per bar and registered in the hub so the window proxy can
        // route touches to it.
        if (style.liquid && group !in liquidControllers) {
            val controller = LiquidGlassController(root, container, group, light, color)
            liquidControllers[group] = controller
            hub.liquidController = controller
            group.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    controller.detached = false
                    // Posted with the lens so that, if the hider still has the bar hidden when it
                    // reattaches, the lens is made invisible again.
                    scrollHiders[group]?.let { v.post(LiquidGlassController.LiquidGlassTask(it, 24, controller.overlayView)) }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    controller.detached = true
                    // Posted on the root so removal happens after the detach pass; the task
                    // removes the lens only if the bar is still detached when it runs.
                    root.post(LiquidGlassController.LiquidGlassTask(controller, 23, root))
                }
            })
            // Posted so the lens is placed after the current layout, when tab positions and widths
            // are known.
            group.post { controller.refresh() }
        }
        (container.background as? SkeuoDockDrawable ?: group.background as? SkeuoDockDrawable)?.let { dock ->
            hub.skeuoController = SkeuoDockDragController(group, dock).also { group.post(SkeuoDockDragControllerRunnable(it, 2)) }
        }
        // Guarded by the map so repeated setups keep the existing hider and its hidden state.
        if (style.hideScroll && group !in scrollHiders) {
            hub.scrollHider = ScrollHider(container, group, style.fadeHide, liquidControllers[group]).also { scrollHiders[group] = it }
        }
        return true
    }

    /** Sets up again later, at most five times, while the bar is not laid out. */
    fun retrySetup(group: ViewGroup) {
        // The count is never reset here, so at most five retries are posted over the bar's
        // lifetime, each 250 ms after the failed attempt.
        val attempts = (setupAttempts[group] ?: 0) + 1
        setupAttempts[group] = attempts
        if (attempts <= 5) group.postDelayed(FloatingBottomBarSetupRunnable(this, group, 1), 250L)
    }

    fun enforcePadding(group: ViewGroup, style: Style) {
        // The style's dp values are converted through Utils, so with the default 0 dp all four
        // sides become 0 and the host's own padding is replaced.
        val h = Utils.dipToPixels(style.padHDp.toFloat())
        val v = Utils.dipToPixels(style.padVDp.toFloat())
        // Compared first so a bar already at the style's padding is left untouched on repeated
        // setups.
        if (group.paddingLeft != h || group.paddingTop != v || group.paddingRight != h || group.paddingBottom != v) group.setPadding(h, v, h, v)
    }

    /** Tints, sizes and labels every item of the bar and styles its selection indicator (FloatingBottomBarItemStyler). */
    fun styleItems(group: ViewGroup, style: Style, light: Boolean) {
        // Only the skeuo dock style has a palette; for other indicators the icon colours come from
        // the explicit settings or the defaults.
        val palette = if (style.skeuoDock) pillPalette(style, light) else null
        val defaultFg = if (light) 0xFF1B1B1F.toInt() else Color.WHITE
        // Precedence for the selected colour: the explicit setting, then the dock palette, then
        // near-black on a light bar or white on a dark one.
        val selected = style.iconSelected.takeIf { it != 0 } ?: palette?.activeFg ?: defaultFg
        // The default unselected colour keeps the RGB of defaultFg and forces alpha 0x99, about 60
        // % opacity, because defaultFg is opaque.
        val unselected = style.iconUnselected.takeIf { it != 0 } ?: palette?.inactiveFg ?: (defaultFg and 0x99FFFFFF.toInt())
        // With no palette and no explicit icon colour, the styler is told not to tint, so the
        // host's own icon colours stay.
        val applyTint = palette != null || style.iconSelected != 0 || style.iconUnselected != 0
        // The selected state is listed first because ColorStateList takes the first matching entry
        // and the empty state set matches every view.
        val tint = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(selected, unselected))
        val styler = FloatingBottomBarItemStyler(
            hostId(group, "navigation_bar_item_active_indicator_view"), this, style, light, applyTint, Ref.BooleanRef(), tint,
            Utils.dipToPixels(style.iconSizeDp.toFloat()), Ref.BooleanRef(), Ref.BooleanRef(), group.resources.displayMetrics,
        )
        // Depth-first over every descendant, handing each view to the styler before descending
        // into it.
        fun walk(parent: ViewGroup) {
            for (i in 0 until parent.childCount) parent.getChildAt(i).also(styler).let { if (it is ViewGroup) walk(it) }
        }
        walk(group)
    }

    /** The skeuo dock's colours: the indicator colour, when set, is the glow (or the pill) under the selected tab. */
    fun pillPalette(style: Style, light: Boolean) = if (light) {
        PillPalette(0xFFECEEF1.toInt(), 0x26000000, style.indicatorColor.takeIf { it != 0 } ?: 0xFF34A853.toInt(), 0xFF1B5E20.toInt(), 0xFF5F6368.toInt())
    } else {
        PillPalette(0xFF23262B.toInt(), 0x40FFFFFF, style.indicatorColor.takeIf { it != 0 } ?: 0xFF4CD964.toInt(), Color.WHITE, 0xFF9AA0A6.toInt())
    }

    /** The dock of the skeuo style: a raised plate with a soft glow under the selected (or dragged-to) tab; as [pill], only a rounded shape there. */
    class SkeuoDockDrawable(val palette: PillPalette, val radius: Float, val pill: Boolean = false) : Drawable() {
        var glowX = 0f
        var glowWidth = 0f
        var glowIntensity = 1f
        val rect = RectF()
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 2f; color = palette.dockStroke }
        val sheen = Paint(Paint.ANTI_ALIAS_FLAG)
        val glow = Paint(Paint.ANTI_ALIAS_FLAG)

        /**
         * Draw order matters: base fill, then the white-to-transparent sheen, then the glow, and
         * the stroke last so it stays crisp over everything.
         */
        override fun draw(canvas: Canvas) {
            rect.set(bounds)
            if (pill) {
                fill.color = palette.activePill
                // The pill is 80 % of the glow width around glowX and inset a quarter radius top
                // and bottom; with a 200 px tab the glow is 216 px wide, so the pill is about 173
                // px.
                canvas.drawRoundRect(glowX - glowWidth * 0.4f, rect.top + radius / 4, glowX + glowWidth * 0.4f, rect.bottom - radius / 4, radius, radius, fill)
                return
            }
            fill.color = palette.dockBg
            canvas.drawRoundRect(rect, radius, radius, fill)
            // The sheen fades from 0x40 white at the top edge to fully transparent at the bottom;
            // it is rebuilt on every draw so it follows the current bounds.
            sheen.shader = LinearGradient(0f, rect.top, 0f, rect.bottom, 0x40FFFFFF, 0, Shader.TileMode.CLAMP)
            canvas.drawRoundRect(rect, radius, radius, sheen)
            if (glowWidth > 0f) {
                // glowIntensity is clamped to 0..1.2 and mapped to 0..255, so the default
                // intensity of 1 gives alpha 212 at the glow's centre.
                val alpha = (glowIntensity.coerceIn(0f, 1.2f) / 1.2f * 255).toInt()
                // The radial gradient fades from the pill colour at that alpha to the same colour
                // fully transparent at 0.6 of the glow width, and is drawn in a band one glow
                // width either side of glowX.
                glow.shader = RadialGradient(glowX, rect.centerY(), glowWidth * 0.6f, palette.activePill and 0xFFFFFF or (alpha shl 24),
                    palette.activePill and 0xFFFFFF, Shader.TileMode.CLAMP)
                canvas.drawRect(glowX - glowWidth, rect.top, glowX + glowWidth, rect.bottom, glow)
            }
            // Insetting by half the 2 px stroke keeps the whole stroke inside the bounds, where
            // the rounded outline would otherwise clip its outer half.
            val half = stroke.strokeWidth / 2f
            canvas.drawRoundRect(rect.left + half, rect.top + half, rect.right - half, rect.bottom - half, radius, radius, stroke)
        }

        /**
         * Supplies the rounded outline used by clipToOutline and the elevation shadow of the
         * container.
         */
        override fun getOutline(outline: Outline) = outline.setRoundRect(bounds, radius)

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
        /**
         * Alpha and colour filters are ignored; the palette alone decides the colours.
         */
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
    }

    /** Moves the skeuo dock's glow to the selected tab, or with the finger along the tabs (WindowTouchDispatcher). */
    class SkeuoDockDragController(val bar: ViewGroup, val dockDrawable: SkeuoDockDrawable) {
        val loc = IntArray(2)
        /**
         * Movement below this slop distance counts as part of a tap, not a drag.
         */
        val touchSlop = ViewConfiguration.get(bar.context).scaledTouchSlop.toFloat()
        var tracking = false
        var dragging = false
        var downX = 0f
        var downY = 0f
        var hoveredIdx = 0
        var lastSelectedIdx = 0
        var currentGlowX = 0f
        var currentTabW = 0f
        var anim: ValueAnimator? = null

        /** Restores the glow to the selected tab after a tap (SkeuoDockDragControllerRunnable). */
        class SkeuoRestoreTask(controller: SkeuoDockDragController, kind: Int) : Runnable by SkeuoDockDragControllerRunnable(controller, kind)

        /**
         * Uses the same tab discovery as the liquid lens, so both controllers agree on tab order
         * (sorted by left edge).
         */
        fun findTabs(): List<View> = LiquidGlassController.findTabViews(bar)

        /**
         * Takes both screen positions at call time, so the result stays right after the bar has
         * been translated or moved.
         */
        fun tabCenterInBar(tab: View): Float {
            val tabLoc = IntArray(2)
            tab.getLocationOnScreen(tabLoc)
            bar.getLocationOnScreen(loc)
            return tabLoc[0] - loc[0] + tab.width / 2f
        }

        /**
         * Picks the tab whose centre is closest to x; with no tabs it returns 0, which
         * moveGlowToTab then ignores because getOrNull finds nothing.
         */
        fun nearestTabIndex(tabs: List<View>, x: Float): Int = tabs.indices.minByOrNull { abs(tabCenterInBar(tabs[it]) - x) } ?: 0

        /**
         * The glow is 1.08 times the tab's width; an index outside the list does nothing.
         */
        fun moveGlowToTab(idx: Int, tabs: List<View>, animate: Boolean) {
            val tab = tabs.getOrNull(idx) ?: return
            val x = tabCenterInBar(tab)
            currentTabW = tab.width.toFloat()
            // Cancels an animation still running so two animators never write glowX at once.
            anim?.cancel()
            // Animates only when the glow is already visible; the first placement, with glowWidth
            // still 0, jumps straight to the tab.
            if (animate && dockDrawable.glowWidth > 0f) {
                anim = ValueAnimator.ofFloat(currentGlowX, x).setDuration(240L).apply {
                    addUpdateListener(SkeuoDockDragControllerAnimatorUpdateListener(this@SkeuoDockDragController, currentTabW * 1.08f))
                    start()
                }
            } else {
                currentGlowX = x
                dockDrawable.glowX = x
                dockDrawable.glowWidth = currentTabW * 1.08f
                dockDrawable.glowIntensity = 1f
                dockDrawable.invalidateSelf()
            }
        }

        /**
         * Also records the selected index, which is 0 when no tab reports itself selected.
         */
        fun syncToSelected(animate: Boolean) {
            val tabs = findTabs()
            if (tabs.isEmpty()) return
            lastSelectedIdx = LiquidGlassController.findSelectedIndex(tabs)
            moveGlowToTab(lastSelectedIdx, tabs, animate)
        }

        companion object {
            const val STIFFNESS = 420f
            const val DAMPING = 34f
            const val STRETCH_STIFFNESS = 260f
            const val STRETCH_DAMPING = 18f

            /** One semi-implicit Euler step of a damped spring of unit mass: the new position and velocity. */
            @JvmStatic
            fun springStep(pos: Float, target: Float, vel: Float, stiffness: Float, damping: Float, dt: Float): Pair<Float, Float> {
                val v = vel + (stiffness * (target - pos) - damping * vel) * dt
                return (pos + v * dt) to v
            }
        }
    }

    /**
     * Sfondo "vetro" della barra: cattura in piccolo ciò che sta dietro, lo sfoca e lo disegna
     * con tint, riflesso e bordo. In modalità liquida su Android 13+ passa dallo shader AGSL.
     */
    class GlassDrawable(
        val container: ViewGroup,
        val bar: ViewGroup,
        val radius: Float,
        val tint: Int,
        val opacityPercent: Int,
        val light: Boolean,
        val edgeWidth: Float,
        val liquidMode: Boolean,
    ) : Drawable() {

        /**
         * lastHash is a sampled hash of the last capture; an equal hash skips the blur and keeps
         * the current shader.
         */
        var lastHash = 0
        var lastRun = 0L
        var observer: ViewTreeObserver? = null
        /**
         * True while a capture is posted but has not run, so a burst of scroll events leads to one
         * capture.
         */
        var pending = false
        var shader: BitmapShader? = null
        /**
         * shown is the blurred bitmap behind the shader; work is the reused low-resolution capture
         * buffer and is never handed to the shader.
         */
        var shown: Bitmap? = null
        var work: Bitmap? = null
        val density = bar.resources.displayMetrics.density
        val rect = RectF()
        val matrix = Matrix()
        val backdropPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            // Boosts the saturation of the blurred backdrop, more so in liquid mode.
            colorFilter = ColorMatrixColorFilter(
                ColorMatrix().apply { setSaturation(if (liquidMode) 1.6f else 1.45f) }
            )
        }
        val tintPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val sheenPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = edgeWidth
        }

        // Raggruppa gli scroll in una sola cattura per frame
        val scrollListener = ViewTreeObserver.OnScrollChangedListener {
            if (pending) return@OnScrollChangedListener
            pending = true
            bar.post {
                pending = false
                lastRun = SystemClock.uptimeMillis()
                capture()
            }
        }

        // Tenuto come Any per non far caricare RuntimeShader sotto API 33
        var dockShader: Any? = null

        /**
         * Stays null below API 33 or when creation throws; draw then uses the plain bitmap shader.
         */
        init {
            if (liquidMode && Build.VERSION.SDK_INT >= 33) {
                dockShader = runCatching { LiquidAgsl.create() }.getOrNull()
            }
        }

        fun attach() {
            // The old listener is removed only while its observer is still alive, since a dead
            // ViewTreeObserver rejects calls.
            observer?.let { if (it.isAlive) it.removeOnScrollChangedListener(scrollListener) }
            observer = null
            observer = bar.viewTreeObserver
            observer?.addOnScrollChangedListener(scrollListener)
            // Two delayed captures pick up content that is still being laid out or loaded after
            // setup, even without any scroll.
            bar.postDelayed({ capture() }, 150L)
            bar.postDelayed({ capture() }, 600L)
        }

        fun capture() {
            try {
                val width = bar.width
                val height = bar.height
                if (width <= 0 || height <= 0 || !bar.isAttachedToWindow) return
                // Captures the siblings of the container inside its parent, the content root,
                // which are the views behind the bar.
                val group = container.parent as? ViewGroup ?: return
                val scale = if (liquidMode) 4 else 8
                // Example: a 1080 x 168 px bar at scale 8 gives a 135 x 21 px capture; each side
                // is at least 2 px so the blur always has pixels to work on.
                val w = (width / scale).coerceAtLeast(2)
                val h = (height / scale).coerceAtLeast(2)
                val bitmap = work?.takeIf { it.width == w && it.height == h }
                    ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { work = it }
                val canvas = Canvas(bitmap)
                // The tint is the base so transparent areas of the captured views show the bar
                // colour rather than black.
                canvas.drawColor(tint)
                val barLoc = IntArray(2)
                val groupLoc = IntArray(2)
                bar.getLocationInWindow(barLoc)
                group.getLocationInWindow(groupLoc)
                val f = 1f / scale
                canvas.scale(f, f)
                // After scaling, the canvas is shifted by the bar's offset inside the root, so the
                // part of each sibling lying under the bar lands at the capture's origin.
                canvas.translate(
                    -(barLoc[0] - groupLoc[0]).toFloat(),
                    -(barLoc[1] - groupLoc[1]).toFloat(),
                )
                for (i in 0 until group.childCount) {
                    val child = group.getChildAt(i)
                    // Skips the container and the liquid lens, which sit in front and would
                    // otherwise feed the bar's own drawing back into its backdrop.
                    if (child !== container && child !is LiquidLensView && child.visibility == View.VISIBLE) {
                        canvas.save()
                        canvas.translate(child.left + child.translationX, child.top + child.translationY)
                        try {
                            // A child that throws while drawing is skipped so one bad view does
                            // not stop the capture.
                            child.draw(canvas)
                        } catch (_: Throwable) {
                        }
                        canvas.restore()
                    }
                }
                val count = w * h
                val pixels = IntArray(count)
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
                // Hash a campione per saltare la sfocatura se il contenuto non è cambiato
                val stride = if (liquidMode) 9 else 5
                var hash = 1
                // Samples every 5th pixel (9th in liquid mode); content that changes only in
                // skipped pixels leaves the hash equal and the old blur in place.
                for (i in 0 until count step stride) {
                    hash = hash * 31 + pixels[i]
                }
                if (hash != lastHash || shown == null) {
                    lastHash = hash
                    val tmp = IntArray(count)
                    // Each round is a horizontal then a vertical box pass; the repeated box blur
                    // approaches a Gaussian, and tmp holds the middle result so pixels ends each
                    // round blurred.
                    repeat(if (liquidMode) 2 else 3) {
                        boxPass(pixels, tmp, w, h, true)
                        boxPass(tmp, pixels, w, h, false)
                    }
                    // A new bitmap each time, so the shader of an earlier frame never sees its
                    // pixels change under it.
                    val blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    blurred.setPixels(pixels, 0, w, 0, 0, w, h)
                    shown = blurred
                    shader = BitmapShader(blurred, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    invalidateSelf()
                }
            } catch (_: Throwable) {
            }
        }

        override fun draw(canvas: Canvas) {
            val rect = rect
            // rect is normally kept by onBoundsChange; this only fills it when draw comes before
            // any bounds change.
            if (rect.isEmpty) rect.set(bounds)
            val shown = shown
            val shader = shader
            val dockShader = dockShader
            // The AGSL path needs a hardware canvas, since a RuntimeShader does not draw in
            // software; otherwise the plain blurred bitmap is used.
            val useDock = canvas.isHardwareAccelerated && liquidMode &&
                Build.VERSION.SDK_INT >= 33 && dockShader != null
            if (shown != null && shader != null) {
                matrix.reset()
                // Stretches the small capture back to the drawable's size, undoing the capture's
                // down-scaling.
                matrix.setScale(rect.width() / shown.width, rect.height() / shown.height)
                matrix.postTranslate(rect.left, rect.top)
                shader.setLocalMatrix(matrix)
                if (useDock) {
                    val dock = dockShader as RuntimeShader
                    LiquidAgsl.setBackdrop(dock, shader)
                    LiquidAgsl.setCenter(dock, rect.centerX(), rect.centerY())
                    LiquidAgsl.setHalfSize(dock, rect.width() * 0.5f, rect.height() * 0.5f)
                    // The corner radius is clamped to half the shorter side, so a tall radius on a
                    // thin bar still gives a valid rounded shape.
                    LiquidAgsl.setCornerRadius(dock, minOf(radius, minOf(rect.width(), rect.height()) * 0.5f))
                    LiquidAgsl.setSize(dock, rect.width(), rect.height())
                    LiquidAgsl.setBlurRadius(dock, 11f * density)
                    LiquidAgsl.setRefraction(dock, 2.2f * density)
                    LiquidAgsl.setBevel(dock, density * 18f)
                    LiquidAgsl.setDark(dock, if (!light) 1f else 0f)
                    backdropPaint.shader = dock
                } else {
                    backdropPaint.shader = shader
                }
                canvas.drawRoundRect(rect, radius, radius, backdropPaint)
            }
            // The tint's alpha comes from the opacity percent; the default 35 gives 35 * 255 / 100
            // = 89 (0x59).
            tintPaint.color = (tint and 0xffffff) or (opacityPercent.coerceIn(0, 100) * 255 / 100 shl 24)
            canvas.drawRoundRect(rect, radius, radius, tintPaint)
            // The sheen is drawn only on the plain path; the AGSL shader is given its own bevel
            // and lighting instead.
            if (!useDock) {
                canvas.drawRoundRect(rect, radius, radius, sheenPaint)
            }
            // Inset by half the edge width so the stroke stays inside the rounded clip.
            val half = edgeWidth / 2f
            canvas.drawRoundRect(
                rect.left + half, rect.top + half, rect.right - half, rect.bottom - half,
                radius, radius, edgePaint,
            )
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        override fun getOutline(outline: Outline) {
            outline.setRoundRect(bounds, radius)
            // The outline alpha scales the elevation shadow of a translucent bar to 45 % strength.
            outline.alpha = 0.45f
        }

        override fun onBoundsChange(bounds: Rect) {
            super.onBoundsChange(bounds)
            rect.set(bounds)
            // The sheen runs from white at alpha 70 (82 in liquid mode) at the top to transparent
            // at 55 % of the height.
            sheenPaint.shader = LinearGradient(
                0f, rect.top, 0f, rect.bottom,
                intArrayOf(
                    Color.argb(if (liquidMode) 82 else 70, 255, 255, 255),
                    Color.argb(0, 255, 255, 255),
                ),
                floatArrayOf(0f, 0.55f),
                Shader.TileMode.CLAMP,
            )
            // The edge fades from the top down; dark bars get a brighter edge (170 then 52) than
            // light ones (135 then 35).
            edgePaint.shader = LinearGradient(
                0f, rect.top, 0f, rect.bottom,
                intArrayOf(
                    Color.argb(if (light) 135 else 170, 255, 255, 255),
                    Color.argb(if (light) 35 else 52, 255, 255, 255),
                ),
                null,
                Shader.TileMode.CLAMP,
            )
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        companion object {
            /** Box blur a 5 campioni lungo righe (horizontal) o colonne, bordi ripetuti. */
            @JvmStatic
            fun boxPass(src: IntArray, dst: IntArray, w: Int, h: Int, horizontal: Boolean) {
                // lines is the count of rows or columns blurred; len is the number of pixels along
                // each one.
                val lines = if (horizontal) h else w
                val len = if (horizontal) w else h
                for (line in 0 until lines) {
                    var r = 0
                    var g = 0
                    var b = 0
                    // Seeds the 5-pixel window for position 0 with out-of-range indices clamped,
                    // so the first pixel's window counts pixel 0 three times plus pixels 1 and 2.
                    for (k in -2..2) {
                        val c = k.coerceIn(0, len - 1)
                        val p = if (horizontal) src[line * w + c] else src[c * w + line]
                        r += p shr 16 and 0xff
                        g += p shr 8 and 0xff
                        b += p and 0xff
                    }
                    for (pos in 0 until len) {
                        // Averages the five samples per channel and forces full alpha; the
                        // capture's alpha is not kept.
                        val out = (r / 5 shl 16) or 0xff000000.toInt() or (g / 5 shl 8) or (b / 5)
                        if (horizontal) dst[line * w + pos] = out else dst[pos * w + line] = out
                        val last = len - 1
                        // Slides the window one step: adds the pixel entering at pos + 3 and drops
                        // the one leaving at pos - 2, both clamped, so edge pixels repeat rather
                        // than read out of range.
                        val addIdx = (pos + 3).coerceIn(0, last)
                        val subIdx = (pos - 2).coerceIn(0, last)
                        val add = if (horizontal) src[line * w + addIdx] else src[addIdx * w + line]
                        val sub = if (horizontal) src[line * w + subIdx] else src[subIdx * w + line]
                        r += (add shr 16 and 0xff) - (sub shr 16 and 0xff)
                        g += (add shr 8 and 0xff) - (sub shr 8 and 0xff)
                        b += (add and 0xff) - (sub and 0xff)
                    }
                }
            }
        }
    }

    /**
     * Drives the liquid lens over the bar: it tracks a hold on the bar, enters drag mode with a
     * snapshot and spring physics, and re-places the lens when tabs or attachment change. The
     * shown caller passes the bar's lightness and its colour as enabled and style, and they reach
     * the lens view as its light and tintColor.
     */
    class LiquidGlassController(
        val rootView: FrameLayout,
        val container: ViewGroup,
        val bar: ViewGroup,
        enabled: Boolean,
        style: Int
    ) {
        /**
         * Main-looper handler that runs holdRunnable after a delay, so a long press turns into a
         * drag.
         */
        val handler = Handler(Looper.getMainLooper())
        val touchSlop = ViewConfiguration.get(bar.context).scaledTouchSlop.toFloat()

        var dragging = false
        var downRawX = 0f
        var downRawY = 0f
        var tracking = false
        var detached = false
        var lastHoveredIdx = -1
        var lastRawX = 0f
        var lastCallback: Window.Callback? = null
        /**
         * The hold task and enterDragMode both need at least two tabs in this list before a drag
         * can start.
         */
        var cachedTabs: List<View> = emptyList()//Tabs of the bar found by the last scan
        var dispatchingSynthetic = false//Set while a synthetic cancel event is being dispatched

        val overlayView: FloatingBottomBar.LiquidLensView = FloatingBottomBar.LiquidLensView(
            bar.context, rootView, container, bar, enabled, style
        )

        /**
         * Starts the drag only if the touch is still tracked, the bar is attached and a pointer x
         * was recorded; otherwise the pending hold is dropped.
         */
        val holdRunnable = Runnable {
            val cb = lastCallback ?: return@Runnable
            if (!tracking || detached || lastRawX <= 0f) return@Runnable
            if (cachedTabs.size >= 2) enterDragMode(lastRawX, cb)
        }

        fun enterDragMode(rawX: Float, cb: Window.Callback?) {
            // Does nothing when already dragging, so a repeated hold does not restart the physics
            // or send a second cancel.
            if (dragging || cachedTabs.size < 2) return
            dragging = true
            val tabWs = overlayView.tabWidths
            overlayView.isDragging = true
            val localX = overlayView.rawXToLocal(rawX)
            // The nearest tab is measured on the damped local x, so a press just outside the end
            // tabs still resolves to the first or last one.
            val idx = overlayView.nearestTabIndex(localX)
            overlayView.curX = localX
            overlayView.targetX = localX
            overlayView.velX = 0f
            if (idx in tabWs.indices) {
                overlayView.curW = tabWs[idx]
                overlayView.targetW = tabWs[idx]
            }
            overlayView.velW = 0f
            // A slightly negative stretch with a positive stretch velocity makes the lens squash
            // and then overshoot on entry before springing back to 0.
            overlayView.stretch = -0.08f
            overlayView.velStretch = 1.6f
            overlayView.pointerVelX = 0f
            overlayView.lastPointerX = localX
            overlayView.lastPointerTimeMs = SystemClock.uptimeMillis()
            overlayView.targetDrag = 1f
            val overlayLoc = overlayView.overlayWinLoc
            val rootLoc = overlayView.rootWinLoc
            val barLoc = overlayView.barWinLoc
            val rv = rootView
            val bar = overlayView.bar
            try {
                val w = overlayView.width; val h = overlayView.height
                // Snapshots the root's visible children except the lens and the container, then
                // the bar alone on top, in the lens view's coordinates; the AGSL lens samples
                // this.
                if (w > 0 && h > 0 && overlayView.isAttachedToWindow) {
                    val bitmap =
                        overlayView.snapshotBmp?.takeIf { it.width == w && it.height == h }
                            ?: Bitmap.createBitmap(
                                w, h, Bitmap.Config.ARGB_8888
                            )
                            .also { overlayView.snapshotBmp = it }

                    val canvas = Canvas(bitmap)
                    canvas.drawColor(overlayView.tintColor)
                    overlayView.getLocationInWindow(overlayLoc)
                    rv.getLocationInWindow(rootLoc)
                    bar.getLocationInWindow(barLoc)
                    canvas.save()
                    // Shifts from the lens view's window position to the root's, so siblings drawn
                    // at their own left and top land where they appear on screen.
                    canvas.translate((rootLoc[0] - overlayLoc[0]).toFloat(), (rootLoc[1] - overlayLoc[1]).toFloat())
                    for (j in 0 until rv.childCount) {
                        val sib = rv.getChildAt(j)
                        if (sib === overlayView || sib === overlayView.container) continue
                        if (sib.visibility != View.VISIBLE) continue
                        canvas.save()
                        canvas.translate(sib.left + sib.translationX, sib.top + sib.translationY)
                        try {
                            sib.draw(canvas)
                        } catch (_: Throwable) {
                        }
                        canvas.restore()
                    }
                    canvas.restore()
                    canvas.save()
                    // The bar is drawn by itself on top, without its container's background, so
                    // the lens refracts the tabs over the screen behind.
                    canvas.translate((barLoc[0] - overlayLoc[0]).toFloat(), (barLoc[1] - overlayLoc[1]).toFloat())
                    try {
                        bar.draw(canvas)
                    } catch (_: Throwable) {
                    }
                    canvas.restore()
                    val tileMode = Shader.TileMode.CLAMP
                    overlayView.snapshotShader = BitmapShader(bitmap, tileMode, tileMode)
                }
            } catch (_: Throwable) {
            }
            // The physics loop now eases dragProgress toward 1, which makes the lens show.
            overlayView.startPhysics()
            lastHoveredIdx = idx
            this.bar.performHapticFeedback(
                HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
            // Sends ACTION_CANCEL through the wrapped callback so views that received the down
            // drop the gesture; dispatchingSynthetic is true only during this dispatch.
            if (cb != null) {
                val now = SystemClock.uptimeMillis()
                val cancelEv = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, rawX, downRawY, 0)
                dispatchingSynthetic = true
                try {
                    cb.dispatchTouchEvent(cancelEv)
                } catch (_: Throwable) {
                }
                dispatchingSynthetic = false
                cancelEv.recycle()
            }
        }

        /** Places the lens on the selected tab again (and puts it back into the root after a detach). */
        fun refresh() {
            // The detached flag is refreshed from the bar on every call, and a detached bar leaves
            // the lens untouched.
            detached = !bar.isAttachedToWindow
            if (detached) return
            if (overlayView.parent == null) {
                // Added with height 0; syncBounds below sets the real height and bottom margin
                // from the bar's size.
                rootView.addView(overlayView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM))
                // Above the container, whose shadow elevation would otherwise draw it over the lens.
                overlayView.elevation = container.elevation + 1f
            }
            val tabs = findTabViews(bar)
            // Recomputes tab centres and widths from the current layout and snaps the lens to the
            // selected tab unless a drag is on.
            overlayView.syncBounds(findSelectedIndex(tabs), tabs)
        }

        /** 0: refresh after a tab was picked by a drag; 23: drops the lens of a detached bar; 24: keeps the lens of a hidden bar out of sight. */
        class LiquidGlassTask(private val first: Any, private val classId: Int, private val second: Any? = null) : Runnable {
            override fun run() {
                when (classId) {
                    0 -> (first as LiquidGlassController).refresh()
                    23 -> {
                        val controller = this.first as FloatingBottomBar.LiquidGlassController
                        val group = this.second as ViewGroup
                        val detached = controller.detached
                        val overlayView = controller.overlayView
                        // Removes the lens only if the bar is still detached and the lens still
                        // belongs to that root, so a quick reattach keeps it.
                        if (detached && overlayView.parent === group) {
                            group.removeView(overlayView)
                        }
                    }

                    24 -> {
                        val hider = this.first as FloatingBottomBar.ScrollHider
                        val view: View = this.second as FloatingBottomBar.LiquidLensView
                        // Only hides the lens; a bar that is showing leaves the lens visibility as
                        // it is.
                        if (hider.hidden) {
                            view.setVisibility(View.INVISIBLE)
                        }
                    }
                }
            }
        }

        companion object {
            @JvmStatic
            fun findTabViews(barRoot: ViewGroup): ArrayList<View> {
                // A single wrapping child holds the tabs directly
                val actionItemsGroup =
                    if (barRoot.childCount == 1 && barRoot.getChildAt(0) is ViewGroup) barRoot.getChildAt(0) as ViewGroup
                    else findHorizontalMenuGroup(barRoot) ?: barRoot
                val tabs = ArrayList<View>()
                var i = 0
                while (i < actionItemsGroup.childCount) {
                    val child = actionItemsGroup.getChildAt(i)
                    // Hidden or not-yet-measured children are not tabs, so tab indices count only
                    // visible, laid-out items.
                    if (child.visibility == View.VISIBLE && child.width > 0) tabs.add(child)
                    i++
                }
                // Sorted by left edge so tab indices follow screen order, not child order.
                if (tabs.size > 1) tabs.sortWith(compareBy { it.left })
                return tabs
            }

            @JvmStatic
            fun findSelectedIndex(tabs: List<View>): Int {
                var idx = 0
                for (t in tabs) {
                    if (t.isSelected || hasSelectedDescendant(
                            t
                        )
                    ) return idx
                    idx++
                }
                return 0
            }

            @JvmStatic
            fun hasSelectedDescendant(parent: View?): Boolean {
                if (parent is ViewGroup) {
                    var i = 0
                    val count = parent.childCount
                    while (i < count) {
                        val c = parent.getChildAt(i)
                        if (c.isSelected || hasSelectedDescendant(c)) return true
                        i++
                    }
                }
                return false
            }

            @JvmStatic
            fun findHorizontalMenuGroup(parent: ViewGroup?): ViewGroup? {
                // Counts visible children with a width; a group with 2 to 6 such children is a
                // candidate for the tab row.
                var validChildCount = 0
                for (i in 0 until parent!!.childCount) {
                    val child = parent.getChildAt(i)
                    if (child.visibility == View.VISIBLE && child.width > 0) validChildCount++
                }
                if (validChildCount in 2..6) {
                    val c0 = parent.getChildAt(0)
                    val c1 = parent.getChildAt(1)
                    // The first two children decide direction. Example: lefts 0 and 270 with equal
                    // tops give 270 > 0, so the group counts as a horizontal row.
                    if (abs((c1.left - c0.left).toDouble()) > abs((c1.top - c0.top).toDouble())) return parent
                }
                // Otherwise the search goes depth-first through child groups and returns the first
                // match.
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    if (child is ViewGroup) {
                        val found = findHorizontalMenuGroup(child)
                        if (found != null) return found
                    }
                }
                return null
            }
        }
    }

    class LiquidLensView(
        context: Context,
        private val rootView: FrameLayout,
        val container: ViewGroup,
        val bar: ViewGroup,
        val light: Boolean,
        val tintColor: Int,
    ) : View(context) {

        val density = context.resources.displayMetrics.density
        /**
         * Extra height above and below the bar, 78 px at density 3, so the enlarged lens and its
         * shadow are not clipped by the view's bounds.
         */
        val padV = (26 * density).toInt()

        var curX = 0f
        var curW = 0f
        var targetX = 0f
        var targetW = 0f
        var dragProgress = 0f
        var targetDrag = 0f
        var velX = 0f
        var velW = 0f
        var velDrag = 0f

        var isDragging = false
        var stretch = 0f
        var velStretch = 0f
        var pointerVelX = 0f
        var lastPointerX = 0f
        var lastPointerTimeMs = 0L
        var tilt = 0f

        var tabHeight = 0f
        var barCenterY = 0f
        var initialized = false

        val barWinLoc = IntArray(2)
        val overlayWinLoc = IntArray(2)
        val rootWinLoc = IntArray(2)
        val tabCenters = ArrayList<Float>()
        /**
         * Centres and widths per tab, measured from the root's left edge; the lens view is as wide
         * as the root, so they serve as local x values.
         */
        val tabWidths = ArrayList<Float>()

        // reaproveitado pra atualizar a matriz local do snapshot por frame
        val shaderMatrix = android.graphics.Matrix()

        val lensPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val fallbackFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val fallbackStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = density * 1.4f
        }
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val drawRect = RectF()

        var animating = false
        var lastFrameNanos = 0L
        /**
         * One physics frame: steps the position, width, drag-progress and stretch springs,
         * redraws, and posts itself again until everything has settled.
         */
        val frameRunner = object : Runnable {
            override fun run() {
                if (!animating) return
                val now = System.nanoTime()
                // dt is clamped to 32 ms so a stalled frame cannot make the springs jump or blow
                // up.
                val dt = ((now - lastFrameNanos) / 1_000_000_000f).coerceIn(0f, 0.032f)
                lastFrameNanos = now

                curX = SkeuoDockDragController.springStep(curX, targetX, velX, SkeuoDockDragController.STIFFNESS, SkeuoDockDragController.DAMPING, dt).also { velX = it.second }.first
                curW = SkeuoDockDragController.springStep(curW, targetW, velW, SkeuoDockDragController.STIFFNESS, SkeuoDockDragController.DAMPING, dt).also { velW = it.second }.first
                dragProgress = SkeuoDockDragController.springStep(dragProgress, targetDrag, velDrag, SkeuoDockDragController.STIFFNESS, SkeuoDockDragController.DAMPING, dt).also { velDrag = it.second }.first
                // Stretch always springs back to 0, so any squash set when a drag starts dies
                // away.
                stretch = SkeuoDockDragController.springStep(stretch, 0f, velStretch, SkeuoDockDragController.STRETCH_STIFFNESS, SkeuoDockDragController.STRETCH_DAMPING, dt).also { velStretch = it.second }.first

                invalidate()

                // Settled needs no drag in progress and every value and velocity under its small
                // threshold; then the values snap to their targets and the loop stops.
                val settled = !isDragging && abs(targetX - curX) < 0.5f && abs(targetW - curW) < 0.5f &&
                    abs(targetDrag - dragProgress) < 0.001f && abs(stretch) < 0.001f && abs(velX) < 1f &&
                    abs(velW) < 1f && abs(velDrag) < 0.005f && abs(velStretch) < 0.005f
                if (settled) {
                    curX = targetX
                    curW = targetW
                    dragProgress = targetDrag
                    stretch = 0f
                    animating = false
                    invalidate()
                } else {
                    postOnAnimation(this)
                }
            }
        }

        var snapshotBmp: Bitmap? = null
        var snapshotShader: BitmapShader? = null
        var agslShader: Any? = null

        init {
            isClickable = false
            isFocusable = false
            setWillNotDraw(false)
            if (Build.VERSION.SDK_INT >= 33) {
                // Stays null below API 33 or if creation fails, and onDraw then uses the
                // translucent fallback.
                agslShader = runCatching { LiquidAgslShaderHelper.create() }.getOrNull()
            }
        }

        /**
         * Same nearest-centre rule as the skeuo controller, but on the cached centres; 0 when no
         * tabs are known.
         */
        fun nearestTabIndex(liveX: Float): Int {
            if (tabCenters.isEmpty()) return 0
            var best = 0
            var bestDist = Float.MAX_VALUE
            tabCenters.forEachIndexed { index, center ->
                val dist = abs(center - liveX)
                if (dist < bestDist) {
                    bestDist = dist
                    best = index
                }
            }
            return best
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // The lens only shows while dragProgress is above 0.008, so at rest (targetDrag 0)
            // nothing is drawn.
            val prog = dragProgress.coerceIn(0f, 1.18f)
            if (!initialized || width <= 0 || height <= 0 || curW <= 0f || prog <= 0.008f) return
            val alpha = prog.coerceIn(0f, 1f)
            // Example: at full progress (1) with no stretch, scale is 1 and the lens is 1.06 times
            // the tab width and 1.2 times the tab height.
            val scale = 0.78f + 0.22f * prog
            val barCy = if (barCenterY > 0f) barCenterY else height * 0.5f
            val curW = this.curW
            val regionW = (curW * scale) * (1.06f + stretch)
            // Positive stretch widens the lens and flattens it; the height factor never drops
            // below 0.76.
            val regionH = (tabHeight * scale) * (1.2f - stretch * 0.52f).coerceAtLeast(0.76f)
            val left = curX - regionW * 0.5f
            val top = barCy - regionH * 0.5f
            drawRect.set(left, top, left + regionW, top + regionH)
            val cornerRadius = regionH * 0.5f

            // 1) SOMBRA SEMPRE (dá profundidade)
            shadowPaint.color = Color.argb((0x2A * alpha).toInt(), 0, 0, 0)
            // The shadow's blur and offset grow with the lens's alpha, so the shadow fades in and
            // out with the lens.
            shadowPaint.setShadowLayer(14f * density * alpha, 0f, 4f * density * alpha, Color.argb((0x60 * alpha).toInt(), 0, 0, 0))
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, shadowPaint)

            // 2) Glass REAL: snapshot + AGSL.
            val useReal = Build.VERSION.SDK_INT >= 33 && canvas.isHardwareAccelerated
            val ss = if (useReal) snapshotShader else null
            val snapBmp = if (useReal) snapshotBmp else null
            val shader = if (useReal) agslShader as RuntimeShader? else null

            // The refracting lens needs the snapshot from enterDragMode, its bitmap and the AGSL
            // shader; without any of them it falls through to the fallback.
            if (snapBmp != null && ss != null && shader != null) {
                // Ajusta o snapshot ao tamanho desta View.
                shaderMatrix.reset()
                if (snapBmp.width != width || snapBmp.height != height) {
                    // Scales the snapshot only when the view has been resized since it was taken;
                    // otherwise the identity matrix keeps it one to one.
                    shaderMatrix.setScale(width.toFloat() / snapBmp.width, height.toFloat() / snapBmp.height)
                }
                ss.setLocalMatrix(shaderMatrix)

                LiquidAgslShaderHelper.setSnapshot(shader, ss)
                LiquidAgslShaderHelper.setOrigin(shader, curX, barCy)
                LiquidAgslShaderHelper.setHalfSize(shader, regionW * 0.5f, regionH * 0.5f)
                // The radius is half the lens height whenever the lens is at least as wide as it
                // is tall, giving capsule ends.
                LiquidAgslShaderHelper.setRadius(shader, min(regionH * 0.5f, min(regionW * 0.5f, regionH * 0.5f)))
                LiquidAgslShaderHelper.setViewSize(shader, width.toFloat(), height.toFloat())
                LiquidAgslShaderHelper.setBlurRadius(shader, 22f * density)
                LiquidAgslShaderHelper.setChroma(shader, 3.4f * density)
                LiquidAgslShaderHelper.setConstants(shader)
                LiquidAgslShaderHelper.setEdgeWidth(shader, 24f * density)
                LiquidAgslShaderHelper.setLightMode(shader, if (light) 0f else 1f)
                LiquidAgslShaderHelper.setAlphaFactor(shader, alpha)
                LiquidAgslShaderHelper.setTilt(shader, tilt.coerceIn(-1f, 1f))

                lensPaint.shader = shader
                lensPaint.alpha = 0xFF
                canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, lensPaint)
                return
            }

            // 3) FALLBACK: preenchimento branco translúcido, sem a cor sólida da pílula.
            val fillColor = if (light) {
                Color.argb((54f * alpha).toInt(), 0xFF, 0xFF, 0xFF)
            } else {
                Color.argb((46f * alpha).toInt(), 0xFF, 0xFF, 0xFF)
            }

            fallbackFillPaint.color = fillColor
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, fallbackFillPaint)

            // 4) Borda luminosa translúcida vítrea.
            val strokeShader = LinearGradient(
                drawRect.left,
                drawRect.top,
                drawRect.left,
                drawRect.bottom,
                intArrayOf(
                    Color.argb((190f * alpha).toInt(), 0xFF, 0xFF, 0xFF),
                    Color.argb((55f * alpha).toInt(), 0xFF, 0xFF, 0xFF)
                ),
                null,
                Shader.TileMode.CLAMP
            )
            fallbackStrokePaint.shader = strokeShader

            val strokeInset = fallbackStrokePaint.strokeWidth * 0.5f
            // The stroke rectangle is inset by half the stroke width so the whole border stays
            // inside the lens shape.
            val iRect = android.graphics.RectF(
                drawRect.left + strokeInset,
                drawRect.top + strokeInset,
                drawRect.right - strokeInset,
                drawRect.bottom - strokeInset
            )
            canvas.drawRoundRect(iRect, cornerRadius, cornerRadius, fallbackStrokePaint)
        }

        // Converte X de tela para local; além da primeira/última aba o movimento é amortecido.
        fun rawXToLocal(rawX: Float): Float {
            getLocationOnScreen(overlayWinLoc)
            val localX = rawX - overlayWinLoc[0]
            // Without known tabs, the bounds fall back to 48 dp in from each side of the view.
            val minX = if (tabCenters.isNotEmpty()) tabCenters.first() else density * 48f
            val maxX = if (tabCenters.isNotEmpty()) tabCenters.last() else width - density * 48f
            if (localX < minX) {
                // Movement past the edge tabs is scaled by 0.22. Example: minX 100 and a finger at
                // 50 give 100 - 50 * 0.22 = 89.
                return minX - (minX - localX) * 0.22f
            }
            if (localX > maxX) {
                return (localX - maxX) * 0.22f + maxX
            }
            return localX
        }

        fun startPhysics() {
            // A running loop is left as it is, so repeated calls never post frameRunner twice.
            if (animating) return
            animating = true
            lastFrameNanos = System.nanoTime()
            postOnAnimation(frameRunner)
        }

        fun syncBounds(selectedIndex: Int, tabs: List<View>) {
            if (bar.width <= 0 || bar.height <= 0) return
            // The lens lines up with the container's bottom margin, as the container floats that
            // far above the bottom.
            val containerBottom = (container.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            // A overlay cobre a barra com padV de folga acima e abaixo.
            val overlayHeight = padV * 2 + bar.height
            // Example at density 3 with a 168 px bar and 48 px margin: height 324 and bottom
            // margin -30, so the lens extends padV past the bar on both sides.
            val overlayBottom = containerBottom - padV
            val lp = layoutParams as? FrameLayout.LayoutParams
            // Layout params are re-applied only when a value differs, avoiding a new layout pass
            // on every sync.
            if (lp != null && (lp.gravity != Gravity.BOTTOM || lp.width != ViewGroup.LayoutParams.MATCH_PARENT ||
                    lp.height != overlayHeight || lp.bottomMargin != overlayBottom)
            ) {
                lp.gravity = Gravity.BOTTOM
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = overlayHeight
                lp.bottomMargin = overlayBottom
                layoutParams = lp
            }
            // Follows the container's slide when the scroll hider moves it, but not during a drag.
            if (abs(translationY - container.translationY) > 0.5f && !isDragging) {
                translationY = container.translationY
            }
            rootView.getLocationInWindow(rootWinLoc)
            bar.getLocationInWindow(barWinLoc)
            tabCenters.clear()
            tabWidths.clear()
            val tabLoc = IntArray(2)
            for (tab in tabs) {
                tab.getLocationInWindow(tabLoc)
                val tabLeft = (tabLoc[0] - rootWinLoc[0]).toFloat()
                tabCenters.add(tab.width * 0.5f + tabLeft)
                // Each lens width is at least 1.18 times the bar height, so narrow tabs still get
                // a roomy lens.
                tabWidths.add(max(tab.width * 0.94f, bar.height * 1.18f))
            }
            tabHeight = max(bar.height * 0.8f, density * 44f)
            barCenterY = overlayHeight * 0.5f
            // The selected index is clamped into the list; an empty list returns right after,
            // before anything is read from it.
            val index = selectedIndex.coerceIn(0, (tabCenters.size - 1).coerceAtLeast(0))
            if (tabCenters.isEmpty()) return
            // The first sync places the lens on the selected tab with no animation.
            if (!initialized) {
                initialized = true
                curX = tabCenters[index]
                targetX = curX
                curW = tabWidths[index]
                targetW = curW
                return
            }
            // Later syncs snap the lens only while no drag is on and the lens is faded out, so a
            // lens in view is never moved abruptly.
            if (!isDragging && dragProgress <= 0.01f) {
                curX = tabCenters[index]
                targetX = curX
                curW = tabWidths[index]
                targetW = curW
            }
        }
    }

    class ScrollHider(
        val container: ViewGroup,
        val bar: ViewGroup,
        val fade: Boolean,
        var liquid: LiquidGlassController?
    ) {
        var tracking = false
        var lastY = 0f
        var accumulated = 0f
        /**
         * The setter does the work: setting true hides the bar (and the lens), false shows them
         * again.
         */
        var hidden = false
            set(value) {
                field = value
                // Running animations are cancelled first so a quick hide-then-show does not finish
                // on the old target.
                container.animate().cancel()
                val overlay = liquid?.overlayView
                overlay?.animate()?.cancel()

                if (value) {
                    // Cancela todo o estado de arraste e as animações da Liquid View ao esconder a barra.
                    liquid?.let { it.handler.removeCallbacks(it.holdRunnable) }
                    liquid?.tracking = false
                    liquid?.dragging = false
                    liquid?.lastCallback = null

                    overlay?.apply {
                        isDragging = false
                        targetDrag = 0f
                        dragProgress = 0f
                        velDrag = 0f
                        stretch = 0f
                        velStretch = 0f
                        tilt = 0f
                        animating = false
                        removeCallbacks(frameRunner)
                        invalidate()
                    }
                }

                if (fade) {
                    // When showing, the views are made visible before the alpha animation starts;
                    // when hiding, they become GONE only once the fade ends.
                    if (!value) {
                        container.visibility = View.VISIBLE
                        overlay?.visibility = View.VISIBLE
                    }
                    container.animate()
                        .alpha(if (value) 0f else 1f)
                        .setDuration(180L)
                        .withEndAction { container.visibility = if (value) View.GONE else View.VISIBLE }
                        .start()
                    overlay?.animate()
                        ?.alpha(if (value) 0f else 1f)
                        ?.setDuration(180L)
                        ?.withEndAction { overlay.visibility = if (value) View.GONE else View.VISIBLE }
                        ?.start()
                } else {
                    val bottom = (container.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    // Hiding moves the bar down by its height plus its bottom margin, e.g. 168 +
                    // 48 = 216 px, so it leaves the screen fully; the lens moves by the same
                    // amount.
                    val target = if (value) (container.height + bottom).toFloat() else 0f
                    container.animate().translationY(target).setDuration(220L).start()
                    overlay?.animate()?.translationY(target)?.setDuration(220L)?.start()
                }
            }
    }

    companion object {
        /** Tag of the container that holds the floating bar. */
        const val CONTAINER_TAG = "wp_floating_bottom_bar"
        /** The host's item parts (those of a Material bottom navigation): attached anew, they are styled again. */
        val TRACKED_ITEMS = listOf(
            "navigation_bar_item_icon_view", "navigation_bar_item_large_label_view", "navigation_bar_item_small_label_view",
            "navigation_bar_item_active_indicator_view",
        )

        @JvmStatic
        fun isLightColor(color: Int) = Color.luminance(color) > 0.5f

        /** The host's id of an entry name, 0 if it has none. */
        @JvmStatic
        fun hostId(view: View, name: String) = view.resources.getIdentifier(name, "id", view.context.packageName)
    }
}
