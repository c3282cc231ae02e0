package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.widget.LinearLayout
import android.widget.Toast
import kotlin.jvm.internal.Ref

/**
 * Spoiler: sends a text below a column of blank lines, so the chat shows it only when the message is opened;
 * the second tab sends a blank message of the chosen number of lines.
 */
object ChatFloatingToolsSpoiler {
    /** A blank that the chat keeps: the braille blank is not whitespace, so it is not trimmed away. */
    const val BLANK = "\u2800"
    const val SPOILER_LINES = 30

    fun showSpoilerDialog(tools: ChatFloatingTools, activity: Activity) {
        val tr = ChatFloatingTools.isTurkish(activity)
        val p = tools.paletteFor(activity)
        val (dialog, card) = ChatFloatingTools.toolDialog(tools, activity, if (tr) "Gizli/Bo\u015f" else "Spoiler")
        val spoiler = LinearLayout(activity)
        val blank = LinearLayout(activity)
        ChatFloatingTools.tabs(activity, p, card, if (tr) "Gizli" else "Spoiler", spoiler, if (tr) "Bo\u015f" else "Blank", blank)

        val text = ChatFloatingTools.field(activity, p, if (tr) "Gizli metin" else "Hidden text")
        spoiler.addView(text)
        spoiler.addView(ChatFloatingTools.actionButton(activity, p, if (tr) "G\u00f6nder" else "Send") {
            val hidden = text.text.toString().trim()
            if (hidden.isEmpty()) {
                Toast.makeText(activity, if (tr) "\u00d6nce metin yaz" else "Enter text first", Toast.LENGTH_SHORT).show()
            } else {
                dialog.dismiss()
                ChatFloatingTools.sendToChat(activity, "$BLANK\n".repeat(SPOILER_LINES) + hidden)
            }
        })

        val lines = Ref.IntRef().apply { element = 1 }
        blank.addView(ChatFloatingTools.chipRow(activity, p, listOf(1, 3, 10, 30), { "$it" }, lines, 0, selected = 0))
        blank.addView(ChatFloatingTools.actionButton(activity, p, if (tr) "G\u00f6nder" else "Send") {
            dialog.dismiss()
            ChatFloatingTools.sendToChat(activity, List(lines.element) { BLANK }.joinToString("\n"))
        })
        dialog.show()
    }
}
