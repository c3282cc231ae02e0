package com.ralmefen.wppenhacer.xposed.core.devkit

/**
 * Both fields are set once. classId 0 through 28 picks a numbered branch, and any other value,
 * such as -1 or 29, runs the else branch.
 */
class UnobfuscatorLoaderCall12(
    val loader: ClassLoader,
    val classId: Int,
) : UnobfuscatorCache.FunctionCall {
    // Runs the cached lookup selected by classId against the given class loader.
    override fun call(): Any? {
        // No branch catches anything, so an exception thrown by the selected member passes
        // straight out of call().
        return when (classId) {
            0 -> Unobfuscator.`$r8$lambda$nYtluEIwZqi_7zO_d3z0R4jf8T0`(loader)
            1 -> Unobfuscator.`$r8$lambda$gKCcrzKIK62Mqp_POSHrLP56sMI`(loader)
            2 -> Unobfuscator.`$r8$lambda$K9v7HfBLydl0R8HgEeUKorSkQTY`(loader)
            3 -> Unobfuscator.`$r8$lambda$X9x1V6RkNo7sZgFaCfIF5iv6rTI`(loader)
            4 -> Unobfuscator.`$r8$lambda$Q83ErhbBPuEsvSxdPeou1_lIFrg`(loader)
            5 -> Unobfuscator.`$r8$lambda$jL9DbnkRFyMqUhl3kUAO4UnycCQ`(loader)
            6 -> Unobfuscator.`$r8$lambda$pHU1_aJzxL_MbBbkm9XG5K5d_i4`(loader)
            7 -> Unobfuscator.`$r8$lambda$7Ka5AbMpX4wTlLxL5DtQ7H9Uedw`(loader)
            8 -> Unobfuscator.`$r8$lambda$ofQet5Yb0pOyXuS8MC55Fa2kRoQ`(loader)
            9 -> Unobfuscator.`$r8$lambda$02GUkD6Sx74sFL21pyGVLFqaP6g`(loader)
            10 -> Unobfuscator.`$r8$lambda$5b1J6nV0_Scmr_i_Hs7d5JjNFtY`(loader)
            11 -> Unobfuscator.`$r8$lambda$LuY8naSh7c48h39OFKKZBEnQPm8`(loader)
            12 -> Unobfuscator.`$r8$lambda$vkkF69gAeCxWfbZ7jUVqwYxrSn4`(loader)
            13 -> Unobfuscator.`$r8$lambda$vZzu_dsV23G4zctmnG_p28dWXuU`(loader)
            14 -> Unobfuscator.`$r8$lambda$ZgpRbVI6x8RDXY7F0F0hN2b_p6Q`(loader)
            15 -> Unobfuscator.`$r8$lambda$1VR9nwblI_Gcihk_bT8qXQtTN_Q`(loader)
            16 -> Unobfuscator.`$r8$lambda$ZnRFNqpilhkJcU4tlFrAx0yhQzM`(loader)
            17 -> Unobfuscator.`$r8$lambda$5Pnd4fe1nn6i9XhNyHwzqXWZYeM`(loader)
            18 -> Unobfuscator.`$r8$lambda$XSZfAVr_DZlhysXRw0ldaU00FAE`(loader)
            19 -> Unobfuscator.`$r8$lambda$71sUEqcXK2Jg8XB_F0ei7a_bL8s`(loader)
            20 -> Unobfuscator.`$r8$lambda$17_MmYgHBXB4hE2jpFYOtAuA77c`(loader)
            21 -> Unobfuscator.`$r8$lambda$_ZDOPJsNVOoZbwm3M6y_JVru1vU`(loader)
            22 -> Unobfuscator.`$r8$lambda$fZMbf6DSKAqzdcOTRjwNSW6S_Bk`(loader)
            23 -> Unobfuscator.`$r8$lambda$WQsOLiVOOmOH9DzBKjnwLX6tn7I`(loader)
            24 -> Unobfuscator.`$r8$lambda$vAQvukP9T6JZbe_kYGydETDO4KA`(loader)
            25 -> Unobfuscator.`$r8$lambda$x_tzrxPWkUiETu5xm9FamnmmBZw`(loader)
            26 -> Unobfuscator.`$r8$lambda$YQ_sFm53uSYnLKXvZNaYoRNXKxw`(loader)
            27 -> Unobfuscator.`$r8$lambda$3za_UJ9zwhRHRLN7A9aiepEfH34`(loader)
            28 -> Unobfuscator.`$r8$lambda$H8B3SNJSFk6z459d_ocQ2dV27NQ`(loader)
            else -> Unobfuscator.`$r8$lambda$sQC58UXEIbKJc_afVa0b5hKA9Ik`(loader)
        }
    }
}
