package com.ralmefen.wppenhacer.xposed.features.customization

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Overlay that draws a glass lens over the tab bar. Position, width, drag progress and stretch
 * each follow a spring toward a target.
 */
class LiquidLensView(
    context: Context,
    private val rootView: FrameLayout,
    val container: ViewGroup,
    val bar: ViewGroup,
    val light: Boolean,
    val tintColor: Int,
) : View(context) {

    val density = context.resources.displayMetrics.density
    val padV = (26 * density).toInt()

    var curX = 0f
    var curW = 0f
    var targetX = 0f
    var targetW = 0f
    var dragProgress = 0f
    var targetDrag = 0f
    var velX = 0f
    var velW = 0f
    var velDrag = 0f

    var isDragging = false
    var stretch = 0f
    var velStretch = 0f
    var pointerVelX = 0f
    var lastPointerX = 0f
    var lastPointerTimeMs = 0L
    var tilt = 0f

    var tabHeight = 0f
    var barCenterY = 0f
    var initialized = false

    val barWinLoc = IntArray(2)
    val overlayWinLoc = IntArray(2)
    val rootWinLoc = IntArray(2)
    val tabCenters = ArrayList<Float>()
    val tabWidths = ArrayList<Float>()

    // reaproveitado pra atualizar a matriz local do snapshot por frame
    val shaderMatrix = android.graphics.Matrix()

    val lensPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    val fallbackFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val fallbackStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density * 1.4f
    }
    val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val drawRect = RectF()

    var animating = false
    var lastFrameNanos = 0L
    val frameRunner = object : Runnable {
        override fun run() {
            if (!animating) return
            val now = System.nanoTime()
            // The frame step is capped at 32 ms, so a long gap between frames cannot make the
            // springs jump. A negative delta becomes 0.
            val dt = ((now - lastFrameNanos) / 1_000_000_000f).coerceIn(0f, 0.032f)
            lastFrameNanos = now

            // springStep returns a pair of position and velocity. The velocity is stored back for
            // the next frame.
            curX = SkeuoDockDragController.springStep(curX, targetX, velX, SkeuoDockDragController.STIFFNESS, SkeuoDockDragController.DAMPING, dt).also { velX = it.second }.first
            curW = SkeuoDockDragController.springStep(curW, targetW, velW, SkeuoDockDragController.STIFFNESS, SkeuoDockDragController.DAMPING, dt).also { velW = it.second }.first
            dragProgress = SkeuoDockDragController.springStep(dragProgress, targetDrag, velDrag, SkeuoDockDragController.STIFFNESS, SkeuoDockDragController.DAMPING, dt).also { velDrag = it.second }.first
            stretch = SkeuoDockDragController.springStep(stretch, 0f, velStretch, SkeuoDockDragController.STRETCH_STIFFNESS, SkeuoDockDragController.STRETCH_DAMPING, dt).also { velStretch = it.second }.first

            invalidate()

            // The loop stops only when no drag is active and every value and velocity is within
            // tolerance. The values are then snapped exactly to their targets.
            val settled = !isDragging && abs(targetX - curX) < 0.5f && abs(targetW - curW) < 0.5f &&
                abs(targetDrag - dragProgress) < 0.001f && abs(stretch) < 0.001f && abs(velX) < 1f &&
                abs(velW) < 1f && abs(velDrag) < 0.005f && abs(velStretch) < 0.005f
            if (settled) {
                curX = targetX
                curW = targetW
                dragProgress = targetDrag
                stretch = 0f
                animating = false
                invalidate()
            } else {
                // Otherwise it reposts itself for the next frame.
                postOnAnimation(this)
            }
        }
    }

    var snapshotBmp: Bitmap? = null
    var snapshotShader: BitmapShader? = null
    var agslShader: Any? = null

    init {
        isClickable = false
        isFocusable = false
        setWillNotDraw(false)
        if (Build.VERSION.SDK_INT >= 33) {
            // RuntimeShader exists only from API 33. If creation fails, agslShader stays null and
            // onDraw uses the fallback.
            agslShader = runCatching { LiquidAgslShaderHelper.create() }.getOrNull()
        }
    }

    fun nearestTabIndex(liveX: Float): Int {
        // With no tabs this returns 0. On a tie the lower index wins, because only a strictly
        // smaller distance replaces it.
        if (tabCenters.isEmpty()) return 0
        var best = 0
        var bestDist = Float.MAX_VALUE
        tabCenters.forEachIndexed { index, center ->
            val dist = abs(center - liveX)
            if (dist < bestDist) {
                bestDist = dist
                best = index
            }
        }
        return best
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The spring can overshoot, so progress is capped at 1.18. Below 0.008 nothing is drawn.
        val prog = dragProgress.coerceIn(0f, 1.18f)
        if (!initialized || width <= 0 || height <= 0 || curW <= 0f || prog <= 0.008f) return
        val alpha = prog.coerceIn(0f, 1f)
        // The lens grows from 78% to 100% at full progress, and up to about 104% at 1.18.
        val scale = 0.78f + 0.22f * prog
        val barCy = if (barCenterY > 0f) barCenterY else height * 0.5f
        val curW = this.curW
        // Stretch widens the lens and flattens it. With stretch 0.5 the width factor is 1.56 and
        // the height factor is 0.94. The height factor never drops below 0.76.
        val regionW = (curW * scale) * (1.06f + stretch)
        val regionH = (tabHeight * scale) * (1.2f - stretch * 0.52f).coerceAtLeast(0.76f)
        val left = curX - regionW * 0.5f
        val top = barCy - regionH * 0.5f
        drawRect.set(left, top, left + regionW, top + regionH)
        // Half the height as radius gives a pill shape.
        val cornerRadius = regionH * 0.5f

        // 1) SOMBRA SEMPRE (dá profundidade)
        shadowPaint.color = Color.argb((0x2A * alpha).toInt(), 0, 0, 0)
        shadowPaint.setShadowLayer(14f * density * alpha, 0f, 4f * density * alpha, Color.argb((0x60 * alpha).toInt(), 0, 0, 0))
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, shadowPaint)

        // 2) Glass REAL: snapshot + AGSL.
        val useReal = Build.VERSION.SDK_INT >= 33 && canvas.isHardwareAccelerated
        val ss = if (useReal) snapshotShader else null
        val snapBmp = if (useReal) snapshotBmp else null
        val shader = if (useReal) agslShader as RuntimeShader? else null

        if (snapBmp != null && ss != null && shader != null) {
            // Ajusta o snapshot ao tamanho desta View.
            shaderMatrix.reset()
            // The snapshot is stretched to this view's size only when the sizes differ. Otherwise
            // the matrix stays identity.
            if (snapBmp.width != width || snapBmp.height != height) {
                shaderMatrix.setScale(width.toFloat() / snapBmp.width, height.toFloat() / snapBmp.height)
            }
            ss.setLocalMatrix(shaderMatrix)

            LiquidAgslShaderHelper.setSnapshot(shader, ss)
            LiquidAgslShaderHelper.setOrigin(shader, curX, barCy)
            LiquidAgslShaderHelper.setHalfSize(shader, regionW * 0.5f, regionH * 0.5f)
            LiquidAgslShaderHelper.setRadius(shader, min(regionH * 0.5f, min(regionW * 0.5f, regionH * 0.5f)))
            LiquidAgslShaderHelper.setViewSize(shader, width.toFloat(), height.toFloat())
            LiquidAgslShaderHelper.setBlurRadius(shader, 22f * density)
            LiquidAgslShaderHelper.setChroma(shader, 3.4f * density)
            LiquidAgslShaderHelper.setConstants(shader)
            LiquidAgslShaderHelper.setEdgeWidth(shader, 24f * density)
            LiquidAgslShaderHelper.setLightMode(shader, if (light) 0f else 1f)
            LiquidAgslShaderHelper.setAlphaFactor(shader, alpha)
            LiquidAgslShaderHelper.setTilt(shader, tilt.coerceIn(-1f, 1f))

            lensPaint.shader = shader
            // Paint alpha stays full, because fading goes through setAlphaFactor.
            lensPaint.alpha = 0xFF
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, lensPaint)
            return
        }

        // 3) FALLBACK: preenchimento branco translúcido, sem a cor sólida da pílula.
        val fillColor = if (light) {
            Color.argb((54f * alpha).toInt(), 0xFF, 0xFF, 0xFF)
        } else {
            Color.argb((46f * alpha).toInt(), 0xFF, 0xFF, 0xFF)
        }

        fallbackFillPaint.color = fillColor
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, fallbackFillPaint)

        // 4) Borda luminosa translúcida vítrea.
        val strokeShader = LinearGradient(
            drawRect.left,
            drawRect.top,
            drawRect.left,
            drawRect.bottom,
            intArrayOf(
                Color.argb((190f * alpha).toInt(), 0xFF, 0xFF, 0xFF),
                Color.argb((55f * alpha).toInt(), 0xFF, 0xFF, 0xFF)
            ),
            null,
            Shader.TileMode.CLAMP
        )
        fallbackStrokePaint.shader = strokeShader
        
        // Insetting by half the stroke width keeps the border inside the pill instead of
        // straddling its edge.
        val strokeInset = fallbackStrokePaint.strokeWidth * 0.5f
        val iRect = android.graphics.RectF(
            drawRect.left + strokeInset,
            drawRect.top + strokeInset,
            drawRect.right - strokeInset,
            drawRect.bottom - strokeInset
        )
        canvas.drawRoundRect(iRect, cornerRadius, cornerRadius, fallbackStrokePaint)
    }

    // Converte X de tela para local; além da primeira/última aba o movimento é amortecido.
    fun rawXToLocal(rawX: Float): Float {
        getLocationOnScreen(overlayWinLoc)
        val localX = rawX - overlayWinLoc[0]
        val minX = if (tabCenters.isNotEmpty()) tabCenters.first() else density * 48f
        val maxX = if (tabCenters.isNotEmpty()) tabCenters.last() else width - density * 48f
        if (localX < minX) {
            // Example: minX 100 and a finger at 50 gives 100 - 50 * 0.22 = 89. With no tabs, both
            // limits sit 48 dp from the edges.
            return minX - (minX - localX) * 0.22f
        }
        if (localX > maxX) {
            return (localX - maxX) * 0.22f + maxX
        }
        return localX
    }

    fun startPhysics() {
        // A running loop is never started twice, so frameRunner is posted only once.
        if (animating) return
        animating = true
        // The frame clock is reset so the first dt is not the idle time since the last run.
        lastFrameNanos = System.nanoTime()
        postOnAnimation(frameRunner)
    }

    fun syncBounds(selectedIndex: Int, tabs: List<View>) {
        // Nothing happens until the bar has been laid out.
        if (bar.width <= 0 || bar.height <= 0) return
        val containerBottom = (container.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        // A overlay cobre a barra com padV de folga acima e abaixo.
        val overlayHeight = padV * 2 + bar.height
        // The overlay extends padV below the bar, so its margin is the container's margin minus
        // padV.
        val overlayBottom = containerBottom - padV
        val lp = layoutParams as? FrameLayout.LayoutParams
        // Layout params are reassigned only when something differs, which avoids a relayout on
        // every sync.
        if (lp != null && (lp.gravity != Gravity.BOTTOM || lp.width != ViewGroup.LayoutParams.MATCH_PARENT ||
                lp.height != overlayHeight || lp.bottomMargin != overlayBottom)
        ) {
            lp.gravity = Gravity.BOTTOM
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = overlayHeight
            lp.bottomMargin = overlayBottom
            layoutParams = lp
        }
        // The overlay follows the container's vertical offset, except while a drag is active.
        if (abs(translationY - container.translationY) > 0.5f && !isDragging) {
            translationY = container.translationY
        }
        rootView.getLocationInWindow(rootWinLoc)
        bar.getLocationInWindow(barWinLoc)
        tabCenters.clear()
        tabWidths.clear()
        val tabLoc = IntArray(2)
        for (tab in tabs) {
            tab.getLocationInWindow(tabLoc)
            // Tab centers are measured from rootView's left edge in window coordinates.
            val tabLeft = (tabLoc[0] - rootWinLoc[0]).toFloat()
            tabCenters.add(tab.width * 0.5f + tabLeft)
            // The lens is at least 1.18 times the bar height. Example: bar 56 and tab 40 gives
            // max(37.6, 66.08) = 66.08.
            tabWidths.add(max(tab.width * 0.94f, bar.height * 1.18f))
        }
        tabHeight = max(bar.height * 0.8f, density * 44f)
        barCenterY = overlayHeight * 0.5f
        // coerceAtLeast keeps the upper bound at 0 or more, so coerceIn does not throw on an empty
        // list.
        val index = selectedIndex.coerceIn(0, (tabCenters.size - 1).coerceAtLeast(0))
        if (tabCenters.isEmpty()) return
        // The first sync places the lens on the selected tab with no animation.
        if (!initialized) {
            initialized = true
            curX = tabCenters[index]
            targetX = curX
            curW = tabWidths[index]
            targetW = curW
            return
        }
        // Later syncs snap the lens only when it is idle and faded out. Otherwise the springs keep
        // their targets.
        if (!isDragging && dragProgress <= 0.01f) {
            curX = tabCenters[index]
            targetX = curX
            curW = tabWidths[index]
            targetW = curW
        }
    }
}
