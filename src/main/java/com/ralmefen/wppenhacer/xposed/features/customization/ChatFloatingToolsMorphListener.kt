/*
 * Per-frame update for a ValueAnimator that expands a container. Each frame linearly interpolates
 * the layout params, position, corner radius, fill colour and stroke colour from their start
 * values to their end values. At the same time it fades and rotates the icon out, and fades and
 * scales the label layout in. animatedValue is cast to Float, so the animator must produce Float
 * values.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

internal class ChatFloatingToolsMorphListener(
    private val params: ViewGroup.LayoutParams,
    private val startWidth: Int,
    private val endWidth: Int,
    private val startHeight: Int,
    private val endHeight: Int,
    private val layout: FrameLayout,
    private val startX: Float,
    private val endX: Float,
    private val startY: Float,
    private val endY: Float,
    private val drawable: GradientDrawable,
    private val startRadius: Float,
    private val endRadius: Float,
    private val evaluator: ArgbEvaluator,
    private val palette: ChatFloatingTools.Palette,
    private val strokeWidth: Int,
    private val iconView: View,
    private val labelLayout: LinearLayout
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedValue as Float
        // Size and position use the raw fraction, so an overshooting interpolator can move past
        // the end values. Radius, colours and alphas use the clamped fraction.
        val clamped = fraction.coerceIn(0f, 1f)
        val w = (startWidth + (endWidth - startWidth) * fraction).toInt()
        // A negative fraction would shrink the view below its start size, so the width is floored
        // at startWidth. Height is handled the same way.
        params.width = if (w < startWidth) startWidth else w
        val h = (startHeight + (endHeight - startHeight) * fraction).toInt()
        params.height = if (h < startHeight) startHeight else h
        layout.x = startX + (endX - startX) * fraction
        layout.y = startY + (endY - startY) * fraction
        drawable.cornerRadius = (startRadius + (endRadius - startRadius) * clamped).coerceAtLeast(0f)
        // The fill goes from accent to surface, while the stroke fades in from fully transparent.
        drawable.setColor(evaluator.evaluate(clamped, palette.accent, palette.surface) as Int)
        drawable.setStroke(strokeWidth, evaluator.evaluate(clamped, 0x00000000, palette.surfaceStroke) as Int)
        // The icon is fully hidden once clamped reaches about 0.385, which is 1 / 2.6.
        iconView.alpha = (1f - clamped * 2.6f).coerceIn(0f, 1f)
        iconView.rotation = 45f * clamped
        // The label stays hidden until 0.22 and then ramps over the remaining 0.78. For example,
        // clamped 0.61 gives progress 0.5 and scale 0.92.
        val contentProgress = ((clamped - 0.22f) / 0.78f).coerceIn(0f, 1f)
        labelLayout.alpha = contentProgress
        val contentScale = 0.84f + 0.16f * contentProgress
        labelLayout.scaleX = contentScale
        labelLayout.scaleY = contentScale
        // The params were changed in place, so a layout pass is needed to apply them. The outline
        // is redrawn to match the new size and radius.
        layout.requestLayout()
        layout.invalidateOutline()
    }
}
