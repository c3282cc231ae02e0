/*
 * Builds the repeater dialog, which has a message field, a loops field (hidden in endless mode), a
 * chip row for 1, 2, 5 or 10 seconds between sends, and a Start button. Start checks the input and
 * passes the text, the count and the interval in milliseconds to runSendTask.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.widget.Toast
import kotlin.jvm.internal.Ref

/** The repeater: sends one message in loops, a chosen number of seconds apart; [endless] loops until the bubble is tapped. */
object ChatFloatingToolsRepeater {
    fun showSendLoopsDialog(tools: ChatFloatingTools, activity: Activity, endless: Boolean) {
        val tr = ChatFloatingTools.isTurkish(activity)
        val p = tools.paletteFor(activity)
        val (dialog, card) = ChatFloatingTools.toolDialog(tools, activity, if (tr) "\u00c7o\u011falt\u0131c\u0131" else "Repeater")
        val message = ChatFloatingTools.field(activity, p, if (tr) "Mesaj" else "Message")
        val loops = ChatFloatingTools.field(activity, p, if (tr) "Tekrar" else "Loops", number = true)
        // The seconds between sends default to 1. The chip row writes the chosen value into this
        // ref, and Start reads it.
        val seconds = Ref.IntRef().apply { element = 1 }
        card.addView(message)
        // In endless mode the loops field is never added, and its text is ignored below.
        if (!endless) card.addView(loops)
        card.addView(ChatFloatingTools.chipRow(activity, p, listOf(1, 2, 5, 10), { "${it}s" }, seconds, 0, selected = 0))
        card.addView(ChatFloatingTools.actionButton(activity, p, if (tr) "Ba\u015flat" else "Start") {
            val text = message.text.toString().trim()
            // Endless mode passes Int.MAX_VALUE as the count. Otherwise text that does not parse
            // becomes 0 and is rejected.
            val times = if (endless) Int.MAX_VALUE else loops.text.toString().toIntOrNull() ?: 0
            if (text.isEmpty() || times <= 0) {
                Toast.makeText(activity, if (tr) "Mesaj ve tekrar girin" else "Enter a message and loops", Toast.LENGTH_SHORT).show()
            } else {
                dialog.dismiss()
                // Seconds become milliseconds, so a 5 s chip gives 5000.
                tools.runSendTask(activity, text, times, seconds.element * 1000L)
            }
        })
        dialog.show()
    }
}
