/*
 * Re-applies styling to one bar group after each of its layout changes: it enforces padding from
 * the group's style, forces wrap-content height, restyles the items, and refreshes any liquid
 * controller.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.view.View
import android.view.ViewGroup

internal class FloatingBottomBarLayoutListener(
    private val bar: FloatingBottomBar,
    private val group: ViewGroup,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        val style = bar.styleOf(group)
        bar.enforcePadding(group, style)
        group.layoutParams?.let { lp ->
            if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                group.layoutParams = lp
            }
        }
        // When no color is recorded for the group, a dark 0xFF121212 background is assumed when
        // choosing light or dark item contrast.
        val color = bar.barColors[group] ?: 0xFF121212.toInt()
        bar.styleItems(group, style, FloatingBottomBar.isLightColor(color))
        // The refresh is posted so that it runs after the current layout pass, not inside it.
        bar.liquidControllers[group]?.let { controller ->
            controller.bar.post { controller.refresh() }
        }
    }
}
