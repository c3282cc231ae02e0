// Stand-in for the host app's video player (the host can't be had here): the calls that the
// module's media features make (start, pause, seekTo, getCurrentPosition, getDuration, getView,
// isPlaying), handed to the playback service behind it, and two setters of one float, speed and
// volume, with obfuscated-style names as in the host's build. Its view shows the position and speed.
package com.whatsapp.videoplayback

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.view.View

class WaFbHeroPlayer(context: Context, duration: Int) {
    private val service = HeroPlaybackService(duration)
    var isPlaying = false
        private set

    private val view = object : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 28f }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(0xFF20262E.toInt())
            val text = "video %d.%ds / %ds  %sx".format(
                currentPosition / 1000, currentPosition % 1000 / 100, getDuration() / 1000, service.speed
            )
            canvas.drawText(text, 24f, height / 2f, paint)
        }
    }

    val speed: Float get() = service.speed
    val volume: Float get() = service.volume

    fun start() {
        service.A00(); isPlaying = true; view.invalidate()
    }

    fun pause() {
        service.A01(); isPlaying = false; view.invalidate()
    }

    fun seekTo(position: Int) {
        service.A02(position); view.invalidate()
    }

    val currentPosition: Int get() = service.position

    fun getDuration(): Int = service.duration

    fun getView(): View = view

    /** Sets the playback speed on the service. */
    fun A0O(value: Float) {
        Log.i("WaFbHeroPlayer", "WaFbHeroPlayer/setPlaybackSpeed")
        service.A03(value); view.invalidate()
    }

    /** Sets the volume on the service. */
    fun A0P(value: Float) {
        Log.i("WaFbHeroPlayer", "WaFbHeroPlayer/setVolume")
        service.A04(value)
    }
}
