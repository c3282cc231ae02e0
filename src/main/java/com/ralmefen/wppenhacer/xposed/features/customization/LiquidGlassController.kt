package com.ralmefen.wppenhacer.xposed.features.customization

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import kotlin.math.abs

class LiquidGlassController(
    val rootView: FrameLayout,
    val container: ViewGroup,
    val bar: ViewGroup,
    enabled: Boolean,
    style: Int
) {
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
    var cachedTabs: List<View> = emptyList()//Tabs of the bar found by the last scan
    var dispatchingSynthetic = false//Set while a synthetic cancel event is being dispatched

    val overlayView: FloatingBottomBar.LiquidLensView = FloatingBottomBar.LiquidLensView(
        bar.context, rootView, container, bar, enabled, style
    )

    /**
     * Fires after the hold delay. It bails out if tracking ended, the bar detached, or no pointer
     * position was recorded (lastRawX still at or below 0).
     */
    val holdRunnable = Runnable {
        val cb = lastCallback ?: return@Runnable
        if (!tracking || detached || lastRawX <= 0f) return@Runnable
        if (cachedTabs.size >= 2) enterDragMode(lastRawX, cb)
    }

    fun enterDragMode(rawX: Float, cb: Window.Callback?) {
        // Drag mode needs at least two tabs to move between, and calling this again while already
        // dragging does nothing.
        if (dragging || cachedTabs.size < 2) return
        dragging = true
        val tabWs = overlayView.tabWidths
        overlayView.isDragging = true
        val localX = overlayView.rawXToLocal(rawX)
        val idx = overlayView.nearestTabIndex(localX)
        overlayView.curX = localX
        overlayView.targetX = localX
        overlayView.velX = 0f
        // If nearestTabIndex falls outside tabWidths, the lens keeps its current width.
        if (idx in tabWs.indices) {
            overlayView.curW = tabWs[idx]
            overlayView.targetW = tabWs[idx]
        }
        overlayView.velW = 0f
        overlayView.stretch = -0.08f
        overlayView.velStretch = 1.6f
        overlayView.pointerVelX = 0f
        overlayView.lastPointerX = localX
        overlayView.lastPointerTimeMs = SystemClock.uptimeMillis()
        overlayView.targetDrag = 1f
        val overlayLoc = overlayView.overlayWinLoc
        val rootLoc = overlayView.rootWinLoc
        val barLoc = overlayView.barWinLoc
        val rv = overlayView.rootView
        val bar = overlayView.bar
        try {
            val w = overlayView.width; val h = overlayView.height
            // A zero-sized or detached overlay skips the snapshot, but physics and the cancel
            // below still run.
            if (w > 0 && h > 0 && overlayView.isAttachedToWindow) {
                // The previous bitmap is reused only when its size still matches, so a resize
                // allocates a new one.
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
                // Maps root-relative child positions into overlay space. With root at window y=100
                // and overlay at y=1800, this shifts by -1700.
                canvas.translate((rootLoc[0] - overlayLoc[0]).toFloat(), (rootLoc[1] - overlayLoc[1]).toFloat())
                for (j in 0 until rv.childCount) {
                    val sib = rv.getChildAt(j)
                    // The overlay and its container are left out so the lens never samples itself.
                    if (sib === overlayView || sib === overlayView.container) continue
                    if (sib.visibility != View.VISIBLE) continue
                    canvas.save()
                    canvas.translate(sib.left + sib.translationX, sib.top + sib.translationY)
                    try {
                        // A failing sibling is skipped so the rest of the snapshot still draws.
                        sib.draw(canvas)
                    } catch (_: Throwable) {
                    }
                    canvas.restore()
                }
                canvas.restore()
                canvas.save()
                // The bar is drawn last, on top of the root content, at its own window offset.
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
        overlayView.startPhysics()
        lastHoveredIdx = idx
        this.bar.performHapticFeedback(
            HapticFeedbackConstants.LONG_PRESS,
            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
        )
        // The window receives ACTION_CANCEL so views holding the press stop handling it. The flag
        // marks this event as synthetic while it is dispatched.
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

    companion object {
        @JvmStatic
        fun findTabViews(barRoot: ViewGroup): ArrayList<View> {
            // A single wrapping child holds the tabs directly
            val actionItemsGroup =
                if (barRoot.childCount == 1 && barRoot.getChildAt(0) is ViewGroup) barRoot.getChildAt(0) as ViewGroup
                else findHorizontalMenuGroup(barRoot) ?: barRoot
            // Only visible children with a laid-out width count as tabs.
            val tabs = ArrayList<View>()
            var i = 0
            while (i < actionItemsGroup.childCount) {
                val child = actionItemsGroup.getChildAt(i)
                if (child.visibility == View.VISIBLE && child.width > 0) tabs.add(child)
                i++
            }
            // Sorting by left makes list indices follow on-screen left-to-right order.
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
            // Falls back to the first tab when nothing is selected, including for an empty list.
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
            var validChildCount = 0
            for (i in 0 until parent!!.childCount) {
                val child = parent.getChildAt(i)
                if (child.visibility == View.VISIBLE && child.width > 0) validChildCount++
            }
            // Two to six visible children count as a menu row only if the first two are spaced
            // further apart horizontally than vertically.
            if (validChildCount in 2..6) {
                val c0 = parent.getChildAt(0)
                val c1 = parent.getChildAt(1)
                if (abs((c1.left - c0.left).toDouble()) > abs((c1.top - c0.top).toDouble())) return parent
            }
            // Otherwise the search goes depth-first and returns the first matching descendant
            // group.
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
