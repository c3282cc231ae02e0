/*
 * Binds callbacks to one SliderState. classId 0 records the measured thumb size. classId 1 applies
 * a requested value and reports whether it changed. Any other classId ends a gesture.
 */
package androidx.compose.material3

import androidx.compose.ui.unit.IntSize

/** Slider callbacks bound to one [SliderState]; [classId] selects which one runs. */
class SliderKtExternalSyntheticLambda1(
    @JvmField val state: SliderState,
    @JvmField val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                val size = p1 as IntSize
                // The high 32 bits of IntSize hold the width and the low 32 bits hold the height.
                // For example, 0x0000003000000018 gives width 48 and height 24.
                state.thumbWidth = (size.packedValue shr 32).toInt()
                state.thumbHeight = (size.packedValue and 0xffffffffL).toInt()
                return Unit
            }
            1 -> {
                val floatValue = p1 as Float
                val valueRange = state.valueRange
                // The value is clamped into valueRange. For example, 1.5 with a range of 0..1
                // becomes 1.0.
                val coerceIn = floatValue.coerceIn(valueRange.start, valueRange.endInclusive)
                val changed: Boolean
                // A clamped value equal to valueState produces no side effect and returns false.
                if (coerceIn == state.valueState) {
                    changed = false
                } else {
                    if (coerceIn != state.valueState) {
                        val onValueChange = state.onValueChange
                        // When onValueChange is set, the new value goes only to that callback.
                        // Otherwise it is written to state.value.
                        if (onValueChange != null) {
                            onValueChange.invoke(coerceIn)
                        } else {
                            state.value = coerceIn
                        }
                    }
                    changed = true
                }
                return changed
            }
            else -> {
                // A zero delta is dispatched before gestureEndAction runs.
                state.dispatchRawDelta(0.0f)
                state.gestureEndAction.invoke()
                return Unit
            }
        }
    }
}
