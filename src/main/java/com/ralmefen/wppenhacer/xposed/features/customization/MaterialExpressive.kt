package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import com.ralmefen.wppenhacer.xposed.core.Feature

// Outline of the Material Expressive feature (issue 18): the members that the theme files call, to be filled in.
class MaterialExpressive(loader: ClassLoader, preferences: SharedPreferences) : Feature(loader, preferences) {

    override fun doHook() {}

    override fun getPluginName() = "MaterialExpressive"

    class Config

    class ExpressivePalette

    fun onViewAttached(view: View, config: Config): Unit = TODO()

    fun apply(activity: Activity, config: Config): Unit = TODO()

    fun scheduleListRestyle(group: ViewGroup, config: Config, palette: ExpressivePalette): Unit = TODO()

    companion object {
        fun isExcludedActivity(activity: Activity): Boolean = TODO()
    }
}
