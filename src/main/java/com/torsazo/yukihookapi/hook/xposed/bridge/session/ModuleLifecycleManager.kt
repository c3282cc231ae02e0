/*
 * Keeps a process-wide registry of reloadable components, each keyed by a unique id and attached
 * to the shared events object when registered. restoreComponents runs the components of one
 * restore phase in registration order, and call() moves any component that needs the main thread
 * onto the host's main looper. Failures in phase 1 propagate to the caller, while failures in
 * later phases are added to failures, but only while restoring is set. checkValue walks a handoff
 * value and accepts only primitives, strings, primitive arrays, bundles, Object, String or Bundle
 * arrays, and plain ArrayLists, and it rejects cycles. dispose calls every component's onDispose
 * and throws the first error with the others attached as suppressed.
 */
package com.torsazo.yukihookapi.hook.xposed.bridge.session

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.hook.xposed.bridge.session.state.ModuleHandoffState

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal object ModuleLifecycleManager {
    val components = mutableListOf<Component>()
    val failures = mutableListOf<Throwable>()

    @Volatile
    var restoring = false

    var session: ModuleGate? = null

    var events = ModuleEvents()

    fun register(id: String, instance: ModuleReloadable) {
        val existing = components.firstOrNull { it.id == id }
        // Registering the same instance again under its id does nothing, but a different instance
        // under a taken id fails the check below.
        if (existing?.instance === instance) return

        check(existing == null) { "Reload component '$id' is already registered." }

        // onAttach runs before the component is added, so if it throws, the component is never
        // listed and is never restored or disposed.
        instance.onAttach(events)
        components += Component(id, instance)
    }

    fun restoreComponents(appInfo: ApplicationInfo, state: ModuleHandoffState, phase: Int) {
        components
            .filter { it.instance.restorePhase == phase }
            .forEach { component ->
                val result = runCatching {
                    component.call { instance -> instance.onRestore(appInfo, state) }
                    Unit
                }
                // Phase 1 aborts on the first failure, later phases only record it.
                if (phase == 1) result.getOrThrow() else result.exceptionOrNull()?.let(::recordRestoreFailure)
            }
    }

    fun recordRestoreFailure(failure: Throwable) {
        // Failures reported when no restore is running are dropped; the lock guards the list
        // because call() can run component code on the main thread.
        if (restoring) synchronized(failures) { failures += failure }
    }

    private fun Component.call(block: (ModuleReloadable) -> Any?): Any? {
        val reloadable = instance

        // Code already on the main thread runs inline, because posting to its own looper and then
        // blocking on get would wait on itself.
        return if (reloadable.requiresMainThread) {
            val task = { block(reloadable) }
            if (Looper.myLooper() == Looper.getMainLooper()) task()
            else {
                val future = FutureTask<Any?>(Callable { task() })
                // Handler.post returns false when the main looper is quitting, and this check
                // turns that into an immediate error instead of a 15-second wait.
                check(Handler(Looper.getMainLooper()).post(future)) { "The host main thread is unavailable." }
                try {
                    future.get(15, TimeUnit.SECONDS)
                } catch (throwable: ExecutionException) {
                    // Unwrapping the ExecutionException lets callers, such as phase 1 restore, see
                    // the component's own exception.
                    throw throwable.cause ?: throwable
                } catch (throwable: TimeoutException) {
                    // cancel(false) stops a task that is still queued from starting later, but it
                    // does not interrupt one that is already running.
                    future.cancel(false)

                    throw IllegalStateException("The host main thread did not respond within 15 seconds.", throwable)
                }
            }
        } else block(reloadable)
    }

    fun checkValue(value: Any?, loader: ClassLoader) {
        val identities = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())

        fun checkClass(type: Class<*>) {
            // The check uses the loader of the outermost enclosing class and fails if the module
            // loader appears anywhere in that loader's parent chain.
            var current: ClassLoader? = generateSequence(type) { t -> t.enclosingClass }
                .last().classLoader
            while (current != null) {
                check(current !== loader) { "Module state must not refer to a module-defined class: ${type.name}" }
                current = current.parent
            }
        }

        fun checkObject(target: Any?) {
            // Immutable leaf values return at once and are never tracked for cycles.
            if (target == null ||
                target is String || target is Boolean || target is Byte || target is Short ||
                target is Int || target is Long || target is Float || target is Double || target is Char ||
                target is BooleanArray || target is ByteArray || target is ShortArray || target is IntArray ||
                target is LongArray || target is FloatArray || target is DoubleArray || target is CharArray
            ) return
            // add returns false only when the object is already on the current descent path, for
            // example a Bundle stored inside itself.
            check(identities.add(target)) { "Reload state must not contain cycles." }
            check(target is Bundle || target is Array<*> || target is ArrayList<*>) {
                "Reload state cannot contain ${target.javaClass.name}. Use primitive values or bundles."
            }
            when (target) {
                is Bundle -> {
                    // get(String) is resolved with superclass lookup, so it can be found on a
                    // Bundle superclass as well as on Bundle itself.
                    val get = Bundle::class.resolve().firstMethod {
                        name = "get"
                        parameters(String::class)
                        superclass()
                    }
                    get.checkAndSetInstance(target)
                    for (key in target.keySet()) checkObject(get.invoke<Any?>(key))
                }

                is Array<*> -> {
                    // A String[] or Bundle[] passes here, but an Integer[] fails even though its
                    // elements would pass.
                    val componentType = target.javaClass.componentType
                    check(
                        componentType == Any::class.java ||
                                componentType == String::class.java ||
                                componentType == Bundle::class.java
                    ) { "Reload arrays must contain Object, String or Bundle values." }
                    for (element in target) checkObject(element)
                }

                is Collection<*> -> {
                    // The earlier check only requires an ArrayList, so this exact-class test is
                    // what rejects subclasses.
                    check(target.javaClass == ArrayList::class.java) {
                        "Reload lists must not be module-defined subclasses."
                    }
                    for (element in target) checkObject(element)
                }

                is Map<*, *> -> {
                    for ((key, entry) in target) {
                        checkObject(key)
                        checkObject(entry)
                    }
                }

                is Class<*> -> checkClass(target)
                is Method -> {
                    checkClass(target.declaringClass)
                    checkClass(target.returnType)
                    for (type in target.parameterTypes) checkClass(type)
                    for (type in target.exceptionTypes) checkClass(type)
                }

                is Constructor<*> -> {
                    checkClass(target.declaringClass)
                    for (type in target.parameterTypes) checkClass(type)
                    for (type in target.exceptionTypes) checkClass(type)
                }

                is Field -> {
                    checkClass(target.declaringClass)
                    checkClass(target.type)
                }

                is ClassLoader -> {
                    var current: ClassLoader? = target
                    while (current != null) {
                        check(current !== loader) { "Module state must not contain the module class loader." }
                        current = current.parent
                    }
                }
            }
            // Removing the object after its children means only the current path is tracked, so
            // the same Bundle placed under two keys passes while a true cycle fails.
            identities.remove(target)
        }

        checkObject(value)
    }

    fun dispose() {
        // Every component is disposed; the first failure is thrown with the others suppressed.
        var failure: Throwable? = null
        components.forEach { component ->
            runCatching { component.call { instance -> instance.onDispose() } }
                .exceptionOrNull()?.let { throwable ->
                    failure = failure?.also { current ->
                        if (current !== throwable) current.addSuppressed(throwable)
                    } ?: throwable
                }
        }

        // The throw comes only after every component has had its onDispose called.
        failure?.let { throw it }
    }

    /**
     * As a data class, two entries are equal only when both the id and the instance are equal.
     */
    data class Component(val id: String, val instance: ModuleReloadable)
}
