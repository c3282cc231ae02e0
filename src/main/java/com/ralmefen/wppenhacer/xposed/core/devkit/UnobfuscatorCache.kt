package com.ralmefen.wppenhacer.xposed.core.devkit

import java.util.WeakHashMap

/** Keeps each finder lookup's result per host class loader, so a lookup runs once in a host process. */
object UnobfuscatorCache {

    /** One lookup of the finder; it may fail with the lookup's exception. */
    fun interface FunctionCall {
        @Throws(Exception::class)
        fun call(): Any?
    }

    private val results = WeakHashMap<ClassLoader, HashMap<String, Any?>>()

    /** The result that [call] gives for [key] in [loader]: run at the first request, kept even when null; a failure is not kept. */
    @JvmStatic
    @Synchronized
    @Throws(Exception::class)
    fun get(loader: ClassLoader, key: String, call: FunctionCall): Any? {
        val kept = results.getOrPut(loader) { HashMap() }
        if (key in kept) return kept[key]
        return call.call().also { kept[key] = it }
    }
}
