/*
 * Intercepts a window's callback calls through a dynamic proxy and inspects only
 * `dispatchTouchEvent`. Each touch event is offered in turn to the liquid-glass controller, the
 * skeuomorphic dock controller and the scroll hider, all read from the shared hub. A controller
 * that claims the gesture returns true, so the real callback and any later handlers never see that
 * event. Events nobody claims fall through to reflective forwarding. Gesture state (tracking,
 * dragging, down coordinates, hovered index) lives in fields on the controllers and is carried
 * from DOWN through MOVE to UP or CANCEL, so it relies on events arriving in gesture order.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.Window
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import kotlin.math.abs

/** Proxies a [Window.Callback], feeding touch events to the bottom bar controllers before forwarding every call. */
class WindowTouchDispatcher(
    private val hub: FloatingBottomBar.WindowTouchHub,
    private val callback: Window.Callback
) : InvocationHandler {
    /**
     * Runs for every `Window.Callback` method. Only `dispatchTouchEvent` whose first argument is a
     * `MotionEvent` is inspected; every other call goes straight to the forwarding at the end.
     */
    override fun invoke(proxy: Any?, method: Method, args: Array<Any>?): Any? {
        if (method.name == "dispatchTouchEvent" && args != null && args.isNotEmpty()) {
            val event = args[0] as? MotionEvent
            if (event != null) {
                // A null controller skips its block entirely. Controllers are read once per event.
                val liquid = hub.liquidController
                // The labeled block lets `return@liquidTouch` abandon liquid handling while still
                // letting the skeuo and scroll-hider handlers see the event.
                run liquidTouch@{
                    if (liquid != null) {
                        val slop = liquid.touchSlop
                        val container = liquid.container
                        val overlay = liquid.overlayView
                        val tabWidths = overlay.tabWidths
                        val pendingHold = liquid.holdRunnable
                        val handler = liquid.handler
                        val bar = liquid.bar

                        // Events are ignored while `dispatchingSynthetic` is set, so events the
                        // controller injects itself are not reprocessed. The bar and container
                        // must be showing, with the container shifted down no more than 12 px.
                        if (!liquid.dispatchingSynthetic &&
                            bar.isAttachedToWindow &&
                            bar.visibility == View.VISIBLE &&
                            container.visibility == View.VISIBLE &&
                            container.translationY <= 12f
                        ) {
                            when (event.actionMasked) {
                                MotionEvent.ACTION_DOWN -> {
                                    // A new gesture cancels any hold task left from the previous
                                    // one and clears drag mode.
                                    handler.removeCallbacks(pendingHold)
                                    liquid.dragging = false

                                    val loc = IntArray(2)
                                    bar.getLocationOnScreen(loc)
                                    // The hit area extends 6 dp past each edge. At density 3 the
                                    // pad is 18 px, so a bar at x=100 that is 500 px wide accepts
                                    // rawX from 82 to 618.
                                    val pad = 6f * bar.resources.displayMetrics.density
                                    liquid.tracking =
                                        event.rawX >= loc[0] - pad && event.rawX <= loc[0] + bar.width + pad &&
                                            event.rawY >= loc[1] - pad && event.rawY <= loc[1] + bar.height + pad

                                    if (liquid.tracking) {
                                        liquid.lastCallback = callback
                                        liquid.downRawX = event.rawX
                                        liquid.downRawY = event.rawY
                                        liquid.lastRawX = event.rawX
                                        // The tab list is cached at DOWN and reused by MOVE and UP
                                        // for haptics and clicks. Fewer than two tabs drops
                                        // tracking.
                                        liquid.cachedTabs = FloatingBottomBar.LiquidGlassController.findTabViews(bar)
                                        if (liquid.cachedTabs.size >= 2) {
                                            val tabs = liquid.cachedTabs
                                            val index = FloatingBottomBar.LiquidGlassController.findSelectedIndex(tabs)
                                            overlay.syncBounds(index, tabs)
                                            // The hold task fires after 115 ms unless a vertical
                                            // scroll, the start of a drag, or UP/CANCEL removes it
                                            // first.
                                            handler.postDelayed(pendingHold, 115L)
                                        } else {
                                            liquid.tracking = false
                                        }
                                    }
                                }

                                MotionEvent.ACTION_MOVE -> {
                                    if (!liquid.tracking) return@liquidTouch
                                    liquid.lastRawX = event.rawX
                                    val dx = event.rawX - liquid.downRawX
                                    val dy = event.rawY - liquid.downRawY

                                    if (!liquid.dragging) {
                                        // The vertical test runs first. With slop 24, dy=40 and
                                        // dx=20 give 40 > 33.6 and 40 > 26, so the gesture is
                                        // treated as a scroll and released. Otherwise dx must
                                        // exceed half the slop and |dy| to enter drag mode.
                                        if (abs(dy) > slop * 1.4f && abs(dy) > abs(dx) * 1.3f) {
                                            handler.removeCallbacks(pendingHold)
                                            liquid.tracking = false
                                            return@liquidTouch
                                        }
                                        if (abs(dx) > slop * 0.5f && abs(dx) > abs(dy)) {
                                            handler.removeCallbacks(pendingHold)
                                            liquid.enterDragMode(event.rawX, callback)
                                        }
                                    }

                                    // While dragging, pointer velocity is smoothed. dt is floored
                                    // at 4 ms and converted to seconds. The raw velocity is
                                    // clamped to ±6000·density px/s and blended 45% old with 55%
                                    // new. Example: old 0, 10 px in 8 ms gives 1250 px/s, blended
                                    // to 687.5.
                                    if (liquid.dragging) {
                                        val rx = overlay.rawXToLocal(event.rawX)
                                        val now = SystemClock.uptimeMillis()
                                        val dt = (now - overlay.lastPointerTimeMs).coerceAtLeast(4L) / 1000f
                                        overlay.pointerVelX =
                                            overlay.pointerVelX * 0.45f +
                                                ((rx - overlay.lastPointerX) / dt).coerceIn(-6000f * overlay.density, 6000f * overlay.density) * 0.55f
                                        overlay.lastPointerX = rx
                                        overlay.lastPointerTimeMs = now

                                        // The indicator target follows the finger, takes the
                                        // hovered tab's width, and `startPhysics` animates toward
                                        // it.
                                        overlay.targetX = rx
                                        val idx = overlay.nearestTabIndex(rx)
                                        if (idx in tabWidths.indices) {
                                            overlay.targetW = tabWidths[idx]
                                        }
                                        overlay.startPhysics()

                                        // A haptic tick fires only when the hovered index changes
                                        // to a valid cached tab.
                                        if (idx != liquid.lastHoveredIdx && idx in liquid.cachedTabs.indices) {
                                            liquid.lastHoveredIdx = idx
                                            bar.performHapticFeedback(
                                                HapticFeedbackConstants.CLOCK_TICK,
                                                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                                            )
                                        }
                                        // Consuming every drag move keeps the views underneath
                                        // from also scrolling or pressing.
                                        return true
                                    }
                                }

                                MotionEvent.ACTION_UP,
                                MotionEvent.ACTION_CANCEL -> {
                                    // The hold task is removed on both UP and CANCEL, even when
                                    // not tracking.
                                    handler.removeCallbacks(pendingHold)
                                    if (liquid.tracking) {
                                        liquid.tracking = false
                                        liquid.lastCallback = null

                                        if (liquid.dragging) {
                                            liquid.dragging = false

                                            // On release the landing point is projected ahead by
                                            // `overlay.velX` × 0.045. At 1000 px/s that is 45 px
                                            // past the finger. The indicator snaps to the nearest
                                            // tab's center and width.
                                            val raw = event.rawX
                                            val centers = overlay.tabCenters
                                            overlay.isDragging = false
                                            overlay.targetDrag = 0f
                                            val rawLocal = overlay.rawXToLocal(raw)
                                            val projected = rawLocal + overlay.velX * 0.045f
                                            val idx = overlay.nearestTabIndex(projected)
                                            if (idx in centers.indices) {
                                                overlay.targetX = centers[idx]
                                                overlay.targetW = tabWidths[idx]
                                            }
                                            overlay.pointerVelX = 0f
                                            overlay.startPhysics()

                                            // Only UP clicks the chosen tab and schedules
                                            // `LiquidGlassTask` kind 0 after 85 ms. CANCEL just
                                            // snaps. Either way the event is consumed; a tap
                                            // without a drag falls through so the tab handles it
                                            // normally.
                                            if (event.actionMasked == MotionEvent.ACTION_UP &&
                                                idx in liquid.cachedTabs.indices
                                            ) {
                                                liquid.cachedTabs[idx].performClick()
                                                bar.postDelayed(
                                                    FloatingBottomBar.LiquidGlassController.LiquidGlassTask(liquid, 0),
                                                    85L
                                                )
                                            }
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Unlike the liquid handler, this one needs only the bar to be attached, shown and
                // non-zero width. It reuses the controller's `loc` array.
                val skeuo = hub.skeuoController
                run skeuoTouch@{
                    if (skeuo != null) {
                        val bar = skeuo.bar
                        val loc = skeuo.loc
                        if (bar.isAttachedToWindow && bar.isShown && bar.width > 0) {
                            when (event.actionMasked) {
                                MotionEvent.ACTION_DOWN -> {
                                    bar.getLocationOnScreen(loc)
                                    // The hit test uses the bar's exact bounds, with no padding.
                                    val insideBar =
                                        event.rawX >= loc[0] &&
                                            event.rawX <= loc[0] + bar.width &&
                                            event.rawY >= loc[1] &&
                                            event.rawY <= loc[1] + bar.height

                                    skeuo.tracking = insideBar
                                    skeuo.dragging = false
                                    if (insideBar) {
                                        skeuo.downX = event.rawX
                                        skeuo.downY = event.rawY
                                        // Seeding the hovered index with the selected tab means
                                        // the first tick comes only when the finger reaches a
                                        // different tab.
                                        skeuo.hoveredIdx = skeuo.lastSelectedIdx
                                    }
                                }

                                MotionEvent.ACTION_MOVE -> {
                                    if (!skeuo.tracking) return@skeuoTouch
                                    val dx = abs(event.rawX - skeuo.downX)
                                    val dy = abs(event.rawY - skeuo.downY)

                                    if (!skeuo.dragging) {
                                        // Dragging begins once dx exceeds 0.75·slop and 0.8·dy.
                                        // With slop 24, dx=20 and dy=20 pass (20 > 18, 20 > 16).
                                        // Below that the move passes through unconsumed.
                                        if (dx <= skeuo.touchSlop * 0.75f || dx <= dy * 0.8f) return@skeuoTouch
                                        skeuo.dragging = true
                                        skeuo.anim?.cancel()

                                        // A CANCEL copy goes directly to the real callback so
                                        // views that already got DOWN drop their press. It does
                                        // not pass back through this handler. Exceptions are
                                        // ignored and the copy is recycled.
                                        val cancel = MotionEvent.obtain(event)
                                        cancel.action = MotionEvent.ACTION_CANCEL
                                        try {
                                            callback.dispatchTouchEvent(cancel)
                                        } catch (_: Throwable) {
                                        }
                                        cancel.recycle()
                                    }

                                    // The location is re-read on every move because the bar may
                                    // have shifted since DOWN.
                                    bar.getLocationOnScreen(loc)
                                    val tabs = skeuo.findTabs()
                                    // Once dragging, moves are consumed even when no tabs are
                                    // found.
                                    if (tabs.isEmpty()) return true

                                    val first = skeuo.tabCenterInBar(tabs.first())
                                    val last = skeuo.tabCenterInBar(tabs.last())
                                    // The glow center is clamped between the first and last tab
                                    // centers. With centers 60 and 540, a finger at local x=600
                                    // yields 540. The width comes from the first tab, floored at
                                    // 1.
                                    val centerX = (event.rawX - loc[0]).coerceIn(first, last)
                                    val tabW = tabs.first().width.toFloat().coerceAtLeast(1f)

                                    skeuo.currentGlowX = centerX
                                    skeuo.currentTabW = tabW
                                    // The glow is drawn 8% wider than a tab, at intensity 1.15.
                                    // `invalidateSelf` makes it redraw.
                                    val glow = skeuo.dockDrawable.apply {
                                        glowX = centerX
                                        glowWidth = tabW * 1.08f
                                        glowIntensity = 1.15f
                                    }
                                    glow.invalidateSelf()

                                    val idx = skeuo.nearestTabIndex(tabs, centerX)
                                    if (idx != skeuo.hoveredIdx) {
                                        skeuo.hoveredIdx = idx
                                        bar.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                                    }
                                    return true
                                }

                                MotionEvent.ACTION_UP,
                                MotionEvent.ACTION_CANCEL -> {
                                    // After a drag, x is clamped to the bar, the nearest tab
                                    // becomes selected, and the glow moves there. Only UP performs
                                    // the click, and the event is consumed.
                                    if (skeuo.tracking) {
                                        val wasDragging = skeuo.dragging
                                        skeuo.tracking = false
                                        skeuo.dragging = false

                                        if (wasDragging) {
                                            val tabs = skeuo.findTabs()
                                            if (tabs.isNotEmpty()) {
                                                bar.getLocationOnScreen(loc)
                                                val x = (event.rawX - loc[0]).coerceIn(0f, bar.width.toFloat())
                                                val idx = skeuo.nearestTabIndex(tabs, x)
                                                skeuo.lastSelectedIdx = idx
                                                skeuo.moveGlowToTab(idx, tabs, true)

                                                if (event.actionMasked == MotionEvent.ACTION_UP) {
                                                    tabs[idx].performClick()
                                                }
                                            }
                                            return true
                                        }

                                        // A release without a drag is not consumed. It schedules
                                        // restore tasks 0 and 1 at 45 ms and 160 ms.
                                        bar.postDelayed(
                                            FloatingBottomBar.SkeuoDockDragController.SkeuoRestoreTask(skeuo, 0),
                                            45L
                                        )
                                        bar.postDelayed(
                                            FloatingBottomBar.SkeuoDockDragController.SkeuoRestoreTask(skeuo, 1),
                                            160L
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // The scroll hider is reached only when no earlier handler returned true, and it
                // never consumes an event.
                val scrollHider = hub.scrollHider
                if (scrollHider != null) {
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            val loc = IntArray(2)
                            val bar = scrollHider.bar
                            bar.getLocationOnScreen(loc)
                            val insideBar =
                                event.rawX >= loc[0] &&
                                    event.rawX <= loc[0] + bar.width &&
                                    event.rawY >= loc[1] &&
                                    event.rawY <= loc[1] + bar.height

                            // Only gestures that begin outside the bar are tracked, so dragging on
                            // the bar never toggles it.
                            scrollHider.tracking = !insideBar
                            scrollHider.lastY = event.rawY
                            scrollHider.accumulated = 0f
                        }

                        MotionEvent.ACTION_MOVE -> {
                            if (scrollHider.tracking) {
                                val dy = event.rawY - scrollHider.lastY
                                scrollHider.lastY = event.rawY
                                // A reversal of direction (dy opposite in sign to the running
                                // total) resets the accumulator before adding dy.
                                if (dy * scrollHider.accumulated < 0f) scrollHider.accumulated = 0f
                                scrollHider.accumulated += dy

                                // The threshold is 24 dp. At density 2 it is 48 px, so upward
                                // moves of 30 then 20 reach -50 and set `hidden`. Downward
                                // movement past +48 clears it.
                                val threshold = 24f * scrollHider.container.resources.displayMetrics.density
                                if (scrollHider.accumulated < -threshold && !scrollHider.hidden) {
                                    scrollHider.hidden = true
                                } else if (scrollHider.accumulated > threshold && scrollHider.hidden) {
                                    scrollHider.hidden = false
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every call, including unclaimed touch events, is forwarded to the wrapped callback. A
        // null argument list is sent as an empty array.
        return try {
            method.invoke(callback, *(args ?: emptyArray()))
        } catch (error: InvocationTargetException) {
            // The reflective wrapper is unwrapped so callers see the callback's own exception.
            throw error.targetException
        }
    }
}
