package com.ralmefen.wppenhacer.xposed.core.devkit

/**
 * loader and classId are read-only. An index from 0 to 28 selects a numbered branch, and any index
 * outside that range, negative or larger, runs the else branch.
 */
class UnobfuscatorLoaderCall2(
    val loader: ClassLoader,
    val classId: Int,
) : UnobfuscatorCache.FunctionCall {
    // Runs the cached lookup selected by classId against the given class loader.
    override fun call(): Any? {
        // Failures are not caught here, so whatever the selected member throws surfaces directly
        // from call().
        return when (classId) {
            0 -> Unobfuscator.`$r8$lambda$2PtbEjJr_GxwA3a9wX1V0aWNIVI`(loader)
            1 -> Unobfuscator.`$r8$lambda$uBr9zq2hvC1aWxg_RFAGuPAPpO4`(loader)
            2 -> Unobfuscator.`$r8$lambda$Rgywxt3ep4dnjmrMdeucmcZgYGg`(loader)
            3 -> Unobfuscator.`$r8$lambda$lWQKrRYy43H4KNQZj4nov11PAGg`(loader)
            4 -> Unobfuscator.`$r8$lambda$_aQUt3Ex6v0_QTYMmn81sNwRJ6w`(loader)
            5 -> Unobfuscator.`$r8$lambda$kqqIr0zZ_9Wo5pBtLsVckzVCteY`(loader)
            6 -> Unobfuscator.`$r8$lambda$4uHR11e_4iMPuLwkxb0uY942vWA`(loader)
            7 -> Unobfuscator.`$r8$lambda$eHspntbdlso8LYV9_73rFqRUnXs`(loader)
            8 -> Unobfuscator.`$r8$lambda$VOi_OryedeQ2K7e4jTc2D18huis`(loader)
            9 -> Unobfuscator.`$r8$lambda$czxE_YBcFlee_nPv3jQEEOeON84`(loader)
            10 -> Unobfuscator.`$r8$lambda$xA1maHQlNxSwiXSEaD3vyejCW20`(loader)
            11 -> Unobfuscator.`$r8$lambda$TStJjO_FM0gq10jGB3XP5OEksLg`(loader)
            12 -> Unobfuscator.`$r8$lambda$eZRELsrpENEKF4GUHToSnfH4yH4`(loader)
            13 -> Unobfuscator.`$r8$lambda$Ma2tv87hUpgTCHd3ypArigIhvos`(loader)
            14 -> Unobfuscator.`$r8$lambda$5jjDUeST29pSaxj8uVUaIXGSEGs`(loader)
            15 -> Unobfuscator.`$r8$lambda$JPoldtM4VWzlp4UqhbpHavaEzM8`(loader)
            16 -> Unobfuscator.`$r8$lambda$XQ_1gFJKphjs4E9hpxpVuhBU0_0`(loader)
            17 -> Unobfuscator.`$r8$lambda$fR_WybzCD_nWNaPryCL8AU0oCjc`(loader)
            18 -> Unobfuscator.`$r8$lambda$JI5YiW_IRRkE0I3AEk75tSvmn_A`(loader)
            19 -> Unobfuscator.`$r8$lambda$K_JQ3Wo2be7aIkJZb2j20klt7Po`(loader)
            20 -> Unobfuscator.`$r8$lambda$4WBt3EKSwHEWRN_h338Yt9kakhQ`(loader)
            21 -> Unobfuscator.`$r8$lambda$xjJJpNYaE13nnCwxW1EIWjnDKU0`(loader)
            22 -> Unobfuscator.`$r8$lambda$5ivKO8RIbj8DUJ387yJYI20t1ho`(loader)
            23 -> Unobfuscator.`$r8$lambda$_DYtbmiohgCVBb_UvciqdQBQvOk`(loader)
            24 -> Unobfuscator.`$r8$lambda$dcrW_P93QtTy7GysqAR0g2lVxY0`(loader)
            25 -> Unobfuscator.`$r8$lambda$HoaejM9kS5MSFv1kFc1ekxGLr_U`(loader)
            26 -> Unobfuscator.`$r8$lambda$lc4iN_lF9mZIgRYWZwhttFttE_o`(loader)
            27 -> Unobfuscator.`$r8$lambda$hSQ1sjIUpDA8sb1sKMDgtq3kUm8`(loader)
            28 -> Unobfuscator.`$r8$lambda$v3BdMQVoZ58vM0LoqBPTpyxFTvo`(loader)
            else -> Unobfuscator.`$r8$lambda$2dWo_lT7IXQ4zl9ZgSLwKzXfEnY`(loader)
        }
    }
}
