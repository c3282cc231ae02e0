// Stand-in for KavaRef's method resolver (not served here): the found method and a real call of it.
package com.torsazo.kavaref.resolver

import java.lang.reflect.Method

class MethodResolver<T : Any>(val self: Method) {
    private var instance: Any? = null

    fun checkAndSetInstance(instance: Any?) {
        require(instance == null || self.declaringClass.isInstance(instance)) {
            "${instance?.javaClass?.name} is not a ${self.declaringClass.name}."
        }
        this.instance = instance
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> invoke(vararg args: Any?): R {
        self.isAccessible = true
        return self.invoke(instance, *args) as R
    }
}
