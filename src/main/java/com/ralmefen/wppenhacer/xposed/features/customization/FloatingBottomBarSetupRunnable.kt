/*
 * Runs bar setup for one group from the view's message queue. The mode selects the bookkeeping:
 * modes 0 and 1 record success in processedBars and clear setupAttempts, or call retrySetup on
 * failure, and mode 1 first skips groups that are already processed. Any other mode reruns setup
 * without recording or retrying.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.view.ViewGroup

internal class FloatingBottomBarSetupRunnable(
    private val bar: FloatingBottomBar,
    private val group: ViewGroup,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> if (bar.setupFloatingBar(group)) {
                bar.processedBars.put(group, true)
                bar.setupAttempts.remove(group)
            } else {
                bar.retrySetup(group)
            }
            1 -> if (!bar.processedBars.containsKey(group)) {
                if (bar.setupFloatingBar(group)) {
                    bar.processedBars.put(group, true)
                    bar.setupAttempts.remove(group)
                } else {
                    bar.retrySetup(group)
                }
            }
            else -> bar.setupFloatingBar(group)
        }
    }
}
