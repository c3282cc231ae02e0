package com.ralmefen.wppenhacer.xposed.core.devkit

import java.util.function.IntFunction

/**
 * Only classId 0 selects the first branch; every other value, negatives included, passes i to the
 * second.
 */
class UnobfuscatorLambda30(val classId: Int) : IntFunction<Any?> {

    // classId selects which lambda body of Unobfuscator this instance stands for
    override fun apply(i: Int): Any? {
        return when (classId) {
            0 -> Unobfuscator.`$r8$lambda$0hFDd9Pkk0tBObGwdXbTmEiwJpk`(i)
            else -> Unobfuscator.`$r8$lambda$Vp_ZtTrjMNb35Rf92Yqjww3VRA4`(i)
        }
    }
}
