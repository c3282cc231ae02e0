package com.ralmefen.wppenhacer.ui.compose

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class FloatState(val sp: SharedPreferences, val key: String, val default_: Float) {

    private val state: MutableState<Float> = mutableStateOf(sp.getFloat(key, default_))

    fun getState(): Float {
        return state.value
    }

    /**
     * Re-reads the preference so changes written elsewhere reach the UI state.
     */
    fun reload() {
        state.value = sp.getFloat(key, default_)
    }

    fun setValue(value: Float) {
        // State updates first so the UI sees the value at once; apply() persists asynchronously.
        state.value = value
        sp.edit().putFloat(key, value).apply()
    }
}

/** The current value, read as Compose state (the dock reads it as a property). */
val FloatState.state: Float get() = getState()
