/*
 * Builds the bomber dialog, which has a message field, a numeric count field with preset chips for
 * 5, 10, 25 and 50, and a Send button. Send checks the input and then passes the trimmed text and
 * the count to runSendTask with a fixed gap of 150.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.widget.Toast

/** The bomber: sends one message a number of times in quick succession. */
object ChatFloatingToolsBomber {
    fun showSetupDialog(tools: ChatFloatingTools, activity: Activity) {
        val tr = ChatFloatingTools.isTurkish(activity)
        val p = tools.paletteFor(activity)
        val (dialog, card) = ChatFloatingTools.toolDialog(tools, activity, "Bomber")
        val message = ChatFloatingTools.field(activity, p, if (tr) "Mesaj" else "Message")
        val count = ChatFloatingTools.field(activity, p, if (tr) "Adet" else "Count", number = true)
        card.addView(message)
        card.addView(count)
        card.addView(ChatFloatingTools.chipRow(activity, p, listOf(5, 10, 25, 50), { "$it" }, count, 1))
        card.addView(ChatFloatingTools.actionButton(activity, p, if (tr) "G\u00f6nder" else "Send") {
            val text = message.text.toString().trim()
            // Text that does not parse as an Int, such as a blank field or a number past Int
            // range, becomes 0, so the check below rejects it.
            val times = count.text.toString().toIntOrNull() ?: 0
            if (text.isEmpty() || times <= 0) {
                Toast.makeText(activity, if (tr) "Mesaj ve adet girin" else "Enter a message and a count", Toast.LENGTH_SHORT).show()
            } else {
                dialog.dismiss()
                // The gap argument is the same one the repeater fills with seconds × 1000, so 150
                // here matches a gap of 150 ms on that scale.
                tools.runSendTask(activity, text, times, 150L)
            }
        })
        dialog.show()
    }
}
