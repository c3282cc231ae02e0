package com.ralmefen.wppenhacer.xposed.core.devkit

import android.widget.EditText

import com.developer.filepicker.widget.OnCheckedChangeListener
import com.ralmefen.wppenhacer.views.dialog.SimpleColorPickerDialog
import com.ralmefen.wppenhacer.xposed.features.others.TextStatusComposer

/**
 * One class serves three callback roles (its refresh role is DeletedBackupViewerRefreshListener). What first and second must hold depends on which method is
 * invoked, and a mismatch throws ClassCastException.
 */
class UnobfuscatorLambda89(
    private val first: Any?,
    private val second: Any?
) : OnCheckedChangeListener,
    UnobfuscatorCache.FunctionCall,
    SimpleColorPickerDialog.OnColorSelectedListener
{

    override fun call(): Any? {
        return Unobfuscator.`$r8$lambda$SmYICOdNRJ2m_ZYUaGtAty5rm_Y`(first as ClassLoader, second as Class<*>)
    }

    override fun onColorSelected(color: Int) {
        val outer = first as TextStatusComposer
        // The EditText may be null. The colour is still stored on the composer in that case.
        val editText = second as EditText?
        outer.customTextColor = color
        editText?.setTextColor(color)
    }
}
