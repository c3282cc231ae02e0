// Stand-in for KavaRef's method condition (not served here): name, parameter types and whether the
// superclasses are searched too.
package com.torsazo.kavaref.condition

import com.torsazo.kavaref.condition.base.MemberCondition
import java.lang.reflect.Method
import kotlin.reflect.KClass

class MethodCondition : MemberCondition() {
    var name: String? = null

    /** Where build() without a type looks. */
    var configuration: MemberCondition.Configuration? = null
    private var parameterTypes: List<Class<*>>? = null
    private var superclass = false

    /** Each type is a Class or a KClass. */
    fun parameters(vararg types: Any) {
        parameterTypes = types.map { if (it is KClass<*>) it.java else it as Class<*> }
    }

    fun emptyParameters() {
        parameterTypes = emptyList()
    }

    fun superclass() {
        superclass = true
    }

    /** The declared methods of [type] (and of its superclasses when asked) that match, nearest first. */
    fun build(type: Class<*>): List<Method> =
        generateSequence(type) { if (superclass) it.superclass else null }
            .flatMap { it.declaredMethods.asSequence() }
            .filter { method -> (name == null || method.name == name) &&
                parameterTypes.let { it == null || it == method.parameterTypes.toList() } }
            .toList()

    /** The matching methods of the configured declaring class (and of its superclasses when it says so). */
    fun build(): List<Method> {
        val where = checkNotNull(configuration) { "The condition has no configuration." }
        if (where.superclass == MemberCondition.Configuration.Superclass.YES) superclass()
        return build(where.declaringClass)
    }
}
