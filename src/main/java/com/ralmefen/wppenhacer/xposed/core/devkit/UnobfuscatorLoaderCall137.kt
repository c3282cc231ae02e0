package com.ralmefen.wppenhacer.xposed.core.devkit

/**
 * loader and classId never change once set. Indexes 0 to 28 map to numbered branches, and every
 * other index, negative or above 28, maps to the else branch.
 */
class UnobfuscatorLoaderCall137(
    val loader: ClassLoader,
    val classId: Int,
) : UnobfuscatorCache.FunctionCall {
    // Runs the cached lookup selected by classId against the given class loader.
    override fun call(): Any? {
        // Nothing here handles failure, so whatever the chosen member throws reaches the caller of
        // call() unchanged.
        return when (classId) {
            0 -> Unobfuscator.`$r8$lambda$J3iHqm2HTYQGBcRYa1Mnb66w0RI`(loader)
            1 -> Unobfuscator.`$r8$lambda$LAjEpb_TH47igwdtx_ssyQjElZU`(loader)
            2 -> Unobfuscator.`$r8$lambda$ydLClhh16_arLup6hRtzi_bqYhA`(loader)
            3 -> Unobfuscator.`$r8$lambda$PoC_9EMggGoptpWbkGHHJNSYhG4`(loader)
            4 -> Unobfuscator.`$r8$lambda$g_1ROz4C7fl2yE8Rm7jdwhMgjqQ`(loader)
            5 -> Unobfuscator.`$r8$lambda$WhPppwMcEfLLRRtIb2gt816SpLs`(loader)
            6 -> Unobfuscator.`$r8$lambda$_w3HT59p8C3_Ub_lp_yC6Q6jVik`(loader)
            7 -> Unobfuscator.`$r8$lambda$MqawH4UUYysliofa9kdueUV1_dI`(loader)
            8 -> Unobfuscator.`$r8$lambda$lga9HT6asGKyzNpm0rdItgpcIMw`(loader)
            9 -> Unobfuscator.`$r8$lambda$Nrg6xgkFQTlGbNJQKD0ewh5iw7o`(loader)
            10 -> Unobfuscator.`$r8$lambda$a8dAovLT796CgRaVjUTX_DINmy4`(loader)
            11 -> Unobfuscator.`$r8$lambda$WSas4h5seH_zK0gledYaEEYsIOY`(loader)
            12 -> Unobfuscator.`$r8$lambda$bc2fOw_Fzm4EGurMN9PmS5Cnhdw`(loader)
            13 -> Unobfuscator.`$r8$lambda$GIFRFrHTWigKxs4zig2egFJMVdQ`(loader)
            14 -> Unobfuscator.`$r8$lambda$0Ya_XfQVGaV9KA3x2Wz0qpl_XiI`(loader)
            15 -> Unobfuscator.`$r8$lambda$cmpiBOC_AiZMvZ6fu_c__Feg0eg`(loader)
            16 -> Unobfuscator.`$r8$lambda$vlIqjbDDEMg05C3QoVdqjTtDb6k`(loader)
            17 -> Unobfuscator.`$r8$lambda$0hHOrV3FrF4xeGqvUJ4xbRqINSI`(loader)
            18 -> Unobfuscator.`$r8$lambda$4mEgatSpJGiye4Wj89K_6I2DqMY`(loader)
            19 -> Unobfuscator.`$r8$lambda$15lakH88PF3Oj41J7JEimVc3FG0`(loader)
            20 -> Unobfuscator.`$r8$lambda$onb_keTofPvfDqAwaKrQnKCqprk`(loader)
            21 -> Unobfuscator.`$r8$lambda$ZfOn1V_PY76mGFuGxql56Eus10g`(loader)
            22 -> Unobfuscator.`$r8$lambda$JGUuGDjK0pKzCqn_5fUUl_ri484`(loader)
            23 -> Unobfuscator.`$r8$lambda$gIm_ZE4_axPETV8xAIknvyJ3SH4`(loader)
            24 -> Unobfuscator.`$r8$lambda$8VI_y23zlM2yMKkGDUmN0DhCGFU`(loader)
            25 -> Unobfuscator.`$r8$lambda$BJcrHmneGYkpgZbuvmOTTP6LS3c`(loader)
            26 -> Unobfuscator.`$r8$lambda$TgFL7eindnzWQ4Mth7XxfnyBYac`(loader)
            27 -> Unobfuscator.`$r8$lambda$oWhiCdIytJybqrfrFCtgBW6kaSU`(loader)
            28 -> Unobfuscator.`$r8$lambda$HZhCIhzd5w5hsOOVd3kByROowXk`(loader)
            else -> Unobfuscator.`$r8$lambda$p8adlWqmLlXGdzTv1RIt72ezBMA`(loader)
        }
    }
}
