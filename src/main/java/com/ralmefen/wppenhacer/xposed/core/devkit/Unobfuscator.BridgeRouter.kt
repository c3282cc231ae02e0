/*
 * Routes DexKit lookups through one entry point: each public method wraps its work in a
 * BridgeCallable, execute runs it through the withDexKitBridge helper, and the caller casts the
 * Any? result to the type it expects.
 */
package com.ralmefen.wppenhacer.xposed.core.devkit

import android.util.Log

import java.lang.reflect.Method

import org.luckypray.dexkit.DexKitBridge
import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.result.ClassData
import org.luckypray.dexkit.result.ClassDataList
import org.luckypray.dexkit.result.MethodData
import org.luckypray.dexkit.result.MethodDataList

object BridgeRouter {

    @JvmStatic
    fun getClassData(c: Class<*>?): ClassData? {
        // A null c throws NullPointerException here, before any bridge work starts.
        return execute(ClassDataLookup(c!!)) as ClassData?
    }

    @JvmStatic
    fun execute(callable: DexKitManager.BridgeCallable): Any? {
        // Unchecked exceptions propagate unchanged, while checked ones are logged and turned into
        // null, so a null result can mean either no match or a failed call.
        try {
            return Unobfuscator.withDexKitBridge(callable)
        } catch (e: RuntimeException) {
            throw e
        } catch (e: Exception) {
            Log.e("WppXposed", "DexKit", e)
            return null
        }
    }

    @JvmStatic
    fun findClass(function: Function1<Any?, Unit>?): ClassDataList? {
        return execute(QueryCall(function, 0)) as ClassDataList?
    }

    @JvmStatic
    fun findMethod(function: Function1<Any?, Unit>): MethodDataList? {
        return execute(QueryCall(function, 1)) as MethodDataList?
    }

    @JvmStatic
    fun getClassData(s: String): ClassData? {
        return execute { it.getClassData(s) } as ClassData?
    }

    @JvmStatic
    fun getMethodData(method: Method?): MethodData? {
        // A null method fails inside the callable, and execute rethrows that NullPointerException.
        return execute { it.getMethodData(method!!) } as MethodData?
    }

    class QueryCall(
        private val function: Function1<Any?, Unit>?,
        private val id: Int
    ) : DexKitManager.BridgeCallable {

        /**
         * The function must fill in the fresh query before the search runs; id 0 returns a
         * ClassDataList and any other id a MethodDataList, matching the casts in findClass and
         * findMethod.
         */
        override fun call(bridge: DexKitBridge): Any? {
            when (id) {
                0 -> {
                    val findClass = FindClass()
                    function!!.invoke(findClass)
                    return bridge.findClass(findClass)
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
