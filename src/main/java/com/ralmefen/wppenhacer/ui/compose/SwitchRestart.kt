/*
 * Holds the arguments of one Switch or SwitchRow call so that invoking the object with a composer
 * repeats that same call. Each constructor fixes classId and stores its two type-specific
 * arguments in the untyped first and second fields. invoke casts those fields back according to
 * classId, so classId and the stored types must stay matched.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.material3.SwitchColors
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls.Switch
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.Modifier

/**
 * The restart lambda of Switch and SwitchRow. [classId] records which constructor ran, and [first]
 * and [second] hold different types in each case.
 */
class SwitchRestart : Function2<Any?, Any?, Any?> {
    @JvmField val classId: Int
    /**
     * Modifier when classId is 0, title String otherwise. invoke reads it back with an unchecked
     * cast.
     */
    @JvmField val first: Any
    /**
     * SwitchColors when classId is 0, summary String otherwise.
     */
    @JvmField val second: Any
    @JvmField val checked: Boolean
    @JvmField val enabled: Boolean
    @JvmField val onCheckedChange: Function1<Boolean, Unit>
    /**
     * Bit flags passed to Updater.updateChangedFlags on every invoke. The field itself is never
     * modified.
     */
    @JvmField val changed: Int
    @JvmField val defaults: Int

    constructor(checked: Boolean, onCheckedChange: Function1<Boolean, Unit>, modifier: Modifier, enabled: Boolean, colors: SwitchColors, changed: Int, defaults: Int) {
        this.classId = 0
        this.checked = checked
        this.onCheckedChange = onCheckedChange
        this.first = modifier
        this.enabled = enabled
        this.second = colors
        this.changed = changed
        this.defaults = defaults
    }

    constructor(title: String, summary: String, checked: Boolean, enabled: Boolean, onCheckedChange: Function1<Boolean, Unit>, changed: Int, defaults: Int) {
        this.classId = 1
        this.first = title
        this.second = summary
        this.checked = checked
        this.enabled = enabled
        this.onCheckedChange = onCheckedChange
        this.changed = changed
        this.defaults = defaults
    }

    // Re-invokes either Switch or SwitchRow, depending on which constructor built this lambda
    override fun invoke(composerObject: Any?, changedObject: Any?): Any? {
        // Any classId other than 0 takes the SwitchRow branch.
        when (this.classId) {
            0 -> {
                val modifier = first as Modifier
                val colors = second as SwitchColors
                val composer = composerObject as GapComposer
                // Sets the lowest bit before the call, so a stored changed of 6 becomes 7, while 7
                // stays 7.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                Switch(this.checked, this.onCheckedChange, modifier, this.enabled, colors, composer, updateChangedFlags, this.defaults)
                return Unit
            }
            else -> {
                val title = first as String
                val summary = second as String
                val composer = composerObject as GapComposer
                // Uses the same flag handling as the Switch branch, then passes title and summary
                // to SwitchRow in place of modifier and colors.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                SwitchRow(title, summary, this.checked, this.enabled, this.onCheckedChange, composer, updateChangedFlags, this.defaults)
                return Unit
            }
        }
    }
}
