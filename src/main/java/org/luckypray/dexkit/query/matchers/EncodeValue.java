/*
 * Empty base class that the double, float and int encoders extend.
 */
package org.luckypray.dexkit.query.matchers;

import kotlin.UnsignedKt;

public abstract class EncodeValue extends UnsignedKt {
}
