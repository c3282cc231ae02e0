/*
 * Styles one child view of the floating bottom bar and is applied as a function to each child in
 * turn. A child whose id is not targetId is treated as an item: icons get tint and a square size,
 * and labels get tint, hiding, text size and a vertical offset. The child with targetId is treated
 * as the selection indicator and is hidden, given an oval background or tinted, depending on the
 * style. The Ref.BooleanRef skip flags are read on every call, so the caller can switch tinting,
 * icon sizing or label hiding off between calls. Each setter is guarded by a comparison, so a
 * repeated pass changes nothing once the values already match.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralmefen.wppenhacer.xposed.utils.Utils
import kotlin.jvm.internal.Ref
import kotlin.math.abs

internal class FloatingBottomBarItemStyler(
    private val targetId: Int,
    bar: FloatingBottomBar,
    private val style: FloatingBottomBar.Style,
    private val darkIndicator: Boolean,
    private val applyTint: Boolean,
    private val tintSkip: Ref.BooleanRef,
    private val tint: android.content.res.ColorStateList?,
    private val iconSize: Int,
    private val sizeSkip: Ref.BooleanRef,
    private val labelSkip: Ref.BooleanRef,
    private val metrics: DisplayMetrics,
) : (View) -> Unit {
    override fun invoke(child: View) {
        // A targetId of 0 or less turns off the indicator branch, so every child is styled as an
        // item.
        val inTarget = targetId > 0 && child.id == targetId
        if (!inTarget) {
            when (child) {
                is ImageView -> {
                    // Tinting needs applyTint and also needs tintSkip to be unset at the time of
                    // the call.
                    if (applyTint && !tintSkip.element) {
                        child.imageTintList = tint
                    }
                    if (iconSize > 0 && !sizeSkip.element) {
                        // Layout params are reassigned only when a dimension differs, because
                        // setting them requests a new layout.
                        child.layoutParams?.let { params ->
                            if (params.width != iconSize || params.height != iconSize) {
                                params.width = iconSize
                                params.height = iconSize
                                child.layoutParams = params
                            }
                        }
                    }
                }
                is TextView -> {
                    if (applyTint && !tintSkip.element) {
                        child.setTextColor(tint)
                    }
                    if (style.hideLabels && !labelSkip.element) {
                        if (child.visibility != View.GONE) child.visibility = View.GONE
                    }
                    val sp = style.textSizeSp
                    if (sp > 0) {
                        val targetSizePx =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), metrics)
                        // Sizes are compared in pixels with a 1px tolerance: for example, 12sp at
                        // a scaled density of 2.75 gives 33px, so a current size of 33.4px is left
                        // alone.
                        if (abs(child.textSize - targetSizePx) > 1f) {
                            child.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.toFloat())
                        }
                    }
                    // translationY shifts the label without changing layout, and a gap of 0 resets
                    // any earlier offset.
                    val gapPx = Utils.dipToPixels(style.labelGapDp.toFloat()).toFloat()
                    if (child.translationY != gapPx) child.translationY = gapPx
                }
            }
            // Non-target children that are neither ImageView nor TextView are left untouched.
            return
        }
        // Targeted child is the selection indicator.
        val ovalIndicator = style.ovalIndicator
        // Selection-indicator effects hide this child; oval/tint are not applied with them.
        if (style.materialPill || style.miuix || style.skeuoDock) {
            child.background = null
            child.alpha = 0f
            return
        }
        // An indicatorColor of 0 means no color is configured.
        var indicatorColor = style.indicatorColor
        if (ovalIndicator) {
            if (indicatorColor == 0) {
                // Liquid-glass style uses a lighter indicator.
                indicatorColor = if (darkIndicator) {
                    // darkIndicator selects translucent black and its absence selects translucent
                    // white; alpha 30 is about 12% opacity, against 46 at about 18%.
                    if (style.liquid) Color.argb(30, 0, 0, 0) else Color.argb(46, 0, 0, 0)
                } else {
                    if (style.liquid) Color.argb(42, 255, 255, 255) else Color.argb(56, 255, 255, 255)
                }
            }
            // An existing GradientDrawable is kept, so a later change of color or darkIndicator
            // does not recolor it.
            if (child.background !is GradientDrawable) {
                child.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    // This radius is far larger than half of any bar height, so the ends draw
                    // fully rounded.
                    cornerRadius = 10000f
                    setColor(indicatorColor)
                }
            }
        } else {
            // Tint only when an indicator color is set.
            if (indicatorColor != 0) {
                // A set color tints the child's existing background; a color of 0 leaves any
                // earlier tint in place.
                child.backgroundTintList = android.content.res.ColorStateList.valueOf(indicatorColor)
            }
        }
    }
}
