package com.ralmefen.wppenhacer.xposed.core.devkit

/**
 * Both fields are fixed once built, so repeated calls on one instance always hit the same method
 * with the same loader.
 */
class UnobfuscatorLambda31(val classLoader: ClassLoader, val classId: Int) : UnobfuscatorCache.FunctionCall {

    // classId selects which lambda body of Unobfuscator this instance stands for
    @Throws(Exception::class)
    override fun call(): Any? {
        // Exceptions from the selected method are not caught here and reach whoever invoked call.
        return when (classId) {
            // Each id from 0 to 28 maps to its own method, and the caller must know which result
            // type that method returns.
            0 -> Unobfuscator.`$r8$lambda$U_s_q55ZWhnzzjnooVkMGeA4HDU`(classLoader)
            1 -> Unobfuscator.`$r8$lambda$dXjYv5N1bjkNNPM0Rp3bx6EpltU`(classLoader)
            2 -> Unobfuscator.`$r8$lambda$RZnfLFeH3Xa7AUBN0S4LVOhm_1c`(classLoader)
            3 -> Unobfuscator.`$r8$lambda$ix6x6E795q5GxLRuaMcQSpvdgTs`(classLoader)
            4 -> Unobfuscator.`$r8$lambda$PD84ljx4wsoQiBONMyhh5XPCHzQ`(classLoader)
            5 -> Unobfuscator.`$r8$lambda$sK0g7Gf16mMtPpNC124rqnUJUL8`(classLoader)
            6 -> Unobfuscator.`$r8$lambda$FxMRwM5rS7Ow6ue3sMU3sc_5PUM`(classLoader)
            7 -> Unobfuscator.`$r8$lambda$nE7HZ0F0MOT0f58smnZgE8weqho`(classLoader)
            8 -> Unobfuscator.`$r8$lambda$jwXZK02tWKh0D9Tu_jkQAWKxS7U`(classLoader)
            9 -> Unobfuscator.`$r8$lambda$EGoGY0w8dFlGRCOG7S5nuYswEYo`(classLoader)
            10 -> Unobfuscator.`$r8$lambda$a0INvBYMp_VaSWL_so8ACJb9_0Y`(classLoader)
            11 -> Unobfuscator.`$r8$lambda$Gftq8S70dokyy8wMVV17gAV0lSo`(classLoader)
            12 -> Unobfuscator.`$r8$lambda$eGcO6mL3xAUsHqCE4BU90Ez3zUI`(classLoader)
            13 -> Unobfuscator.`$r8$lambda$uvVP2vLaqfqlwwvb6tTsQCxCKmE`(classLoader)
            14 -> Unobfuscator.`$r8$lambda$o2_Cj42y7pJYf_JOL995yk8atjQ`(classLoader)
            15 -> Unobfuscator.`$r8$lambda$A6q0pxMq4SPIaVA_0EWcd6R6Jm8`(classLoader)
            16 -> Unobfuscator.`$r8$lambda$QdbQ_aaKVg3NRy6ywwA87ob9FBU`(classLoader)
            17 -> Unobfuscator.`$r8$lambda$HWvIB0WHJhrjLgA0_BQLNUs08pY`(classLoader)
            18 -> Unobfuscator.`$r8$lambda$vK_Vbi170U6QHWqZtGpjVXxb4iQ`(classLoader)
            19 -> Unobfuscator.`$r8$lambda$hoQ4hEYl0gFKu__MU7xC_Lpnk7o`(classLoader)
            20 -> Unobfuscator.`$r8$lambda$oYfjyU9JN6PlSQ0VcW7A0_G6rIY`(classLoader)
            21 -> Unobfuscator.`$r8$lambda$P9APqpUNH_svnF4LuHq5xCOZGtw`(classLoader)
            22 -> Unobfuscator.`$r8$lambda$yZxfSbCQzFxdmGMNp6SFDZ3Bx2g`(classLoader)
            23 -> Unobfuscator.`$r8$lambda$8ZhLsO0zuhl_LF7i6rWGUXQdzyI`(classLoader)
            24 -> Unobfuscator.`$r8$lambda$7YK1A48I3bjDPNyGOh0cf6nYMqc`(classLoader)
            25 -> Unobfuscator.`$r8$lambda$M5e8aiEnjs_UQNZHebcIG4gRSag`(classLoader)
            26 -> Unobfuscator.`$r8$lambda$4BT32fH562DP7a_PXkai96Ka4fs`(classLoader)
            27 -> Unobfuscator.`$r8$lambda$faBk6y60oPbqHxxzL5NEBrGaraI`(classLoader)
            // Every id outside 0 to 28, negative ones included, lands on the final branch instead
            // of raising an error.
            28 -> Unobfuscator.`$r8$lambda$q3rJZNid8x2SBk6_xijSnl3UbAM`(classLoader)
            else -> Unobfuscator.`$r8$lambda$Mof3qtt8VKJH_BCf0u9MolBFkQU`(classLoader)
        }
    }
}
