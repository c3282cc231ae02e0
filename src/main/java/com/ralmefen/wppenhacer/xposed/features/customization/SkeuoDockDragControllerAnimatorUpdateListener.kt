/*
 * Drives a glow sweep from a ValueAnimator: each frame writes the animated x into both the
 * controller and its dock drawable, sets a fixed width and full intensity, then asks the drawable
 * to redraw.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import com.ralmefen.wppenhacer.xposed.features.customization.FloatingBottomBar.SkeuoDockDragController

class SkeuoDockDragControllerAnimatorUpdateListener(
    val controller: SkeuoDockDragController,
    val glowWidth: Float
) : android.animation.ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: android.animation.ValueAnimator) {
        // The animator must produce Float values, or this cast throws ClassCastException.
        val animatedX = animator.animatedValue as Float
        controller.currentGlowX = animatedX
        controller.dockDrawable.glowX = animatedX
        controller.dockDrawable.glowWidth = glowWidth
        controller.dockDrawable.glowIntensity = 1.0f
        controller.dockDrawable.invalidateSelf()
    }
}
