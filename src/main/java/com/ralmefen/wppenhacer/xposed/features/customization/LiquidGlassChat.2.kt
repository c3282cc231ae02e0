package com.ralmefen.wppenhacer.xposed.features.customization

import android.view.Choreographer
import android.view.View
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sign

class LiquidGlassChat {

    class ElasticConfig(
        var jellyScale: Float,
        var bounceScale: Float,
        var tiltScale: Float
    )

    class GelSpringState(
        val view: View,
        val cfg: ElasticConfig
    ) : Choreographer.FrameCallback {

        var tx: Float = 0F
        var ty: Float = 0F
        var sx: Float = 1F
        var sy: Float = 1F
        var rot: Float = 0F
        var rx: Float = 0F
        var ry: Float = 0F
        var tz: Float = 0F

        var vtx: Float = 0F
        var vty: Float = 0F
        var vsx: Float = 0F
        var vsy: Float = 0F
        var vrot: Float = 0F
        var vrx: Float = 0F
        var vry: Float = 0F
        var vtz: Float = 0F

        var targetTx: Float = 0F
        var targetTy: Float = 0F
        var targetSx: Float = 1F
        var targetSy: Float = 1F
        var targetRot: Float = 0F
        var targetRx: Float = 0F
        var targetRy: Float = 0F
        var targetTz: Float = 0F

        var lastNanos: Long = 0L
        var running: Boolean = false
        var dragging: Boolean = false

        fun ensureRunning() {
            if (!running) {
                running = true
                // Resetting the clock here keeps the first frame's dt small instead of measuring
                // from a stale timestamp.
                lastNanos = System.nanoTime()
                Choreographer.getInstance().postFrameCallback(this)
            }
        }

        fun releaseBouncy(leftPull: Float, rightPull: Float, vx: Float, vy: Float) {
            dragging = false
            targetTx = 0F
            targetTy = 0F
            targetSx = 1F
            targetSy = 1F
            targetRot = 0F
            targetRx = 0F
            targetRy = 0F
            targetTz = 0F

            val bounce = cfg.bounceScale
            vtx += vx.coerceIn(-950F, 950F) * (0.12F + 0.16F * bounce)
            vty += vy.coerceIn(-750F, 750F) * (0.10F + 0.15F * bounce)

            val jelly = (0.55F + 1.15F * leftPull) * bounce * cfg.jellyScale
            // Skips the squash kick when jelly is negligible.
            if (jelly > 0.010F) {
                if (abs(tx) >= abs(ty)) {
                    vsx -= jelly * 1.85F
                    vsy += jelly * 1.75F
                } else {
                    vsx += jelly * 1.65F
                    vsy -= jelly * 1.80F
                }
            }
            // The tilt direction comes from rightPull, or from tx when rightPull is zero. sign(0)
            // is 0, so there is no tilt kick when both are zero.
            val sign = sign(if (rightPull == 0F) tx else rightPull)
            vrot -= 11F * sign * leftPull * bounce * cfg.tiltScale
            vry -= sign * 15F * leftPull * bounce * cfg.tiltScale
            ensureRunning()
        }

        override fun doFrame(frameTimeNanos: Long) {
            // Stops the loop if it was cancelled or the view left the window. The callback is not
            // re-posted.
            if (!running || !view.isAttachedToWindow) {
                running = false
                return
            }
            // Seconds since the last frame, clamped to 0.001–0.032 so a stall or a clock jump
            // cannot blow up the springs, then halved because the loop below runs two substeps. A
            // 16.7 ms frame gives two steps of about 0.00835 s.
            val dt =
                ((frameTimeNanos - lastNanos) / 1_000_000_000F).coerceIn(0.001F, 0.032F) * 0.5F
            lastNanos = frameTimeNanos

            // Maps bounceScale 0–2 onto k 0–1. Damping is base^k times a constant, so k = 0 gives
            // full damping (36 for the main axes) and k = 1 gives 0.11 × 36 ≈ 3.96, which makes
            // the spring springier.
            val k = ((cfg.bounceScale / 2F)).coerceIn(0F, 1F)
            var stiffMain = 390F
            var dampMain = 0.11F.pow(k) * 36F
            var stiffScale = 440F
            var dampScale = 0.105F.pow(k) * 34F
            var stiffRot = 360F
            var dampRot = 0.12F.pow(k) * 32F

            // While dragging, fixed and fairly heavy damping is used whatever bounceScale is, so
            // the view follows the finger without ringing.
            if (dragging) {
                stiffMain = 410F
                dampMain = 27F
                stiffScale = 380F
                dampScale = 24F
                stiffRot = 340F
                dampRot = 22F
            }

            repeat(2) {
                val a1 = stepAxis(tx, vtx, targetTx, stiffMain, dampMain, dt)
                tx = a1.first; vtx = a1.second
                val a2 = stepAxis(ty, vty, targetTy, stiffMain, dampMain, dt)
                ty = a2.first; vty = a2.second

                val a3 = stepAxis(sx, vsx, targetSx, stiffScale, dampScale, dt)
                sx = a3.first; vsx = a3.second
                val a4 = stepAxis(sy, vsy, targetSy, stiffScale, dampScale, dt)
                sy = a4.first; vsy = a4.second

                val a5 = stepAxis(rot, vrot, targetRot, stiffRot, dampRot, dt)
                rot = a5.first; vrot = a5.second
                val a6 = stepAxis(rx, vrx, targetRx, stiffRot, dampRot, dt)
                rx = a6.first; vrx = a6.second
                val a7 = stepAxis(ry, vry, targetRy, stiffRot, dampRot, dt)
                ry = a7.first; vry = a7.second

                val a8 = stepAxis(tz, vtz, targetTz, 380F, 20F, dt)
                tz = a8.first; vtz = a8.second
            }

            applyToView()

            // Once nothing is dragging and the state is close to rest, snap to exact rest and stop
            // posting frames, so tiny residual offsets do not keep the callback alive.
            if (!dragging &&
                abs(tx) < 0.08F && abs(vtx) < 0.6F &&
                abs(ty) < 0.08F && abs(vty) < 0.6F &&
                abs(sx - 1F) < 0.0012F && abs(vsx) < 0.012F &&
                abs(sy - 1F) < 0.0012F && abs(vsy) < 0.012F &&
                abs(rot) < 0.04F && abs(vrot) < 0.25F &&
                abs(rx) < 0.04F && abs(ry) < 0.04F &&
                abs(tz) < 0.08F
            ) {
                resetImmediate()
                return
            }
            Choreographer.getInstance().postFrameCallback(this)
        }

        /**
         * Only the applied values are clamped. The spring state itself may overshoot these ranges.
         */
        fun applyToView() {
            view.translationX = tx
            view.translationY = ty
            view.scaleX = sx.coerceIn(0.76F, 1.28F)
            view.scaleY = sy.coerceIn(0.76F, 1.28F)
            view.rotation = rot.coerceIn(-9F, 9F)
            view.rotationX = rx.coerceIn(-16F, 16F)
            view.rotationY = ry.coerceIn(-16F, 16F)
            view.translationZ = if (tz < 0F) 0F else tz
        }

        fun resetImmediate() {
            running = false
            Choreographer.getInstance().removeFrameCallback(this)
            tx = 0F; vtx = 0F; targetTx = 0F
            ty = 0F; vty = 0F; targetTy = 0F
            sx = 1F; vsx = 0F; targetSx = 1F
            sy = 1F; vsy = 0F; targetSy = 1F
            rot = 0F; vrot = 0F; targetRot = 0F
            rx = 0F; vrx = 0F; targetRx = 0F
            ry = 0F; vry = 0F; targetRy = 0F
            tz = 0F; vtz = 0F; targetTz = 0F
            applyToView()
        }

        companion object {
            // One damped-spring step: update velocity first, then position with the new velocity.
            @JvmStatic
            fun stepAxis(
                x: Float, v: Float, target: Float, stiff: Float, damp: Float, dt: Float
            ): Pair<Float, Float> {
                val nv = v + (-stiff * (x - target) - damp * v) * dt
                val nx = x + nv * dt
                return nx to nv
            }
        }
    }
}
