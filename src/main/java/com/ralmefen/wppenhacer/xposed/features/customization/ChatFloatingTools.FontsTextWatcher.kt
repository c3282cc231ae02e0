package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

    /**
     * selectedIdx is a mutable box and the lists are shared, so selection state persists across
     * edits without copying.
     */
    class FontsTextWatcher(
        private val textInput: EditText,
        private val tr: Boolean,
        private val rowCards: ArrayList<LinearLayout?>,
        private val selectedIdx: Ref.IntRef,
        private val previewViews: ArrayList<TextView?>,
        private val styles: List<FontsOptions.FontsPair?>,
        private val palette: Palette,
        private val tools: ChatFloatingTools,
        private val activity: Activity
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * At this point the edit is already applied, so updateSelectionUi receives textInput
         * holding the new text.
         */
        override fun afterTextChanged(s: Editable?) {
            updateSelectionUi(
                textInput, tr, rowCards, selectedIdx, previewViews,
                styles, palette, tools, activity
            )
        }
    }
