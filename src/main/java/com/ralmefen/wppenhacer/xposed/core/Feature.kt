package com.ralmefen.wppenhacer.xposed.core

import android.content.SharedPreferences
import android.content.res.Resources
import android.util.Log
import com.torsazo.kavaref.resolver.MethodResolver
import com.torsazo.yukihookapi.hook.core.YukiHookCreator
import com.torsazo.yukihookapi.hook.factory.hook
import com.torsazo.yukihookapi.hook.param.HookParam
import java.lang.reflect.Member

/** One feature of the module: FeatureLoader creates it with the host's class loader and the settings. */
abstract class Feature(val classLoader: ClassLoader, val xprefs: SharedPreferences) {

    abstract fun doHook()

    abstract fun getPluginName(): String

    /** Places the same hook on each method that a lookup found. */
    fun List<MethodResolver<*>>.hookAll(initiate: YukiHookCreator.() -> Unit) {
        forEach { it.self.hook(initiate) }
    }

    /** Places a hook on [member] whose callbacks get the hooked call as their parameter. */
    fun hook(member: Member, initiate: HookScope.() -> Unit) = member.hook { HookScope(this).initiate() }

    class HookScope(private val creator: YukiHookCreator) {
        fun before(callback: (HookParam) -> Unit) = creator.before { callback(this) }
        fun after(callback: (HookParam) -> Unit) = creator.after { callback(this) }
    }

    /** Logs an error the feature recovers from. */
    fun log(e: Throwable) {
        Log.e("WppXposed", getPluginName(), e)
    }

    /** The same hook on a found method; the callbacks read the call as thisObject. */
    fun hook(method: MethodResolver<*>, initiate: HookScope.() -> Unit) = hook(method.self, initiate)

    val HookParam.thisObject get() = instanceOrNull

    /** The colour of the host's primary text (the framework's, as the host keeps it). */
    fun getPrimaryTextColor(): Int = Resources.getSystem().getColor(android.R.color.primary_text_light, null)
}

/** Logs what a feature's static code recovers from. */
fun log(message: String) {
    Log.w("WppXposed", message)
}
