package androidx.compose.material3

import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls.Switch
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.Modifier
import com.ralmefen.wppenhacer.ui.compose.SwitchRow

/**
 * One class serves both Switch and SwitchRow. `$r8$classId` records which constructor ran, and f$2
 * and f$5 hold different types in each case.
 */
class `SwitchKt$$ExternalSyntheticLambda0` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$2`: Any
    @JvmField val `f$5`: Any
    @JvmField val `f$0`: Boolean
    @JvmField val `f$4`: Boolean
    @JvmField val `f$1`: Function1<Boolean, Unit>
    @JvmField val `f$7`: Int
    @JvmField val `f$8`: Int

    constructor(checked: Boolean, onCheckedChange: Function1<Boolean, Unit>, modifier: Modifier, enabled: Boolean, colors: SwitchColors, changed: Int, defaults: Int) {
        this.`$r8$classId` = 0
        this.`f$0` = checked
        this.`f$1` = onCheckedChange
        this.`f$2` = modifier
        this.`f$4` = enabled
        this.`f$5` = colors
        this.`f$7` = changed
        this.`f$8` = defaults
    }

    constructor(title: String, summary: String, checked: Boolean, enabled: Boolean, onCheckedChange: Function1<Boolean, Unit>, changed: Int, defaults: Int) {
        this.`$r8$classId` = 1
        this.`f$2` = title
        this.`f$5` = summary
        this.`f$0` = checked
        this.`f$4` = enabled
        this.`f$1` = onCheckedChange
        this.`f$7` = changed
        this.`f$8` = defaults
    }

    // Re-invokes either Switch or SwitchRow, depending on which constructor built this lambda
    override fun invoke(composerObject: Any?, changedObject: Any?): Any? {
        val changed = this.`f$7`
        val second = this.`f$5`
        val first = this.`f$2`
        // Any `$r8$classId` other than 0 takes the SwitchRow branch.
        when (this.`$r8$classId`) {
            0 -> {
                // These casts hold only because constructor 0 stored a Modifier and SwitchColors
                // in these fields.
                val modifier = first as Modifier
                val colors = second as SwitchColors
                val composer = composerObject as GapComposer
                // Bit 0 is always set before the flags go to updateChangedFlags, so stored flags
                // of 6 are passed as 7.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                Switch(this.`f$0`, this.`f$1`, modifier, this.`f$4`, colors, composer, updateChangedFlags, this.`f$8`)
                return Unit
            }
            else -> {
                val title = first as String
                val summary = second as String
                val composer = composerObject as GapComposer
                // As in the Switch branch, the flags are passed on with bit 0 set.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                SwitchRow(title, summary, this.`f$0`, this.`f$4`, this.`f$1`, composer, updateChangedFlags, this.`f$8`)
                return Unit
            }
        }
    }
}
