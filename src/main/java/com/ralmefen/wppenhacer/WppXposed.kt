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
 * created, then loads the features with the manager app's settings. In the manager app's own package
 * it makes App.isModuleActive answer true, so the manager shows the module as active.
 */
@Suppress("UNCHECKED_CAST")
object WppXposed : YukiHookXposedModule {
    private const val HOST_PACKAGE = "com.whatsapp"

    @Volatile
    private var hostClassLoader: ClassLoader? = null

    override fun onHook() = encase {
        if (packageName == XposedModuleRuntime.modulePackageName) {
            // The manager's own App class, as its class loader has it; Kotlin callers call the companion's method.
            appClassLoader.loadClass(App.Companion::class.java.name).getMethod("isModuleActive").hook {
                replaceAny(WppXposedFunctions(26) as HookParam.() -> Any?)
            }
        }
        if (packageName != HOST_PACKAGE) return@encase
        hostClassLoader = appClassLoader
        Instrumentation::class.resolve().firstMethod { name = "callApplicationOnCreate" }.self.hook {
            after(WppXposedFunctions(0) as HookParam.() -> Unit)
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

    /** The manager app's App.isModuleActive, replaced: the module is loaded, so it answers true. */
    @JvmStatic
    fun handleHookResult(@Suppress("UNUSED_PARAMETER") param: HookParam): Any? = true
}
