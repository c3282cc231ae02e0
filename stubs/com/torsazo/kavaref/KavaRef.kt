// Stand-in for the reflection library KavaRef (not served here under any name): resolve() and the
// method lookups that the module calls, by plain Java reflection.
package com.torsazo.kavaref

import com.torsazo.kavaref.condition.MethodCondition
import com.torsazo.kavaref.resolver.MethodResolver
import kotlin.reflect.KClass

class KavaRef private constructor() {

    /** The members of [type] that a condition selects. */
    class ClassResolver<T : Any>(val type: Class<T>) {
        fun method(condition: MethodCondition.() -> Unit): List<MethodResolver<T>> =
            MethodCondition().apply(condition).build(type).map { MethodResolver(it) }

        fun firstMethod(condition: MethodCondition.() -> Unit): MethodResolver<T> =
            method(condition).firstOrNull() ?: throw NoSuchMethodException("No method of ${type.name} matches the condition.")
    }

    companion object {
        fun <T : Any> KClass<T>.resolve() = ClassResolver(java)

        fun <T : Any> Class<T>.resolve() = ClassResolver(this)
    }
}
