/*
 * Builds the snippets dialog with two tabs. The Saved tab lists stored snippets, each with a
 * delete button, and the New tab has title and content fields with a Save button. The local fill()
 * rebuilds the Saved tab from storage; it runs once at open and again after each delete. Tapping a
 * snippet's text inserts its body into the chat and closes the dialog. Save runs IOS27ThemeAction
 * with a callback that reopens showList.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/** Snippets: saved texts; a tap puts one into the chat's entry. The second tab saves a new one. */
object ChatFloatingToolsSnippets {
    fun showList(tools: ChatFloatingTools, activity: Activity) {
        val tr = ChatFloatingTools.isTurkish(activity)
        val p = tools.paletteFor(activity)
        val (dialog, card) = ChatFloatingTools.toolDialog(tools, activity, if (tr) "\u015eablonlar" else "Snippets")
        val saved = LinearLayout(activity)
        val new = LinearLayout(activity)
        ChatFloatingTools.tabs(activity, p, card, if (tr) "Kay\u0131tl\u0131" else "Saved", saved, if (tr) "Yeni" else "New", new)

        // Clears the tab first, so repeated calls never stack duplicate rows.
        fun fill() {
            saved.removeAllViews()
            val list = ChatFloatingTools.loadSnippets(activity)
            // An empty list shows only the placeholder text. The loop below then adds nothing.
            if (list.isEmpty()) saved.addView(TextView(activity).apply {
                text = if (tr) "Hen\u00fcz \u015fablon yok" else "No snippets yet"
                setTextColor(p.textSecondary)
                setPadding(0, ChatFloatingTools.dp(activity, 12f), 0, 0)
            })
            for (item in list) saved.addView(LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, ChatFloatingTools.dp(activity, 10f), 0, 0)
                addView(LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(TextView(activity).apply {
                        // An untitled snippet shows the first line of its body. An empty body
                        // still yields one empty line, so first() does not throw.
                        text = item.title.ifEmpty { item.body.lineSequence().first() }
                        typeface = Typeface.DEFAULT_BOLD
                        setTextColor(p.textPrimary)
                    })
                    addView(TextView(activity).apply { text = item.body; maxLines = 2; setTextColor(p.textSecondary) })
                    setOnClickListener {
                        ChatFloatingTools.insertToChat(activity, item.body)
                        dialog.dismiss()
                    }
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(ChatFloatingTools.makeCircleIconButton(activity, 32f, 7f, 7, p.dangerBg, p.dangerIcon, 1.8f) {
                    // The snippet is removed from the loaded list, the whole list is saved back,
                    // and the tab is refilled from storage, so the rows always match what was
                    // stored.
                    list.remove(item)
                    ChatFloatingTools.saveSnippets(activity, list)
                    fill()
                })
            })
        }
        fill()

        val title = ChatFloatingTools.field(activity, p, if (tr) "Ba\u015fl\u0131k" else "Title")
        val content = ChatFloatingTools.field(activity, p, if (tr) "\u0130\u00e7erik" else "Content")
        new.addView(title)
        new.addView(content)
        new.addView(ChatFloatingTools.actionButton(activity, p, if (tr) "Kaydet" else "Save") {
            // Reading and saving the fields happens inside IOS27ThemeAction, which also gets the
            // dialog and a callback that reopens this list.
            IOS27ThemeAction(content, title, activity, tr, tools, dialog) { showList(tools, activity) }.invoke()
        })
        dialog.show()
    }
}
