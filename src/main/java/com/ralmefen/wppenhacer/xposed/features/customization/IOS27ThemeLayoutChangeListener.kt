/*
 * Re-runs its deferred action on every layout change of the view it listens to, ignoring the old
 * and new bounds; both kind branches make the same call.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.view.View

/** Layout change listener that re-runs a deferred action. */
internal class IOS27ThemeLayoutChangeListener(
    private val action: IOS27ThemeDeferredAction,
    private val kind: Int,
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
        when (kind) {
            0 -> action()
            else -> action()
        }
    }
}
