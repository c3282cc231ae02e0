/*
 * Composes a full-width, 260 dp tall box, clipped to CardShape, that hosts the floating bar
 * preview. The constructor values are passed unchanged to FloatingBarPreviewContent. That content
 * is wrapped by rememberComposableLambda and given to BoxWithConstraints as the box content.
 */
package com.ralmefen.wppenhacer.ui.compose

import com.ralmefen.wppenhacer.ui.compose.FloatingBarCalls.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

class FloatingBarBoxContainer(
    val sizeValue: Float,
    val spacingValue: Float,
    val prefs: FloatingBarPrefs,
    val barShape: RoundedCornerShape,
    val colorScheme: ColorScheme,
    val glassEnabled: Boolean,
    val indicatorShape: RoundedCornerShape,
    val backgroundColor: Long,
    val selectedColor: Long,
    val unselectedColor: Long,
    val selectedIndex: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, intValue: Int) {
        // The low bits of the changed flags, passed to shouldExecute, decide whether this pass
        // composes the box or skips it.
        if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
            val modifier = Modifier
                .fillMaxWidth(1.0f)
                .height(260.dp)
                .clip(CardShape)
            // Bundles the same eleven values in constructor order, so the preview reads them
            // without reaching back into this container.
            val content = FloatingBarPreviewContent(
                sizeValue,
                spacingValue,
                prefs,
                barShape,
                colorScheme,
                glassEnabled,
                indicatorShape,
                backgroundColor,
                selectedColor,
                unselectedColor,
                selectedIndex,
            )
            BoxWithConstraints(
                modifier,
                null,
                rememberComposableLambda(-456717300, content, composer),
                composer,
                3072,
            )
        } else {
            // A skipped pass still has to close its group so the composer stays in step with the
            // previous composition.
            composer.skipToGroupEnd()
        }
    }
}
