package com.ralmefen.wppenhacer.xposed.features.customization

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.core.WppCore.ActivityChangeState.ChangeType
import java.util.WeakHashMap
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * The floating tools of the host's chat screen: a draggable bubble, tagged `wp_chat_floating_tools`, that snaps
 * to an edge and opens a panel of six tools (bomber, repeater, snippets, timer, text styles, spoiler). Each tool
 * writes into the chat's entry and sends with the chat's send button, as the host's user would.
 */
class ChatFloatingTools(loader: ClassLoader, preferences: SharedPreferences) : Feature(loader, preferences) {

    private val states = WeakHashMap<Activity, ActivityState>()

    override fun doHook() {
        WppCore.addListenerActivity { activity, changeType ->
            if (activity.javaClass.name != "com.whatsapp.Conversation") return@addListenerActivity
            when (changeType) {
                ChangeType.RESUMED -> attachBubble(activity)
                ChangeType.DESTROYED -> states.remove(activity)?.handler?.removeCallbacksAndMessages(null)
                else -> {}
            }
        }
    }

    override fun getPluginName() = "ChatFloatingTools"

    class ActivityState {
        val handler = Handler(Looper.getMainLooper())
        /** 1 while idle, 2 while the bomber or the repeater sends, 3 while the timer counts down. */
        var taskKind = 1
        var expanded = false
        var morphAnimator: ValueAnimator? = null
        /** What the running collapse opens once the bubble is back (a tool's dialog). */
        var collapseResume: (() -> Unit)? = null
        var positioned = false
        var collapsedX = 0f
        var collapsedY = 0f
    }

    fun stateOf(activity: Activity): ActivityState = states.getOrPut(activity) { ActivityState() }

    /** Adds the bubble to the chat screen once; it is placed when the screen has a size and kept inside it after. */
    private fun attachBubble(activity: Activity) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (root.findViewWithTag<View>("wp_chat_floating_tools") != null) return
        val state = stateOf(activity)
        val p = paletteFor(activity)
        val size = dp(activity, BUBBLE_DP)
        val bubble = FrameLayout(activity).apply {
            tag = "wp_chat_floating_tools"
            background = GradientDrawable().apply { setColor(p.tonalBg); cornerRadius = size / 2f }
            elevation = dpf(activity, 6f)
            val pad = dp(activity, 14f)
            addView(ImageView(activity).apply {
                tag = "wp_chat_floating_icon"
                setImageDrawable(VectorIconDrawable(IconKind.PLUS, dpf(activity, 2.4f), p.tonalIcon))
                setPadding(pad, pad, pad, pad)
            }, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
            addView(TextView(activity).apply {
                tag = "wp_chat_floating_label"
                setTextColor(Color.WHITE)
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                visibility = View.GONE
            }, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
            setOnTouchListener(
                ChatFloatingToolsTouchListener(
                    state, Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(), Ref.BooleanRef(),
                    ViewConfiguration.get(activity).scaledTouchSlop.toFloat(), this@ChatFloatingTools, activity, root
                )
            )
        }
        root.addView(bubble, FrameLayout.LayoutParams(size, size))
        val place = IOS27ThemeDeferredAction(this, activity, root, state, size, bubble)
        root.viewTreeObserver.addOnGlobalLayoutListener(AttachBubbleListener(root) { place() })
        root.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (!state.expanded && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) place()
        }
    }

    /** Counts the timer down on the bubble once a second, then sends the message. */
    fun runTimerTick(activity: Activity, state: ActivityState, message: String, delay: Int) {
        if (state.taskKind != 3) return
        if (delay <= 0) {
            cancelActiveTask(activity)
            sendToChat(activity, message)
            return
        }
        showTaskLabel(activity, "${delay}s")
        state.handler.postDelayed({ runTimerTick(activity, state, message, delay - 1) }, 1000L)
    }

    /** Sends the message [times] times, [intervalMs] apart, while the bubble shows how many are left; a tap stops it. */
    fun runSendTask(activity: Activity, message: String, times: Int, intervalMs: Long) {
        val state = stateOf(activity)
        cancelActiveTask(activity)
        state.taskKind = 2
        fun tick(left: Int) {
            if (state.taskKind != 2) return
            if (!sendToChat(activity, message) || left <= 1) return cancelActiveTask(activity)
            showTaskLabel(activity, if (left == Int.MAX_VALUE) "\u221e" else "${left - 1}")
            state.handler.postDelayed({ tick(if (left == Int.MAX_VALUE) left else left - 1) }, intervalMs)
        }
        tick(times)
    }

    /** Stops the bomber, the repeater or the timer and shows the idle bubble again. */
    fun cancelActiveTask(activity: Activity) {
        val state = stateOf(activity)
        state.handler.removeCallbacksAndMessages(null)
        state.taskKind = 1
        showTaskLabel(activity, null)
    }

    /** A tool picked while the timer's collapse is still running replaces the timer's dialog. */
    fun cancelCollapseResumeIfSelectingTimer(state: ActivityState) {
        state.collapseResume = null
    }

    /** The bubble with what a running task has left, in the task's colour; null shows the idle bubble. */
    private fun showTaskLabel(activity: Activity, text: String?) {
        val frame = activity.findViewById<ViewGroup>(android.R.id.content)
            ?.findViewWithTag<FrameLayout>("wp_chat_floating_tools") ?: return
        val state = stateOf(activity)
        frame.findViewWithTag<TextView>("wp_chat_floating_label")?.apply {
            this.text = text
            visibility = if (text == null) View.GONE else View.VISIBLE
        }
        if (state.expanded) return
        frame.findViewWithTag<View>("wp_chat_floating_icon")?.alpha = if (text == null) 1f else 0f
        (frame.background as? GradientDrawable)?.setColor(bubbleColor(state, paletteFor(activity)))
    }

    private fun bubbleColor(state: ActivityState, p: Palette) = when (state.taskKind) {
        2 -> p.accentRunning
        3 -> p.accentTimer
        else -> p.tonalBg
    }

    /** Turns the open panel back into the bubble at its resting spot, then runs [onCollapsed]. */
    fun collapsePanel(activity: Activity, onCollapsed: (() -> Unit)?) {
        val state = stateOf(activity)
        val decor = activity.findViewById<ViewGroup>(android.R.id.content)
        val frame = decor?.findViewWithTag<FrameLayout>("wp_chat_floating_tools")
        val bg = frame?.background as? GradientDrawable
        if (!state.expanded || frame == null || bg == null) return onCollapsed?.invoke() ?: Unit
        state.expanded = false
        state.morphAnimator?.cancel()
        state.collapseResume = onCollapsed
        decor.findViewWithTag<View>("wp_chat_floating_scrim")?.let { scrim ->
            scrim.animate().alpha(0f).setDuration(200L).withEndAction { decor.removeView(scrim) }.start()
        }
        val p = paletteFor(activity)
        val size = dp(activity, BUBBLE_DP)
        val icon = frame.findViewWithTag<View>("wp_chat_floating_icon")
        val panel = frame.findViewWithTag<View>("wp_chat_floating_panel")
        val lp = frame.layoutParams
        state.morphAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 240L
            interpolator = DecelerateInterpolator()
            addUpdateListener(
                ChatFloatingToolsTransitionListener(
                    lp, frame.width, size, frame.height, frame, frame.x, state.collapsedX, frame.y, state.collapsedY,
                    bg, bg.cornerRadius, size / 2f, ArgbEvaluator(), p, bubbleColor(state, p), maxOf(1, dp(activity, 1f)),
                    panel, state, icon
                )
            )
            addListener(CollapseAnimatorListener(panel, bg, size / 2f, lp, size, frame, state.collapsedX, state.collapsedY, icon) {
                state.collapseResume?.also { state.collapseResume = null }?.invoke()
            })
            start()
        }
    }

    fun paletteFor(activity: Activity): Palette =
        if (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
            Palette(
                0xFF21C063.toInt(), 0xFFF0A050.toInt(), 0xFF7B93FF.toInt(), 0xFF1F2C34.toInt(), 0x33FFFFFF,
                0xFF2A3942.toInt(), 0x26FFFFFF, 0xFF134D37.toInt(), 0xFF5FE39A.toInt(), 0xFF3B1F1F.toInt(),
                0xFFFF7B72.toInt(), 0xFF2A3942.toInt(), 0xFFE9EDEF.toInt(), 0xFF8696A0.toInt(), 0x99000000.toInt(),
                0xFF1F2C34.toInt(), 0x33FFFFFF, 0x33FFFFFF
            )
        } else {
            Palette(
                0xFF1DAA61.toInt(), 0xFFE8833A.toInt(), 0xFF4C6FFF.toInt(), Color.WHITE, 0x1F000000,
                0xFFF2F3F5.toInt(), 0x1A000000, 0xFFD3F2DF.toInt(), 0xFF0F7A43.toInt(), 0xFFFDE7E7.toInt(),
                0xFFD93025.toInt(), 0xFFEDEFF2.toInt(), 0xFF111B21.toInt(), 0xFF54656F.toInt(), 0x66000000,
                Color.WHITE, 0x33FFFFFF, 0x1F000000
            )
        }

    /**
     * Colour ints for the floating tools, grouped so every view takes its colours from one scheme.
     */
    data class Palette(
        val accent: Int,
        val accentRunning: Int,
        val accentTimer: Int,
        val surface: Int,
        val surfaceStroke: Int,
        val fieldBg: Int,
        val fieldStroke: Int,
        val tonalBg: Int,
        val tonalIcon: Int,
        val dangerBg: Int,
        val dangerIcon: Int,
        val closeBg: Int,
        val textPrimary: Int,
        val textSecondary: Int,
        val scrim: Int,
        val panelBg: Int,
        val ring: Int,
        val panelStroke: Int
    )

    /**
     * Both labels are kept; action receives the Activity it runs against.
     */
    data class ToolEntry(
        val id: String,
        val labelEn: String,
        val labelTr: String,
        val icon: Int,
        val action: () -> Unit
    )

    /** Icon shapes drawn by [VectorIconDrawable]. */
    enum class IconKind { PLUS, CLOSE, BOMBER, REPEATER, SNIPPETS, TIMER, TRASH, FONTS, SPOILER }

    /**
     * Lightweight vector icon — single canvas pass, no VectorDrawable tree walking.
     */
    class VectorIconDrawable(private val kind: IconKind, width: Float, color: Int) :
        Drawable() {
        /** The kind as its ordinal + 1, the form the panel's entries and buttons give it in. */
        constructor(kind: Int, width: Float, color: Int) : this(IconKind.entries[kind - 1], width, color)

        /**
         * One paint draws every shape. Width is in pixels, and round caps and joins soften line
         * ends and corners.
         */
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = width
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            val w = b.width().toFloat()
            val h = b.height().toFloat()
            // Empty bounds draw nothing, since every size below is a fraction of width or height.
            if (w <= 0f || h <= 0f) return
            // Coordinates are fractions of the bounds offset by left and top, so the icon follows
            // setBounds.
            val x = b.left.toFloat()
            val y = b.top.toFloat()
            val cx = b.exactCenterX()
            val cy = b.exactCenterY()
            val p = strokePaint
            when (kind) {
                IconKind.PLUS -> {
                    // With 48x48 bounds at the origin, s = 16.32, so each line spans 7.68 to
                    // 40.32.
                    val s = minOf(w, h) * 0.34f
                    canvas.drawLine(cx - s, cy, cx + s, cy, p)
                    canvas.drawLine(cx, cy - s, cx, cy + s, p)
                }
                IconKind.CLOSE -> {
                    // Each diagonal spans 2·s·√2 ≈ 0.85 of the shorter side, against 0.68 for the
                    // straight PLUS lines.
                    val s = minOf(w, h) * 0.30f
                    canvas.drawLine(cx - s, cy - s, cx + s, cy + s, p)
                    canvas.drawLine(cx + s, cy - s, cx - s, cy + s, p)
                }
                IconKind.BOMBER -> {
                    // A closed four-point outline; the extra line starts at its third vertex
                    // (0.45, 0.56).
                    val path = Path()
                    path.moveTo(x + w * 0.88f, y + h * 0.14f)
                    path.lineTo(x + w * 0.14f, y + h * 0.44f)
                    path.lineTo(x + w * 0.45f, y + h * 0.56f)
                    path.lineTo(x + w * 0.57f, y + h * 0.86f)
                    path.close()
                    canvas.drawPath(path, p)
                    canvas.drawLine(x + w * 0.45f, y + h * 0.56f, x + w * 0.86f, y + h * 0.16f, p)
                }
                IconKind.REPEATER -> {
                    val path = Path()
                    // Top arrow rounds its left corner and points right; the bottom one mirrors it
                    // and points left.
                    path.moveTo(x + w * 0.18f, y + h * 0.42f)
                    path.lineTo(x + w * 0.18f, y + h * 0.30f)
                    path.quadTo(x + w * 0.18f, y + h * 0.22f, x + w * 0.28f, y + h * 0.22f)
                    path.lineTo(x + w * 0.80f, y + h * 0.22f)
                    canvas.drawPath(path, p)
                    // Arrowhead tips at 0.82 sit just past the shaft end at 0.80 and meet it under
                    // the round cap.
                    canvas.drawLine(x + w * 0.68f, y + h * 0.12f, x + w * 0.82f, y + h * 0.22f, p)
                    canvas.drawLine(x + w * 0.68f, y + h * 0.32f, x + w * 0.82f, y + h * 0.22f, p)
                    val path2 = Path()
                    path2.moveTo(x + w * 0.82f, y + h * 0.58f)
                    path2.lineTo(x + w * 0.82f, y + h * 0.70f)
                    path2.quadTo(x + w * 0.82f, y + h * 0.78f, x + w * 0.72f, y + h * 0.78f)
                    path2.lineTo(x + w * 0.20f, y + h * 0.78f)
                    canvas.drawPath(path2, p)
                    canvas.drawLine(x + w * 0.32f, y + h * 0.68f, x + w * 0.18f, y + h * 0.78f, p)
                    canvas.drawLine(x + w * 0.32f, y + h * 0.88f, x + w * 0.18f, y + h * 0.78f, p)
                }
                IconKind.SNIPPETS -> {
                    val r = RectF(
                        x + w * 0.18f, y + h * 0.14f,
                        x + w * 0.82f, y + h * 0.86f
                    )
                    // One radius for both axes keeps the corners circular even when the bounds are
                    // not square.
                    val rad = minOf(w, h) * 0.14f
                    canvas.drawRoundRect(r, rad, rad, p)
                    canvas.drawLine(x + w * 0.33f, y + h * 0.38f, x + w * 0.67f, y + h * 0.38f, p)
                    canvas.drawLine(x + w * 0.33f, y + h * 0.54f, x + w * 0.67f, y + h * 0.54f, p)
                    canvas.drawLine(x + w * 0.33f, y + h * 0.70f, x + w * 0.54f, y + h * 0.70f, p)
                }
                IconKind.SPOILER -> {
                    val path = Path()
                    // Two quadratic curves between the same end points form a lens; the slash then
                    // crosses it corner to corner.
                    path.moveTo(x + w * 0.12f, cy)
                    path.quadTo(cx, y + h * 0.14f, x + w * 0.88f, cy)
                    path.quadTo(cx, y + h * 0.86f, x + w * 0.12f, cy)
                    canvas.drawPath(path, p)
                    canvas.drawCircle(cx, cy, minOf(w, h) * 0.14f, p)
                    canvas.drawLine(x + w * 0.18f, y + h * 0.82f, x + w * 0.82f, y + h * 0.18f, p)
                }
                IconKind.TIMER -> {
                    // stopwatch: top button, stem, dial and two hands
                    val r = minOf(w, h) * 0.33f
                    // With a 48x48 box, dialY = y + 26.88 and r = 15.84, so the stem ends at y +
                    // 11.04 and the button sits at y + 5.76.
                    val dialY = y + h * 0.56f
                    val half = r * 0.45f
                    val top = y + h * 0.12f
                    canvas.drawLine(cx - half, top, cx + half, top, p)
                    // The stem stops at the dial's top edge so it joins the circle without
                    // crossing into it.
                    canvas.drawLine(cx, top, cx, dialY - r, p)
                    canvas.drawCircle(cx, dialY, r, p)
                    canvas.drawLine(cx, dialY, cx, dialY - r * 0.55f, p)
                    canvas.drawLine(cx, dialY, cx + half, dialY + r * 0.22f, p)
                }
                IconKind.TRASH -> {
                    canvas.drawLine(
                        x + w * 0.18f,
                        y + h * 0.26f,
                        x + w * 0.82f,
                        y + h * 0.26f,
                        p
                    )
                    canvas.drawLine(x + w * 0.38f, y + h * 0.16f, x + w * 0.62f, y + h * 0.16f, p)
                    val path = Path()
                    // The path is left open; its top ends at 0.26, the same height as the lid
                    // line.
                    path.moveTo(x + w * 0.26f, y + h * 0.26f)
                    path.lineTo(x + w * 0.32f, y + h * 0.84f)
                    path.lineTo(x + w * 0.68f, y + h * 0.84f)
                    path.lineTo(x + w * 0.74f, y + h * 0.26f)
                    canvas.drawPath(path, p)
                    canvas.drawLine(x + w * 0.44f, y + h * 0.44f, x + w * 0.44f, y + h * 0.68f, p)
                    canvas.drawLine(x + w * 0.56f, y + h * 0.44f, x + w * 0.56f, y + h * 0.68f, p)
                }
                IconKind.FONTS -> {
                    val path = Path()
                    path.moveTo(x + w * 0.16f, y + h * 0.78f)
                    path.lineTo(x + w * 0.38f, y + h * 0.22f)
                    path.lineTo(x + w * 0.60f, y + h * 0.78f)
                    canvas.drawPath(path, p)
                    canvas.drawLine(
                        x + w * 0.24f,
                        y + h * 0.60f,
                        x + w * 0.52f,
                        y + h * 0.60f,
                        p
                    )
                    canvas.drawCircle(x + w * 0.74f, y + h * 0.64f, minOf(w, h) * 0.14f, p)
                    // For square bounds the stem at 0.88 equals circle centre 0.74 plus radius
                    // 0.14, so it touches the circle's right edge.
                    canvas.drawLine(x + w * 0.88f, y + h * 0.50f, x + w * 0.88f, y + h * 0.78f, p)
                }
            }
        }

        /**
         * Replaces the alpha of the constructor colour on the single paint, so every stroke
         * changes together.
         */
        override fun setAlpha(alpha: Int) {
            strokePaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            strokePaint.colorFilter = colorFilter
        }

        /**
         * Only strokes are drawn and the rest of the bounds stays transparent.
         */
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    // ================================================================
    //  Attach
    // ================================================================

    /** Waits for the activity root to have a real size before pinning the bubble. */
    class AttachBubbleListener(
        private val root: ViewGroup,
        private val placeBubble: () -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Layout can report a zero size first; the listener stays registered until both sides are
         * positive.
         */
        override fun onGlobalLayout() {
            val ready = root.width > 0 && root.height > 0
            if (!ready) return
            // Removed before placing so later layout passes do not place the bubble again.
            root.viewTreeObserver.removeOnGlobalLayoutListener(this)
            placeBubble()
        }
    }

    class CollapseAnimatorListener(
        private val panelContent: View?,
        private val bg: GradientDrawable,
        private val endRadius: Float,
        private val lp: ViewGroup.LayoutParams,
        private val endSize: Int,
        private val bubble: FrameLayout,
        private val targetX: Float,
        private val targetY: Float,
        private val iconView: View,
        private val onCollapsed: (() -> Unit)?
    ) : AnimatorListenerAdapter() {
        /**
         * Snaps the bubble to its final collapsed state: panel content removed, stroke cleared,
         * corner radius and size set, position moved to the target.
         */
        override fun onAnimationEnd(animation: Animator) {
            panelContent?.let { bubble.removeView(it) }
            bg.setStroke(0, Color.TRANSPARENT)
            bg.cornerRadius = endRadius
            lp.width = endSize
            lp.height = endSize
            bubble.x = targetX
            bubble.y = targetY
            iconView.alpha = 1f
            iconView.rotation = 0f
            // Size changes in lp apply only after requestLayout; the outline is refreshed for the
            // new radius, and onCollapsed runs last.
            bubble.requestLayout()
            bubble.invalidateOutline()
            onCollapsed?.invoke()
        }
    }

    /**
     * selectedIdx is a mutable box and the lists are shared, so selection state persists across
     * edits without copying.
     */
    class FontsTextWatcher(
        private val textInput: EditText,
        private val tr: Boolean,
        private val rowCards: ArrayList<LinearLayout?>,
        private val selectedIdx: Ref.IntRef,
        private val previewViews: ArrayList<TextView?>,
        private val styles: List<FontsOptions.FontsPair?>,
        private val palette: Palette,
        private val tools: ChatFloatingTools,
        private val activity: Activity
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * At this point the edit is already applied, so updateSelectionUi receives textInput
         * holding the new text.
         */
        override fun afterTextChanged(s: Editable?) {
            updateSelectionUi(
                textInput, tr, rowCards, selectedIdx, previewViews,
                styles, palette, tools, activity
            )
        }
    }

    /**
     * Pairs a display title with its body text, both plain strings.
     */
    data class SnippetItem(val title: String, val body: String)

    companion object {
        /** The bubble's size; the panel morphs out of it and back. */
        const val BUBBLE_DP = 52f

        fun dp(activity: Activity, value: Float): Int = IOS27Theme.dp(activity, value)

        fun dpf(activity: Activity, value: Float): Float = value * activity.resources.displayMetrics.density

        fun isTurkish(activity: Activity): Boolean = activity.resources.configuration.locales[0].language == "tr"

        private fun hostView(activity: Activity, name: String): View? =
            activity.findViewById(activity.resources.getIdentifier(name, "id", activity.packageName))

        /** The host chat's text entry. */
        fun getChatEntry(activity: Activity): EditText? = hostView(activity, "entry") as? EditText

        /** Puts the text at the entry's cursor; without an entry it goes to the clipboard. */
        fun insertToChat(activity: Activity, text: String) {
            val entry = getChatEntry(activity)
            if (entry == null) {
                (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", text))
                Toast.makeText(activity, if (isTurkish(activity)) "Panoya kopyaland\u0131" else "Copied to clipboard", Toast.LENGTH_SHORT).show()
                return
            }
            val start = minOf(entry.selectionStart, entry.selectionEnd).coerceAtLeast(0)
            val end = maxOf(entry.selectionStart, entry.selectionEnd).coerceAtLeast(0)
            entry.text.replace(start, end, text)
            entry.requestFocus()
        }

        /** Writes the text into the chat's entry, presses the chat's send button and puts the user's draft back; false when the chat has none. */
        fun sendToChat(activity: Activity, text: String): Boolean {
            val entry = getChatEntry(activity)
            val send = hostView(activity, "send")
            if (entry == null || send == null) {
                Toast.makeText(activity, if (isTurkish(activity)) "Mesaj kutusu bulunamad\u0131" else "Message input not found", Toast.LENGTH_SHORT).show()
                return false
            }
            val draft = entry.text.toString()
            entry.setText(text)
            return send.performClick().also { entry.setText(draft); entry.setSelection(draft.length) }
        }

        private fun snippetStore(activity: Activity) = activity.getSharedPreferences("wp_chat_floating_tools", Context.MODE_PRIVATE)

        fun loadSnippets(activity: Activity): MutableList<SnippetItem> {
            val json = JSONArray(snippetStore(activity).getString("snippets", null) ?: "[]")
            return MutableList(json.length()) { json.getJSONObject(it).run { SnippetItem(optString("title"), optString("body")) } }
        }

        fun saveSnippets(activity: Activity, list: List<SnippetItem>) {
            val json = JSONArray(list.map { JSONObject().put("title", it.title).put("body", it.body) })
            snippetStore(activity).edit().putString("snippets", json.toString()).apply()
        }

        fun applyChipStyle(chip: TextView, selected: Boolean, palette: Palette, activity: Activity) {
            chip.background = GradientDrawable().apply {
                cornerRadius = dpf(activity, 16f)
                setColor(if (selected) palette.accent else palette.fieldBg)
                setStroke(maxOf(1, dp(activity, 1f)), if (selected) palette.accent else palette.fieldStroke)
            }
            chip.setTextColor(if (selected) Color.WHITE else palette.textPrimary)
        }

        /** A round button of [sizeDp] showing the icon (an [IconKind] ordinal + 1) in [fg], drawn [strokeDp] wide. */
        fun makeCircleIconButton(
            activity: Activity, sizeDp: Float, padDp: Float, icon: Int, bg: Int, fg: Int, strokeDp: Float, onClick: () -> Unit,
        ): View = ImageView(activity).apply {
            val size = dp(activity, sizeDp)
            val pad = dp(activity, padDp)
            layoutParams = LinearLayout.LayoutParams(size, size)
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(bg) }
            setImageDrawable(VectorIconDrawable(icon, dpf(activity, strokeDp), fg))
            setOnClickListener { onClick() }
        }

        /** A tool's dialog: a card with the title and a close button; returns the dialog and the card to fill. */
        fun toolDialog(tools: ChatFloatingTools, activity: Activity, title: String): Pair<Dialog, LinearLayout> {
            val p = tools.paletteFor(activity)
            val dialog = Dialog(activity).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
            val pad = dp(activity, 18f)
            val card = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(pad, pad, pad, pad)
                background = GradientDrawable().apply { setColor(p.surface); cornerRadius = dpf(activity, 24f) }
                addView(LinearLayout(activity).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    addView(TextView(activity).apply {
                        text = title
                        textSize = 18f
                        typeface = Typeface.DEFAULT_BOLD
                        setTextColor(p.textPrimary)
                    }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    addView(makeCircleIconButton(activity, 28f, 7f, 2, p.closeBg, p.textSecondary, 1.9f, ChatFloatingToolsDismiss(dialog, 0)))
                })
            }
            dialog.setContentView(ScrollView(activity).apply { addView(card) })
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(minOf(dp(activity, 380f), activity.resources.displayMetrics.widthPixels * 9 / 10), ViewGroup.LayoutParams.WRAP_CONTENT)
            return dialog to card
        }

        fun field(activity: Activity, palette: Palette, hint: String, number: Boolean = false): EditText = EditText(activity).apply {
            this.hint = hint
            if (number) inputType = InputType.TYPE_CLASS_NUMBER
            setTextColor(palette.textPrimary)
            setHintTextColor(palette.textSecondary)
            val pad = dp(activity, 12f)
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(palette.fieldBg)
                cornerRadius = dpf(activity, 14f)
                setStroke(maxOf(1, dp(activity, 1f)), palette.fieldStroke)
            }
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = dp(activity, 10f) }
        }

        /**
         * A row of chips, one per value: a tap puts the value into [target] (an IntRef with classId 0, else an
         * EditText) and marks that chip; [selected] is the chip marked at first.
         */
        fun chipRow(activity: Activity, palette: Palette, values: List<Int>, label: (Int) -> String, target: Any, classId: Int, selected: Int = -1) =
            LinearLayout(activity).apply {
                val chips = ArrayList<TextView>()
                values.forEachIndexed { i, value ->
                    chips += TextView(activity).apply {
                        text = label(value)
                        gravity = Gravity.CENTER
                        val pad = dp(activity, 8f)
                        setPadding(pad, pad, pad, pad)
                        applyChipStyle(this, i == selected, palette, activity)
                        setOnClickListener(ChatFloatingToolsChipClickListener(target, value, chips, i, palette, activity, classId))
                    }
                    addView(chips[i], LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                        marginEnd = if (i < values.size - 1) dp(activity, 6f) else 0
                    })
                }
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { topMargin = dp(activity, 10f) }
            }

        /** Two tabs over [first] and [second] (below them in [card]); the first is open at first. */
        fun tabs(activity: Activity, palette: Palette, card: LinearLayout, firstLabel: String, first: LinearLayout, secondLabel: String, second: LinearLayout) {
            val selected = Ref.IntRef()
            val firstTab = TextView(activity).apply { text = firstLabel }
            val secondTab = TextView(activity).apply { text = secondLabel }
            card.addView(LinearLayout(activity).apply {
                for (tab in listOf(firstTab, secondTab)) {
                    tab.gravity = Gravity.CENTER
                    val pad = dp(activity, 8f)
                    tab.setPadding(pad, pad, pad, pad)
                    applyChipStyle(tab, tab === firstTab, palette, activity)
                    addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { if (tab === firstTab) marginEnd = dp(activity, 6f) })
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(activity, 12f) })
            firstTab.setOnClickListener(ChatFloatingToolsTabClickListener(selected, firstTab, palette, activity, secondTab, first, second, 0))
            secondTab.setOnClickListener(ChatFloatingToolsTabClickListener(selected, firstTab, palette, activity, secondTab, first, second, 1))
            first.orientation = LinearLayout.VERTICAL
            second.orientation = LinearLayout.VERTICAL
            second.visibility = View.GONE
            card.addView(first)
            card.addView(second)
        }

        fun actionButton(activity: Activity, palette: Palette, text: String, onClick: () -> Unit): TextView = TextView(activity).apply {
            this.text = text
            gravity = Gravity.CENTER
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(Color.WHITE)
            val pad = dp(activity, 12f)
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply { setColor(palette.accent); cornerRadius = dpf(activity, 22f) }
            setOnClickListener { onClick() }
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = dp(activity, 14f) }
        }
    }
}
