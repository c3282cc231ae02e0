/*
 * When run, restyles one view as glass: it reads the lazily built palette, builds a drawable from
 * its four glass colors, corner radius and highlight flag, then clips the view, lifts it 12dp and
 * tries a window blur.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.view.View

/** Deferred glass background application. */
class GlassBackgroundRunnable(
    private val theme: IOS27Theme,
    private val view: View,
    private val cornerRadius: Float,
    private val highlighted: Boolean,
    private val palette: Lazy<IOS27Theme.IosPalette>,
) : Runnable {

    override fun run() {
        // Any exception silently stops the remaining steps, so a failure can leave the background
        // set but the view not clipped, raised or blurred.
        runCatching {
            val p = palette.value
            view.background = IOS27Theme.buildGlassDrawable(
                view.context,
                p.glassTop,
                p.glassBottom,
                p.glassBorder,
                p.glassSpecular,
                cornerRadius,
                highlighted,
            )
            view.clipToOutline = true
            view.elevation = IOS27Theme.dp(view.context, 12f).toFloat()
            IOS27Theme.tryApplyWindowBlur(view)
        }
    }
}
