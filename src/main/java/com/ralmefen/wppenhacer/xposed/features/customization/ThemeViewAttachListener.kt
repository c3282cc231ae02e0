/*
 * Forwards each view passed to onView to the onViewAttached method of one theme feature, chosen by
 * variant: 0 for IOS27Theme, 1 for MIUIxTheme, and any other value for MaterialExpressive.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.view.View

import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.ViewHookDispatcher

class ThemeViewAttachListener(
    val theme: Feature,
    val config: Any,
    val variant: Int,
) : ViewHookDispatcher.ViewListener {
    /**
     * The casts run outside the try blocks, so a theme or config of the wrong type throws. Only
     * throwables raised inside onViewAttached are swallowed and never reach the caller.
     */
    override fun onView(view: View) {
        if (variant == 0) {
            val theme = theme as IOS27Theme
            val config = config as IOS27Theme.Config
            try {
                theme.onViewAttached(view, config)
            } catch (_: Throwable) {
            }
            return
        }
        if (variant == 1) {
            val theme = theme as MIUIxTheme
            val config = config as MIUIxTheme.Config
            try {
                theme.onViewAttached(view, config)
            } catch (_: Throwable) {
            }
            return
        }
        val expressive = theme as MaterialExpressive
        val config = config as MaterialExpressive.Config
        try {
            expressive.onViewAttached(view, config)
        } catch (_: Throwable) {
        }
    }
}
