/*
 * Serializes one double into a finished FlatBuffers table with one field, and returns the table's
 * offset.
 */
package org.luckypray.dexkit.query.matchers;

import com.google.flatbuffers.FlatBufferBuilder;

import org.luckypray.dexkit.query.base.INumberEncodeValue;

public final class EncodeValueDouble extends EncodeValue implements INumberEncodeValue {
   public final double value;

   public EncodeValueDouble(double value) {
      super();
      this.value = value;
   }

   @Override
   public final int innerBuild(FlatBufferBuilder builder) {
      builder.startTable(1);
      double value = this.value;
      // Both 0.0 and -0.0 compare equal to zero, so neither is written and field 0 is left absent.
      if (value != 0.0) {
         // Aligns to 8 bytes, writes the double at the lowered space offset, then records it as
         // field 0.
         builder.prep(8, 0);
         builder.bb.putDouble(builder.space -= 8, value);
         builder.slot(0);
      }

      int endTable = builder.endTable();
      builder.finish(endTable);
      return endTable;
   }
}
