/*
 * Serializes one int into a finished FlatBuffers table with one field, and returns the table's
 * offset.
 */
package org.luckypray.dexkit.query.matchers;

import com.google.flatbuffers.FlatBufferBuilder;

import org.luckypray.dexkit.query.base.INumberEncodeValue;

public final class EncodeValueInt extends EncodeValue implements INumberEncodeValue {
   public final int value;

   public EncodeValueInt(int value) {
      super();
      this.value = value;
   }

   @Override
   public final int innerBuild(FlatBufferBuilder builder) {
      builder.startTable(1);
      int value = this.value;
      // A zero value is never written, so field 0 stays absent from the table.
      if (value != 0) {
         // Aligns to 4 bytes, stores the int where space now points, and records it as field 0.
         builder.prep(4, 0);
         builder.bb.putInt(builder.space -= 4, value);
         builder.slot(0);
      }

      int endTable = builder.endTable();
      builder.finish(endTable);
      return endTable;
   }
}
