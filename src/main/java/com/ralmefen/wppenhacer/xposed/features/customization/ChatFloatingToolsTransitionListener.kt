/*
 * Per-frame update for a ValueAnimator that collapses a container. The fraction is clamped to 0..1
 * before use, and width, position and corner radius are interpolated from their start values to
 * their end values. The fill moves from the palette surface colour to endColor, and the stroke
 * fades to transparent. An optional fadingView shrinks and fades out. The icon fades and rotates
 * back in only when the shared state's taskKind is 1.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

internal class ChatFloatingToolsTransitionListener(
    private val params: ViewGroup.LayoutParams,
    private val startWidth: Int,
    private val endWidth: Int,
    private val startHeight: Int,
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
    private val endColor: Int,
    private val strokeWidth: Int,
    private val fadingView: View?,
    private val state: ChatFloatingTools.ActivityState,
    private val iconView: View
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = (animation.animatedValue as Float).coerceIn(0f, 1f)
        val width = (startWidth + (endWidth - startWidth) * fraction).toInt()
        // Height also moves toward endWidth, so the view ends as an endWidth-by-endWidth square.
        val height = (startHeight + (endWidth - startHeight) * fraction).toInt()
        // Both sides are floored at endWidth, so the view is never smaller than the final square
        // during the transition.
        params.width = if (width < endWidth) endWidth else width
        params.height = if (height < endWidth) endWidth else height
        layout.x = startX + (endX - startX) * fraction
        layout.y = startY + (endY - startY) * fraction
        drawable.cornerRadius = startRadius + (endRadius - startRadius) * fraction
        drawable.setColor(evaluator.evaluate(fraction, palette.surface, endColor) as Int)
        drawable.setStroke(strokeWidth, evaluator.evaluate(fraction, palette.surfaceStroke, 0x00000000) as Int)
        fadingView?.apply {
            // The faded view is gone by fraction 0.4. Its scale drops linearly to 0.86 at the end.
            alpha = (1f - fraction * 2.5f).coerceIn(0f, 1f)
            val collapseScale = 1f - fraction * 0.14f
            scaleX = collapseScale
            scaleY = collapseScale
        }
        if (state.taskKind == 1) {
            // The icon appears only after fraction 0.35. For example, 0.675 gives alpha 0.5 and
            // rotation 14.6 degrees, heading toward 0.
            iconView.alpha = ((fraction - 0.35f) / 0.65f).coerceIn(0f, 1f)
            iconView.rotation = (1f - fraction) * 45f
        }
        // The layout params were changed in place, so a layout pass and an outline refresh are
        // needed for the new size and radius to show.
        layout.requestLayout()
        layout.invalidateOutline()
    }
}
