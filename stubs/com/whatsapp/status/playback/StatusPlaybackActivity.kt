// Stand-in for the host app's status viewer (the host can't be had here): a contact's video status,
// played by the host's video player, under a header with the status progress and above a reply bar.
// Its calls of the player's getView and start pass through the framework stand-in.
package com.whatsapp.status.playback

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.whatsapp.videoplayback.WaFbHeroPlayer
import standin.StandInActivity
import standin.StandInFramework

class StatusPlaybackActivity : StandInActivity() {
    lateinit var player: WaFbHeroPlayer
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        player = WaFbHeroPlayer(this, 30_000)
        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        root.addView(StandInFramework.call(WaFbHeroPlayer::class.java.getMethod("getView"), player) as View, FrameLayout.LayoutParams(-1, 420, Gravity.CENTER))
        root.addView(View(this).apply { setBackgroundColor(Color.WHITE) }, FrameLayout.LayoutParams(-1, 6).apply { setMargins(16, 16, 16, 0) })
        root.addView(TextView(this).apply {
            text = "Alice\nToday, 10:24"
            setTextColor(Color.WHITE)
            setPadding(32, 40, 32, 0)
        }, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))
        root.addView(TextView(this).apply {
            text = "Reply"
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding(32, 36, 32, 36)
        }, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        setContentView(root)
        StandInFramework.call(WaFbHeroPlayer::class.java.getMethod("start"), player)
    }
}
