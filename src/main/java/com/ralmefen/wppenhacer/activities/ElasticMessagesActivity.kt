package com.ralmefen.wppenhacer.activities

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.preference.PreferenceManager
import com.ralmefen.wppenhacer.App
import com.ralmefen.wppenhacer.activities.base.BaseActivity
import com.ralmefen.wppenhacer.ui.compose.ElasticMessagesScreen
import com.ralmefen.wppenhacer.ui.compose.WpPrefs
import com.ralmefen.wppenhacer.ui.compose.WpTheme
import com.ralmefen.wppenhacer.ui.compose.ElasticMessagesPrefs
import com.ralmefen.wppenhacer.ui.compose.BoolState
import com.ralmefen.wppenhacer.ui.compose.IntState

/**
 * Activity for the Elastic Messages feature.
 */
class ElasticMessagesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Kept ahead of super.onCreate so the base class starts with it already applied.
        App.changeLanguage(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val prefs = WpPrefs(applicationContext)

        // Preference holders for the elastic effect settings, backed by the default shared preferences.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Built once per onCreate, outside setContent, so recomposition keeps the same holders;
        // the whole ElasticMessagesPrefs is passed to the screen.
        val elasticPrefs = ElasticMessagesPrefs()
        // The two toggles, press and haptic, use BoolState; the five numeric keys (stretch, bounce,
        // jelly, tilt, hold delay) use IntState.
        elasticPrefs.messagePress = BoolState(sharedPreferences, "elastic_message_press", false)
        elasticPrefs.stretchAmount = IntState(sharedPreferences, "elastic_stretch_amount", 120)
        elasticPrefs.bounceAmount = IntState(sharedPreferences, "elastic_bounce_amount", 125)
        elasticPrefs.jellyAmount = IntState(sharedPreferences, "elastic_jelly_amount", 120)
        elasticPrefs.tiltAmount = IntState(sharedPreferences, "elastic_tilt_amount", 100)
        elasticPrefs.holdDelayMs = IntState(sharedPreferences, "elastic_hold_delay", 95)
        elasticPrefs.haptic = BoolState(sharedPreferences, "elastic_haptic", true)

        // WpPrefs feeds only the theme here; the screen gets elasticPrefs and never this instance.
        setContent {
            WpTheme(prefs = prefs) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    ElasticMessagesScreen(
                        elasticPrefs,
                        onBack = { finish() },
                    )
                }
            }
        }
    }
}
