package com.torsazo.yukihookapi.hook.xposed.bridge.caller

import android.content.pm.ApplicationInfo

import com.torsazo.yukihookapi.hook.log.YLog
import com.torsazo.yukihookapi.hook.xposed.YukiHookXposedModule
import com.torsazo.yukihookapi.hook.xposed.bridge.XposedModuleRuntime
import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleLifecycleManager

internal object YukiHookModuleCaller {

    /**
     * Creates the module with [moduleFactory] and runs its [YukiHookXposedModule.onInit] and
     * [YukiHookXposedModule.onHook] callbacks.
     *
     * Returns [Boolean] - success or not.
     * @param moduleFactory creates the [YukiHookXposedModule] instance.
     * @param info the application the module is loaded for, must provide a package name and a source dir.
     * @return [Boolean] - Successful / Failed
     */
    fun callOnHook(moduleFactory: () -> YukiHookXposedModule, info: ApplicationInfo?): Boolean {
        // Both checks run before runCatching, so a null info, package name or source dir throws to
        // the caller instead of returning false.
        val packageName = info?.packageName ?: throw IllegalArgumentException("packageName is required.")
        val sourceDir = info.sourceDir ?: throw IllegalArgumentException("sourceDir is required.")
        return runCatching {
            XposedModuleRuntime.onStartLoadModule(packageName, sourceDir)
            val moduleInstance = moduleFactory()
            // The entry is set only while onInit runs, and the finally block clears it even when
            // onInit throws.
            XposedModuleRuntime.hookEntry.set(moduleInstance)
            try {
                moduleInstance.onInit()
            } finally {
                XposedModuleRuntime.hookEntry.remove()
            }

            /**
             * A pending [XposedModuleRuntime.packageParamCallback] means hookers were loaded in [YukiHookXposedModule.onInit].
             *
             * They have to be loaded in [YukiHookXposedModule.onHook].
             */

            if (XposedModuleRuntime.packageParamCallback != null)
                // This throws inside runCatching, so it is logged, onHook never runs and the call
                // returns false.
                error("Do not load hookers in onInit.")

            moduleInstance.onHook()
        }.onFailure {
            YLog.innerE("YukiHook failed to initialize the module", it)
        }.isSuccess
    }

    /**
     * Call to restore the retained runtime state and [YukiHookXposedModule.onHook] callback.
     */
    fun callRestoreModule(
        moduleFactory: () -> YukiHookXposedModule,
        info: ApplicationInfo,
        implicitHost: Any?,
        failureCallback: (Throwable) -> Unit,
    ): Boolean {
        return runCatching {
            val packageName = info.packageName
            val sourceDir = info.sourceDir
            XposedModuleRuntime.onStartLoadModule(packageName, sourceDir)
            val restorePlan = XposedModuleRuntime.onBeginRestoreModule(info, implicitHost)
            val moduleInstance = moduleFactory()
            XposedModuleRuntime.hookEntry.set(moduleInstance)
            try {
                moduleInstance.onInit()
            } finally {
                XposedModuleRuntime.hookEntry.remove()
            }
            // The saved user state is checked after onInit, before the hooker check and onHook.
            ModuleLifecycleManager.checkValue(restorePlan.userState, moduleInstance.javaClass.classLoader)
            if (XposedModuleRuntime.packageParamCallback != null)
                error("Do not load hookers in onInit.")
            moduleInstance.onHook()
            // Reached only when every earlier step succeeded; any failure skips it, calls
            // failureCallback, then logs.
            ModuleLifecycleManager.restoreComponents(info, restorePlan, 2)
        }.onFailure {
            failureCallback(it)
            YLog.innerE("YukiHook failed to restore the module", it)
        }.isSuccess
    }

    /**
     * Ends the restore phase and throws the failures collected while restoring, if any.
     */
    fun callFinishRestoreModule() {
        runCatching { null }.onFailure { failure ->
            ModuleLifecycleManager.recordRestoreFailure(failure)
        }
        ModuleLifecycleManager.restoring = false

        // Copying and clearing under the list's own lock means each recorded failure is thrown at
        // most once.
        val failures = synchronized(ModuleLifecycleManager.failures) {
            ModuleLifecycleManager.failures.toList().also {
                ModuleLifecycleManager.failures.clear()
            }
        }
        if (failures.isEmpty()) return

        // The first failure becomes the cause and the rest are suppressed; three failures give one
        // cause, two suppressed and "3 failure(s)".
        throw failures.drop(1).fold(IllegalStateException(
            "Module reload completed with ${failures.size} failure(s).",
            failures.first(),
        )) { failure, additionalFailure ->
            failure.addSuppressed(additionalFailure)
            failure
        }
    }
}
