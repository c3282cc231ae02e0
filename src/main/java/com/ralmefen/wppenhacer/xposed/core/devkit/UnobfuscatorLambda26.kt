package com.ralmefen.wppenhacer.xposed.core.devkit

import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.query.matchers.MethodsMatcher
import org.luckypray.dexkit.result.ClassData
import org.luckypray.dexkit.result.MethodData

/**
 * Holds no state beyond classId, so one instance always routes to the same method.
 */
class UnobfuscatorLambda26(val classId: Int) : Function1<Any?, Any?> {

    // classId selects which lambda body of Unobfuscator this instance stands for
    override fun invoke(obj: Any?): Any? {
        // A wrong argument type for the chosen id throws ClassCastException before the method
        // runs, for example id 9 given a FindMethod.
        return when (classId) {
            // Ids 0, 7, 17 and 18 take a Class object.
            0 -> Unobfuscator.`$r8$lambda$YSfRoflZQumNENH2LpbYORyF3ow`(obj as Class<*>)
            1 -> Unobfuscator.`$r8$lambda$_cvSunxbaHm7L9LfdZWM4tafPaM`(obj as FindMethod)
            2 -> Unobfuscator.`$r8$lambda$v8ApFOE7AhHuzvioc_GtAOmmsVY`(obj as FindMethod)
            // Ids 3 and 10 take MethodData.
            3 -> Unobfuscator.`$r8$lambda$iCUeB_JUYWk1xk3XcpUDjXKJyD8`(obj as MethodData)
            // Id 4 is the only branch taking ClassData.
            4 -> Unobfuscator.`$r8$lambda$lftEC_G0Wtm10z4pPP6ofFriMIk`(obj as ClassData)
            5 -> Unobfuscator.`$r8$lambda$_ukZsHQyRW1cI_7QGdK4hL8JaCg`(obj as FindMethod)
            6 -> Unobfuscator.`$r8$lambda$Gzw6cC_WsLt6fK0mZXdFbf8xPeY`(obj as FindMethod)
            7 -> Unobfuscator.`$r8$lambda$HLK_0n_uhyqgpHdYdlv8JieFox8`(obj as Class<*>)
            8 -> Unobfuscator.`$r8$lambda$rAINRjLJDujImxvPZsRKvIWNhkU`(obj as FindMethod)
            // Id 9 is the only branch taking FindClass.
            9 -> Unobfuscator.`$r8$lambda$7VyV9JwSdNhdHzRPt4M412m_f9s`(obj as FindClass)
            10 -> Unobfuscator.`$r8$lambda$VV1z6IB4WF_lBw7TCl87AQ9LHCI`(obj as MethodData)
            11 -> Unobfuscator.`$r8$lambda$Y2yj1BkN7lErBvwP2vO9peEFB54`(obj as FindMethod)
            12 -> Unobfuscator.`$r8$lambda$NhPX5sW7LxvqM7vThdSs1Q9lSJY`(obj as FindMethod)
            13 -> Unobfuscator.`$r8$lambda$dXXIoDg4B6pajEmXJVEsGOPTQqk`(obj as FindMethod)
            14 -> Unobfuscator.`$r8$lambda$rwWn9Sf02X7WKRKU_SKH_ajjzGM`(obj as FindMethod)
            15 -> Unobfuscator.`$r8$lambda$Lp3jTxTvle3qGlDmb_XFZwrYqGA`(obj as FindMethod)
            16 -> Unobfuscator.`$r8$lambda$LUrx_w08ibaO8527XzTPPmAh5Qk`(obj as FindMethod)
            17 -> Unobfuscator.`$r8$lambda$jbQ2nTiN_Ci6KQ3nAQLSLCwU5sI`(obj as Class<*>)
            18 -> Unobfuscator.`$r8$lambda$tq5jjbVeWM3AmF7clFoo2m7FIcA`(obj as Class<*>)
            19 -> Unobfuscator.`$r8$lambda$S08s_xtuMn1QkZnih7whBn4uEys`(obj as FindMethod)
            20 -> Unobfuscator.`$r8$lambda$JhvGsMdVfPJp73pkKSDuEu9d4As`(obj as FindMethod)
            // Id 21 is the only branch taking MethodsMatcher, and every other id not listed above
            // takes FindMethod.
            21 -> Unobfuscator.`$r8$lambda$J6SW0e9vj6HkpIwYWZ3BIrF8xZA`(obj as MethodsMatcher)
            22 -> Unobfuscator.`$r8$lambda$eYtM_bzYHq9eCGNliRiinjrRfcE`(obj as FindMethod)
            23 -> Unobfuscator.`$r8$lambda$RWUmD3xYBl_aeZOgc0PFhhkrIlU`(obj as FindMethod)
            24 -> Unobfuscator.`$r8$lambda$x2OTSJdgOrIImAiP8Uf8eWIovyw`(obj as FindMethod)
            25 -> Unobfuscator.`$r8$lambda$a05KmEjTQEkD0t0hm0T9L7eibX0`(obj as FindMethod)
            26 -> Unobfuscator.`$r8$lambda$UvevydlwglG_sEfYZFwtViJ8p2I`(obj as FindMethod)
            27 -> Unobfuscator.`$r8$lambda$5nxXhxbH1D6W2pw1_Q3vypUakWE`(obj as FindMethod)
            // Any id above 28 or below 0 falls through to the last branch, so an out-of-range id
            // calls that method instead of failing.
            28 -> Unobfuscator.`$r8$lambda$Q8cVpyKToSaVKwpTFtVt6_KolTM`(obj as FindMethod)
            else -> Unobfuscator.`$r8$lambda$fyswep2kbDo_Qv8ZHgxQCv2yB7s`(obj as FindMethod)
        }
    }
}
