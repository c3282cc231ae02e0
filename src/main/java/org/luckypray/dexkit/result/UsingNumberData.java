/*
 * Records a numeric constant as raw bits along with the opcode that loaded it. Equality and
 * hashing use both values. toString prints both in hex, with a bit width derived from the opcode.
 */
package org.luckypray.dexkit.result;

import com.ralmefen.wppenhacer.WppXposed$$ExternalSyntheticOutline0;

import kotlin.ExceptionsKt;
import kotlin.text.StringsKt;

public final class UsingNumberData {
   public final long rawBits;
   public final int opCode;

   public UsingNumberData(long rawBits, int opCode) {
      super();
      this.rawBits = rawBits;
      this.opCode = opCode;
   }

   @Override
   public final boolean equals(Object other) {
      // Same-object comparison needs no shortcut, because both fields are primitives compared by
      // value.
      if (other instanceof UsingNumberData) {
         UsingNumberData data = (UsingNumberData)other;
         int otherOpCode = data.opCode;
         if (this.opCode == otherOpCode && this.rawBits == data.rawBits) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   // Opcodes 22..25 are the wide (64-bit) constants
   public final int getBitWidth() {
      int opCode = this.opCode;
      // Example: opcode 24 gives 64 and opcode 20 gives 32; 26 and above fall back to 32.
      return (22 <= opCode && opCode < 26) ? 64 : 32;
   }

   @Override
   public final int hashCode() {
      return Long.hashCode(this.rawBits) * 31 + this.opCode;
   }

   @Override
   public final String toString() {
      ExceptionsKt.checkRadix(16);
      String opCodeHex = Integer.toString(this.opCode, 16);
      int bitWidth = this.getBitWidth();
      // Pads to width/4 characters with Kotlin's default space pad. For example, rawBits 0xff at
      // 32 bits becomes six spaces then ff; negative values print all 16 digits, untruncated.
      String rawBitsHex = StringsKt.padStart(Long.toHexString(this.rawBits), this.getBitWidth() / 4);
      return WppXposed$$ExternalSyntheticOutline0.m(new StringBuilder("UsingNumberData(opCode=0x").append(opCodeHex)
            .append(", bitWidth=").append(bitWidth).append(", rawBits=0x"), rawBitsHex, ")");
   }
}
