package com.ralmefen.wppenhacer.xposed.core.components

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** A dialog of the module in a host screen, built like the framework's AlertDialog. */
class AlertDialogWpp(context: Context) {
    private val builder = AlertDialog.Builder(context)

    fun setTitle(title: CharSequence?): AlertDialogWpp = apply { builder.setTitle(title) }

    fun setItems(items: Array<CharSequence>, listener: DialogInterface.OnClickListener): AlertDialogWpp =
        apply { builder.setItems(items, listener) }

    fun show(): AlertDialog = builder.show()
}
