/*
 * Runs the preview bubble's spring loop against a scripted frame clock and checks the layer that
 * applies its animated values. offsetAfter builds a PreviewBubbleSpring from fresh states and runs
 * it inside runBlocking with the Frames clock as context. It reads the horizontal offset once the
 * clock runs out of frames. The first test compares offsets after two frames at different gaps.
 * The second feeds extreme values to PreviewBubbleLayer and reads back the graphics layer.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The preview bubble's spring step and the layer that draws it (Elastic messages → preview). */
@RunWith(RobolectricTestRunner::class)
class ElasticPreviewSpringTest {
    /** Hands out the given frame times, then ends the spring loop. */
    private class Frames(private vararg val nanos: Long) : MonotonicFrameClock {
        private var next = 0

        override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R {
            // Throwing cancellation once the list is used up is what ends the spring's frame loop.
            if (next == nanos.size) throw CancellationException("no more frames")
            return onFrame(nanos[next++])
        }
    }

    /** Where the bubble's offset is after [frames], starting at 0 with its target at 100 px. */
    private fun offsetAfter(vararg frames: Long): Float {
        val tx = mutableFloatStateOf(0f)
        // Twelve float states are passed after the target, in order; those at indices 2 to 5 start
        // at 1 and the rest at 0.
        val s = List(12) { mutableFloatStateOf(if (it in 2..5) 1f else 0f) }
        val spring = PreviewBubbleSpring(
            mutableStateOf(1.25f), mutableStateOf(false), FloatArray(7),
            tx, mutableFloatStateOf(100f), s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11],
        )
        // The clock goes into the coroutine context so the withFrameNanos calls inside the spring
        // reach Frames.
        runBlocking(Frames(*frames)) {
            try {
                // The cancellation from Frames is swallowed so runBlocking returns and the offset
                // can be read.
                spring(this)
            } catch (_: CancellationException) {
            }
        }
        return tx.floatValue
    }

    @Test
    fun aFrameStepIsHeldBetween1And32Milliseconds() {
        val start = 1_000_000_000L
        // A 100 ms gap must move the bubble exactly as far as a 32 ms gap, and a 0.2 ms gap must
        // match a 1 ms gap.
        val stalled = offsetAfter(start, start + 100_000_000)
        assertTrue(stalled > 0f)
        assertEquals(offsetAfter(start, start + 32_000_000), stalled, 0f)
        assertEquals(offsetAfter(start, start + 1_000_000), offsetAfter(start, start + 200_000), 0f)
    }

    @Test
    fun theLayerHoldsOvershootWithinItsLimits() {
        val layer = GraphicsLayerScope()
        val (tx, ty, sx, sy) = listOf(5f, -7f, 0.3f, 1.9f).map { mutableFloatStateOf(it) }
        val (rot, rx, ry) = listOf(-30f, 40f, -40f).map { mutableFloatStateOf(it) }
        // Translations pass through unchanged. Scales 0.3 and 1.9 are held to 0.76 and 1.28, and
        // rotations -30, 40 and -40 to -9, 16 and -16. The first argument, 8, yields a camera
        // distance of 144.
        PreviewBubbleLayer(8f, tx, ty, sx, sy, rot, rx, ry).invoke(layer)
        assertEquals(
            listOf(5f, -7f, 0.76f, 1.28f, -9f, 16f, -16f, 144f),
            with(layer) { listOf(translationX, translationY, scaleX, scaleY, rotationZ, rotationX, rotationY, cameraDistance) },
        )
    }
}
