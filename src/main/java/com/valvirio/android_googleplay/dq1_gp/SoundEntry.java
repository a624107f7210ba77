package com.valvirio.android_googleplay.dq1_gp;

public class SoundEntry {
   public String name;
   public byte[] data;

   public SoundEntry(String name, byte[] data) {
      this.name = name;
      this.data = data;
   }
}
