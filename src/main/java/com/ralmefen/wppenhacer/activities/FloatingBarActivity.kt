/*
 * Hosts the floating bar settings screen in Compose. It applies App.changeLanguage, runs base
 * setup and turns on edge-to-edge drawing, then wraps FloatingBarScreen in WpTheme and a full-size
 * Surface that uses the theme background. The theme takes a WpPrefs, the screen takes a separate
 * FloatingBarPrefs, and going back finishes the activity.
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
import com.ralmefen.wppenhacer.ui.compose.FloatingBarPrefs
import com.ralmefen.wppenhacer.ui.compose.FloatingBarScreen
import com.ralmefen.wppenhacer.ui.compose.WpPrefs
import com.ralmefen.wppenhacer.ui.compose.WpTheme

class FloatingBarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        App.changeLanguage(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val prefs = WpPrefs(applicationContext)
        // Built with the application context outside setContent, so recomposition reuses this
        // holder.
        val floatingBarPrefs = FloatingBarPrefs(applicationContext)
        setContent {
            WpTheme(prefs = prefs) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    FloatingBarScreen(
                        prefs = floatingBarPrefs,
                        onBack = { finish() },
                    )
                }
            }
        }
    }
}
