/*
 * Adapts thirty different static helpers to a single Function1 type: the constructor fixes
 * classId, and each invoke casts its argument to the type that helper takes and returns the
 * helper's result. Branches take a Class, a FindClass or FindMethod query, or a MethodData, so a
 * caller must pair each classId with an argument of the matching type.
 */
package com.ralmefen.wppenhacer.xposed.core.devkit

import kotlin.jvm.functions.Function1

import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.result.MethodData

/**
 * The only state is the immutable classId, so one instance selects the same branch on every call.
 */
class UnobfuscatorLambda47(val classId: Int) : Function1<Any, Any> {

    override fun invoke(arg: Any): Any {
        // An argument of the wrong type throws ClassCastException from the branch's cast; for
        // example, classId 3 with a FindMethod fails because branch 3 casts to FindClass.
        return when (classId) {
            0 -> {
                // Branches 0, 1, 2, 21, 22 and 28 take a Class.
                Unobfuscator.`$r8$lambda$gG2BPKR2m23eG7eaIPuPTMeinZo`(arg as Class<*>)
            }
            1 -> {
                Unobfuscator.`$r8$lambda$SCIAcG9DNaTFHZSParp_MEHdMP4`(arg as Class<*>)
            }
            2 -> {
                Unobfuscator.`$r8$lambda$QSunCqkIbdJPb1VY__O21uXgXkM`(arg as Class<*>)
            }
            3 -> {
                // Branches 3, 4, 5, 7, 9 and 18 take a FindClass query.
                Unobfuscator.`$r8$lambda$oNPESWgZ99ZkZKIXU9yU2CbEm3I`(arg as FindClass)
            }
            4 -> {
                Unobfuscator.`$r8$lambda$eyxQfUEvoCwqdOX85OK5dQeBn8Y`(arg as FindClass)
            }
            5 -> {
                Unobfuscator.`$r8$lambda$DaHjw2QFiNTJ4rEhMbOow6VsYWo`(arg as FindClass)
            }
            6 -> {
                // Branches 6, 8, 10 to 17, 19, 20 and 23 to 26 take a FindMethod query.
                Unobfuscator.`$r8$lambda$Axd5YcArwOJyd_H0F4d3zEJbrw8`(arg as FindMethod)
            }
            7 -> {
                Unobfuscator.`$r8$lambda$DVX2XeonpQpx8KqlbbOD1l8gdrk`(arg as FindClass)
            }
            8 -> {
                Unobfuscator.`$r8$lambda$vo4YOn0fcmqjyalGiVWqHnco_O4`(arg as FindMethod)
            }
            9 -> {
                Unobfuscator.`$r8$lambda$USdVFu1TnGxusJ_PRO_XfIsWuf4`(arg as FindClass)
            }
            10 -> {
                Unobfuscator.`$r8$lambda$XYuds6933VuGfF04brUm2WIiICc`(arg as FindMethod)
            }
            11 -> {
                Unobfuscator.`$r8$lambda$KCvgFepmmS39SDIGrx5FjqpRMwY`(arg as FindMethod)
            }
            12 -> {
                Unobfuscator.`$r8$lambda$Br3DeXTvVTLejUxfCgN7Eq1_Brg`(arg as FindMethod)
            }
            13 -> {
                Unobfuscator.`$r8$lambda$dCbzndMvpJ1UDgiqpZAdJtlrewY`(arg as FindMethod)
            }
            14 -> {
                Unobfuscator.`$r8$lambda$VGVsGWq_30J9lkvizWCBduoHWPY`(arg as FindMethod)
            }
            15 -> {
                Unobfuscator.`$r8$lambda$UM7RBmCfHy9zPS4uXQOEzAQArpk`(arg as FindMethod)
            }
            16 -> {
                Unobfuscator.`$r8$lambda$LnDysvdVOFglGJVfN1QFzdoRN7g`(arg as FindMethod)
            }
            17 -> {
                Unobfuscator.`$r8$lambda$n0Cz_LPbQ_q9bpWl9u1MpD4ldz4`(arg as FindMethod)
            }
            18 -> {
                Unobfuscator.`$r8$lambda$m_1ZiN4__bBKhekBqWYlVfTKw2I`(arg as FindClass)
            }
            19 -> {
                Unobfuscator.`$r8$lambda$qxhlCDSaTsxCUp5rTt7YfnlRGh4`(arg as FindMethod)
            }
            20 -> {
                Unobfuscator.`$r8$lambda$5gm_ExkTuobQS56JBYVKMIdKIyI`(arg as FindMethod)
            }
            21 -> {
                Unobfuscator.`$r8$lambda$2OEBPARHYJhNgwWk9YHnYme9z_0`(arg as Class<*>)
            }
            22 -> {
                Unobfuscator.`$r8$lambda$CZ_9xCUX9mR957eVOwXIy3i4_v0`(arg as Class<*>)
            }
            23 -> {
                Unobfuscator.`$r8$lambda$f3KwiWl_E8216UZRqj3W9EfcZ5g`(arg as FindMethod)
            }
            24 -> {
                Unobfuscator.`$r8$lambda$mMHhUp0zapwuhsKRgj_x1ceZFJQ`(arg as FindMethod)
            }
            25 -> {
                Unobfuscator.`$r8$lambda$aEk9tC5XJBy34fNcBWikr221dEA`(arg as FindMethod)
            }
            26 -> {
                Unobfuscator.`$r8$lambda$ql_DzLCCtdb_Ohh6g80GjBS2LsE`(arg as FindMethod)
            }
            27 -> {
                // Branch 27 and the else branch are the only ones that take a MethodData.
                Unobfuscator.`$r8$lambda$G_xo1XXMlwwaA4CqWt_hlZZKAhA`(arg as MethodData)
            }
            28 -> {
                Unobfuscator.`$r8$lambda$8eXA_c3aPW_XLvKiJ8HnzZn0uF8`(arg as Class<*>)
            }
            else -> {
                // Every classId other than 0 to 28, including 29 and any negative value, lands
                // here, so an unexpected id is not rejected but is cast to MethodData.
                Unobfuscator.`$r8$lambda$10AChS5c8BfSIDexe5JTw6BOGMw`(arg as MethodData)
            }
        }
    }
}
