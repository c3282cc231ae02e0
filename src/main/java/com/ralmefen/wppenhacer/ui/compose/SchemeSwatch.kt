/*
 * Draws a 22 dp left-pointing arrow in the scheme's onBackground colour, as a composable body
 * called with a Composer and change flags. invoke either runs or skips the group. When it runs, it
 * reuses a drawing lambda cached in the composer's slot and keyed on the scheme, and hands that
 * lambda to Canvas. Every classId value draws the same arrow; the two branches differ only in
 * which one is taken.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composer as GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/**
 * classId picks the when branch, and scheme supplies the stroke colour and is the only key for the
 * cached lambda.
 */
class SchemeSwatch(
    private val scheme: ColorScheme,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * p1 must be the Composer and p2 an Int of change flags, or the casts throw
     * ClassCastException; the result is always Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val i = classId
        val unit = Unit
        val policy = Composer.Empty
        val composer = p1 as GapComposer
        val flags = p2 as Int
        when(i) {
                0 -> {
                    // When the flags and composer allow skipping, nothing is redrawn and
                    // skipToGroupEnd keeps the previous output in place.
                    if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                        val modifier = Modifier.size(22.dp)
                        val changed = composer.changed(scheme)
                        // rememberedValue returns Composer.Empty on first composition, so the
                        // lambda is built then and again only when changed(scheme) reports a
                        // different scheme; otherwise Canvas receives the same cached instance.
                        var o2 = composer.rememberedValue()
                        // On a 100 x 100 px canvas the shaft runs from (84, 50) to (20, 50), and
                        // the head strokes run from (46, 22) and from (46, 78) to (18, 50), each
                        // 2.3 dp wide.
                        if (changed || o2 == policy) {
                            // Left-pointing arrow: a horizontal shaft and two head strokes
                            val draw: (DrawScope) -> Unit = { scope ->
                            val onBackground = scheme.onBackground
                            val toPx = scope.run { 2.3f.dp.toPx() }
                            val f = scope.size.height * 0.5f
                            scope.drawLine(onBackground, Offset(scope.size.width * 0.84f, f), Offset(scope.size.width * 0.2f, f), toPx)
                            val f1 = scope.size.width * 0.46f
                            val f2 = scope.size.height * 0.22f
                            scope.drawLine(onBackground, Offset(f1, f2), Offset(scope.size.width * 0.18f, f), toPx)
                            val f3 = scope.size.width * 0.46f
                            val f4 = scope.size.height * 0.78f
                            scope.drawLine(onBackground, Offset(f3, f4), Offset(scope.size.width * 0.18f, f), toPx)
                            }
                            o2 = draw
                            // Storing the lambda in the slot is what lets the next recomposition
                            // find it through rememberedValue.
                            composer.updateRememberedValue(o2)
                        }
                        Canvas(modifier, o2 as Function1<DrawScope, Unit>, composer, 6)
                    }
                    else {
                    composer.skipToGroupEnd()
                    }
                    return unit
                }
            else -> {
                // Handles every classId other than 0 with the same skip, cache and draw steps as
                // branch 0.
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    val modifier = Modifier.size(22.dp)
                    val changed = composer.changed(scheme)
                    var o2 = composer.rememberedValue()
                    if (changed || o2 == policy) {
                        // Left-pointing arrow: a horizontal shaft and two head strokes
                        val draw: (DrawScope) -> Unit = { scope ->
                        val onBackground = scheme.onBackground
                        val toPx = scope.run { 2.3f.dp.toPx() }
                        val f = scope.size.height * 0.5f
                        scope.drawLine(onBackground, Offset(scope.size.width * 0.84f, f), Offset(scope.size.width * 0.2f, f), toPx)
                        val f1 = scope.size.width * 0.46f
                        val f2 = scope.size.height * 0.22f
                        scope.drawLine(onBackground, Offset(f1, f2), Offset(scope.size.width * 0.18f, f), toPx)
                        val f3 = scope.size.width * 0.46f
                        val f4 = scope.size.height * 0.78f
                        scope.drawLine(onBackground, Offset(f3, f4), Offset(scope.size.width * 0.18f, f), toPx)
                    }
                    o2 = draw
                    composer.updateRememberedValue(o2)
                }
                Canvas(modifier, o2 as Function1<DrawScope, Unit>, composer, 6)
                }
                else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
