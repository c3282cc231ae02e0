// Stand-in for a host app chat whose message is a video, played in the chat by the host's video
// player (the host can't be had here). Its calls of the player's getView and start pass through the
// framework stand-in, so that the module's hooks on them run.
package standin

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.whatsapp.videoplayback.WaFbHeroPlayer

class ChatVideoActivity : StandInActivity() {
    lateinit var player: WaFbHeroPlayer
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        player = WaFbHeroPlayer(this, 60_000)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFEFE7DE.toInt())
        }
        root.addView(TextView(this).apply {
            text = "Alice"
            textSize = 20f
            setTextColor(Color.WHITE)
            setBackgroundColor(0xFF075E54.toInt())
            setPadding(32, 40, 32, 40)
        })
        root.addView(TextView(this).apply {
            text = "Look at this"
            setTextColor(0xFF1A1C20.toInt())
            setPadding(32, 28, 32, 28)
        })
        root.addView(StandInFramework.call(WaFbHeroPlayer::class.java.getMethod("getView"), player) as View, LinearLayout.LayoutParams(-1, 400).apply { setMargins(24, 0, 24, 0) })
        setContentView(root)
        StandInFramework.call(WaFbHeroPlayer::class.java.getMethod("start"), player)
    }
}
