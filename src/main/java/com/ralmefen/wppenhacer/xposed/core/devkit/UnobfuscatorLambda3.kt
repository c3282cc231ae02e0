package com.ralmefen.wppenhacer.xposed.core.devkit

/**
 * Nothing is stored between calls, and each call re-runs the selected method with the same class
 * loader.
 */
class UnobfuscatorLambda3(val classLoader: ClassLoader, val classId: Int) : UnobfuscatorCache.FunctionCall {

    // classId selects which lambda body of Unobfuscator this instance stands for
    @Throws(Exception::class)
    override fun call(): Any? {
        // Any checked exception from the chosen method passes straight to the caller, which is why
        // call declares Exception.
        return when (classId) {
            // Ids 0 through 28 each select one distinct method, and the caller must cast the Any?
            // result to the type that method produces.
            0 -> Unobfuscator.`$r8$lambda$cz75NT5Ze1IyvibQZTGnJMjKU6I`(classLoader)
            1 -> Unobfuscator.`$r8$lambda$6UjMNH8owTuO_Qp3LUank3gzJU4`(classLoader)
            2 -> Unobfuscator.`$r8$lambda$0rKpukc0YLK00D4_nLmiXc3CyMg`(classLoader)
            3 -> Unobfuscator.`$r8$lambda$Hdm9BDB4bIZ24_HIrhOIVvONvek`(classLoader)
            4 -> Unobfuscator.`$r8$lambda$EHoo25IoMILpEWQRy_ZHsrjkRC8`(classLoader)
            5 -> Unobfuscator.`$r8$lambda$geW2j7x5iV8XqysZn1u3vWZBgr0`(classLoader)
            6 -> Unobfuscator.`$r8$lambda$7sRo6FeCvovv0_lYBrlv8d_vDWs`(classLoader)
            7 -> Unobfuscator.`$r8$lambda$DOuPN3uqNBZ4_F6qsvRuSthszxM`(classLoader)
            8 -> Unobfuscator.`$r8$lambda$67IeDJ3SMhTcryiyilLZD2w7pyQ`(classLoader)
            9 -> Unobfuscator.`$r8$lambda$Fj6i79VkMYnnqa1hVxiiYGeqML8`(classLoader)
            10 -> Unobfuscator.`$r8$lambda$cwq4mPVgiDaFNZuwp4__j_m9BVE`(classLoader)
            11 -> Unobfuscator.`$r8$lambda$f8ziHxUZs6ARY4YB71CPl0xrb3U`(classLoader)
            12 -> Unobfuscator.`$r8$lambda$djtTuR17GT5s9E0WD6AT4VO7Bqs`(classLoader)
            13 -> Unobfuscator.`$r8$lambda$JcDDXjAp6nz7Ds0G39TqNKgv1AI`(classLoader)
            14 -> Unobfuscator.`$r8$lambda$wGQooetCEcTONV3q2tYm7dIhko0`(classLoader)
            15 -> Unobfuscator.`$r8$lambda$0LTm0lb6dRmVjNhnNfB_gFesMkI`(classLoader)
            16 -> Unobfuscator.`$r8$lambda$i7jnQSpq4WAoguC8GukF6PIVDfs`(classLoader)
            17 -> Unobfuscator.`$r8$lambda$MuBzXcPkKX7JqMemzzDUT_rl_YY`(classLoader)
            18 -> Unobfuscator.`$r8$lambda$nijAPO428q1Lx4QXRpTPcSfJUa4`(classLoader)
            19 -> Unobfuscator.`$r8$lambda$nJgducMla9e5kWL7K3rhS8A9q8A`(classLoader)
            20 -> Unobfuscator.`$r8$lambda$82D05FgBLjf5bHqQQaJekpHWpDk`(classLoader)
            21 -> Unobfuscator.`$r8$lambda$VrH262q7M50N6N1Bnqb1ZW90a3s`(classLoader)
            22 -> Unobfuscator.`$r8$lambda$kU2DtQlNK9QmD_AnVP7WkBXWhjs`(classLoader)
            23 -> Unobfuscator.`$r8$lambda$qdthcdKbQWoJGQ9QeqY6_YhsnlE`(classLoader)
            24 -> Unobfuscator.`$r8$lambda$jgi_flQrW7IvwhqKk7kmq4ltCAk`(classLoader)
            25 -> Unobfuscator.`$r8$lambda$iugcsE2EFOQ8sip7p__6q64ze_Q`(classLoader)
            26 -> Unobfuscator.`$r8$lambda$2651DZ_7xrpOrwq6GEZKKpQWJQg`(classLoader)
            27 -> Unobfuscator.`$r8$lambda$XTjql46MlCCJvN9dh0vEWU3ABJc`(classLoader)
            // Ids above 28 and negative ids all reach the last branch, so a mistyped id calls that
            // method rather than failing.
            28 -> Unobfuscator.`$r8$lambda$vRcQQFmzNtfr3K3HoMpongs_uPU`(classLoader)
            else -> Unobfuscator.`$r8$lambda$stRdJ4B4MhLSho_iG15c3uFIQ48`(classLoader)
        }
    }
}
