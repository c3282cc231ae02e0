package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Dialog

/**
 * Callback that dismisses the given dialog each time it is invoked.
 */
internal class ChatFloatingToolsDismiss(private val dialog: Dialog, private val classId: Int) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
