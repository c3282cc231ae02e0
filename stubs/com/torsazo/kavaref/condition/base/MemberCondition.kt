// Stand-in for KavaRef's member condition base (not served here): where a condition built on its own
// looks, the declaring class and whether its superclasses count.
package com.torsazo.kavaref.condition.base

abstract class MemberCondition {
    class Configuration(val declaringClass: Class<*>, val superclass: Superclass = Superclass.NO) {
        enum class Superclass { NO, YES }
    }
}
