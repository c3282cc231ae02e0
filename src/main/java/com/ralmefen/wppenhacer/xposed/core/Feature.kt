package com.ralmefen.wppenhacer.xposed.core

import android.content.SharedPreferences
import com.torsazo.kavaref.resolver.MethodResolver
import com.torsazo.yukihookapi.hook.core.YukiHookCreator
import com.torsazo.yukihookapi.hook.factory.hook

/** One feature of the module: FeatureLoader creates it with the host's class loader and the settings. */
abstract class Feature(val classLoader: ClassLoader, val xprefs: SharedPreferences) {

    abstract fun doHook()

    abstract fun getPluginName(): String

    /** Places the same hook on each method that a lookup found. */
    fun List<MethodResolver<*>>.hookAll(initiate: YukiHookCreator.() -> Unit) {
        forEach { it.self.hook(initiate) }
    }
}
