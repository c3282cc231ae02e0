/*
 * Defers a call to the theme's syncContentBelowLargeHeader for one activity, group and header
 * until this Runnable is run; every kind value makes the same call.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView

/** Deferred content-below-header sync. */
class ContentSyncRunnable(
    private val theme: IOS27Theme,
    private val activity: Activity,
    private val group: ViewGroup,
    private val header: TextView,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> theme.syncContentBelowLargeHeader(activity, group, header)
            else -> theme.syncContentBelowLargeHeader(activity, group, header)
        }
    }
}
