package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import com.ralmefen.wppenhacer.xposed.core.Feature

// Outline of the chat floating tools (issue 17): the members that the theme files call, to be filled in.
class ChatFloatingTools(loader: ClassLoader, preferences: SharedPreferences) : Feature(loader, preferences) {

    override fun doHook() {}

    override fun getPluginName() = "ChatFloatingTools"

    class ActivityState {
        val handler = Handler(Looper.getMainLooper())
        var taskKind = 0
        var positioned = false
        var collapsedX = 0f
        var collapsedY = 0f
    }

    fun stateOf(activity: Activity): ActivityState = TODO()

    fun runTimerTick(activity: Activity, state: ActivityState, message: String, delay: Int): Unit = TODO()

    /**
     * Pairs a display title with its body text, both plain strings.
     */
    data class SnippetItem(val title: String, val body: String)

    companion object {
        fun dpf(activity: Activity, value: Float): Float = TODO()

        fun isTurkish(activity: Activity): Boolean = TODO()

        fun getChatEntry(activity: Activity): EditText? = TODO()

        fun insertToChat(activity: Activity, text: String): Unit = TODO()

        fun loadSnippets(activity: Activity): MutableList<SnippetItem> = TODO()

        fun saveSnippets(activity: Activity, list: List<SnippetItem>): Unit = TODO()
    }
}
