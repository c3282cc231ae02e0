package com.ralmefen.wppenhacer.ui.compose;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * A String preference of the default preferences that Compose observes. Reading {@code state}
 * subscribes the reading composable; every write updates that state first and then stores the key
 * with apply().
 */
public final class StringState {
    private final SharedPreferences sp;
    private final String key;
    private final String defaultValue;
    private final MutableState<String> current;

    public StringState(SharedPreferences sp, String key, String defaultValue) {
        this.sp = sp;
        this.key = key;
        this.defaultValue = defaultValue;
        this.current = SnapshotStateKt.mutableStateOf(sp.getString(key, defaultValue), SnapshotStateKt.structuralEqualityPolicy());
    }

    public String getState() {
        return current.getValue();
    }

    public void setState(String value) {
        current.setValue(value);
        sp.edit().putString(key, value).apply();
    }

    public String getValue() {
        return getState();
    }

    /** Reads the key again, so that a value stored elsewhere reaches the state. */
    public void reload() {
        current.setValue(sp.getString(key, defaultValue));
    }

    public void setValue(String value) {
        setState(value);
    }
}
