/*
 * Serves as one layout-change listener for two theme features. The constructor used fixes variant
 * and stores the feature, an extra argument and a target. Each layout change casts them back and
 * forwards them to IOS27Theme.syncContentBelowLargeHeader or
 * MaterialExpressive.scheduleListRestyle.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ralmefen.wppenhacer.xposed.core.Feature

class ThemeRelayoutListener : View.OnLayoutChangeListener {
    // 0: IOS27Theme header sync, 1: MaterialExpressive list restyle
    val variant: Int
    val owner: Feature
    val argument: Any
    val group: ViewGroup
    val target: Any

    /**
     * For the MaterialExpressive path, argument holds the config and target holds the palette.
     */
    constructor(expressive: MaterialExpressive, group: ViewGroup, config: MaterialExpressive.Config, palette: MaterialExpressive.ExpressivePalette) {
        variant = 1
        owner = expressive
        this.group = group
        argument = config
        target = palette
    }

    constructor(theme: IOS27Theme, activity: Activity, group: ViewGroup, view: TextView) {
        variant = 0
        owner = theme
        argument = activity
        this.group = group
        target = view
    }

    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // The new and old bounds are ignored, so every layout change re-runs the work with the
        // objects captured at construction. Any variant other than 0 takes the MaterialExpressive
        // branch.
        when (variant) {
            0 -> {
                (owner as IOS27Theme).syncContentBelowLargeHeader(argument as Activity, group, target as TextView)
                return
            }
            else -> {
                val ex = owner as MaterialExpressive
                val config = argument as MaterialExpressive.Config
                ex.scheduleListRestyle(group, config, target as MaterialExpressive.ExpressivePalette)
                return
            }
        }
    }
}
