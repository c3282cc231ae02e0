/*
 * Exposes the Material Expressive settings stored in the default SharedPreferences as
 * Compose-observable wrappers, each built from sp, a key and a default. Home screen controls read
 * and assign these wrappers. applyPreset assigns a complete set of styling values for a named
 * preset. setSyncAccentEngine keeps the accentSyncState flag and the accent engine's changecolor
 * keys moving together. Colour-source defaults and preset choices depend on monetAvailable.
 */
package com.ralmefen.wppenhacer.ui.compose

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.preference.PreferenceManager

/** Reactive Home-screen access to the Material Expressive prefs. */
internal class MaterialExpressivePrefs(context: Context) {
    val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Dynamic Monet colour needs Android 12 (API S) or later. Below that, the defaults and presets
     * fall back to the neutral or custom colour sources.
     */
    val monetAvailable: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    val enabled = BoolState(sp, "me_enabled", false)
    val preset = StringState(sp, "me_preset", "qpr2")
    val colorSource = StringState(sp, "me_color_source", if (monetAvailable) "monet" else "neutral")
    val monetIntensity = IntState(sp, "me_monet_intensity", 70)
    val cardStyle = StringState(sp, "me_card_style", "segmented")
    val cornerRadius = IntState(sp, "me_corner_radius", 22)
    val cardGap = IntState(sp, "me_card_gap", 3)
    val cardOutline = BoolState(sp, "me_card_outline", true)
    val hideDividers = BoolState(sp, "me_hide_dividers", true)
    val chatsCards = BoolState(sp, "me_chats_cards", true)
    val settingsCards = BoolState(sp, "me_settings_cards", true)
    val searchPill = BoolState(sp, "me_search_pill", true)
    val chatComposer = BoolState(sp, "me_chat_composer", true)
    val expressiveFab = BoolState(sp, "me_expressive_fab", true)
    val styleDialogs = BoolState(sp, "me_dialogs", true)

    /**
     * Whether the accent engine follows Monet. It is persisted straight to the engine's prefs
     * (`changecolor` + `changecolor_mode`).
     */
    var accentSyncState: Boolean by
        mutableStateOf(
            sp.getBoolean("changecolor", false) &&
                sp.getString("changecolor_mode", "manual") == "monet",
        )
        /**
         * Only setSyncAccentEngine changes this flag. It is read from prefs once at construction
         * and is not refreshed if the changecolor keys change elsewhere.
         */
        private set

    val syncBubble = BoolState(sp, "me_sync_bubble", true)

    /** One-tap presets. */
    fun applyPreset(name: String) {
        // The name is stored before branching, so an unknown name is recorded as given but gets
        // the default values. No preset touches enabled.
        preset.value = name
        // subtle lowers monetIntensity to 35, uses soft cards with radius 16 and gap 2, and turns
        // off the outline and the expressive FAB.
        if (name == "subtle") {
            colorSource.value = if (monetAvailable) "monet" else "neutral"
            monetIntensity.value = 35
            cardStyle.value = "soft"
            cornerRadius.value = 16
            cardGap.value = 2
            cardOutline.value = false
            hideDividers.value = true
            chatsCards.value = true
            settingsCards.value = true
            searchPill.value = true
            chatComposer.value = true
            expressiveFab.value = false
            styleDialogs.value = true
            syncBubble.value = true
        } else if (name == "full") {
            colorSource.value = if (monetAvailable) "monet" else "custom"
            monetIntensity.value = 100
            cardStyle.value = "rounded"
            cornerRadius.value = 26
            cardGap.value = 4
            cardOutline.value = true
            hideDividers.value = true
            chatsCards.value = true
            settingsCards.value = true
            searchPill.value = true
            chatComposer.value = true
            expressiveFab.value = true
            styleDialogs.value = true
            syncBubble.value = true
            if (monetAvailable) setSyncAccentEngine(true)
        } else {
            // Any other name, qpr2 included, restores exactly the defaults the fields are declared
            // with. Accent sync is left as it is.
            colorSource.value = if (monetAvailable) "monet" else "neutral"
            monetIntensity.value = 70
            cardStyle.value = "segmented"
            cornerRadius.value = 22
            cardGap.value = 3
            cardOutline.value = true
            hideDividers.value = true
            chatsCards.value = true
            settingsCards.value = true
            searchPill.value = true
            chatComposer.value = true
            expressiveFab.value = true
            styleDialogs.value = true
            syncBubble.value = true
        }
    }

    /**
     * The in-memory flag is updated first, even when nothing is persisted, such as turning on
     * without Monet.
     */
    fun setSyncAccentEngine(on: Boolean) {
        accentSyncState = on
        // Both keys are written in one apply, so the engine is enabled and put into monet mode
        // together.
        if (on && monetAvailable) {
            sp.edit().putBoolean("changecolor", true).putString("changecolor_mode", "monet").apply()
        } else if (!on && sp.getString("changecolor_mode", "manual") == "monet") {
            // Turning it off disables the accent engine only while it was following Monet.
            sp.edit().putBoolean("changecolor", false).apply()
        }
    }
}
