// Stand-in for the hook library's module runtime (not served here): the attached framework, the
// module's identity, the hookers that encase() keeps and the dispatch of each package to them.
package com.torsazo.yukihookapi.hook.xposed.bridge

import android.content.pm.ApplicationInfo
import com.torsazo.yukihookapi.hook.param.context.PackageContext
import com.torsazo.yukihookapi.hook.xposed.YukiHookXposedModule
import com.torsazo.yukihookapi.hook.xposed.bridge.component.RetainedValuesStore
import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleEvents
import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleLifecycleManager
import com.torsazo.yukihookapi.hook.xposed.bridge.session.state.ModuleHandoffState
import io.github.libxposed.api.XposedInterface

object XposedModuleRuntime {
    @Volatile
    var module: XposedInterface? = null
        private set
    var modulePackageName = ""
        private set
    var moduleSourceDir = ""
        private set
    val hookEntry = ThreadLocal<YukiHookXposedModule>()
    var packageParamCallback: (PackageContext.() -> Unit)? = null
    val events = ModuleEvents()
    val packageRegistration = PackageRegistration()
    private val retainedValues = RetainedValuesStore()

    fun attach(module: XposedInterface) {
        this.module = module
    }

    fun onStartLoadModule(packageName: String, sourceDir: String) {
        modulePackageName = packageName
        moduleSourceDir = sourceDir
        packageParamCallback = null
        ModuleLifecycleManager.register("retained_values", retainedValues)
    }

    fun onBeginRestoreModule(info: ApplicationInfo, implicitHost: Any?): ModuleHandoffState {
        ModuleLifecycleManager.restoring = true
        return ModuleHandoffState(implicitHost)
    }

    fun dispatchPackage(context: PackageContext) {
        packageParamCallback?.invoke(context)
    }

    /** Packages that arrived before the module was initialized, kept for a later dispatch. */
    class PackageRegistration {
        val pending = mutableListOf<PackageContext>()

        fun record(context: PackageContext, deferred: Boolean) {
            if (deferred) synchronized(pending) { pending += context }
        }
    }
}
