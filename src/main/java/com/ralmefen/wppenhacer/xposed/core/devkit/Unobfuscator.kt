package com.ralmefen.wppenhacer.xposed.core.devkit

import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.query.matchers.ClassMatcher
import org.luckypray.dexkit.query.matchers.MethodMatcher
import java.lang.reflect.Method

/**
 * The finder: looks up host members whose names the host's build obfuscates, by what they are and
 * use, through DexKit (BridgeRouter), each once per host class loader (UnobfuscatorCache).
 */
class Unobfuscator {
    companion object {
        private const val HERO_PLAYER = "com.whatsapp.videoplayback.WaFbHeroPlayer"

        /** The hero player's speed setter: a void method of WaFbHeroPlayer taking one float, logging the speed change. */
        @JvmStatic
        @Throws(Exception::class)
        fun loadHeroPlayerSpeedV4(loader: ClassLoader): Method? = findSingle(loader, "HeroPlayerSpeedV4") {
            it.matcher(MethodMatcher().declaredClass(HERO_PLAYER).returnType("void").paramTypes("float")
                .usingStrings("setPlaybackSpeed"))
        }

        /**
         * The speed setter of the playback service behind the hero player: a void method taking one
         * float, logging the speed change, in the video playback class that logs as its service.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun loadHeroServiceSpeedV4(loader: ClassLoader): Method? = findSingle(loader, "HeroServiceSpeedV4") {
            it.searchPackages("com.whatsapp.videoplayback")
                .matcher(MethodMatcher().declaredClass(ClassMatcher().usingStrings("PlaybackService"))
                    .returnType("void").paramTypes("float").usingStrings("setPlaybackSpeed"))
        }

        /** The one method that [query] finds in [loader], kept under [key]; null when none or several match. */
        private fun findSingle(loader: ClassLoader, key: String, query: (FindMethod) -> Unit): Method? =
            UnobfuscatorCache.get(loader, key) {
                DexKitManager.init(loader)
                BridgeRouter.findMethod { query(it as FindMethod) }?.singleOrNull()?.getMethodInstance(loader)
            } as Method?

        @JvmStatic
        @Throws(Exception::class)
        fun withDexKitBridge(callable: DexKitManager.BridgeCallable): Any? = DexKitManager.call(callable)

        @JvmStatic
        fun `$r8$lambda$dNDKrPoqKDTgvVCLU4N8p0AKQgo`(clazz: Class<*>): Any? = BridgeRouter.getClassData(clazz)
    }
}
