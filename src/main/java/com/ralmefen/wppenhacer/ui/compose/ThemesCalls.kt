@file:Suppress("FunctionName", "UNUSED_PARAMETER")

package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope

/*
 * The calls of the Themes hub's written bodies (ThemeOptionsContent, SchemeSwatch, ThemeControlLambda,
 * RowPreviewOrBackArrow) in their source form; see ComposeCalls.kt.
 */

fun Spacer(composer: Composer, modifier: Modifier) = composer.compose { androidx.compose.foundation.layout.Spacer(modifier) }

/** Bits of [default]: 1 modifier, 2 enabled, 3 shape (colours, elevation and border keep their defaults). */
fun OutlinedButton(
    onClick: () -> Unit, modifier: Modifier?, enabled: Boolean, shape: Shape?, colors: ButtonColors?, elevation: ButtonElevation?,
    border: BorderStroke?, content: Any, composer: Composer, changed: Int, default: Int,
) = composer.compose {
    androidx.compose.material3.OutlinedButton(
        onClick,
        if (default.given(1)) modifier ?: Modifier else Modifier,
        if (default.given(2)) enabled else true,
        if (default.given(3) && shape != null) shape else ButtonDefaults.outlinedShape,
    ) { ComposableInvoke.invoke(content, this, currentComposer, 0) }
}

/** SchemeSwatch's draw lambda comes typed as the JVM function interface. */
fun Canvas(modifier: Modifier, onDraw: kotlin.jvm.functions.Function1<DrawScope, Unit>, composer: Composer, changed: Int) =
    composer.compose { androidx.compose.foundation.Canvas(modifier) { onDraw.invoke(this) } }

fun SegmentedButtonDefaults.Icon(active: Boolean, activeContent: (Composer, Int) -> Unit, composer: Composer, changed: Int) =
    composer.compose { Icon(active, activeContent = { activeContent.content() }) }

/** The written call gives the alpha first, then the colour. */
fun Color.Companion.`copy_wmQWz5c$default`(alpha: Float, color: Color) = color.copy(alpha = alpha)
