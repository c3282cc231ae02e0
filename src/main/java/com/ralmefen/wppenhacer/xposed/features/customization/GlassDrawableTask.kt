package com.ralmefen.wppenhacer.xposed.features.customization

import android.os.SystemClock

/** Runs a capture of the glass drawable; kind 0 also clears the pending flag and records the run time. */
class GlassDrawableTask(private val drawable: FloatingBottomBar.GlassDrawable, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Only kind 0 clears pending and stamps lastRun; the other kinds just capture.
            0 -> {
                drawable.pending = false
                drawable.lastRun = SystemClock.uptimeMillis()
                drawable.capture()
            }
            1 -> drawable.capture()
            else -> drawable.capture()
        }
    }
}
