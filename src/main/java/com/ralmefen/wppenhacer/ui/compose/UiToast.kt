package com.ralmefen.wppenhacer.ui.compose

import android.widget.Toast
import com.ralmefen.wppenhacer.App
import io.github.cq61tech.whatsposed.R

/** Toasts of the manager app, shown through the application's context. */
object UiToast {
    /** Tells that WhatsApp must be restarted for the change to apply. */
    fun showRestartToast() {
        Toast.makeText(App.instance, R.string.restart_toast, Toast.LENGTH_SHORT).show()
    }
}
