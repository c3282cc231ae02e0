package com.ralmefen.wppenhacer.xposed.core.devkit

import org.luckypray.dexkit.DexKitBridge
import org.luckypray.dexkit.util.DexSignUtil

class ClassDataLookup(val clazz: Class<*>) : UnobfuscatorCache.FunctionCall, DexKitManager.BridgeCallable {

    override fun call(): Any? {
        return Unobfuscator.`$r8$lambda$dNDKrPoqKDTgvVCLU4N8p0AKQgo`(clazz)
    }

    /**
     * Matches by type descriptor, for example Ljava/lang/String; for String.
     */
    override fun call(dexKitBridge: DexKitBridge): Any? {
        return dexKitBridge.getClassData(DexSignUtil.getTypeSign(clazz))
    }
}
