package com.ralmefen.wppenhacer.xposed.features.customization

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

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
