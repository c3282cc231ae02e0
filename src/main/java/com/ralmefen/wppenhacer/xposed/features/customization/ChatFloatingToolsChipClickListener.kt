/*
 * Click handler for one chip in a row of chips. A classId of 0 writes the chip's value into a
 * shared Ref.IntRef, and any other classId writes the value as text into an EditText. Both
 * branches then restyle every chip in the list, so only the chip at this listener's selectedIndex
 * looks selected.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * The selected state comes from the fixed selectedIndex, not from the clicked view v.
 */
internal class ChatFloatingToolsChipClickListener(
    private val target: Any,
    private val value: Int,
    private val chips: ArrayList<TextView>,
    private val selectedIndex: Int,
    private val palette: ChatFloatingTools.Palette,
    private val activity: Activity,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (classId) {
            0 -> {
                (target as Ref.IntRef).element = value
                chips.forEachIndexed { index, chip ->
                    ChatFloatingTools.applyChipStyle(chip, index == selectedIndex, palette, activity)
                }
            }
            else -> {
                (target as EditText).apply {
                    setText(value.toString())
                    // Moves the cursor past the inserted digits. For example, value 15 gives the
                    // text "15" and selection 2.
                    setSelection(text.length)
                }
                chips.forEachIndexed { index, chip ->
                    ChatFloatingTools.applyChipStyle(chip, index == selectedIndex, palette, activity)
                }
            }
        }
    }
}
