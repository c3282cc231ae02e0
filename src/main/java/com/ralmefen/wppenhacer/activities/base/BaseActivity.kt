package com.ralmefen.wppenhacer.activities.base

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's screens: a Compose-capable AppCompat activity. */
open class BaseActivity : AppCompatActivity()
