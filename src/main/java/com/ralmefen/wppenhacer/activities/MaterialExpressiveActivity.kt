/*
 * Opens the Material Expressive settings screen in Compose after App.changeLanguage, base setup
 * and edge-to-edge drawing. WpTheme gets a WpPrefs, while MaterialExpressiveScreen gets its own
 * MaterialExpressivePrefs. Both holders use the application context and are created once per
 * onCreate, and the screen's back action finishes the activity.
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
import com.ralmefen.wppenhacer.ui.compose.MaterialExpressivePrefs
import com.ralmefen.wppenhacer.ui.compose.MaterialExpressiveScreen
import com.ralmefen.wppenhacer.ui.compose.WpPrefs
import com.ralmefen.wppenhacer.ui.compose.WpTheme

class MaterialExpressiveActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        App.changeLanguage(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val prefs = WpPrefs(applicationContext)
        val meprefs = MaterialExpressivePrefs(applicationContext)
        // Code inside this block may recompose, but the holders above are captured by it rather
        // than rebuilt.
        setContent {
            WpTheme(prefs = prefs) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    MaterialExpressiveScreen(
                        prefs   = meprefs,
                        onBack  = { finish() },
                    )
                }
            }
        }
    }
}
