/*
 * Defers one of two loader-based helpers until call: classId 0 selects the first, any other value
 * selects the second, and the result is returned unchanged.
 */
package com.ralmefen.wppenhacer.xposed.core.devkit

class UnobfuscatorLambda98(
    private val loader: ClassLoader,
    private val classId: Int
) : UnobfuscatorCache.FunctionCall {

    override fun call(): Any? {
        return when (classId) {
            0 -> {
                Unobfuscator.`$r8$lambda$D7mdeilTMAOUQcSPf3sDVaEjEyI`(loader)
            }
            else -> {
                Unobfuscator.`$r8$lambda$zKxbZ4zFwMIGwoTAlEoLov4yCQs`(loader)
            }
        }
    }
}
