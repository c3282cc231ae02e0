/*
 * Click handler for a two-tab switcher. classId 0 selects the first tab and any other value
 * selects the second. It records the choice in a shared Ref.IntRef, restyles both tabs so only the
 * chosen one looks selected, and shows the matching panel.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class ChatFloatingToolsTabClickListener(
    private val selectedIndex: Ref.IntRef,
    private val firstTab: TextView,
    private val palette: ChatFloatingTools.Palette,
    private val activity: Activity,
    private val secondTab: TextView,
    private val firstPanel: LinearLayout,
    private val secondPanel: LinearLayout,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (classId) {
            0 -> {
                selectedIndex.element = 0
                ChatFloatingTools.applyChipStyle(firstTab, true, palette, activity)
                ChatFloatingTools.applyChipStyle(secondTab, false, palette, activity)
                // The hidden panel uses GONE rather than INVISIBLE, so it takes no space in the
                // layout.
                firstPanel.visibility = View.VISIBLE
                secondPanel.visibility = View.GONE
            }
            else -> {
                selectedIndex.element = 1
                ChatFloatingTools.applyChipStyle(firstTab, false, palette, activity)
                ChatFloatingTools.applyChipStyle(secondTab, true, palette, activity)
                firstPanel.visibility = View.GONE
                secondPanel.visibility = View.VISIBLE
            }
        }
    }
}
