// Stand-in for the hook library's hook creator (not served here): the before and after callbacks of
// one member's hook, or its replacement.
package com.torsazo.yukihookapi.hook.core

import com.torsazo.yukihookapi.hook.param.HookParam
import io.github.libxposed.api.XposedInterface
import java.lang.reflect.Member

class YukiHookCreator(val member: Member) {
    private var beforeHook: (HookParam.() -> Unit)? = null
    private var afterHook: (HookParam.() -> Unit)? = null

    fun before(initiate: HookParam.() -> Unit) {
        beforeHook = initiate
    }

    fun after(initiate: HookParam.() -> Unit) {
        afterHook = initiate
    }

    /** Replaces the member: the original is skipped and what [initiate] returns is the call's result. */
    fun replaceAny(initiate: HookParam.() -> Any?) {
        beforeHook = { result = initiate() }
    }

    internal val hooker = object : XposedInterface.Hooker {
        override fun before(call: XposedInterface.HookedCall) {
            beforeHook?.invoke(HookParam(call))
        }

        override fun after(call: XposedInterface.HookedCall) {
            afterHook?.invoke(HookParam(call))
        }
    }
}
