package androidx.compose.ui.graphics.drawscope

import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.tracing.Trace

import io.noties.markwon.MarkwonImpl

interface DrawScope : Density {
    companion object {
        @JvmStatic
        fun `drawCircle_VaOC9Bg$default`(scope: DrawScope, color: Long, radius: Float, center: Long, style: DrawStyle?, mask: Int) {
            // Mask bit 4 means center was omitted, so the scope's own center is used. Bit 0x10
            // substitutes Fill for style.
            scope.drawCircle_VaOC9Bg(color, radius, if ((mask and 4) != 0) scope.getCenter_F1C5BW0() else center,
                if ((mask and 0x10) != 0) Fill.INSTANCE else style)
        }

        @JvmStatic
        fun `drawImage_AZ2fEMs$default`(scope: DrawScope, bitmap: AndroidImageBitmap, srcSize: Long, dstSize: Long, alpha: Float,
                filter: BlendModeColorFilter?, filterQuality: Int, mask: Int) {
            // The source offset is always 0L. If dstSize is omitted (bit 0x10), it falls back to
            // srcSize.
            scope.drawImage_AZ2fEMs(bitmap, 0L, srcSize, if ((mask and 0x10) != 0) srcSize else dstSize,
                if ((mask and 0x20) != 0) 1.0f else alpha, filter,
                if ((mask and 0x200) != 0) 1 else filterQuality)
        }

        @JvmStatic
        fun `drawImage_gbVJVH8$default`(scope: LayoutNodeDrawScope, bitmap: AndroidImageBitmap, filter: BlendModeColorFilter?) {
            val canvasDrawScope: CanvasDrawScope = scope.canvasDrawScope
            // Draws straight to the canvas with alpha 1.0, Fill, and the fixed codes 3 and 1 for
            // the last paint arguments.
            canvasDrawScope.drawParams.canvas.drawImage_d_4ec7I(bitmap,
                canvasDrawScope.configurePaint_swdJneE(null, Fill.INSTANCE, 1.0f, filter, 3, 1))
        }

        @JvmStatic
        fun `drawPath_GBMwjPU$default`(scope: DrawScope, path: AndroidPath, brush: Brush, alpha: Float, stroke: Stroke?, mask: Int) {
            // Only mask bit 0x20 picks the blend code: 3 when it is set, 0 otherwise.
            scope.drawPath_GBMwjPU(path, brush, if ((mask and 4) != 0) 1.0f else alpha,
                if ((mask and 8) != 0) Fill.INSTANCE else stroke,
                if ((mask and 0x20) != 0) 3 else 0)
        }

        @JvmStatic
        fun `drawRect_AsUm42w$default`(scope: LayoutNodeDrawScope, brush: Brush, topLeft: Long, size: Long, alpha: Float,
                style: DrawStyle?, mask: Int) {
            // If size is omitted (bit 4), it runs from the offset to the far edge. A 100x50 area
            // with offset (10,5) gives 90x45.
            val offset = if ((mask and 2) != 0) 0L else topLeft
            scope.drawRect_AsUm42w(brush, offset,
                if ((mask and 4) != 0) offsetSize_PENXr5M(scope.canvasDrawScope.getSize_NH_jbRc(), offset) else size,
                if ((mask and 8) != 0) 1.0f else alpha, if ((mask and 0x10) != 0) Fill.INSTANCE else style)
        }

        @JvmStatic
        fun `drawRect_n_J9OG0$default`(scope: DrawScope, color: Long, size: Long, mask: Int) {
            // topLeft is always 0L here, so a default size covers the whole drawing area.
            scope.drawRect_n_J9OG0(color, 0L, if ((mask and 4) != 0) offsetSize_PENXr5M(scope.getSize_NH_jbRc(), 0L) else size,
                if ((mask and 0x40) != 0) 3 else 0)
        }

        @JvmStatic
        fun `drawRoundRect_ZuiqVtQ$default`(scope: LayoutNodeDrawScope, brush: Brush, topLeft: Long, size: Long, cornerRadius: Long,
                style: DrawStyle?, mask: Int) {
            val offset = if ((mask and 2) != 0) 0L else topLeft
            // Alpha is always 1.0f. An omitted size follows the same offset-to-edge rule as
            // drawRect_AsUm42w.
            scope.drawRoundRect_ZuiqVtQ(brush, offset,
                if ((mask and 4) != 0) offsetSize_PENXr5M(scope.canvasDrawScope.getSize_NH_jbRc(), offset) else size, cornerRadius, 1.0f,
                if ((mask and 0x20) != 0) Fill.INSTANCE else style)
        }

        // Size and offset are two floats packed into a long (high 32 bits: x/width, low 32 bits: y/height)
        @JvmStatic
        fun offsetSize_PENXr5M(size: Long, offset: Long): Long {
            // The subtraction is done per component: size (100,50) minus offset (10,5) gives
            // (90,45).
            val width = Float.fromBits((size shr 32).toInt()) - Float.fromBits((offset shr 32).toInt())
            val height = Float.fromBits((size and 0xffffffffL).toInt()) - Float.fromBits((offset and 0xffffffffL).toInt())
            // Masking the height stops its sign-extended bits from overwriting the width in the
            // high half.
            return (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL)
        }
    }

    fun drawCircle_VaOC9Bg(color: Long, radius: Float, center: Long, style: DrawStyle?)

    fun drawImage_AZ2fEMs(bitmap: AndroidImageBitmap, srcOffset: Long, srcSize: Long, dstSize: Long, alpha: Float, filter: BlendModeColorFilter?, filterQuality: Int)

    fun drawLine_NGM6Ib0(color: Long, start: Long, end: Long, strokeWidth: Float)

    fun drawPath_GBMwjPU(path: AndroidPath, brush: Brush, alpha: Float, style: DrawStyle?, blendMode: Int)

    fun drawPath_LG529CI(path: AndroidPath, color: Long, style: DrawStyle?)

    fun drawRect_n_J9OG0(color: Long, topLeft: Long, size: Long, blendMode: Int)

    fun drawRoundRect_u_Aw5IA(color: Long, topLeft: Long, size: Long, cornerRadius: Long)

    fun getCenter_F1C5BW0(): Long {
        return Trace.getCenter_uvyYCjk(getDrawContext().getSize_NH_jbRc())
    }

    fun getDrawContext(): MarkwonImpl

    fun getLayoutDirection(): LayoutDirection

    fun getSize_NH_jbRc(): Long {
        return getDrawContext().getSize_NH_jbRc()
    }
}
