/*
 * Wraps thirty different loader-based helpers as a FunctionCall: the constructor records a
 * ClassLoader and a classId, and call forwards that loader to the helper the classId selects.
 * Nothing runs at construction, so the work happens only when call is invoked, and the helper's
 * result, null included, is returned as Any? without any cast, leaving the caller to cast it.
 */
package com.ralmefen.wppenhacer.xposed.core.devkit

/**
 * Both fields are fixed at construction, so repeated calls on one instance pass the same loader to
 * the same helper.
 */
class UnobfuscatorLambda5(
    private val loader: ClassLoader,
    private val classId: Int
) : UnobfuscatorCache.FunctionCall {

    /**
     * Each call runs the helper again, and this class keeps no result between calls.
     */
    override fun call(): Any? {
        // Every branch takes the same ClassLoader argument, so only classId decides which lookup
        // runs; for example, classId 4 passes loader to the helper in branch 4.
        return when (classId) {
            0 -> {
                Unobfuscator.`$r8$lambda$7QUF6sWmIdLsITmcPGzzvV7ZN0E`(loader)
            }
            1 -> {
                Unobfuscator.`$r8$lambda$_6y_qe_vGEED3NZ2G4iLTz1q4lk`(loader)
            }
            2 -> {
                Unobfuscator.`$r8$lambda$Km2ShrXhIWlPTGST_PJOHtvU7vk`(loader)
            }
            3 -> {
                Unobfuscator.`$r8$lambda$k8vZ19CSDQviIN9v9gjiiR5lm4w`(loader)
            }
            4 -> {
                Unobfuscator.`$r8$lambda$UM5oTF_f_kwunz658ZFr78G0Wpg`(loader)
            }
            5 -> {
                Unobfuscator.`$r8$lambda$7L_kta6RkP_rL_KKr_BiU_7xoWs`(loader)
            }
            6 -> {
                Unobfuscator.`$r8$lambda$CmUY8lveohwBQbSSX_Hd8fMvgnU`(loader)
            }
            7 -> {
                Unobfuscator.`$r8$lambda$kLAyMU_K_GRLR8W8v9xq5E0z2BM`(loader)
            }
            8 -> {
                Unobfuscator.`$r8$lambda$rdRBTNIv7JQaRpJwrEwZOWit48c`(loader)
            }
            9 -> {
                Unobfuscator.`$r8$lambda$wnV78OTU4JT9nUyuUF4Pg8_OHzw`(loader)
            }
            10 -> {
                Unobfuscator.`$r8$lambda$_QC18wrbQS0qWGbHwwwlrx2pPCE`(loader)
            }
            11 -> {
                Unobfuscator.`$r8$lambda$wg1_qV5TLCxCjikhE2YtIqmES54`(loader)
            }
            12 -> {
                Unobfuscator.`$r8$lambda$9L_5BO89LWvvz3Jl4y_UW0iPYng`(loader)
            }
            13 -> {
                Unobfuscator.`$r8$lambda$3ljdnWGZjiW_fHSKkkeagrQcAwE`(loader)
            }
            14 -> {
                Unobfuscator.`$r8$lambda$lsstia5G0vDSRUb4Uc5yTw8kGGc`(loader)
            }
            15 -> {
                Unobfuscator.`$r8$lambda$twXJ_hinJf4SgxSRYHc2fBJos2c`(loader)
            }
            16 -> {
                Unobfuscator.`$r8$lambda$5Ihn0DeW2hYGNIoosj95YTOu27Y`(loader)
            }
            17 -> {
                Unobfuscator.`$r8$lambda$__WoJEN5zivrPHJMmfUSG_ZCq1g`(loader)
            }
            18 -> {
                Unobfuscator.`$r8$lambda$14mvuAd6ZVi8HWGwg7EyBTTB1A8`(loader)
            }
            19 -> {
                Unobfuscator.`$r8$lambda$52KefPjtH7HCa8806av5kfK3eGE`(loader)
            }
            20 -> {
                Unobfuscator.`$r8$lambda$a_jQHYY8G4l5n_eSj9wbA8CR0ys`(loader)
            }
            21 -> {
                Unobfuscator.`$r8$lambda$bCIqp_TeawsSwy3AdnGRX9o_oUM`(loader)
            }
            22 -> {
                Unobfuscator.`$r8$lambda$StpM_8AT0czgPBVW8neIblmwloM`(loader)
            }
            23 -> {
                Unobfuscator.`$r8$lambda$ui_ssB8Po_NXWoO2jbbOcXMuFiY`(loader)
            }
            24 -> {
                Unobfuscator.`$r8$lambda$hQd3gU9wOBudF3_gFYIJ8CLQ_f8`(loader)
            }
            25 -> {
                Unobfuscator.`$r8$lambda$hM_ffZ6pbIhau2k2EgDrrNnvKXM`(loader)
            }
            26 -> {
                Unobfuscator.`$r8$lambda$bVw304_rOIaPabS87WPNXIKzTgs`(loader)
            }
            27 -> {
                Unobfuscator.`$r8$lambda$jIBeD75RYj8e2u9ixXLBFPV5Fjs`(loader)
            }
            28 -> {
                Unobfuscator.`$r8$lambda$pBFpov_WfIre6isuVZtYfWMK7oo`(loader)
            }
            else -> {
                // Any classId outside 0 to 28, such as 29 or -1, ends up here rather than raising
                // an error.
                Unobfuscator.`$r8$lambda$z5_Daz7mWqCl3Jf2SofHFSi9nrQ`(loader)
            }
        }
    }
}
