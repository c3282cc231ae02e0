package com.ralmefen.wppenhacer.ui.compose;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * A Boolean preference of the default preferences that Compose observes. Reading {@code state}
 * subscribes the reading composable; every write updates that state first and then stores the key
 * with apply().
 */
public final class BoolState {
    private final SharedPreferences sp;
    private final String key;
    private final boolean defaultValue;
    private final MutableState<Boolean> current;

    public BoolState(SharedPreferences sp, String key, boolean defaultValue) {
        this.sp = sp;
        this.key = key;
        this.defaultValue = defaultValue;
        this.current = SnapshotStateKt.mutableStateOf(sp.getBoolean(key, defaultValue), SnapshotStateKt.structuralEqualityPolicy());
    }

    public boolean getState() {
        return current.getValue();
    }

    public void setState(boolean value) {
        current.setValue(value);
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getValue() {
        return getState();
    }

    /** Reads the key again, so that a value stored elsewhere reaches the state. */
    public void reload() {
        current.setValue(sp.getBoolean(key, defaultValue));
    }

    public void setValue(boolean value) {
        setState(value);
    }
}
