/*
 * Takes broadcasts carrying PKG and VERSION extras and writes the version into one of two Compose
 * states, so the screen holding them recomposes.
 */
package com.ralmefen.wppenhacer.ui.compose

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState

internal class WppVersionReceiver(
    private val wppVersion: MutableState<String>,
    private val bizVersion: MutableState<String>,
) : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        val pkg = intent.getStringExtra("PKG")
        val version = intent.getStringExtra("VERSION").orEmpty()
        // Only com.whatsapp updates wppVersion. Any other or missing PKG goes to bizVersion, and a
        // missing VERSION is stored as an empty string.
        if (pkg == "com.whatsapp") {
            wppVersion.value = version
        } else {
            bizVersion.value = version
        }
    }
}
