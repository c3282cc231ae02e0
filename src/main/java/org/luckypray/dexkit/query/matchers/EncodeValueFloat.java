/*
 * Serializes one float into a finished FlatBuffers table with one field, and returns the table's
 * offset.
 */
package org.luckypray.dexkit.query.matchers;

import com.google.flatbuffers.FlatBufferBuilder;

import org.luckypray.dexkit.query.base.INumberEncodeValue;

public final class EncodeValueFloat extends EncodeValue implements INumberEncodeValue {
   public final float value;

   public EncodeValueFloat(float value) {
      super();
      this.value = value;
   }

   @Override
   public final int innerBuild(FlatBufferBuilder builder) {
      builder.startTable(1);
      float value = this.value;
      // The float widens for the comparison, so 0.0f and -0.0f are both skipped and field 0 stays
      // absent.
      if (value != 0.0) {
         // Aligns to 4 bytes, writes the float at the lowered space offset, then records it as
         // field 0.
         builder.prep(4, 0);
         builder.bb.putFloat(builder.space -= 4, value);
         builder.slot(0);
      }

      int endTable = builder.endTable();
      builder.finish(endTable);
      return endTable;
   }
}
