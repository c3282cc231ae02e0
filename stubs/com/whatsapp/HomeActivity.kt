// Stand-in for the host app's home activity under its class name (com.whatsapp.HomeActivity), which the theme
// features recognise the home screen by: the stand-in host's home screen, StandInHostActivity.
package com.whatsapp

import standin.StandInHostActivity

class HomeActivity : StandInHostActivity()
