// Stand-in for the host app's home activity under its class name (com.whatsapp.HomeActivity), which the theme
// features recognise the home screen by and hook: the stand-in host's home screen, StandInHostActivity, whose
// onCreate passes through the framework stand-in.
package com.whatsapp

import android.os.Bundle
import standin.StandInFramework
import standin.StandInHostActivity

class HomeActivity : StandInHostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        StandInFramework.call(HomeActivity::class.java.getDeclaredMethod("onCreate", Bundle::class.java), this, savedInstanceState) {
            super.onCreate(savedInstanceState)
        }
    }
}
