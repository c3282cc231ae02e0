/*
 * Builds the timer dialog, which has a message field, a delay field in seconds with chips for 5,
 * 10, 30 and 60, and a Start button. Checking the input and starting the countdown are left to
 * IOS27ThemeAction.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity

/** The timer: sends a message once its delay (in seconds) has run out; the bubble counts down. */
object ChatFloatingToolsTimer {
    fun showSetupDialog(tools: ChatFloatingTools, activity: Activity) {
        val tr = ChatFloatingTools.isTurkish(activity)
        val p = tools.paletteFor(activity)
        val (dialog, card) = ChatFloatingTools.toolDialog(tools, activity, if (tr) "Zamanlay\u0131c\u0131" else "Timer")
        val message = ChatFloatingTools.field(activity, p, if (tr) "Mesaj" else "Message")
        val delay = ChatFloatingTools.field(activity, p, if (tr) "S\u00fcre (saniye)" else "Delay (seconds)", number = true)
        card.addView(message)
        card.addView(delay)
        // The chips are tied to the delay field itself, so picking a chip and typing a value feed
        // the same input.
        card.addView(ChatFloatingTools.chipRow(activity, p, listOf(5, 10, 30, 60), { "${it}s" }, delay, 1))
        card.addView(ChatFloatingTools.actionButton(activity, p, if (tr) "Ba\u015flat" else "Start") {
            // Both fields are passed as views, so their text is read when Start is tapped.
            IOS27ThemeAction(message, delay, activity, tr, dialog, tools).invoke()
        })
        dialog.show()
    }
}
