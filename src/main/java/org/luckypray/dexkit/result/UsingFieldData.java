/*
 * Pairs a field with an int code for how it is used. Equality covers both parts, and toString
 * prints code 1 as Read and code 2 as Write.
 */
package org.luckypray.dexkit.result;

import androidx.compose.animation.core.AnimationEndReason$EnumUnboxingLocalUtility;

public final class UsingFieldData {
   public final FieldData field;
   public final int usingType;

   /**
    * field must be non-null, because equals, hashCode and toString all dereference it.
    */
   public UsingFieldData(FieldData field, int usingType) {
      super();
      this.field = field;
      this.usingType = usingType;
   }

   @Override
   public final boolean equals(Object other) {
      // A reference to the same object returns true before any field comparison.
      if (this != other) {
         if (other instanceof UsingFieldData) {
            UsingFieldData data = (UsingFieldData)other;
            if (this.field.equals(data.field)) {
               int usingType = this.usingType;
               int otherUsingType = data.usingType;
               if (usingType == otherUsingType) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Hashes the field's descriptor rather than the whole field. That hash is combined with a
      // value derived from usingType, using the usual 31 multiplier.
      return this.field.descriptor.hashCode() * 31 + AnimationEndReason$EnumUnboxingLocalUtility.ordinal(this.usingType);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("UsingFieldData(field=");
      builder.append(this.field);
      builder.append(", usingType=");
      int usingType = this.usingType;
      String typeName;
      if (usingType != 1) {
         if (usingType != 2) {
            // Any code other than 1 or 2, including 0, prints as null.
            typeName = "null";
         } else {
            typeName = "Write";
         }
      } else {
         typeName = "Read";
      }

      builder.append(typeName);
      builder.append(')');
      return builder.toString();
   }
}
