package com.pelderen.holder;

/**
 * Container for two raw byte arrays.
 */
public final class ByteData extends ItemBase {
   /**
    * Both arrays start null, so readers must check them before use.
    */
   public byte[] bodyBytes = null;
   public byte[] headerBytes = null;


   public ByteData() {
      super();
   }
}
