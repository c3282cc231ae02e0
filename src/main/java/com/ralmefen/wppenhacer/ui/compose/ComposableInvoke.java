package com.ralmefen.wppenhacer.ui.compose;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Calls a composable lambda object of the written bodies. A ComposableLambda is a Function2 and a
 * Function3 at once, which a Kotlin cast to a function type with a receiver refuses (it takes the
 * first arity it finds), so the calls go through plain Java casts.
 */
final class ComposableInvoke {
    private ComposableInvoke() {
    }

    @SuppressWarnings("unchecked")
    static Object invoke(Object lambda, Object composer, int changed) {
        return ((Function2<Object, Object, Object>) lambda).invoke(composer, changed);
    }

    @SuppressWarnings("unchecked")
    static Object invoke(Object lambda, Object receiver, Object composer, int changed) {
        return ((Function3<Object, Object, Object, Object>) lambda).invoke(receiver, composer, changed);
    }
}
