// Stand-in for the host app's playback service behind its video player (the host can't be had
// here): the position advances with the clock at the set speed while playing. Its members carry
// obfuscated-style names, as in the host's build, so the module finds the speed setter by what it
// does, not by name.
package com.whatsapp.videoplayback

import android.os.SystemClock
import android.util.Log

class HeroPlaybackService(val duration: Int) {
    var playing = false
        private set
    var speed = 1f
        private set
    var volume = 1f
        private set
    private var base = 0L
    private var since = 0L

    val position: Int
        get() = (if (playing) base + ((SystemClock.uptimeMillis() - since) * speed).toLong() else base)
            .coerceAtMost(duration.toLong()).toInt()

    fun A00() {
        base = position.toLong(); since = SystemClock.uptimeMillis(); playing = true
    }

    fun A01() {
        base = position.toLong(); playing = false
    }

    fun A02(to: Int) {
        base = to.toLong().coerceIn(0, duration.toLong()); since = SystemClock.uptimeMillis()
    }

    /** The playback speed setter. */
    fun A03(value: Float) {
        Log.i("HeroPlaybackService", "HeroPlaybackService/setPlaybackSpeed")
        base = position.toLong(); since = SystemClock.uptimeMillis(); speed = value
    }

    /** The volume setter, of the same shape as the speed setter. */
    fun A04(value: Float) {
        Log.i("HeroPlaybackService", "HeroPlaybackService/setVolume")
        volume = value
    }
}
