package com.ralmefen.wppenhacer

import android.app.Application
import android.app.Instrumentation
import com.ralmefen.wppenhacer.xposed.core.FeatureLoader
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.hook.factory.hook
import com.torsazo.yukihookapi.hook.param.HookParam
import com.torsazo.yukihookapi.hook.xposed.YukiHookXposedModule
import com.torsazo.yukihookapi.hook.xposed.bridge.XposedModuleRuntime

/**
 * The module's hook entry. In the host app's package it waits for the host's Application to be
 * created, then loads the features with the manager app's settings.
 */
object WppXposed : YukiHookXposedModule {
    private const val HOST_PACKAGE = "com.whatsapp"

    @Volatile
    private var hostClassLoader: ClassLoader? = null

    override fun onHook() = encase {
        if (packageName != HOST_PACKAGE) return@encase
        hostClassLoader = appClassLoader
        Instrumentation::class.resolve().firstMethod { name = "callApplicationOnCreate" }.self.hook {
            after { handleHookAfter(this) }
        }
    }

    /** After the host's Application.onCreate; the settings are the manager app's default preferences. */
    @JvmStatic
    fun handleHookAfter(param: HookParam) {
        val application = param.args[0] as Application
        val framework = XposedModuleRuntime.module ?: return
        val prefs = framework.getRemotePreferences(XposedModuleRuntime.modulePackageName + "_preferences")
        FeatureLoader.start(application, hostClassLoader ?: application.classLoader, prefs)
    }
}
