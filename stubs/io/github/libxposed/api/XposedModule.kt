// Stand-in for io.github.libxposed.api.XposedModule (not served here): the base class of a module's
// entry. The framework creates it from META-INF/xposed/java_init.list, attaches itself and calls the
// XposedModuleInterface callbacks.
package io.github.libxposed.api

import android.content.pm.ApplicationInfo
import java.lang.reflect.Member

abstract class XposedModule : XposedInterface, XposedModuleInterface {
    private lateinit var framework: XposedInterface

    /** The module's own app, as the framework installed it. */
    lateinit var moduleApplicationInfo: ApplicationInfo
        private set

    fun attachFramework(framework: XposedInterface, moduleApplicationInfo: ApplicationInfo) {
        this.framework = framework
        this.moduleApplicationInfo = moduleApplicationInfo
    }

    override fun hook(origin: Member, hooker: XposedInterface.Hooker) = framework.hook(origin, hooker)

    override fun getRemotePreferences(group: String) = framework.getRemotePreferences(group)
}
