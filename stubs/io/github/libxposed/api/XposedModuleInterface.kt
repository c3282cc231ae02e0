// Stand-in for io.github.libxposed.api.XposedModuleInterface (not served here): the callbacks that
// the framework makes on a module, with the parameters that the module reads.
package io.github.libxposed.api

import android.content.pm.ApplicationInfo

interface XposedModuleInterface {
    fun onModuleLoaded(param: ModuleLoadedParam) {}
    fun onPackageLoaded(param: PackageLoadedParam) {}
    fun onPackageReady(param: PackageReadyParam) {}
    fun onSystemServerStarting(param: SystemServerStartingParam) {}

    class ModuleLoadedParam(val processName: String)

    class PackageLoadedParam(val packageName: String)

    class PackageReadyParam(
        val packageName: String,
        val applicationInfo: ApplicationInfo,
        val isFirstPackage: Boolean,
        val classLoader: ClassLoader,
    )

    class SystemServerStartingParam(val classLoader: ClassLoader)
}
