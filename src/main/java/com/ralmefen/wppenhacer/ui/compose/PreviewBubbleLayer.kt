/*
 * Copies the animated bubble values into a graphics layer on each draw, clamping scale and
 * rotation so overshoot cannot distort the bubble without bound.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.runtime.MutableFloatState as ParcelableSnapshotMutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope as ReusableGraphicsLayerScope

class PreviewBubbleLayer(
    private val depth: Float,
    private val translationX: ParcelableSnapshotMutableFloatState,
    private val translationY: ParcelableSnapshotMutableFloatState,
    private val scaleX: ParcelableSnapshotMutableFloatState,
    private val scaleY: ParcelableSnapshotMutableFloatState,
    private val rotationZ: ParcelableSnapshotMutableFloatState,
    private val rotationX: ParcelableSnapshotMutableFloatState,
    private val rotationY: ParcelableSnapshotMutableFloatState,
) : (ReusableGraphicsLayerScope) -> Unit {
    override fun invoke(scope: ReusableGraphicsLayerScope) {
        scope.translationX = translationX.floatValue
        scope.translationY = translationY.floatValue
        // Scale is clamped to 0.76..1.28, wider than the range the drag gives its targets, so
        // spring overshoot past a target still shows.
        scope.scaleX = scaleX.floatValue.coerceIn(0.76f, 1.28f)
        scope.scaleY = scaleY.floatValue.coerceIn(0.76f, 1.28f)
        scope.rotationZ = rotationZ.floatValue.coerceIn(-9f, 9f)
        scope.rotationX = rotationX.floatValue.coerceIn(-16f, 16f)
        scope.rotationY = rotationY.floatValue.coerceIn(-16f, 16f)
        // A larger camera distance flattens the perspective of the X and Y rotations; here it
        // grows with depth.
        scope.cameraDistance = depth * 18f
    }
}
