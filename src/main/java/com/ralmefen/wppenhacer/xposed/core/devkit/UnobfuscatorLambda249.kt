package com.ralmefen.wppenhacer.xposed.core.devkit

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View

import com.ralmefen.wppenhacer.views.dialog.SimpleColorPickerDialog.OnColorSelectedListener
import com.ralmefen.wppenhacer.xposed.features.others.TextStatusComposer
import com.ralmefen.wppenhacer.xposed.utils.Utils

import org.luckypray.dexkit.query.enums.StringMatchType

// The captured values are read as different types depending on which interface is used
class UnobfuscatorLambda249(val first: Any?, val second: Any?, val third: Any?) :
    UnobfuscatorCache.FunctionCall, OnColorSelectedListener {

    @Throws(ClassNotFoundException::class)
    override fun call(): Any? {
        // Here the values must be a String, a ClassLoader and a StringMatchType, in that order.
        return Unobfuscator.`$r8$lambda$pf0ReDPtTzk_wE2_6X02BXkZ72U`(first as String, second as ClassLoader, third as StringMatchType)
    }

    override fun onColorSelected(i: Int) {
        // These casts sit outside the try, so a wrong type escapes as ClassCastException.
        val activity = first as Activity
        val view = second as View
        val textStatusComposer = third as TextStatusComposer
        try {
            activity.window.setBackgroundDrawable(ColorDrawable(i))
            // Child views not found under these ids are skipped, and the window background is set
            // regardless.
            val viewFindViewById = view.findViewById<View>(Utils.getID("background", "id"))
            if (viewFindViewById != null) {
                viewFindViewById.setBackgroundColor(i)
            }
            val viewFindViewById2 = view.findViewById<View>(Utils.getID("controls", "id"))
            if (viewFindViewById2 != null) {
                viewFindViewById2.setBackgroundColor(i)
            }
            textStatusComposer.customBackgroundColor = i
        } catch (e2: Exception) {
            textStatusComposer.logDebug(e2)
        }
    }
}
