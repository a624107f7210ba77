package com.valvirio.android_googleplay.dq1_gp;

public class SoundTable {
   public static final SoundEntry[] entries = new SoundEntry[]{new SoundEntry("", new byte[0]), null,
      new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]),
      new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]),
      new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]),
      new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]),
      new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]),
      new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]),
      new SoundEntry("", new byte[0]),
      null, null,
      new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]),
      new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]),
      new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]),
      new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]), new SoundEntry("", new byte[0]),
      new SoundEntry("", new byte[0])};
}
