package com.ralmefen.wppenhacer.ui.compose;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * A Int preference of the default preferences that Compose observes. Reading {@code state}
 * subscribes the reading composable; every write updates that state first and then stores the key
 * with apply().
 */
public final class IntState {
    private final SharedPreferences sp;
    private final String key;
    private final MutableState<Integer> current;

    public IntState(SharedPreferences sp, String key, int defaultValue) {
        this.sp = sp;
        this.key = key;
        this.current = SnapshotStateKt.mutableStateOf(sp.getInt(key, defaultValue), SnapshotStateKt.structuralEqualityPolicy());
    }

    public int getState() {
        return current.getValue();
    }

    public void setState(int value) {
        current.setValue(value);
        sp.edit().putInt(key, value).apply();
    }

    public int getValue() {
        return getState();
    }

    public void setValue(int value) {
        setState(value);
    }

    /** Stores a new value; the colour rows and sliders of the floating bar call it. */
    public void alter(int value) {
        setState(value);
    }
}
