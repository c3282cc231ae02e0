package com.ralmefen.wppenhacer.xposed.core.devkit

import android.content.Context
import android.content.res.Resources
import android.os.Build

import androidx.core.os.BuildCompat
import androidx.room.`RoomRawQuery$$ExternalSyntheticLambda0`

import com.google.devrel.gmscore.tools.apk.arsc.TypeChunk
import com.torsazo.yukihookapi.hook.core.YukiHookCreator
import com.torsazo.yukihookapi.hook.log.YLog
import com.torsazo.yukihookapi.hook.param.HookParam
import com.torsazo.yukihookapi.hook.xposed.bridge.XposedModuleRuntime
import com.torsazo.yukihookapi.hook.xposed.bridge.resources.ModuleResources
import com.torsazo.yukihookapi.hook.xposed.parasitic.AppParasitism

import java.lang.reflect.Method

import kotlin.text.injectModuleResources

import okhttp3.internal.`_UtilJvmKt$$ExternalSyntheticLambda0`

import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.result.MethodData

// One class serves several lambdas without captured state; classId selects the body to run.
class UnobfuscatorFunction(@JvmField val classId: Int) : Function1<Any?, Any?> {

    /**
     * Covers the unchecked casts at the after-hook registrations; a wrong argument type in any
     * case fails with ClassCastException at its cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?): Any? {
        // Stays Unit unless the API 30 branch finds a blank module path, where it becomes null, so
        // that case returns null instead of Unit.
        var unit: Unit? = Unit
        // Set only when a hook result is a Context; a result of any other type leaves it null, and
        // nothing is injected.
        var context: Context? = null
        // Ids 0 to 28 have their own branch; every other id, negative or above 28, runs the
        // default after-hook registration.
        return when (classId) {
            0 -> Unobfuscator.methodQuery0(o as FindMethod)
            1 -> Unobfuscator.methodQuery1(o as FindMethod)
            2 -> Unobfuscator.methodDataMapper2(o as MethodData)
            3 -> Unobfuscator.classQuery3(o as FindClass)
            4 -> Unobfuscator.methodQuery4(o as FindMethod)
            5 -> Unobfuscator.classQuery5(o as FindClass)
            6 -> Unobfuscator.methodQuery6(o as FindMethod)
            7 -> Unobfuscator.methodDataMapper7(o as MethodData)
            8 -> Unobfuscator.methodMapper8(o as Method)
            9 -> Unobfuscator.methodMapper9(o as Method)
            10 -> Unobfuscator.methodQuery10(o as FindMethod)
            11 -> Unobfuscator.methodQuery11(o as FindMethod)
            12 -> Unobfuscator.classQuery12(o as FindClass)
            13 -> Unobfuscator.methodQuery13(o as FindMethod)
            14 -> Unobfuscator.methodQuery14(o as FindMethod)
            15 -> Unobfuscator.methodQuery15(o as FindMethod)
            16 -> Unobfuscator.methodQuery16(o as FindMethod)
            17 -> Unobfuscator.methodQuery17(o as FindMethod)
            18 -> {
                // The cast throws unless the argument is a String; the string itself is not used,
                // and a new plain object is returned.
                o as String
                Any()
            }
            19 -> {
                o as String
                Any()
            }
            // Returns true only for a type chunk whose configuration is the default one.
            20 -> (o as TypeChunk).configuration.isDefault
            // Cases 21, 23, 24 and 26 share this body: a Context returned by the hooked call
            // receives the module resources, and the hook result itself is not changed.
            21 -> {
                val currentResult = (o as HookParam).param.currentResult
                if (currentResult is Context) {
                    context = currentResult
                }
                if (context != null) {
                    injectModuleResources(context)
                }
                unit
            }
            22 -> {
                // Unlike cases 25 and 27, this body reads the first argument of the hooked call
                // rather than its result; a null or non-Resources argument makes it return Unit
                // and do nothing.
                val arg = (o as HookParam).param.args[0]
                val resources: Resources? = if (arg is Resources) arg else null
                if (resources != null) {
                    // Injection goes ahead only inside the host process and never into the
                    // module's own package; either failed check is logged, and the case returns
                    // Unit.
                    if (!XposedModuleRuntime.isHostEnvironment()) {
                        YLog.innerW("Module resources can only be injected in the host environment", null)
                    } else if (AppParasitism.currentPackageName == XposedModuleRuntime.modulePackageName) {
                        YLog.innerE("Module resources cannot be injected into the module itself", null)
                    } else {
                        val moduleSourceDir = XposedModuleRuntime.moduleSourceDir
                        // One callback object serves both outcomes: it receives null after a
                        // successful injection and the throwable after a failed one.
                        val onInjected = `RoomRawQuery$$ExternalSyntheticLambda0`(26, resources)
                        // API 30 and above inject through BuildCompat.Api30Impl and need a
                        // non-blank path; older versions add the module path to the AssetManager
                        // through ModuleResources.
                        if (Build.VERSION.SDK_INT >= 30) {
                            if (!moduleSourceDir.isBlank()) {
                                // runCatching keeps an injection failure from escaping the hook
                                // and hands it to the callback instead.
                                runCatching { BuildCompat.Api30Impl.inject(resources, moduleSourceDir) }
                                    .onSuccess { onInjected.invoke(null) }
                                    .onFailure { onInjected.invoke(it) }
                            } else {
                                `_UtilJvmKt$$ExternalSyntheticLambda0`.m("The APK path is unavailable.")
                                unit = null
                            }
                        } else {
                            // The two onSuccess steps run in order, so hasLegacyInjection is
                            // already true when the callback runs; on failure the flag is left as
                            // it was.
                            ModuleResources.addAssetPath(resources.assets, moduleSourceDir)
                                .onSuccess { ModuleResources.hasLegacyInjection = true }
                                .onSuccess { onInjected.invoke(null) }
                                .onFailure { onInjected.invoke(it) }
                        }
                    }
                }
                unit
            }
            23 -> {
                val currentResult = (o as HookParam).param.currentResult
                if (currentResult is Context) {
                    context = currentResult
                }
                if (context != null) {
                    injectModuleResources(context)
                }
                unit
            }
            24 -> {
                val currentResult = (o as HookParam).param.currentResult
                if (currentResult is Context) {
                    context = currentResult
                }
                if (context != null) {
                    injectModuleResources(context)
                }
                unit
            }
            25 -> {
                val currentResult = (o as HookParam).param.currentResult
                // Same steps as case 22, except that the Resources object comes from the hooked
                // call's result rather than its first argument.
                val resources: Resources? = if (currentResult is Resources) currentResult else null
                if (resources != null) {
                    if (!XposedModuleRuntime.isHostEnvironment()) {
                        YLog.innerW("Module resources can only be injected in the host environment", null)
                    } else if (AppParasitism.currentPackageName == XposedModuleRuntime.modulePackageName) {
                        YLog.innerE("Module resources cannot be injected into the module itself", null)
                    } else {
                        val moduleSourceDir = XposedModuleRuntime.moduleSourceDir
                        val onInjected = `RoomRawQuery$$ExternalSyntheticLambda0`(26, resources)
                        if (Build.VERSION.SDK_INT >= 30) {
                            if (!moduleSourceDir.isBlank()) {
                                runCatching { BuildCompat.Api30Impl.inject(resources, moduleSourceDir) }
                                    .onSuccess { onInjected.invoke(null) }
                                    .onFailure { onInjected.invoke(it) }
                            } else {
                                `_UtilJvmKt$$ExternalSyntheticLambda0`.m("The APK path is unavailable.")
                                unit = null
                            }
                        } else {
                            ModuleResources.addAssetPath(resources.assets, moduleSourceDir)
                                .onSuccess { ModuleResources.hasLegacyInjection = true }
                                .onSuccess { onInjected.invoke(null) }
                                .onFailure { onInjected.invoke(it) }
                        }
                    }
                }
                unit
            }
            26 -> {
                val currentResult = (o as HookParam).param.currentResult
                if (currentResult is Context) {
                    context = currentResult
                }
                if (context != null) {
                    injectModuleResources(context)
                }
                unit
            }
            27 -> {
                val currentResult = (o as HookParam).param.currentResult
                // Identical to case 25: Resources is read from the hooked call's result, and the
                // same host, package and API checks apply.
                val resources: Resources? = if (currentResult is Resources) currentResult else null
                if (resources != null) {
                    if (!XposedModuleRuntime.isHostEnvironment()) {
                        YLog.innerW("Module resources can only be injected in the host environment", null)
                    } else if (AppParasitism.currentPackageName == XposedModuleRuntime.modulePackageName) {
                        YLog.innerE("Module resources cannot be injected into the module itself", null)
                    } else {
                        val moduleSourceDir = XposedModuleRuntime.moduleSourceDir
                        val onInjected = `RoomRawQuery$$ExternalSyntheticLambda0`(26, resources)
                        if (Build.VERSION.SDK_INT >= 30) {
                            if (!moduleSourceDir.isBlank()) {
                                runCatching { BuildCompat.Api30Impl.inject(resources, moduleSourceDir) }
                                    .onSuccess { onInjected.invoke(null) }
                                    .onFailure { onInjected.invoke(it) }
                            } else {
                                `_UtilJvmKt$$ExternalSyntheticLambda0`.m("The APK path is unavailable.")
                                unit = null
                            }
                        } else {
                            ModuleResources.addAssetPath(resources.assets, moduleSourceDir)
                                .onSuccess { ModuleResources.hasLegacyInjection = true }
                                .onSuccess { onInjected.invoke(null) }
                                .onFailure { onInjected.invoke(it) }
                        }
                    }
                }
                unit
            }
            28 -> {
                (o as YukiHookCreator.ClassicMemberHooker).after(UnobfuscatorFunction(27) as (HookParam) -> Unit)
                unit
            }
            else -> {
                (o as YukiHookCreator.ClassicMemberHooker).after(UnobfuscatorFunction(25) as (HookParam) -> Unit)
                unit
            }
        }
    }
}
