package com.ralmefen.wppenhacer.xposed.core.devkit

// One class serves several cache loaders; classId selects the lookup to run.
class UnobfuscatorCacheCall : UnobfuscatorCache.FunctionCall {
    @JvmField
    val classId: Int

    @JvmField
    val unobfuscator: Unobfuscator

    @JvmField
    val loader: ClassLoader

    /**
     * Both constructors set the same three fields and differ only in parameter order.
     */
    constructor(loader: ClassLoader, unobfuscator: Unobfuscator, classId: Int) {
        this.classId = classId
        this.loader = loader
        this.unobfuscator = unobfuscator
    }

    constructor(unobfuscator: Unobfuscator, loader: ClassLoader, classId: Int) {
        this.classId = classId
        this.unobfuscator = unobfuscator
        this.loader = loader
    }

    /**
     * Any exception a lookup throws, NoSuchMethodException included, passes through to the caller
     * unchanged.
     */
    @Throws(NoSuchMethodException::class)
    override fun call(): Any? {
        // Values 0 to 12 each select their own lookup; any other value, negative ones included,
        // falls to cachedLookup13.
        return when (classId) {
            0 -> Unobfuscator.cachedLookup0(unobfuscator, loader)
            1 -> Unobfuscator.cachedLookup1(unobfuscator, loader)
            2 -> Unobfuscator.cachedLookup2(unobfuscator, loader)
            3 -> Unobfuscator.cachedLookup3(unobfuscator, loader)
            4 -> Unobfuscator.cachedLookup4(unobfuscator, loader)
            5 -> Unobfuscator.cachedLookup5(unobfuscator, loader)
            6 -> Unobfuscator.cachedLookup6(unobfuscator, loader)
            7 -> Unobfuscator.cachedLookup7(unobfuscator, loader)
            8 -> Unobfuscator.cachedLookup8(unobfuscator, loader)
            9 -> Unobfuscator.cachedLookup9(unobfuscator, loader)
            10 -> Unobfuscator.cachedLookup10(unobfuscator, loader)
            11 -> Unobfuscator.cachedLookup11(unobfuscator, loader)
            12 -> Unobfuscator.cachedLookup12(unobfuscator, loader)
            else -> Unobfuscator.cachedLookup13(unobfuscator, loader)
        }
    }
}
