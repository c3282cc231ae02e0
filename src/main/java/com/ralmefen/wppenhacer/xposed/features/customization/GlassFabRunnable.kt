/*
 * When run, applies the theme's glass FAB styling to one view, resolving the lazy palette only
 * then; runCatching swallows any exception it throws.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.view.View

/** Deferred glass FAB styling. */
class GlassFabRunnable(
    private val theme: IOS27Theme,
    private val view: View,
    private val highlighted: Boolean,
    private val palette: Lazy<IOS27Theme.IosPalette>,
) : Runnable {

    override fun run() {
        runCatching { theme.styleGlassFab(view, palette.value, highlighted) }
    }
}
