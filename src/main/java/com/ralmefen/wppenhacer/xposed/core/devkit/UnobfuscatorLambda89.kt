package com.ralmefen.wppenhacer.xposed.core.devkit

import android.widget.EditText

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.developer.filepicker.widget.OnCheckedChangeListener
import com.ralmefen.wppenhacer.views.dialog.SimpleColorPickerDialog
import com.ralmefen.wppenhacer.xposed.features.general.DeletedBackupViewer
import com.ralmefen.wppenhacer.xposed.features.others.TextStatusComposer

import okhttp3.`Handshake$Companion$$ExternalSyntheticLambda0`

/**
 * One class serves four callback roles. What first and second must hold depends on which method is
 * invoked, and a mismatch throws ClassCastException.
 */
class UnobfuscatorLambda89(
    private val first: Any?,
    private val second: Any?
) : OnCheckedChangeListener,
    UnobfuscatorCache.FunctionCall,
    SwipeRefreshLayout.OnRefreshListener,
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

    override fun onRefresh() {
        val controller = first as DeletedBackupViewer.ViewerController
        val layout = second as SwipeRefreshLayout
        controller.reloadThreads(`Handshake$Companion$$ExternalSyntheticLambda0`(17, layout))
    }
}
