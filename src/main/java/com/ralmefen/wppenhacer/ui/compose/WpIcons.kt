/*
 * Builds a fixed set of monochrome icons as Compose ImageVectors. Each icon is created lazily on
 * first read and reused after that. Every icon hands its drawing commands to icon(), which records
 * them in a PathBuilder and adds them as one black path with even-odd filling, so a shape nested
 * inside another punches a hole. Round parts come from circle(), which samples points through
 * point(). polygon() turns a point list into a closed subpath, and its internal overloads let
 * callers that own a PathBuilder use it too.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/**
 * Lightweight vector icons used across the UI.
 *
 * Each icon is a single filled path in a 24×24 viewport, so it stays crisp at every size
 * and tints like a glyph.
 */
object WpIcons {

    /**
     * The default size is 24dp square and matches the 24-unit viewport, so at default size one
     * path unit maps to one dp.
     */
    private fun icon(name: String, block: PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).apply {
            val pb = PathBuilder()
            pb.block()
            // Even-odd filling paints an area only if an odd number of subpaths cover it, so a
            // subpath lying wholly inside another is cut out rather than filled.
            addPath(
                pb.nodes,
                PathFillType.EvenOdd,
                fill = SolidColor(Color.Black),
                strokeLineMiter = 4f
            )
        }.build()

    /**
     * Each icon is built once, on first read; Kotlin's default lazy is synchronised, so concurrent
     * first reads all get the same instance.
     */
    val Home: ImageVector by lazy { icon("home") {
        moveTo(3f, 11f); lineTo(12f, 3f); lineTo(21f, 11f); lineTo(19f, 11f)
        lineTo(19f, 21f); lineTo(5f, 21f); lineTo(5f, 11f); close()
        // The door rectangle lies inside the house outline, so even-odd filling leaves it
        // unpainted.
        moveTo(9f, 21f); lineTo(9f, 13f); lineTo(15f, 13f); lineTo(15f, 21f); close()
    }}

    val Chat: ImageVector by lazy { icon("chat") {
        // The dip to (7,19) between x 7 and x 11 forms the bubble's tail within a single outline.
        moveTo(4f, 5f); lineTo(20f, 5f); lineTo(20f, 16f)
        lineTo(11f, 16f); lineTo(7f, 19f); lineTo(7f, 16f); lineTo(4f, 16f); close()
    }}

    val Lock: ImageVector by lazy { icon("lock") {
        moveTo(8f, 11f); lineTo(16f, 11f); lineTo(16f, 10f); lineTo(17f, 10f); lineTo(17f, 21f); lineTo(7f, 21f); lineTo(7f, 10f); lineTo(8f, 10f); close()
        moveTo(9f, 7f); lineTo(15f, 7f); lineTo(15f, 9f); lineTo(9f, 9f); close()
    }}

    val Image: ImageVector by lazy { icon("image") {
        moveTo(3f, 5f); lineTo(21f, 5f); lineTo(21f, 19f); lineTo(3f, 19f); close()
        // The mountain outline sits inside the frame, so it shows as a hole.
        moveTo(7f, 14f); lineTo(11f, 10f); lineTo(16f, 14f); lineTo(18f, 12f); lineTo(21f, 15f); lineTo(21f, 18f); lineTo(5f, 18f); lineTo(5f, 14f); close()
    }}

    val Dashboard: ImageVector by lazy { icon("dashboard") {
        // The four tiles do not overlap, so each one is painted solid.
        moveTo(4f, 4f); lineTo(11f, 4f); lineTo(11f, 11f); lineTo(4f, 11f); close()
        moveTo(13f, 4f); lineTo(20f, 4f); lineTo(20f, 9f); lineTo(13f, 9f); close()
        moveTo(13f, 11f); lineTo(20f, 11f); lineTo(20f, 20f); lineTo(13f, 20f); close()
        moveTo(4f, 13f); lineTo(11f, 13f); lineTo(11f, 20f); lineTo(4f, 20f); close()
    }}

    val Mic: ImageVector by lazy { icon("mic") {
        moveTo(9f, 3f); lineTo(15f, 3f); lineTo(15f, 13f); lineTo(9f, 13f); close()
        moveTo(11f, 13f); lineTo(13f, 13f); lineTo(13f, 18f); lineTo(11f, 18f); close()
        moveTo(8f, 18f); lineTo(16f, 18f); lineTo(16f, 20f); lineTo(8f, 20f); close()
    }}

    val Search: ImageVector by lazy { icon("search") {
        // This draws 24 corners 15 degrees apart, starting at (16,10). The handle starts about 7.1
        // units from the centre, beyond the radius of 6, so the lens stays a solid disc.
        polygon(circle(10f, 10f, 6f, 24))
        moveTo(15f, 15f); lineTo(20f, 20f); lineTo(18f, 22f); lineTo(13f, 17f); close()
    }}

    val Palette: ImageVector by lazy { icon("palette") {
        polygon(circle(12f, 12f, 9f, 32))
        // The brush shape lies inside the 9-unit disc and is cut out of it.
        moveTo(6f, 14f); lineTo(9f, 11f); lineTo(8f, 10f); lineTo(11f, 7f); lineTo(13f, 9f); lineTo(10f, 12f); close()
    }}

    val Info: ImageVector by lazy { icon("info") {
        polygon(circle(12f, 12f, 9f, 32))
        // The dot and the bar fall within the disc and show as holes.
        moveTo(11f, 8f); lineTo(13f, 8f); lineTo(13f, 10f); lineTo(11f, 10f); close()
        moveTo(11f, 12f); lineTo(13f, 12f); lineTo(13f, 17f); lineTo(11f, 17f); close()
    }}

    val CheckCircle: ImageVector by lazy { icon("check-circle") {
        polygon(circle(12f, 12f, 9f, 32))
        moveTo(10f, 14f); lineTo(8f, 12f); lineTo(7f, 13f); lineTo(10f, 16f); lineTo(17f, 9f); lineTo(16f, 8f); close()
    }}

    val Warning: ImageVector by lazy { icon("warning") {
        moveTo(11f, 3f); lineTo(13f, 3f); lineTo(21f, 19f); lineTo(3f, 19f); close()
        moveTo(11f, 8f); lineTo(13f, 8f); lineTo(13f, 13f); lineTo(11f, 13f); close()
        moveTo(11f, 15f); lineTo(13f, 15f); lineTo(13f, 17f); lineTo(11f, 17f); close()
    }}

    val Refresh: ImageVector by lazy { icon("refresh") {
        moveTo(12f, 5f); lineTo(17f, 5f); lineTo(17f, 8f); lineTo(20f, 8f); lineTo(20f, 11f); lineTo(17f, 11f); lineTo(17f, 8f); lineTo(12f, 8f)
        moveTo(12f, 19f); lineTo(7f, 19f); lineTo(7f, 16f); lineTo(4f, 16f); lineTo(4f, 13f); lineTo(7f, 13f); lineTo(7f, 16f); lineTo(12f, 16f); close()
    }}

    val Update: ImageVector by lazy { icon("update") {
        moveTo(11f, 3f); lineTo(13f, 3f); lineTo(13f, 13f); lineTo(8f, 13f); lineTo(8f, 11f); lineTo(11f, 11f); close()
        // The disc spans y 10 to 22 and overlaps the bar between y 10 and 13, so even-odd filling
        // leaves that overlap unpainted.
        polygon(circle(12f, 16f, 6f, 24))
    }}

    val Star: ImageVector by lazy { icon("star") {
        // The ten corners alternate between outer tips and inner notches, forming one simple
        // outline that fills solid.
        moveTo(12f, 2f); lineTo(14.5f, 9f); lineTo(22f, 9f); lineTo(16f, 13.5f); lineTo(18.5f, 21f); lineTo(12f, 16.5f);
        lineTo(5.5f, 21f); lineTo(8f, 13.5f); lineTo(2f, 9f); lineTo(9.5f, 9f); close()
    }}

    val Back: ImageVector by lazy { icon("back") {
        // This is a single outline: the shaft runs from x 21 to x 9 between y 11 and y 15, and the
        // head tip is at (3,13).
        moveTo(21f, 11f); lineTo(9f, 11f); lineTo(13f, 7f); lineTo(11f, 5f); lineTo(3f, 13f); lineTo(11f, 21f); lineTo(13f, 19f); lineTo(9f, 15f); lineTo(21f, 15f); close()
    }}

    // ------- helpers -------

    /** Points of a regular polygon with [steps] corners approximating a circle. */
    private fun circle(cx: Float, cy: Float, r: Float, steps: Int): List<Pair<Float, Float>> {
        // The capacity is set to steps because exactly that many points are added.
        val pts = ArrayList<Pair<Float, Float>>(steps)
        for (i in 0 until steps) {
            // The angle is 2π·i/steps. With steps 24 and i 6 it is π/2, giving the point directly
            // below the centre, because y grows downward in the viewport.
            val angle = 2.0 * Math.PI * i / steps
            pts.add(point(cx, cy, r, angle))
        }
        return pts
    }

    /**
     * The coordinates are computed in Double and narrowed to Float. The angle is in radians, and 0
     * points along +x.
     */
    internal fun point(cx: Float, cy: Float, r: Float, angle: Double): Pair<Float, Float> =
        Pair((Math.cos(angle) * r + cx).toFloat(), (Math.sin(angle) * r + cy).toFloat())

    /** The polygons below for callers outside the icon blocks (WppXposedFunctions), the path given first. */
    internal fun polygon(pb: PathBuilder, vararg pts: Pair<Float, Float>) = pb.polygon(*pts)

    /**
     * This delegates to the private extension, which draws the points in the order given.
     */
    internal fun polygon(pb: PathBuilder, pts: List<Pair<Float, Float>>) = pb.polygon(pts)

    private fun PathBuilder.polygon(vararg pts: Pair<Float, Float>) {
        // The vararg array is copied into a list so the list version does the drawing.
        polygon(pts.toList())
    }

    private fun PathBuilder.polygon(pts: List<Pair<Float, Float>>) {
        // At least one point is needed, because an empty list throws at pts[0]; a single point
        // gives a closed subpath with no area.
        moveTo(pts[0].first, pts[0].second)
        for (i in 1 until pts.size) lineTo(pts[i].first, pts[i].second)
        // close() joins the last point back to the first, so callers need not repeat the start
        // point.
        close()
    }
}
