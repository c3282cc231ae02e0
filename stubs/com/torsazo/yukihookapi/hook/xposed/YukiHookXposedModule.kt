// Stand-in for the hook library's hook entry interface (not served here): what a module's hook entry
// implements, and encase(), which keeps the hookers to run for each package.
package com.torsazo.yukihookapi.hook.xposed

import com.torsazo.yukihookapi.hook.param.context.PackageContext
import com.torsazo.yukihookapi.hook.xposed.bridge.XposedModuleRuntime

interface YukiHookXposedModule {
    fun onInit() {}

    fun onHook()

    fun encase(initiate: PackageContext.() -> Unit) {
        XposedModuleRuntime.packageParamCallback = initiate
    }
}
