package com.ralmefen.wppenhacer.xposed.features.customization

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

object FloatingBottomBar {

    /**
     * Sfondo "vetro" della barra: cattura in piccolo ciò che sta dietro, lo sfoca e lo disegna
     * con tint, riflesso e bordo. In modalità liquida su Android 13+ passa dallo shader AGSL.
     */
    class GlassDrawable(
        val container: ViewGroup,
        val bar: ViewGroup,
        val radius: Float,
        val tint: Int,
        val opacityPercent: Int,
        val light: Boolean,
        val edgeWidth: Float,
        val liquidMode: Boolean,
    ) : Drawable() {

        var lastHash = 0
        var lastRun = 0L
        var observer: ViewTreeObserver? = null
        var pending = false
        var shader: BitmapShader? = null
        var shown: Bitmap? = null
        var work: Bitmap? = null
        val density = bar.resources.displayMetrics.density
        val rect = RectF()
        val matrix = Matrix()
        val backdropPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(
                ColorMatrix().apply { setSaturation(if (liquidMode) 1.6f else 1.45f) }
            )
        }
        val tintPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val sheenPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = edgeWidth
        }

        // Raggruppa gli scroll in una sola cattura per frame
        val scrollListener = ViewTreeObserver.OnScrollChangedListener {
            // Coalesces bursts of scroll events into one posted capture.
            if (pending) return@OnScrollChangedListener
            pending = true
            bar.post {
                pending = false
                lastRun = SystemClock.uptimeMillis()
                capture()
            }
        }

        // Tenuto come Any per non far caricare RuntimeShader sotto API 33
        var dockShader: Any? = null

        init {
            if (liquidMode && Build.VERSION.SDK_INT >= 33) {
                // On failure the shader stays null and drawing uses the bitmap backdrop.
                dockShader = runCatching { LiquidAgsl.create() }.getOrNull()
            }
        }

        fun attach() {
            // Unregisters from any previous observer first, so repeated attach calls never add the
            // listener twice.
            observer?.let { if (it.isAlive) it.removeOnScrollChangedListener(scrollListener) }
            observer = null
            observer = bar.viewTreeObserver
            observer?.addOnScrollChangedListener(scrollListener)
            // Runs delayed captures so content laid out after attach is picked up.
            bar.postDelayed({ capture() }, 150L)
            bar.postDelayed({ capture() }, 600L)
        }

        fun capture() {
            // Any failure keeps the last shown backdrop unchanged.
            try {
                val width = bar.width
                val height = bar.height
                if (width <= 0 || height <= 0 || !bar.isAttachedToWindow) return
                val group = container.parent as? ViewGroup ?: return
                // Captures at 1/4 or 1/8 size. For example, a 1080×200 bar at scale 8 gives
                // 135×25, and each side is at least 2 pixels.
                val scale = if (liquidMode) 4 else 8
                val w = (width / scale).coerceAtLeast(2)
                val h = (height / scale).coerceAtLeast(2)
                val bitmap = work?.takeIf { it.width == w && it.height == h }
                    ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { work = it }
                val canvas = Canvas(bitmap)
                canvas.drawColor(tint)
                val barLoc = IntArray(2)
                val groupLoc = IntArray(2)
                bar.getLocationInWindow(barLoc)
                group.getLocationInWindow(groupLoc)
                val f = 1f / scale
                canvas.scale(f, f)
                // Shifts the canvas so the bar's top-left in the window lands at the bitmap
                // origin. Siblings drawn at their own positions then show only what lies behind
                // the bar.
                canvas.translate(
                    -(barLoc[0] - groupLoc[0]).toFloat(),
                    -(barLoc[1] - groupLoc[1]).toFloat(),
                )
                for (i in 0 until group.childCount) {
                    val child = group.getChildAt(i)
                    // Skips the bar's own container and the lens view so the glass never samples
                    // itself.
                    if (child !== container && child !is LiquidLensView && child.visibility == View.VISIBLE) {
                        canvas.save()
                        // Adds translation because `left`/`top` exclude it, and the capture must
                        // match where the child is actually drawn.
                        canvas.translate(child.left + child.translationX, child.top + child.translationY)
                        try {
                            child.draw(canvas)
                        } catch (_: Throwable) {
                        }
                        canvas.restore()
                    }
                }
                val count = w * h
                val pixels = IntArray(count)
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
                // Hash a campione per saltare la sfocatura se il contenuto non è cambiato
                val stride = if (liquidMode) 9 else 5
                var hash = 1
                for (i in 0 until count step stride) {
                    hash = hash * 31 + pixels[i]
                }
                // A full blur runs only when the sampled hash changes or nothing has been shown
                // yet. The result goes into a fresh bitmap because `work` is redrawn on the next
                // capture while `shown` may still be on screen.
                if (hash != lastHash || shown == null) {
                    lastHash = hash
                    val tmp = IntArray(count)
                    // Each round blurs rows then columns and leaves the result back in `pixels`.
                    // Repeating box passes widens and softens the blur.
                    repeat(if (liquidMode) 2 else 3) {
                        boxPass(pixels, tmp, w, h, true)
                        boxPass(tmp, pixels, w, h, false)
                    }
                    val blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    blurred.setPixels(pixels, 0, w, 0, 0, w, h)
                    shown = blurred
                    shader = BitmapShader(blurred, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    invalidateSelf()
                }
            } catch (_: Throwable) {
            }
        }

        override fun draw(canvas: Canvas) {
            val rect = rect
            // Bounds may not have been delivered yet, so it falls back to the current bounds.
            if (rect.isEmpty) rect.set(bounds)
            val shown = shown
            val shader = shader
            val dockShader = dockShader
            // The AGSL path needs a hardware canvas on API 33+ and a created shader. Otherwise the
            // plain blurred bitmap is drawn.
            val useDock = canvas.isHardwareAccelerated && liquidMode &&
                Build.VERSION.SDK_INT >= 33 && dockShader != null
            if (shown != null && shader != null) {
                matrix.reset()
                // Stretches the small blurred bitmap over the bounds. With a 135-pixel bitmap and
                // a 1080-pixel rect, the scale is 8.
                matrix.setScale(rect.width() / shown.width, rect.height() / shown.height)
                matrix.postTranslate(rect.left, rect.top)
                shader.setLocalMatrix(matrix)
                if (useDock) {
                    val dock = dockShader as RuntimeShader
                    LiquidAgsl.setBackdrop(dock, shader)
                    LiquidAgsl.setCenter(dock, rect.centerX(), rect.centerY())
                    LiquidAgsl.setHalfSize(dock, rect.width() * 0.5f, rect.height() * 0.5f)
                    // The corner radius is capped at half the shorter side, so the shader's
                    // rounded shape stays valid.
                    LiquidAgsl.setCornerRadius(dock, minOf(radius, minOf(rect.width(), rect.height()) * 0.5f))
                    LiquidAgsl.setSize(dock, rect.width(), rect.height())
                    LiquidAgsl.setBlurRadius(dock, 11f * density)
                    LiquidAgsl.setRefraction(dock, 2.2f * density)
                    LiquidAgsl.setBevel(dock, density * 18f)
                    LiquidAgsl.setDark(dock, if (!light) 1f else 0f)
                    backdropPaint.shader = dock
                } else {
                    backdropPaint.shader = shader
                }
                canvas.drawRoundRect(rect, radius, radius, backdropPaint)
            }
            // Maps 0–100 percent onto the alpha byte while keeping the tint's RGB. For example, 50
            // gives 50 * 255 / 100 = 127, so white becomes 0x7FFFFFFF. Values outside 0–100 are
            // clamped first.
            tintPaint.color = (tint and 0xffffff) or (opacityPercent.coerceIn(0, 100) * 255 / 100 shl 24)
            canvas.drawRoundRect(rect, radius, radius, tintPaint)
            if (!useDock) {
                canvas.drawRoundRect(rect, radius, radius, sheenPaint)
            }
            // Insets the stroke by half its width so the edge stays inside the bounds.
            val half = edgeWidth / 2f
            canvas.drawRoundRect(
                rect.left + half, rect.top + half, rect.right - half, rect.bottom - half,
                radius, radius, edgePaint,
            )
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        override fun getOutline(outline: Outline) {
            outline.setRoundRect(bounds, radius)
            // Makes the outline shadow partly transparent.
            outline.alpha = 0.45f
        }

        override fun onBoundsChange(bounds: Rect) {
            super.onBoundsChange(bounds)
            rect.set(bounds)
            sheenPaint.shader = LinearGradient(
                0f, rect.top, 0f, rect.bottom,
                intArrayOf(
                    Color.argb(if (liquidMode) 82 else 70, 255, 255, 255),
                    Color.argb(0, 255, 255, 255),
                ),
                floatArrayOf(0f, 0.55f),
                Shader.TileMode.CLAMP,
            )
            edgePaint.shader = LinearGradient(
                0f, rect.top, 0f, rect.bottom,
                intArrayOf(
                    Color.argb(if (light) 135 else 170, 255, 255, 255),
                    Color.argb(if (light) 35 else 52, 255, 255, 255),
                ),
                null,
                Shader.TileMode.CLAMP,
            )
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        companion object {
            /** Box blur a 5 campioni lungo righe (horizontal) o colonne, bordi ripetuti. */
            @JvmStatic
            fun boxPass(src: IntArray, dst: IntArray, w: Int, h: Int, horizontal: Boolean) {
                val lines = if (horizontal) h else w
                val len = if (horizontal) w else h
                for (line in 0 until lines) {
                    var r = 0
                    var g = 0
                    var b = 0
                    // Primes the running sums for position 0. Indices are clamped, so the window
                    // -2..2 reads the first pixel three times plus pixels 1 and 2.
                    for (k in -2..2) {
                        val c = k.coerceIn(0, len - 1)
                        val p = if (horizontal) src[line * w + c] else src[c * w + line]
                        r += p shr 16 and 0xff
                        g += p shr 8 and 0xff
                        b += p and 0xff
                    }
                    for (pos in 0 until len) {
                        // Each channel is averaged over 5 samples and alpha is forced opaque.
                        // Source alpha is discarded.
                        val out = (r / 5 shl 16) or 0xff000000.toInt() or (g / 5 shl 8) or (b / 5)
                        if (horizontal) dst[line * w + pos] = out else dst[pos * w + line] = out
                        val last = len - 1
                        // Slides the 5-wide window one step ahead by adding pos+3 and dropping
                        // pos-2, clamped to the edge pixel. Each output therefore costs constant
                        // work regardless of length.
                        val addIdx = (pos + 3).coerceIn(0, last)
                        val subIdx = (pos - 2).coerceIn(0, last)
                        val add = if (horizontal) src[line * w + addIdx] else src[addIdx * w + line]
                        val sub = if (horizontal) src[line * w + subIdx] else src[subIdx * w + line]
                        r += (add shr 16 and 0xff) - (sub shr 16 and 0xff)
                        g += (add shr 8 and 0xff) - (sub shr 8 and 0xff)
                        b += (add and 0xff) - (sub and 0xff)
                    }
                }
            }
        }
    }

}
