// Stand-in for the host app's About screen (com.whatsapp.settings.About), which can't be had here: the
// app's name and version, with its creation, back key, options menu and new intents passing through the
// framework stand-in, as the module hooks them there.
package com.whatsapp.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import standin.StandInActivity
import standin.StandInFramework

class About : StandInActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        StandInFramework.call(method("onCreate", Bundle::class.java), this, savedInstanceState) {
            super.onCreate(savedInstanceState)
            setContentView(TextView(this).apply {
                text = "About\nVersion 2.25"
                textSize = 18f
                setBackgroundColor(Color.WHITE)
                setPadding(48, 48, 48, 48)
            })
        }
    }

    override fun onNewIntent(intent: Intent) {
        StandInFramework.call(method("onNewIntent", Intent::class.java), this, intent) { super.onNewIntent(intent) }
    }

    @Deprecated("The host still answers the back key here.")
    override fun onBackPressed() {
        @Suppress("DEPRECATION")
        StandInFramework.call(method("onBackPressed"), this) { super.onBackPressed() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean =
        StandInFramework.call(method("onCreateOptionsMenu", Menu::class.java), this, menu) { super.onCreateOptionsMenu(menu) } as Boolean

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        StandInFramework.call(method("onOptionsItemSelected", MenuItem::class.java), this, item) { super.onOptionsItemSelected(item) } as Boolean

    private fun method(name: String, vararg parameters: Class<*>) = Activity::class.java.getDeclaredMethod(name, *parameters)
}
