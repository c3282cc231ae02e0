/*
 * Serializes a list of class matchers. Each ClassMatcher is built as its own table, and their
 * offsets are gathered into a vector of tables. That vector goes into a three-field table, which
 * is finished and returned.
 */
package org.luckypray.dexkit.query.matchers;

import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

import kotlin.UnsignedKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt__IterablesKt;

public final class InterfacesMatcher extends UnsignedKt {
   public List interfacesMatcher;

   @Override
   public final int innerBuild(FlatBufferBuilder builder) {
      List matchers = this.interfacesMatcher;
      int vectorOffset = 0;
      // With a null list no vector is built and field 0 receives offset 0.
      if (matchers != null) {
         ArrayList offsets = new ArrayList(CollectionsKt__IterablesKt.collectionSizeOrDefault(matchers, 10));

         // Each child is built before startTable, because FlatBuffers cannot start a table while
         // another is open; non-ClassMatcher elements throw ClassCastException.
         for (Object matcher : matchers) {
            offsets.add(Integer.valueOf(((ClassMatcher)matcher).innerBuild(builder)));
         }

         vectorOffset = builder.createVectorOfTables(CollectionsKt.toIntArray(offsets));
      }

      builder.startTable(3);
      builder.addOffset(2, 0);
      builder.addOffset(0, vectorOffset);
      builder.addByte(1, (byte)0);
      int endTable = builder.endTable();
      builder.finish(endTable);
      return endTable;
   }
}
