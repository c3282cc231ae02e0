// Stand-in for the host app's contact info screen (com.whatsapp.ContactInfoActivity), which can't be had here:
// a toolbar, then in a scroll view the contact's card, the row of action tiles (action_call, action_videocall,
// action_search) and the about and media cards. Its views carry the host's ids (stubs/res).
package com.whatsapp

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toolbar
import standin.StandInActivity

/**
 * Always shows the same contact name and number, whatever contact the intent names, and its action
 * tiles have no click listeners, unlike the host's screen, which shows the chosen contact and acts
 * on its tiles.
 */
class ContactInfoActivity : StandInActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(0xFFF0F2F5.toInt()) }
        root.addView(Toolbar(this).apply { id = id("toolbar"); title = "Contact info"; setBackgroundColor(Color.WHITE) })
        val cards = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        cards.addView(card(text("Alice", 24f), text("+1 555 0100", 15f)))
        cards.addView(LinearLayout(this).apply {
            setPadding(16, 16, 16, 16)
            for ((name, label, icon) in listOf(Triple("action_call", "Audio", android.R.drawable.ic_menu_call),
                Triple("action_videocall", "Video", android.R.drawable.ic_menu_camera),
                Triple("action_search", "Search", android.R.drawable.ic_menu_search))) {
                addView(LinearLayout(context).apply {
                    id = id(name)
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    setBackgroundColor(Color.WHITE)
                    setPadding(0, 20, 0, 20)
                    addView(ImageView(context).apply { setImageResource(icon); setColorFilter(0xFF008069.toInt()) })
                    addView(text(label, 14f))
                }, LinearLayout.LayoutParams(0, -2, 1f).apply { setMargins(12, 0, 12, 0) })
            }
        })
        cards.addView(card(text("About", 14f), text("Hey there! I am using the app.", 16f)))
        cards.addView(card(text("Media, links and docs", 16f)))
        root.addView(ScrollView(this).apply { addView(cards) }, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)
    }

    private fun text(value: String, size: Float) = TextView(this).apply { text = value; textSize = size; setTextColor(0xFF1A1C20.toInt()) }

    private fun card(vararg lines: TextView) = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        setPadding(40, 28, 40, 28)
        lines.forEach { addView(it) }
    }
}
