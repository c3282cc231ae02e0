package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import android.widget.Toast
import kotlin.jvm.internal.Ref

// TEMPORARY until the themes branch brings IOS27ThemeAction.kt into the build: its ChatFloatingTools branches 1-3
// with the same constructors. Deleted on merging the themes branch.
internal class IOS27ThemeAction private constructor(private val run: () -> Unit) : () -> Any? {
    constructor(messageInput: EditText, delayInput: EditText, activity: Activity, isTurkish: Boolean, dialog: Dialog, tools: ChatFloatingTools) : this({
        val message = messageInput.text?.toString()?.trim() ?: ""
        val delay = delayInput.text?.toString()?.toIntOrNull() ?: 0
        if (message.isEmpty() || delay <= 0) Toast.makeText(activity, "Enter valid message and delay", Toast.LENGTH_SHORT).show()
        else {
            dialog.dismiss()
            val state = tools.stateOf(activity)
            state.handler.removeCallbacksAndMessages(null)
            state.taskKind = 3
            tools.runTimerTick(activity, state, message, delay)
        }
    })

    @Suppress("UNUSED_PARAMETER")
    constructor(contentInput: EditText, titleInput: EditText, activity: Activity, isTurkish: Boolean, tools: ChatFloatingTools, dialog: Dialog, onSaved: () -> Unit) : this({
        val content = contentInput.text?.toString()?.trim() ?: ""
        if (content.isNotEmpty()) {
            val list = ChatFloatingTools.loadSnippets(activity)
            list.add(0, ChatFloatingTools.SnippetItem(titleInput.text?.toString()?.trim() ?: "", content))
            ChatFloatingTools.saveSnippets(activity, list)
            dialog.dismiss()
            onSaved.invoke()
        }
    })

    @Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
    constructor(activity: Activity, dialog: Dialog, input: EditText, tools: ChatFloatingTools, list: List<*>, selected: Ref.IntRef, isTurkish: Boolean) : this({
        val text = input.text?.toString() ?: ""
        if (text.isNotBlank()) {
            val result = ((list[selected.element] as Pair<*, *>).second as (Any?) -> Any?)(text) as String
            ChatFloatingTools.getChatEntry(activity)?.apply { setText(result); setSelection(result.length) }
            dialog.dismiss()
        }
    })

    override fun invoke(): Any? = run()
}
