package com.ralmefen.wppenhacer.xposed.core.devkit

import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.result.ClassDataList

// One class serves two lambdas capturing a class list; classId selects the body to run.
class UnobfuscatorClassListFunction(
    @JvmField val classes: ClassDataList,
    @JvmField val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // Both bodies require o to be a FindMethod. Any classId other than 0 runs
        // classListMethodQuery1.
        val method = o as FindMethod
        return when (classId) {
            0 -> Unobfuscator.classListMethodQuery0(classes, method)
            else -> Unobfuscator.classListMethodQuery1(classes, method)
        }
    }
}
