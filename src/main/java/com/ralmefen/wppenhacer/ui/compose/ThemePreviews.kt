/*
 * Draws small, fixed previews of two themes from shared parts. PreviewFrame stacks three
 * PreviewRow placeholders above a dock slot on a 132dp-wide rounded gradient panel. Each theme's
 * preview supplies its own colours, corner radius and dock. The two JvmName overloads take an
 * explicit Composer: they run the composable body inside a restart group and register a
 * StatusCardOrPreview lambda that captures the flag, so a recomposition re-enters the preview with
 * the same flag.
 */
@file:Suppress("UNCHECKED_CAST")

package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A chat row of a theme preview: avatar and two text bars. */
@Composable
private fun PreviewRow(avatar: Color, bar: Color) {
    // The avatar dot and the two-bar column sit 8dp apart and are centred vertically, so the dot
    // lines up with the middle of the bar block.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.size(18.dp).background(avatar, CircleShape))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Box(Modifier.width(70.dp).height(5.dp).background(bar, RoundedCornerShape(3.dp)))
            // The second bar is shorter and uses the same colour at half alpha.
            Box(Modifier.width(44.dp).height(4.dp).background(bar.copy(alpha = 0.5f), RoundedCornerShape(2.dp)))
        }
    }
}

/**
 * The background is applied before the padding, so the tinted rounded shape covers the 10dp inner
 * margin. The dock is drawn after the rows in the same column, with the same 8dp gap.
 */
@Composable
private fun PreviewFrame(background: Brush, rows: Color, avatar: Color, radius: Dp, dock: @Composable () -> Unit) {
    Column(
        modifier = Modifier.width(132.dp).background(background, RoundedCornerShape(radius)).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // There are always three rows, and every row uses the same avatar and bar colours.
        repeat(3) { PreviewRow(avatar, rows) }
        dock()
    }
}

/** The SkeuoUI preview: warm paper, green avatars, and a glass or brushed-metal dock. */
@Composable
fun SkeuoUiMiniPreview(metal: Boolean) {
    PreviewFrame(Brush.verticalGradient(listOf(Color(0xFFF3EBDD), Color(0xFFE2D6C2))), Color(0xFF6D5D4B), Color(0xFF3E9B4F), 14.dp) {
        // metal only chooses between two vertical gradients for the dock; the frame and the rows
        // are the same in both cases.
        val dock = if (metal) Brush.verticalGradient(listOf(Color(0xFFE6E8EA), Color(0xFF9BA1A6)))
        else Brush.verticalGradient(listOf(Color(0x99FFFFFF), Color(0x55FFFFFF)))
        // The border is applied after the background with the same 8dp corner shape, so the
        // outline follows the dock's rounded edge.
        Box(Modifier.fillMaxWidth().height(16.dp).background(dock, RoundedCornerShape(8.dp)).border(1.dp, Color(0x66000000), RoundedCornerShape(8.dp)))
    }
}

/** The MIUIX preview: a light list with the blue or the green accent. */
@Composable
fun MiuixMiniPreview(green: Boolean) {
    // One accent colour is used for both the row avatars and the pill in the dock, so the flag
    // changes both at once.
    val accent = if (green) Color(0xFF25D366) else Color(0xFF0D84FF)
    PreviewFrame(Brush.verticalGradient(listOf(Color(0xFFF7F7F7), Color(0xFFEDEDED))), Color(0xFF8A8A8A), accent, 18.dp) {
        Box(Modifier.fillMaxWidth().height(16.dp).background(Color.White, RoundedCornerShape(8.dp))) {
            // align(Center) is available because the outer Box gives its content a BoxScope, so
            // the pill is centred inside the full-width dock.
            Box(Modifier.align(Alignment.Center).width(28.dp).height(6.dp).background(accent, RoundedCornerShape(3.dp)))
        }
    }
}

/** The previews as the first commit calls them: composer last, restarted by StatusCardOrPreview. */
@JvmName("SkeuoUiMiniPreviewCall")
fun SkeuoUiMiniPreview(metal: Boolean, composer: Composer, changed: Int) {
    // The group opens before the body runs and closes after it. endRestartGroup returns null when
    // no restart scope is needed, so updateScope is only registered when a restart can happen.
    val restartable = composer.startRestartGroup(-1530120716)
    restartable.compose { SkeuoUiMiniPreview(metal) }
    restartable.endRestartGroup()?.updateScope(StatusCardOrPreview(0, 1, metal) as (Composer, Int) -> Unit)
}

@JvmName("MiuixMiniPreviewCall")
fun MiuixMiniPreview(green: Boolean, composer: Composer, changed: Int) {
    // This follows the same pattern as the SkeuoUI call, but with its own group key and selector 2
    // of StatusCardOrPreview, which captures green.
    val restartable = composer.startRestartGroup(1077291503)
    restartable.compose { MiuixMiniPreview(green) }
    restartable.endRestartGroup()?.updateScope(StatusCardOrPreview(0, 2, green) as (Composer, Int) -> Unit)
}
