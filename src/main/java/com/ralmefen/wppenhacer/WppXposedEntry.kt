package com.ralmefen.wppenhacer

import com.torsazo.yukihookapi.hook.xposed.YukiHookXposedModule
import com.torsazo.yukihookapi.runtime.libxposed.entry.base.LibXposedBaseEntry

/** The module's entry: META-INF/xposed/java_init.list names it, and the framework creates it. */
class WppXposedEntry : LibXposedBaseEntry() {
    override fun createHookEntry(): YukiHookXposedModule = WppXposed
}
