package com.ralmefen.wppenhacer.xposed.utils

import java.util.WeakHashMap

object ReflectionUtils {
    private val additionalFields = WeakHashMap<Any, HashMap<String, Any?>>()

    /** Keeps [value] under [key] beside [obj], as long as [obj] lives. */
    @JvmStatic
    fun setAdditionalInstanceField(obj: Any, value: Any?, key: String) {
        synchronized(additionalFields) { additionalFields.getOrPut(obj) { HashMap() }[key] = value }
    }

    @JvmStatic
    fun getAdditionalInstanceField(key: String, obj: Any): Any? =
        synchronized(additionalFields) { additionalFields[obj]?.get(key) }
}
