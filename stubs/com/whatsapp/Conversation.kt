// Stand-in for the host app's chat screen (its activity com.whatsapp.Conversation), which can't be had
// here: a toolbar with the contact's name, the list of messages over the chat background, and the
// footer with the text entry and the send button, which adds the entry's text to the list as the
// user's message and clears the entry. Its views carry the host's ids (stubs/res).
package com.whatsapp

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toolbar
import standin.StandInActivity

class Conversation : StandInActivity() {
    /** The chat's messages, oldest first; what the user sends is added at the end. */
    val messages = mutableListOf("Hi! Are we still on for tomorrow?", "Yes, 10 o'clock at the café.", "See you there")
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        // The toolbar on top, the footer at the bottom, the messages between them.
        val root = RelativeLayout(this).apply { id = id("main_layout") }
        fun place(vararg rules: Pair<Int, Int>) = RelativeLayout.LayoutParams(-1, -2).apply { rules.forEach { addRule(it.first, it.second) } }
        root.addView(Toolbar(this).apply {
            id = id("toolbar")
            setBackgroundColor(0xFF075E54.toInt())
            // The back button and the contact block (name over the last-seen status), as the host's.
            navigationIcon = context.getDrawable(android.R.drawable.ic_menu_revert)
            addView(LinearLayout(context).apply {
                id = id("conversation_contact")
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply {
                    id = id("conversation_contact_name")
                    text = intent.getStringExtra("contact") ?: "Alice"
                    textSize = 19f
                    setTextColor(Color.WHITE)
                })
                addView(TextView(context).apply {
                    id = id("conversation_contact_status")
                    text = "online"
                    setTextColor(Color.WHITE)
                })
            })
        }, place(RelativeLayout.ALIGN_PARENT_TOP to RelativeLayout.TRUE))
        adapter = object : ArrayAdapter<String>(this, 0, messages) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = convertView as? FrameLayout ?: FrameLayout(context).apply {
                    setPadding(24, 8, 24, 8)
                    addView(TextView(context).apply {
                        textSize = 16f
                        setTextColor(0xFF1A1C20.toInt())
                        setPadding(28, 18, 28, 18)
                    })
                }
                val bubble = row.getChildAt(0) as TextView
                val mine = position >= 2
                bubble.text = getItem(position)
                bubble.setBackgroundColor(if (mine) 0xFFD9FDD3.toInt() else Color.WHITE)
                bubble.layoutParams = FrameLayout.LayoutParams(-2, -2, if (mine) Gravity.END else Gravity.START)
                return row
            }
        }
        val background = FrameLayout(this).apply { id = id("conversation_background"); setBackgroundColor(0xFFEFE7DE.toInt()) }
        background.addView(ListView(this).apply {
            id = android.R.id.list
            divider = null
            adapter = this@Conversation.adapter
        })
        root.addView(background, place(RelativeLayout.BELOW to id("toolbar"), RelativeLayout.ABOVE to id("footer")))
        val entry = EditText(this).apply { id = id("entry"); hint = "Message" }
        root.addView(LinearLayout(this).apply {
            id = id("footer")
            setBackgroundColor(0xFFEFE7DE.toInt())
            gravity = Gravity.CENTER_VERTICAL
            addView(FrameLayout(context).apply { id = id("input_layout"); addView(entry) }, LinearLayout.LayoutParams(0, -2, 1f))
            addView(ImageButton(context).apply {
                id = id("send")
                contentDescription = "Send"
                setImageResource(android.R.drawable.ic_menu_send)
                setOnClickListener { send(entry) }
            })
        }, place(RelativeLayout.ALIGN_PARENT_BOTTOM to RelativeLayout.TRUE))
        setContentView(root)
    }

    private fun send(entry: EditText) {
        val text = entry.text.toString().trim()
        if (text.isEmpty()) return
        messages += text
        adapter.notifyDataSetChanged()
        entry.setText("")
    }
}
