/*
 * Shows the Themes screen in Compose, themed by the appearance preferences and closed by its back
 * action, after applying the app's chosen language.
 */
package com.ralmefen.wppenhacer.activities

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.ralmefen.wppenhacer.App
import com.ralmefen.wppenhacer.activities.base.BaseActivity
import com.ralmefen.wppenhacer.ui.compose.ThemesPrefs
import com.ralmefen.wppenhacer.ui.compose.ThemesScreen
import com.ralmefen.wppenhacer.ui.compose.WpPrefs
import com.ralmefen.wppenhacer.ui.compose.WpTheme

/** The Themes hub, opened by the home screen's Themes tile and the Custom page. */
class ThemesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the resources already carry the chosen language when the
        // screen is built.
        App.changeLanguage(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Built once in onCreate, outside setContent, so recompositions reuse these holders.
        val prefs = WpPrefs(applicationContext)
        val themesPrefs = ThemesPrefs(applicationContext)
        setContent {
            WpTheme(prefs = prefs) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Back finishes the activity and returns to whichever screen opened it.
                    ThemesScreen(themesPrefs, onBack = { finish() })
                }
            }
        }
    }
}
