package com.ralmefen.wppenhacer.xposed.core.devkit

import java.lang.reflect.Method

import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.result.MethodData
import org.luckypray.dexkit.result.UsingFieldData

/**
 * classId never changes after construction, so one instance always reaches the same branch. Values
 * 0 through 28 select a numbered branch, and any other value, negatives included, falls to the
 * else branch, which expects a FindMethod.
 */
class UnobfuscatorFunction17(
    val classId: Int,
) : Function1<Any?, Any?> {
    // Forwards the argument to the lambda body selected by classId.
    override fun invoke(p1: Any?): Any? {
        // The cast in each branch is the only type check here. If a caller passes null or an
        // object of another type, the cast throws and the selected member is never called.
        return when (classId) {
            0 -> Unobfuscator.`$r8$lambda$2_g3cvYEjwpuwzueE5oXg4VCjzk`(p1 as FindMethod)
            1 -> Unobfuscator.`$r8$lambda$kWCMopaomE4sqvtnvoruTNrIAAA`(p1 as FindMethod)
            2 -> Unobfuscator.`$r8$lambda$NbOZMamVM8H2GEhiZLy5rdkwpnk`((p1 as FindClass))
            3 -> Unobfuscator.`$r8$lambda$XDOBwi3xkjl6RT8sJOf_nBo5UIE`(p1 as FindMethod)
            4 -> Unobfuscator.`$r8$lambda$C__0hUVCVUoRMApOTNT_WwL2RtU`(p1 as FindMethod)
            5 -> Unobfuscator.`$r8$lambda$8Q_LEbWdeCTe5rozCYUEbVVCbUM`(p1 as FindMethod)
            // Branch 6 expects a reflective Method, not a DexKit query object, so an instance
            // built with classId 6 and handed a FindMethod throws at this cast.
            6 -> Unobfuscator.`$r8$lambda$glYVe9myyoZoti9ZPj98_7UN7SI`(p1 as Method)
            7 -> Unobfuscator.`$r8$lambda$gK8zWkF3ZxxYUIWkYdi22ywk4BA`((p1 as FindClass))
            8 -> Unobfuscator.`$r8$lambda$9wggBS6rXhTTUFCadRsV9nTgKL8`((p1 as FindMethod))
            9 -> Unobfuscator.`$r8$lambda$VbjPDMHBbRHymsxbWif_E9q2Jlw`(p1 as UsingFieldData)
            10 -> Unobfuscator.`$r8$lambda$4M2fMXgHZPe_xvxo_XN9Ei_Avck`((p1 as FindMethod))
            11 -> Unobfuscator.`$r8$lambda$inlP6desSwNLRNvecJWNRmnSxkw`(p1 as FindMethod)
            12 -> Unobfuscator.`$r8$lambda$paEOiMDlp_f6csGgpfhOIsYv8DE`((p1 as MethodData))
            13 -> Unobfuscator.`$r8$lambda$2SB3IPOJbaDtpuq6mFL6mogjpJ0`((p1 as FindClass))
            14 -> Unobfuscator.`$r8$lambda$XgHwhVW7HCZRa0uwPudzwqStWvQ`(p1 as FindMethod)
            15 -> Unobfuscator.`$r8$lambda$pmQekueUWELYXIl4gkf85DtNiWs`(p1 as FindMethod)
            16 -> Unobfuscator.`$r8$lambda$r3mTBBcyzIJkzyjMzxs1VWSkRIY`(p1 as FindMethod)
            17 -> Unobfuscator.`$r8$lambda$0btNqUx3BOSvD40jY3AjajjQ_g4`(p1 as FindMethod)
            18 -> Unobfuscator.`$r8$lambda$uClJMSLNldfWrQX3hGE5ZjwR06s`(p1 as FindMethod)
            19 -> Unobfuscator.`$r8$lambda$LxaHoKhb4UXVfXq_xp0bDY7AxPY`(p1 as FindMethod)
            20 -> Unobfuscator.`$r8$lambda$MALlZEeIR0IHJyqged1HY_neByA`(p1 as Method)
            21 -> Unobfuscator.`$r8$lambda$zoKA_BWkkNhHWgfL8yP3ii2P3EQ`(p1 as FindClass)
            22 -> Unobfuscator.`$r8$lambda$_bVClqu7wLQBO0gS0o8d1QKN_o0`(p1 as FindMethod)
            23 -> Unobfuscator.`$r8$lambda$EbCSa64OboRVwhagUl1fOPSDTzo`(p1 as FindClass)
            24 -> Unobfuscator.`$r8$lambda$nHSXIsAI_Jn_BpTBeCI108jriUs`(p1 as FindClass)
            25 -> Unobfuscator.`$r8$lambda$TU6cy7GvKj8mLHAi5__IwTzAptQ`(p1 as FindMethod)
            26 -> Unobfuscator.`$r8$lambda$r2yZFqvZ56Z1cwJeBBSjOJDphi0`(p1 as FindMethod)
            27 -> Unobfuscator.`$r8$lambda$XoddjfwhAv5BmUqUml8n_KO9T8M`(p1 as FindMethod)
            28 -> Unobfuscator.`$r8$lambda$R9Fz__cCbpuo97kBRV3zaVmT9HE`(p1 as FindMethod)
            else -> Unobfuscator.`$r8$lambda$LPqUP5RVQN5qvqA51Y4O4MVxE18`(p1 as FindMethod)
        }
    }
}
