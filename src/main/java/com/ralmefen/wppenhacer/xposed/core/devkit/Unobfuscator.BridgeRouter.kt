@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.ralmefen.wppenhacer.xposed.core.devkit

import androidx.activity.`OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0`

import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.jvm.functions.Function1
import kotlin.ranges.RangesKt

import okhttp3.`HttpUrl$$ExternalSyntheticBUOutline0`

import org.antlr.v4.runtime.dfa.`DFA$1`
import org.luckypray.dexkit.DexKitBridge
import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.result.ClassData
import org.luckypray.dexkit.result.ClassDataList
import org.luckypray.dexkit.result.MethodData
import org.luckypray.dexkit.result.MethodDataList
import org.luckypray.dexkit.schema._ClassMeta

object BridgeRouter {

    @JvmStatic
    fun getClassData(c: Class<*>?): ClassData? {
        return execute(UnobfuscatorLambda271(c)) as ClassData?
    }

    @JvmStatic
    fun execute(callable: DexKitManager.BridgeCallable): Any? {
        // RuntimeExceptions propagate unchanged. Other exceptions are passed on and turned into
        // null, so every caller must handle a null result.
        try {
            return Unobfuscator.withDexKitBridge(callable)
        } catch (e: RuntimeException) {
            throw e
        } catch (e: Exception) {
            `HttpUrl$$ExternalSyntheticBUOutline0`.m(e)
            return null
        }
    }

    @JvmStatic
    fun findClass(function: Function1<Any?, Unit>?): ClassDataList? {
        return execute(Lambda4(function, 0)) as ClassDataList?
    }

    @JvmStatic
    fun findMethod(function: Function1<Any?, Unit>): MethodDataList? {
        return execute(Lambda4(function, 1)) as MethodDataList?
    }

    @JvmStatic
    fun getClassData(s: String): ClassData? {
        return execute(Lambda0(s, 0)) as ClassData?
    }

    @JvmStatic
    fun getMethodData(method: Method?): MethodData? {
        return execute(`OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0`(18, method)) as MethodData?
    }

    class Lambda4(
        private val function: Function1<Any?, Unit>?,
        private val id: Int
    ) : DexKitManager.BridgeCallable {

        override fun call(bridge: DexKitBridge): Any? {
            when (id) {
                0 -> {
                    val findClass = FindClass()
                    // The function must be non-null here. A null one throws NullPointerException
                    // inside the bridge call.
                    function!!.invoke(findClass)
                    val queryBytes = findClass.serializedBytes()
                    // The read lock is held across the token check and the native query, so the
                    // token that was checked is the one the query uses. A zero token throws
                    // IllegalStateException before any native call.
                    val readLock = bridge.lifecycleLock.readLock()
                    readLock.lock()
                    val resultBytes = try {
                        val token = bridge.token
                        if (token == 0L) {
                            throw IllegalStateException("DexKitBridge is not valid")
                        }
                        DexKitBridge.nativeFindClass(token, queryBytes)
                    } finally {
                        readLock.unlock()
                    }
                    // Decode the native flatbuffer reply into a list of class data
                    val buffer = ByteBuffer.wrap(resultBytes)
                    val meta = _ClassMeta()
                    // The byte order must be set before the root offset is read. The first int is
                    // read little-endian and gives the table's offset from the buffer start.
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    meta.__reset(buffer.position() + buffer.getInt(buffer.position()), buffer)
                    val list = ClassDataList()
                    val offset = meta.__offset(4)
                    // A zero field offset means the result has no class vector, so the list stays
                    // empty.
                    val count = if (offset != 0) meta.__vector_len(offset) else 0
                    for (i in 0 until count) {
                        list.add(RangesKt.from(bridge, meta.classes(i)))
                    }
                    // Sorting is skipped for zero or one result.
                    if (list.size > 1) {
                        list.sortWith(`DFA$1`(21))
                    }
                    return list
                }
                else -> {
                    val findMethod = FindMethod()
                    function!!.invoke(findMethod)
                    return bridge.findMethod(findMethod)
                }
            }
        }
    }
}
