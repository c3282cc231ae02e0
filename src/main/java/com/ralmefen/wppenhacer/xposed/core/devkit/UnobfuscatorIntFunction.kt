package com.ralmefen.wppenhacer.xposed.core.devkit

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

import com.torsazo.yukihookapi.hook.param.HookParam
import com.torsazo.yukihookapi.runtime.libxposed.adapter.ClassicInvocationAdapter
import com.ralmefen.wppenhacer.WppXposedErrors
import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.features.customization.NativeFloatingNavigation
import com.ralmefen.wppenhacer.xposed.features.general.PropsHook
import com.ralmefen.wppenhacer.xposed.utils.ReflectionUtils

import java.util.concurrent.ConcurrentHashMap

import okio.internal.DefaultSocket

import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.FindMethod

// One class serves several lambdas capturing an int; classId selects the body to run.
class UnobfuscatorIntFunction : Function1<Any?, Any?> {
    @JvmField
    val classId: Int

    @JvmField
    val value: Int

    /**
     * General constructor; the other two fix classId at 9 or 10 and do not keep their
     * NativeFloatingNavigation or PropsHook argument.
     */
    constructor(value: Int, classId: Int) {
        this.classId = classId
        this.value = value
    }

    constructor(navigation: NativeFloatingNavigation, value: Int) {
        this.classId = 9
        this.value = value
    }

    constructor(value: Int, hook: PropsHook) {
        this.classId = 10
        this.value = value
    }

    override fun invoke(o: Any?): Any? {
        val unit = Unit
        // Ids 0 to 9 have their own branch; 10 and every other id fall to the property hook body.
        return when (classId) {
            0 -> Unobfuscator.indexedMethodQuery0(value, o as FindMethod)
            1 -> Unobfuscator.indexedClassQuery1(value, o as FindClass)
            2 -> Unobfuscator.indexedMethodQuery2(value, o as FindMethod)
            3 -> Unobfuscator.indexedMethodQuery3(value, o as FindMethod)
            4 -> Unobfuscator.indexedMethodQuery4(value, o as FindMethod)
            5 -> Unobfuscator.indexedClassQuery5(value, o as FindClass)
            6 -> Unobfuscator.indexedMethodQuery6(value, o as FindMethod)
            7 -> Unobfuscator.indexedMethodQuery7(value, o as FindMethod)
            8 -> Unobfuscator.indexedMethodQuery8(value, o as FindMethod)
            9 -> {
                val background: Drawable? = (o as View).background
                var drawable: GradientDrawable? = null
                if (background is GradientDrawable) {
                    drawable = background
                }
                // A null background, or one of any other Drawable type, is left untouched.
                if (drawable != null) {
                    // Only recolour the background when the colour actually changes
                    val color: ColorStateList? = drawable.color
                    if (color == null || color.defaultColor != value) {
                        drawable.setColor(value)
                    }
                }
                unit
            }
            else -> {
                val param = o as HookParam
                val invocation: ClassicInvocationAdapter = param.param
                // value is an index into the hooked call's arguments; with value 1 the key is the
                // second argument, and a non-Int argument leaves the result unchanged.
                val arg = invocation.args[value]
                val key: Int? = if (arg is Int) arg else null
                if (key != null) {
                    val currentResult = invocation.currentResult
                    val iterator = PropsHook.listeners.iterator()
                    if (iterator.hasNext()) {
                        throw WppXposedErrors.listenerError(iterator)
                    }
                    val features: DefaultSocket = PropsHook.features
                    // Each table is cast to ConcurrentHashMap and indexed by the Int key; a map of
                    // another type would throw ClassCastException here.
                    val sink = features.sink as ConcurrentHashMap<*, *>
                    val source = features.source as ConcurrentHashMap<*, *>
                    val closeBits = features.closeBits as ConcurrentHashMap<*, *>
                    val socket = features.socket as ConcurrentHashMap<*, *>
                    // Pick the override table matching the type of the original result
                    val override: Any? = when {
                        // A Boolean result for key 7 reads socket[7]; a result of a type other
                        // than Boolean, Int, Float, String or null gets no override.
                        currentResult is Boolean -> socket[key]
                        currentResult is Int -> closeBits[key]
                        currentResult is Float -> source[key]
                        currentResult is String -> sink[key]
                        // With a null result, the tables are tried in the order socket, closeBits,
                        // source, sink, and the first hit wins; a key present only in source
                        // yields that entry.
                        currentResult == null -> socket[key] ?: closeBits[key] ?: source[key] ?: sink[key]
                        else -> null
                    }
                    var newResult: Any? = null
                    // Property 4023 keeps its original value when read from the data usage screen
                    if (override != null && (key != 4023
                                || !ReflectionUtils.isCalledFromClass(WppCore.dataUsageActivityClass))) {
                        newResult = override
                    }
                    // With no entry, param.result is not touched, so the hooked call keeps its
                    // original value.
                    if (newResult != null) {
                        param.result = newResult
                    }
                }
                unit
            }
        }
    }
}
