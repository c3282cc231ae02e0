/*
 * Re-applies a chosen theme to each activity that reaches STARTED or RESUMED, as reported through
 * WppCore.ActivityChangeState. The kind selects the theme class: 0 is IOS27Theme, 1 MIUIxTheme and
 * 2 MaterialExpressive, while first and second hold that theme and its Config; any other kind does
 * nothing. Activities the chosen theme marks as excluded are skipped, and the apply call is routed
 * to the UI thread.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity

import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.core.WppCore.ActivityChangeState.ChangeType.RESUMED
import com.ralmefen.wppenhacer.xposed.core.WppCore.ActivityChangeState.ChangeType.STARTED

/** Activity state callbacks; kind selects per-theme apply behavior. */
class IOS27ThemeActivityCallback(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : WppCore.ActivityChangeState {

    override fun onChange(activity: Activity, changeType: WppCore.ActivityChangeState.ChangeType) {
        when (kind) {
            0 -> {
                // The casts run before the change-type check, so a theme or config of the wrong
                // type throws ClassCastException on every change, even the ignored ones.
                val theme = first as IOS27Theme
                val config = second as IOS27Theme.Config
                if (changeType != RESUMED && changeType != STARTED) return
                if (IOS27Theme.isExcludedActivity(activity)) return
                // runOnUiThread runs the apply at once when already on the UI thread and otherwise
                // posts it.
                activity.runOnUiThread { theme.apply(activity, config) }
            }

            1 -> {
                val theme = first as MIUIxTheme
                val config = second as MIUIxTheme.Config
                if (changeType != RESUMED && changeType != STARTED) return
                if (MIUIxTheme.isExcludedActivity(activity)) return
                activity.runOnUiThread { theme.apply(activity, config) }
            }

            2 -> {
                val theme = first as MaterialExpressive
                val config = second as MaterialExpressive.Config
                if (changeType != RESUMED && changeType != STARTED) return
                if (MaterialExpressive.isExcludedActivity(activity)) return
                activity.runOnUiThread { theme.apply(activity, config) }
            }
        }
    }
}
