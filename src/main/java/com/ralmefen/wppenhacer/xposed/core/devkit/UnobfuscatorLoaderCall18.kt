package com.ralmefen.wppenhacer.xposed.core.devkit

/**
 * Both values are fixed at construction. classId 0 through 28 reaches a numbered branch, and any
 * other value, for example 29 or -5, reaches the else branch.
 */
class UnobfuscatorLoaderCall18(
    val loader: ClassLoader,
    val classId: Int,
) : UnobfuscatorCache.FunctionCall {
    // Runs the cached lookup selected by classId against the given class loader.
    override fun call(): Any? {
        // There is no try block, so an exception from the selected member propagates out of call()
        // as it is, and every call runs the member again.
        return when (classId) {
            0 -> Unobfuscator.`$r8$lambda$CKOENzHAeG6fgyGcTuU0uuQF7yE`(loader)
            1 -> Unobfuscator.`$r8$lambda$QLIOtVQMq6rCsOjBtx3irOa0Pu4`(loader)
            2 -> Unobfuscator.`$r8$lambda$ElBsVKoKgfgnwTKTvHI8SQorPTk`(loader)
            3 -> Unobfuscator.`$r8$lambda$XCk8b7_b6lyhpkt1kVZCyYfVH7c`(loader)
            4 -> Unobfuscator.`$r8$lambda$BnecSaUJoZMOogJMXbRGz5ZquXs`(loader)
            5 -> Unobfuscator.`$r8$lambda$NA4VJ1oj8TyHUN0FVtnCNn__CC4`(loader)
            6 -> Unobfuscator.`$r8$lambda$kuVgyUJSdgn1TL4_xToRhMZuybw`(loader)
            7 -> Unobfuscator.`$r8$lambda$rDu2xJNtSHTIDn0GExMoDSlkF5U`(loader)
            8 -> Unobfuscator.`$r8$lambda$8U9bhPlOppR45UiPnQIGyKjbiHU`(loader)
            9 -> Unobfuscator.`$r8$lambda$HPnlQkdaSIc2PsEjld2lGe_bT5U`(loader)
            10 -> Unobfuscator.`$r8$lambda$_L14m2Yf0XLRmrZDETlixHLBTtQ`(loader)
            11 -> Unobfuscator.`$r8$lambda$56RN6VLv53LeDXZCBJBLj4CDF_0`(loader)
            12 -> Unobfuscator.`$r8$lambda$rrilkOvB6gtOUGGLGWr3_EXnhWA`(loader)
            13 -> Unobfuscator.`$r8$lambda$PzQtdxUVpkSv4dKSuDayLLLgrTk`(loader)
            14 -> Unobfuscator.`$r8$lambda$T5ZOejMhYdN9AHitwyIrkrLtlAE`(loader)
            15 -> Unobfuscator.`$r8$lambda$6Pf8BwAxsU0qIf2QFumNfcjHfMI`(loader)
            16 -> Unobfuscator.`$r8$lambda$EEygUi8HmhNejC_JZVFbAqSidV8`(loader)
            17 -> Unobfuscator.`$r8$lambda$gD88z4JUlSs6la2ZpyyZVHGSseg`(loader)
            18 -> Unobfuscator.`$r8$lambda$5SVjaYtJqMF0rSS_RxFMjcqZCQw`(loader)
            19 -> Unobfuscator.`$r8$lambda$5JmS9IivvqaJJGJANRcFy0URBFw`(loader)
            20 -> Unobfuscator.`$r8$lambda$fpsssd2uiuEpWM9cKU0nt6VgiBM`(loader)
            21 -> Unobfuscator.`$r8$lambda$DTdGUn9CeZiMOxJsIpOc1LhjZCY`(loader)
            22 -> Unobfuscator.`$r8$lambda$_N3tYcGqZerZ2TLAqqX7Zo9H9Lc`(loader)
            23 -> Unobfuscator.`$r8$lambda$NUq3YNftFOpBHYaMp96guvLObdY`(loader)
            24 -> Unobfuscator.`$r8$lambda$o5uBsn3yJ7kzkupWpxvIEXSq2Wg`(loader)
            25 -> Unobfuscator.`$r8$lambda$jP5AbmLCAP3ltzfAoVmnmJsOgTc`(loader)
            26 -> Unobfuscator.`$r8$lambda$4IGF0IBH4ki1BoCEHsKAHAJtmBA`(loader)
            27 -> Unobfuscator.`$r8$lambda$C0SGEz9BZdyY1kVKYtp_m15NhCA`(loader)
            28 -> Unobfuscator.`$r8$lambda$KB4aweDqm5zWN8_LlZPzv9d7HvM`(loader)
            else -> Unobfuscator.`$r8$lambda$18297NAQtkW6wXppzYnVB7sb9Uc`(loader)
        }
    }
}
