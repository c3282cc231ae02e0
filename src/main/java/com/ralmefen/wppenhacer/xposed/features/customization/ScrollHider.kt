package com.ralmefen.wppenhacer.xposed.features.customization

import android.view.View
import android.view.ViewGroup

/**
 * Hides or shows the bar container and the liquid overlay together.
 */
class ScrollHider(
    val container: ViewGroup,
    val bar: ViewGroup,
    val fade: Boolean,
    var liquid: LiquidGlassController?
) {
    var tracking = false
    var lastY = 0f
    var accumulated = 0f
    var hidden = false
        set(value) {
            field = value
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
                    // With animating false and frameRunner removed, the physics loop stops.
                    removeCallbacks(frameRunner)
                    invalidate()
                }
            }

            if (fade) {
                if (!value) {
                    // Both views are made visible before fading in, because a fade-out leaves them
                    // GONE.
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
                // Moving down by the height plus the bottom margin takes the bar fully past its
                // bottom edge.
                val target = if (value) (container.height + bottom).toFloat() else 0f
                container.animate().translationY(target).setDuration(220L).start()
                overlay?.animate()?.translationY(target)?.setDuration(220L)?.start()
            }
        }
}
