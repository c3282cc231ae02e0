/*
 * Shows the appearance settings screen in a Compose surface that fills the window, after
 * App.changeLanguage, base setup and edge-to-edge drawing. One WpPrefs instance goes to both
 * WpTheme and AppearanceScreen, and the screen's back callback finishes the activity.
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
import com.ralmefen.wppenhacer.ui.compose.AppearanceScreen
import com.ralmefen.wppenhacer.ui.compose.WpPrefs
import com.ralmefen.wppenhacer.ui.compose.WpTheme

class AppearanceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called ahead of super.onCreate, so it runs before any BaseActivity setup.
        App.changeLanguage(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val prefs = WpPrefs(applicationContext)
        setContent {
            WpTheme(prefs = prefs) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    AppearanceScreen(prefs = prefs, onBack = { finish() })
                }
            }
        }
    }
}
