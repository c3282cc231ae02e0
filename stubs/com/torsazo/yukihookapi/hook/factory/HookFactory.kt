// Stand-in for the hook library's hook factory (not served here): places a member's hook through
// the Xposed framework that the module's entry attached.
package com.torsazo.yukihookapi.hook.factory

import com.torsazo.kavaref.resolver.MethodResolver
import com.torsazo.yukihookapi.hook.core.YukiHookCreator
import com.torsazo.yukihookapi.hook.xposed.bridge.XposedModuleRuntime
import java.lang.reflect.Member

fun Member.hook(initiate: YukiHookCreator.() -> Unit): YukiHookCreator {
    val creator = YukiHookCreator(this).apply(initiate)
    val framework = XposedModuleRuntime.module ?: error("No Xposed framework is attached to hook $this.")
    framework.hook(this, creator.hooker)
    return creator
}

fun MethodResolver<*>.hook(initiate: YukiHookCreator.() -> Unit) = self.hook(initiate)
