// Stand-in for the hook library's hook parameter (not served here): the hooked call as a callback
// sees it.
package com.torsazo.yukihookapi.hook.param

import io.github.libxposed.api.XposedInterface

class HookParam(private val call: XposedInterface.HookedCall) {
    val member get() = call.member
    val instanceOrNull get() = call.thisObject
    val instance: Any get() = call.thisObject ?: error("${call.member} is called without an instance.")
    val args get() = call.args

    /** The argument at [index], to read as a type or replace. */
    fun args(index: Int) = ArgsModifier(index)

    inner class ArgsModifier(val index: Int) {
        inline fun <reified T> cast(): T? = args[index] as? T

        fun set(any: Any?) {
            args[index] = any
        }
    }

    /** Set in a before callback, the original is skipped and this is returned. */
    var result: Any?
        get() = call.result
        set(value) {
            call.result = value
        }
}
