package com.ralmefen.wppenhacer.xposed.features.customization

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

    /** Icon shapes drawn by [VectorIconDrawable]. */
    enum class IconKind { PLUS, CLOSE, BOMBER, REPEATER, SNIPPETS, TIMER, TRASH, FONTS, SPOILER }

    /**
     * Lightweight vector icon — single canvas pass, no VectorDrawable tree walking.
     */
    class VectorIconDrawable(private val kind: IconKind, width: Float, color: Int) :
        Drawable() {
        /**
         * One paint draws every shape. Width is in pixels, and round caps and joins soften line
         * ends and corners.
         */
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = width
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            val w = b.width().toFloat()
            val h = b.height().toFloat()
            // Empty bounds draw nothing, since every size below is a fraction of width or height.
            if (w <= 0f || h <= 0f) return
            // Coordinates are fractions of the bounds offset by left and top, so the icon follows
            // setBounds.
            val x = b.left.toFloat()
            val y = b.top.toFloat()
            val cx = b.exactCenterX()
            val cy = b.exactCenterY()
            val p = strokePaint
            when (kind) {
                IconKind.PLUS -> {
                    // With 48x48 bounds at the origin, s = 16.32, so each line spans 7.68 to
                    // 40.32.
                    val s = minOf(w, h) * 0.34f
                    canvas.drawLine(cx - s, cy, cx + s, cy, p)
                    canvas.drawLine(cx, cy - s, cx, cy + s, p)
                }
                IconKind.CLOSE -> {
                    // Each diagonal spans 2·s·√2 ≈ 0.85 of the shorter side, against 0.68 for the
                    // straight PLUS lines.
                    val s = minOf(w, h) * 0.30f
                    canvas.drawLine(cx - s, cy - s, cx + s, cy + s, p)
                    canvas.drawLine(cx + s, cy - s, cx - s, cy + s, p)
                }
                IconKind.BOMBER -> {
                    // A closed four-point outline; the extra line starts at its third vertex
                    // (0.45, 0.56).
                    val path = Path()
                    path.moveTo(x + w * 0.88f, y + h * 0.14f)
                    path.lineTo(x + w * 0.14f, y + h * 0.44f)
                    path.lineTo(x + w * 0.45f, y + h * 0.56f)
                    path.lineTo(x + w * 0.57f, y + h * 0.86f)
                    path.close()
                    canvas.drawPath(path, p)
                    canvas.drawLine(x + w * 0.45f, y + h * 0.56f, x + w * 0.86f, y + h * 0.16f, p)
                }
                IconKind.REPEATER -> {
                    val path = Path()
                    // Top arrow rounds its left corner and points right; the bottom one mirrors it
                    // and points left.
                    path.moveTo(x + w * 0.18f, y + h * 0.42f)
                    path.lineTo(x + w * 0.18f, y + h * 0.30f)
                    path.quadTo(x + w * 0.18f, y + h * 0.22f, x + w * 0.28f, y + h * 0.22f)
                    path.lineTo(x + w * 0.80f, y + h * 0.22f)
                    canvas.drawPath(path, p)
                    // Arrowhead tips at 0.82 sit just past the shaft end at 0.80 and meet it under
                    // the round cap.
                    canvas.drawLine(x + w * 0.68f, y + h * 0.12f, x + w * 0.82f, y + h * 0.22f, p)
                    canvas.drawLine(x + w * 0.68f, y + h * 0.32f, x + w * 0.82f, y + h * 0.22f, p)
                    val path2 = Path()
                    path2.moveTo(x + w * 0.82f, y + h * 0.58f)
                    path2.lineTo(x + w * 0.82f, y + h * 0.70f)
                    path2.quadTo(x + w * 0.82f, y + h * 0.78f, x + w * 0.72f, y + h * 0.78f)
                    path2.lineTo(x + w * 0.20f, y + h * 0.78f)
                    canvas.drawPath(path2, p)
                    canvas.drawLine(x + w * 0.32f, y + h * 0.68f, x + w * 0.18f, y + h * 0.78f, p)
                    canvas.drawLine(x + w * 0.32f, y + h * 0.88f, x + w * 0.18f, y + h * 0.78f, p)
                }
                IconKind.SNIPPETS -> {
                    val r = RectF(
                        x + w * 0.18f, y + h * 0.14f,
                        x + w * 0.82f, y + h * 0.86f
                    )
                    // One radius for both axes keeps the corners circular even when the bounds are
                    // not square.
                    val rad = minOf(w, h) * 0.14f
                    canvas.drawRoundRect(r, rad, rad, p)
                    canvas.drawLine(x + w * 0.33f, y + h * 0.38f, x + w * 0.67f, y + h * 0.38f, p)
                    canvas.drawLine(x + w * 0.33f, y + h * 0.54f, x + w * 0.67f, y + h * 0.54f, p)
                    canvas.drawLine(x + w * 0.33f, y + h * 0.70f, x + w * 0.54f, y + h * 0.70f, p)
                }
                IconKind.SPOILER -> {
                    val path = Path()
                    // Two quadratic curves between the same end points form a lens; the slash then
                    // crosses it corner to corner.
                    path.moveTo(x + w * 0.12f, cy)
                    path.quadTo(cx, y + h * 0.14f, x + w * 0.88f, cy)
                    path.quadTo(cx, y + h * 0.86f, x + w * 0.12f, cy)
                    canvas.drawPath(path, p)
                    canvas.drawCircle(cx, cy, minOf(w, h) * 0.14f, p)
                    canvas.drawLine(x + w * 0.18f, y + h * 0.82f, x + w * 0.82f, y + h * 0.18f, p)
                }
                IconKind.TIMER -> {
                    // stopwatch: top button, stem, dial and two hands
                    val r = minOf(w, h) * 0.33f
                    // With a 48x48 box, dialY = y + 26.88 and r = 15.84, so the stem ends at y +
                    // 11.04 and the button sits at y + 5.76.
                    val dialY = y + h * 0.56f
                    val half = r * 0.45f
                    val top = y + h * 0.12f
                    canvas.drawLine(cx - half, top, cx + half, top, p)
                    // The stem stops at the dial's top edge so it joins the circle without
                    // crossing into it.
                    canvas.drawLine(cx, top, cx, dialY - r, p)
                    canvas.drawCircle(cx, dialY, r, p)
                    canvas.drawLine(cx, dialY, cx, dialY - r * 0.55f, p)
                    canvas.drawLine(cx, dialY, cx + half, dialY + r * 0.22f, p)
                }
                IconKind.TRASH -> {
                    canvas.drawLine(
                        x + w * 0.18f,
                        y + h * 0.26f,
                        x + w * 0.82f,
                        y + h * 0.26f,
                        p
                    )
                    canvas.drawLine(x + w * 0.38f, y + h * 0.16f, x + w * 0.62f, y + h * 0.16f, p)
                    val path = Path()
                    // The path is left open; its top ends at 0.26, the same height as the lid
                    // line.
                    path.moveTo(x + w * 0.26f, y + h * 0.26f)
                    path.lineTo(x + w * 0.32f, y + h * 0.84f)
                    path.lineTo(x + w * 0.68f, y + h * 0.84f)
                    path.lineTo(x + w * 0.74f, y + h * 0.26f)
                    canvas.drawPath(path, p)
                    canvas.drawLine(x + w * 0.44f, y + h * 0.44f, x + w * 0.44f, y + h * 0.68f, p)
                    canvas.drawLine(x + w * 0.56f, y + h * 0.44f, x + w * 0.56f, y + h * 0.68f, p)
                }
                IconKind.FONTS -> {
                    val path = Path()
                    path.moveTo(x + w * 0.16f, y + h * 0.78f)
                    path.lineTo(x + w * 0.38f, y + h * 0.22f)
                    path.lineTo(x + w * 0.60f, y + h * 0.78f)
                    canvas.drawPath(path, p)
                    canvas.drawLine(
                        x + w * 0.24f,
                        y + h * 0.60f,
                        x + w * 0.52f,
                        y + h * 0.60f,
                        p
                    )
                    canvas.drawCircle(x + w * 0.74f, y + h * 0.64f, minOf(w, h) * 0.14f, p)
                    // For square bounds the stem at 0.88 equals circle centre 0.74 plus radius
                    // 0.14, so it touches the circle's right edge.
                    canvas.drawLine(x + w * 0.88f, y + h * 0.50f, x + w * 0.88f, y + h * 0.78f, p)
                }
            }
        }

        /**
         * Replaces the alpha of the constructor colour on the single paint, so every stroke
         * changes together.
         */
        override fun setAlpha(alpha: Int) {
            strokePaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            strokePaint.colorFilter = colorFilter
        }

        /**
         * Only strokes are drawn and the rest of the bounds stays transparent.
         */
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
