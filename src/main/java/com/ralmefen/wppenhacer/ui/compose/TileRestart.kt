/*
 * Keeps every argument of the tile composable so that Compose can call it again with a Composer,
 * replaying WpThemeKt.Tile_RakH_j8 with identical values.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Restart lambda that re-invokes the tile composable with the captured arguments.
 */
class TileRestart(
    @JvmField val modifier: Modifier,
    @JvmField val containerColor: Long,
    @JvmField val onContainerColor: Long,
    @JvmField val titleIcon: ImageVector,
    @JvmField val title: String,
    @JvmField val summary: String,
    @JvmField val trailing: ImageVector?,
    @JvmField val onCustomize: () -> Unit,
    changed: Int,
) : (Any?, Any?) -> Any? {

    /**
     * p2 is ignored, and changed is never stored; the flags always come from
     * Updater.updateChangedFlags(12582913).
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 must be a Composer, otherwise the cast throws.
        val composer = p1 as GapComposer
        val updateChangedFlags = Updater.updateChangedFlags(12582913)
        WpThemeKt.Tile_RakH_j8(
            modifier, containerColor, onContainerColor, titleIcon, title, summary, trailing, onCustomize,
            composer, updateChangedFlags
        )
        return Unit
    }
}
