/*
 * Binds a string array and a StringMatchType to one of three query helpers: classId 0 and 1 expect
 * a FindMethod, any other id expects a FindClass, and the wrong argument type throws
 * ClassCastException.
 */
package com.ralmefen.wppenhacer.xposed.core.devkit

import kotlin.jvm.functions.Function1

import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.query.enums.StringMatchType

class UnobfuscatorLambda72(
    private val ss: Array<String>,
    private val type: StringMatchType,
    private val classId: Int
) : Function1<Any, Any> {

    override fun invoke(arg: Any): Any {
        return when (classId) {
            0 -> {
                Unobfuscator.`$r8$lambda$5X7xhPTdFb2iHVl1Oh1HR9I_l0A`(ss, type, arg as FindMethod)
            }
            1 -> {
                Unobfuscator.`$r8$lambda$Lmwx0WLh1HgSa501stduqFmeY_s`(ss, type, arg as FindMethod)
            }
            else -> {
                // ss and type are passed through as given, and an empty ss array is not checked
                // here.
                Unobfuscator.`$r8$lambda$AnKanT4ev__75Hi6blhaju5bv10`(ss, type, arg as FindClass)
            }
        }
    }
}
