/*
 * Draws a header icon centred in its bounds and scaled from their shorter side: kind 2 is a plus
 * of two crossing lines, and any other kind is three filled dots. One round-capped paint serves
 * both and takes the alpha and colour filter.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** The icons of the iOS 27 home header's round buttons, in the middle of the bounds: kind 1 Menu (three dots), kind 2 New Chat (plus). */
class ToolbarIconDrawable(color: Int, private val kind: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; strokeCap = Paint.Cap.ROUND }

    override fun draw(canvas: Canvas) {
        // For 100×80 bounds: size 32, stroke about 4.6, plus arms 16 each way, and dots 12.8 apart
        // with a radius of about 3.6.
        val size = minOf(bounds.width(), bounds.height()) * 0.4f
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        paint.strokeWidth = size / 7f
        if (kind == 2) {
            canvas.drawLine(cx - size / 2, cy, cx + size / 2, cy, paint)
            canvas.drawLine(cx, cy - size / 2, cx, cy + size / 2, paint)
        } else for (dx in -1..1) canvas.drawCircle(cx + dx * size * 0.4f, cy, size / 9f, paint)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }

    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
