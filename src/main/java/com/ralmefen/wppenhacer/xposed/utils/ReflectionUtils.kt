package com.ralmefen.wppenhacer.xposed.utils

import java.util.Collections
import java.util.WeakHashMap

/** Values that the module attaches to host objects under a name, held as long as the object lives. */
object ReflectionUtils {
    private val fields = Collections.synchronizedMap(WeakHashMap<Any, MutableMap<String, Any?>>())

    @JvmStatic
    fun setAdditionalInstanceField(obj: Any, value: Any?, name: String) {
        fields.getOrPut(obj) { mutableMapOf() }[name] = value
    }

    @JvmStatic
    fun getAdditionalInstanceField(name: String, obj: Any): Any? = fields[obj]?.get(name)
}
