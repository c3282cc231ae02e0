// Stand-in for KavaRef's member accessor (not served here): a field, method or constructor with its
// annotations, by plain Java reflection.
package com.torsazo.kavaref.platform

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Member

open class MemberAccessor(val member: Member) {
    val annotations: Array<Annotation> get() = (member as AnnotatedElement).annotations
}
