// The other kinds of IOS27ThemeActivityCallback, moved out of it: R8 merged an auth lock's callback into
// the class. Left out of the build (build/leave-out.txt): features.others.ActivityController, whose
// disableAuth it clears, exists nowhere.
package com.ralmefen.wppenhacer.xposed.features.customization

import com.ralmefen.wppenhacer.xposed.features.others.ActivityController

class IOS27ThemeActivityCallback {
    override fun onChange(activity: Activity, changeType: WppCore.ActivityChangeState.ChangeType) {
        when (kind) {
            else -> {
                val activityClass = first as Class<*>
                val authController = second as ActivityController
                // Subclasses of the given class also match.
                if (!activityClass.isAssignableFrom(activity.javaClass)) return
                // Only ENDED clears the flag, and nothing here sets it back to true.
                if (changeType == WppCore.ActivityChangeState.ChangeType.ENDED) {
                    authController.disableAuth.set(false)
                }
            }
        }
    }
}
