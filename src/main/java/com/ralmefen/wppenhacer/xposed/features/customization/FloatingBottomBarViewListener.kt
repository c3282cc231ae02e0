/*
 * Routes views reported by the hook dispatcher. The view with targetId is the bar group: it gets
 * setup posted the first time it is seen, and later gets a re-setup when its grandparent is not a
 * FrameLayout. On later sightings its glass drawable is also reattached and its liquid controller
 * refreshed. A view whose id is among the tracked ids gets a ViewPostRunnable posted.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ralmefen.wppenhacer.xposed.core.ViewHookDispatcher.ViewListener

internal class FloatingBottomBarViewListener(
    private val targetId: Int,
    private val bar: FloatingBottomBar,
    private val ids: Set<Int>,
) : ViewListener {

    override fun onView(view: View) {
        if (view.id == targetId) {
            // A targetId view that is not a ViewGroup is ignored.
            val group = view as? ViewGroup ?: return
            if (!bar.processedBars.containsKey(group)) {
                group.post(FloatingBottomBarSetupRunnable(bar, group, 0))
                return
            }
            // Already set up: set up again when the bar's parent is no longer inside a FrameLayout.
            val parent = group.parent
            val parentGroup = parent as? ViewGroup
            if (parentGroup != null) {
                val wrapper = parentGroup.parent
                if (wrapper !is FrameLayout) {
                    // Mode 2 reruns setup without touching processedBars or the retry bookkeeping.
                    group.post(FloatingBottomBarSetupRunnable(bar, group, 2))
                }
            }
            // This runs immediately, before any setup posted above has run.
            bar.glassDrawables[group]?.attach()
            bar.liquidControllers[group]?.let { controller ->
                controller.bar.post { controller.refresh() }
            }
        } else {
            // Child of the bar with one of the tracked ids.
            if (view.id in ids) {
                view.post(ViewPostRunnable(bar, view, targetId))
            }
        }
    }
}
