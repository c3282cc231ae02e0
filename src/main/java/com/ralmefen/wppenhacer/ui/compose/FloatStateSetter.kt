/*
 * A one-argument callback that writes each float it receives into the wrapped mutable float state.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.runtime.MutableFloatState as ParcelableSnapshotMutableFloatState

class FloatStateSetter(val state: ParcelableSnapshotMutableFloatState, val classId: Int) : (Float) -> Unit {
    override fun invoke(v: Float) {
        state.floatValue = v
    }
}
