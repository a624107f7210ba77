/*
 * Holds a fixed lookup table of sound file records, each pairing a file name with a byte array,
 * with each record addressed by its position in the table.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class SoundTable {
   /**
    * Plain record pairing a file name with its kagi byte array. Both fields are public and
    * mutable, and the constructor stores the given references as they are.
    */
   public static class FileInfo {
      public String filename;
      public byte[] kagi;

      public FileInfo(String filename, byte[] kagi) {
         this.filename = filename;
         this.kagi = kagi;
      }
   }

   /**
    * Fifty-six slots indexed by sound number, where slots 1, 33 and 34 are null, so code that
    * reads this table by index must check for null before using a slot's fields. Being final fixes
    * only the array reference, and its slots can still be reassigned.
    */
   public static final FileInfo[] soundTable = new FileInfo[]{new FileInfo("", new byte[0]), null,
      new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]),
      new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]),
      new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]),
      new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]),
      new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]),
      new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]),
      new FileInfo("", new byte[0]),
      null, null,
      new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]),
      new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]),
      new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]),
      new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]), new FileInfo("", new byte[0]),
      new FileInfo("", new byte[0])};
}
