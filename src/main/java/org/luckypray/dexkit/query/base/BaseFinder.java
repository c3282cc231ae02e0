/*
 * Gives finders equality and hashing based on their serialized FlatBuffers bytes. serializedBytes
 * runs the subclass's innerBuild on a new builder and copies out the finished region. equals and
 * hashCode both work on those copies, so every call rebuilds the buffer.
 */
package org.luckypray.dexkit.query.base;

import com.google.flatbuffers.FlatBufferBuilder;

import java.util.Arrays;

import kotlin.UnsignedKt;

public abstract class BaseFinder extends UnsignedKt {
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null) {
         return false;
      } else if (!this.getClass().equals(other.getClass())) {
         // Finders of different classes are never equal, even when their bytes match.
         return false;
      } else {
         BaseFinder finder = (BaseFinder)other;
         return Arrays.equals(this.serializedBytes$dexkit_android_release(), finder.serializedBytes$dexkit_android_release());
      }
   }

   // FNV-1a hash over the serialized bytes
   @Override
   public final int hashCode() {
      byte[] bytes = this.serializedBytes$dexkit_android_release();
      int hash = -2128831035;
      int length = bytes.length;
      int index = 0;

      while(index < length) {
         byte b = bytes[index];
         ++index;
         // Masking with 255 mixes each byte as unsigned, so byte -1 adds 255; the int multiply
         // wraps on overflow.
         hash = (hash ^ b & 255) * 16777619;
      }

      return hash;
   }

   public final byte[] serializedBytes$dexkit_android_release() {
      FlatBufferBuilder builder = new FlatBufferBuilder();
      this.innerBuild(builder);
      int space = builder.space;
      // The builder writes from back to front, so the finished data runs from space up to
      // capacity.
      int size = builder.bb.capacity() - builder.space;
      // innerBuild must have called finish on the builder, or this throws.
      if (builder.finished) {
         byte[] bytes = new byte[size];
         builder.bb.position(space);
         builder.bb.get(bytes);
         return bytes;
      } else {
         throw new AssertionError("FlatBuffers: you can only access the serialized buffer after it has been finished by FlatBufferBuilder.finish().");
      }
   }
}
