/*
 * Turns drag gestures on a preview bubble into spring targets and release kicks. While the finger
 * moves, onDrag sums the raw drag, soft-limits it with tanh and writes translation, scale and
 * rotation targets. On release, onDragEnd adds impulses to the shared vel array and resets every
 * target to rest, so the values swing back with overshoot. Cancel resets the targets without
 * impulses.
 */
package com.ralmefen.wppenhacer.ui.compose

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableFloatState as ParcelableSnapshotMutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.sign
import kotlin.math.tanh

/**
 * vel must hold at least seven entries in the order tx, ty, sx, sy, rot, rx, ry, the order
 * PreviewBubbleSpring indexes them in. density multiplies the stretch limits, so those limits grow
 * with screen density.
 */
class PreviewBubbleDrag(
    private val view: View,
    private val dragging: MutableState<Boolean>,
    private val dragDx: ParcelableSnapshotMutableFloatState,
    private val dragDy: ParcelableSnapshotMutableFloatState,
    private val hapticOn: MutableState<Boolean>,
    private val density: Float,
    private val vel: FloatArray,
    private val stretchScale: MutableState<Float>,
    private val targetTx: ParcelableSnapshotMutableFloatState,
    private val targetTy: ParcelableSnapshotMutableFloatState,
    private val bounceScale: MutableState<Float>,
    private val jellyScale: MutableState<Float>,
    private val tx: ParcelableSnapshotMutableFloatState,
    private val ty: ParcelableSnapshotMutableFloatState,
    private val tiltScale: MutableState<Float>,
    private val targetSx: ParcelableSnapshotMutableFloatState,
    private val targetSy: ParcelableSnapshotMutableFloatState,
    private val targetRot: ParcelableSnapshotMutableFloatState,
    private val targetRx: ParcelableSnapshotMutableFloatState,
    private val targetRy: ParcelableSnapshotMutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // In onDrag, the max stretch is stretchScale times 40 (X) or 26 (Y) times density, never
        // below 10. Example: stretchScale 1, density 2 and a 124 px drag to the right give maxX 80
        // and clampedX = tanh(124 / 124) * 80 ≈ 60.9, so nx ≈ 0.76. With no vertical drag,
        // axisSkew ≈ 0.98, and at jellyScale 1 this gives targetSx ≈ 1 + 0.135 * 0.76 * 0.99 ≈
        // 1.10 and targetSy ≈ 0.91. An axisSkew below about -0.43 flips the squash. targetRot
        // becomes about 2.4 and targetRy about 6.1.
        detectDragGestures(
            onDragStart = PreviewBubbleDragStart(view, dragging,
                dragDx, dragDy, hapticOn, 6),
            onDragEnd = {
                val maxStretchX =
                    (stretchScale.value * 40f * density).coerceAtLeast(10f)
                val maxStretchY =
                    (stretchScale.value * 26f * density).coerceAtLeast(10f)
                val stress = hypot(
                    (targetTx.floatValue / maxStretchX).toDouble(),
                    (targetTy.floatValue / maxStretchY).toDouble()
                )
                    .toFloat()
                    .coerceAtMost(1.2f)
                    .coerceAtLeast(0.4f)
                val direction = if (dragDx.floatValue != 0f) dragDx.floatValue else targetTx.floatValue
                val sign = sign(direction)
                val baseImpulse = (0.55f + stress * 1.15f) * bounceScale.value * jellyScale.value
                if (abs(tx.floatValue) >= abs(ty.floatValue)) {
                    // stress is the final target offset as a fraction of the max stretch, clamped
                    // to 0.4..1.2, so a drag of a few pixels still kicks as if stress were 0.4.
                    // Example: stress 0.76 with bounce and jelly scales 1 gives baseImpulse ≈
                    // 1.42. A mostly horizontal offset then takes about 2.63 from the scale-X
                    // velocity and adds about 2.49 to scale-Y.
                    vel[2] -= baseImpulse * 1.85f
                    vel[3] += baseImpulse * 1.75f
                } else {
                    // When the vertical offset dominates, the scale kicks flip sign. The tilt
                    // kicks that follow push rot and ry against the drag direction, taken from
                    // dragDx or, when that is exactly 0, from targetTx; if both are 0, sign is 0
                    // and there is no tilt kick.
                    vel[2] += baseImpulse * 1.65f
                    vel[3] -= baseImpulse * 1.8f
                }
                vel[4] -= sign * 11f * stress * bounceScale.value * tiltScale.value
                vel[6] -= sign * 15f * stress * bounceScale.value * tiltScale.value
                dragging.value = false
                targetTx.floatValue = 0f
                targetTy.floatValue = 0f
                targetSx.floatValue = 1f
                targetSy.floatValue = 1f
                targetRot.floatValue = 0f
                targetRx.floatValue = 0f
                targetRy.floatValue = 0f
                if (hapticOn.value) {
                    // Only the release path vibrates, and only when hapticOn is true; onDragCancel
                    // neither vibrates nor kicks.
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                }
            },
            onDragCancel = {
                dragging.value = false
                targetTx.floatValue = 0f
                targetTy.floatValue = 0f
                targetSx.floatValue = 1f
                targetSy.floatValue = 1f
                targetRot.floatValue = 0f
                targetRx.floatValue = 0f
                targetRy.floatValue = 0f
            },
            onDrag = { change: PointerInputChange, dragAmount: Offset ->
                change.consume()
                dragDx.floatValue += dragAmount.x
                dragDy.floatValue += dragAmount.y
                val maxStretchX =
                    (stretchScale.value * 40f * density).coerceAtLeast(10f)
                val maxStretchY =
                    (stretchScale.value * 26f * density).coerceAtLeast(10f)
                val clampedX = (tanh((dragDx.floatValue / (maxStretchX * 1.55f)).toDouble()) *
                        maxStretchX).toFloat()
                val clampedY = (tanh((dragDy.floatValue / (maxStretchY * 1.75f)).toDouble()) *
                        maxStretchY).toFloat()
                val nx = clampedX / maxStretchX
                val ny = clampedY / maxStretchY
                val magnitude =
                    hypot(nx.toDouble(), ny.toDouble()).toFloat().coerceIn(0f, 1.3f)
                val axisSkew = (abs(clampedX) - abs(clampedY)) / (abs(clampedX) + abs(clampedY) + 1f)
                val stretchY = (1f + jellyScale.value * 0.135f * magnitude * (0.3f + 0.7f * axisSkew)).coerceIn(0.82f, 1.24f)
                val stretchX = (1f / stretchY).coerceIn(0.80f, 1.22f)

                targetTx.floatValue = clampedX
                targetTy.floatValue = clampedY
                targetSx.floatValue = stretchY
                targetSy.floatValue = stretchX
                targetRot.floatValue = 3.2f * nx * tiltScale.value
                targetRy.floatValue = 8f * nx * tiltScale.value
                targetRx.floatValue = -6.8f * ny * tiltScale.value
            }
        )
    }
}
