/*
 * Fills the semantics of a slider from a captured SliderState and enabled flag. It marks the
 * slider disabled when needed, publishes the rounded value as the state description and installs a
 * SetProgress action.
 */
package androidx.compose.material3

import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

import kotlin.math.roundToInt

/** Slider semantics; the wallpaper callback that R8 merged in is CustomThemeV2Wallpaper. */
class SliderKtExternalSyntheticLambda3(
    @JvmField val classId: Int,
    @JvmField val target: Any?,
    @JvmField val enabled: Boolean
) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // classId 0 fills slider semantics.
        when (classId) {
            0 -> {
                val state = target as SliderState
                val semanticsPropertyReceiver = p1 as SemanticsPropertyReceiver
                if (!enabled) {
                    // The Disabled property is set only when enabled is false.
                    semanticsPropertyReceiver.set(SemanticsProperties.Disabled, Unit)
                }
                // The value is rounded to two decimals. For example, 0.456 becomes 45.6, then 46,
                // then "0.46".
                semanticsPropertyReceiver.set(SemanticsProperties.StateDescription, ((state.valueState * 100.0f).roundToInt() / 100.0f).toString())
                // SetProgress reuses the classId 1 callback, which clamps the requested value and
                // returns whether it changed. The action label is null.
                semanticsPropertyReceiver.set(SemanticsActions.SetProgress, AccessibilityAction(null, SliderKtExternalSyntheticLambda1(state, 1) as (Float) -> Boolean))
                return Unit
            }
        }
        // Any other classId leaves the receiver untouched.
        return Unit
    }
}
