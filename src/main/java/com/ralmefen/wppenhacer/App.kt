package com.ralmefen.wppenhacer

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.ralmefen.wppenhacer.ui.compose.ThemeModes

/** The manager app. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The stored theme mode (the Appearance screen's choice) is the app's night mode from the start.
        ThemeModes.setThemeMode(PreferenceManager.getDefaultSharedPreferences(this).getString("thememode", "0")?.toIntOrNull() ?: 0)
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
            private set

        /**
         * Applies the app's language, when one is chosen for the app, to [activity]'s resources;
         * with none chosen the activity follows the system.
         */
        @JvmStatic
        fun changeLanguage(activity: Activity) {
            val locales = AppCompatDelegate.getApplicationLocales()
            if (locales.isEmpty) return
            val config = Configuration(activity.resources.configuration)
            config.setLocales(LocaleList.forLanguageTags(locales.toLanguageTags()))
            @Suppress("DEPRECATION")
            activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
        }

        /**
         * Whether the module is active in this process. It answers false here; an Xposed framework
         * that loads the module into this app makes it answer true (the status card shows it).
         */
        @JvmStatic
        fun isModuleActive(): Boolean = false
    }
}
