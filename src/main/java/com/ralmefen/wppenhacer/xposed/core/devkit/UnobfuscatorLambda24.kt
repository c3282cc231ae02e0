package com.ralmefen.wppenhacer.xposed.core.devkit

import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.result.ClassData
import org.luckypray.dexkit.result.MethodData

class UnobfuscatorLambda24(val classLoader: ClassLoader, val classId: Int) : Function1<Any?, Any?> {

    // classId selects which lambda body of Unobfuscator this instance stands for
    override fun invoke(obj: Any?): Any? {
        // Every id other than 0 and 1 takes the MethodData branch, and an argument of the wrong
        // type throws ClassCastException.
        return when (classId) {
            0 -> Unobfuscator.`$r8$lambda$CxT0_ZO2JQyDLNH_oaUnkHjbmV0`(classLoader, obj as ClassData)
            1 -> Unobfuscator.`$r8$lambda$rCKLhTkEuZlQYZFjKTtSsw3SFyw`(classLoader, obj as FindMethod)
            else -> Unobfuscator.`$r8$lambda$49plUIB9_mN_wQsHHaDiWUVtHWI`(classLoader, obj as MethodData)
        }
    }
}
