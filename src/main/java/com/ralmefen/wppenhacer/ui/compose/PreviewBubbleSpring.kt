/*
 * Runs an endless per-frame loop that moves seven values (translation X and Y, scale X and Y,
 * rotation about Z, X and Y) towards their targets. The velocity of each value is kept in vel at
 * indices 0 to 6. Stiffness and damping differ between dragging and released, and after release
 * bounceScale lowers the damping. The loop never returns, so it stops only when its coroutine is
 * cancelled.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableFloatState as ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.withFrameNanos
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope

/**
 * Damped spring that moves the preview bubble towards its targets on every frame.
 * Mass-spring: v += (-k*(x-x0) - c*v) * dt
 */
class PreviewBubbleSpring(
    private val bounceScale: MutableState<Float>,
    private val dragging: MutableState<Boolean>,
    private val vel: FloatArray,
    private val tx: ParcelableSnapshotMutableFloatState,
    private val targetTx: ParcelableSnapshotMutableFloatState,
    private val ty: ParcelableSnapshotMutableFloatState,
    private val targetTy: ParcelableSnapshotMutableFloatState,
    private val sx: ParcelableSnapshotMutableFloatState,
    private val targetSx: ParcelableSnapshotMutableFloatState,
    private val sy: ParcelableSnapshotMutableFloatState,
    private val targetSy: ParcelableSnapshotMutableFloatState,
    private val rot: ParcelableSnapshotMutableFloatState,
    private val targetRot: ParcelableSnapshotMutableFloatState,
    private val rx: ParcelableSnapshotMutableFloatState,
    private val targetRx: ParcelableSnapshotMutableFloatState,
    private val ry: ParcelableSnapshotMutableFloatState,
    private val targetRy: ParcelableSnapshotMutableFloatState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var lastNanos = 0L
        while (true) {
            withFrameNanos { frameNanos ->
                if (lastNanos == 0L) {
                    // The first frame only records its timestamp, because there is no earlier
                    // frame to measure dt from.
                    lastNanos = frameNanos
                    return@withFrameNanos
                }
                // dt is clamped to 1..32 ms, so a stalled frame cannot take one huge step. At 60
                // fps each substep uses h ≈ 0.0083, and with k = 440, sqrt(k) * h ≈ 0.17, well
                // inside the stable range for this integrator.
                val dt = ((frameNanos - lastNanos) / 1_000_000_000f).coerceIn(0.001f, 0.032f)
                lastNanos = frameNanos
                // Semi-implicit Euler with two substeps per frame.
                val eulerSteps = 2
                val h = dt / eulerSteps
                // With unit mass, the damping ratio is c / (2 * sqrt(k)). For released
                // translation, bounceScale 0 gives cPos 36 (ratio ≈ 0.91), 1 gives about 11.9 (≈
                // 0.30), and 2 or more gives 3.96 (≈ 0.10), a long wobble.
                val b = (bounceScale.value / 2f).coerceIn(0f, 1f)

                val kPos = if (dragging.value) 410f else 390f
                val cPos = if (dragging.value) 27f else 36f * 0.11f.pow(b)
                val kScale = if (dragging.value) 380f else 440f
                val cScale = if (dragging.value) 24f else 34f * 0.105f.pow(b)
                val kRot = if (dragging.value) 340f else 360f
                val cRot = if (dragging.value) 22f else 32f * 0.12f.pow(b)

                // Each line pair updates the velocity first and then moves the value with that new
                // velocity. Swapping the two lines of a pair would make it explicit Euler, which
                // gains energy.
                repeat(eulerSteps) {
                    vel[0] += (-kPos * (tx.floatValue - targetTx.floatValue) - cPos * vel[0]) * h
                    tx.floatValue += vel[0] * h
                    vel[1] += (-kPos * (ty.floatValue - targetTy.floatValue) - cPos * vel[1]) * h
                    ty.floatValue += vel[1] * h

                    vel[2] += (-kScale * (sx.floatValue - targetSx.floatValue) - cScale * vel[2]) * h
                    sx.floatValue += vel[2] * h
                    vel[3] += (-kScale * (sy.floatValue - targetSy.floatValue) - cScale * vel[3]) * h
                    sy.floatValue += vel[3] * h

                    vel[4] += (-kRot * (rot.floatValue - targetRot.floatValue) - cRot * vel[4]) * h
                    rot.floatValue += vel[4] * h
                    vel[5] += (-kRot * (rx.floatValue - targetRx.floatValue) - cRot * vel[5]) * h
                    rx.floatValue += vel[5] * h
                    vel[6] += (-kRot * (ry.floatValue - targetRy.floatValue) - cRot * vel[6]) * h
                    ry.floatValue += vel[6] * h
                }
            }
        }
    }
}
