// Stand-in for KavaRef's executable accessor (not served here): a method or constructor as a member
// accessor, by plain Java reflection.
package com.torsazo.kavaref.platform

import java.lang.reflect.Executable

class ExecutableAccessor(member: Executable) : MemberAccessor(member)
