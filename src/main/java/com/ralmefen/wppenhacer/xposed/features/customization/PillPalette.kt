/*
 * Bundles the dock's and pills' five Int settings into one immutable value.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

data class PillPalette(
    val dockBg: Int,
    val dockStroke: Int,
    val activePill: Int,
    val activeFg: Int,
    val inactiveFg: Int
)
