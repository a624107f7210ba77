package com.valvirio.android_googleplay.dq1_gp;

import android.content.res.AssetManager;

import com.valvirio.android_googleplay.sead.Sead;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native sound library "sead", which can't be had here: a Robolectric shadow of
 * Sead. It loads no library and plays nothing, but keeps each handle's state (loaded path,
 * playing, paused, volume), so Sead and Sound answer as they would. Use with
 * {@code @Config(shadows = ShadowSead.class, instrumentedPackages = "com.valvirio.android_googleplay.sead")}.
 */
@Implements(Sead.class)
public class ShadowSead {
   /** The state of one handle. */
   public static class Stream {
      public String path;
      /** Loaded and started, not yet stopped or ended (seadIsExist). */
      public boolean playing;
      public boolean paused;
      /** 0.0 to 1.0 */
      public float volume;
   }

   private static final Map<Long, Stream> streams = new ConcurrentHashMap<>();
   private static long nextHandle = 1;

   /** Skips System.loadLibrary; sets up Sead's lock as its own initializer would. */
   @Implementation
   protected static void __staticInitializer__() {
      try {
         Field lock = Sead.class.getDeclaredField("lock");
         lock.setAccessible(true);
         lock.set(null, new Object());
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   private static Stream stream(long handle) {
      return streams.computeIfAbsent(handle, h -> new Stream());
   }

   /** The state of sead's handle. */
   public static Stream get(Sead sead) {
      try {
         Field handle = Sead.class.getDeclaredField("handle");
         handle.setAccessible(true);
         return stream(handle.getLong(sead));
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   /** Every playing sound comes to its end, as a tune that does not loop does. */
   public static void finishAll() {
      for (Stream s : streams.values()) {
         s.playing = false;
         s.paused = false;
      }
   }

   @Implementation
   protected static synchronized long seadAlloc(int maxStream) {
      long handle = nextHandle++;
      stream(handle);
      return handle;
   }

   @Implementation
   protected static void seadLoad(long handle, AssetManager mgr, String path, byte[] data, boolean loop) {
      Stream s = stream(handle);
      s.path = path;
      s.playing = false;
      s.paused = false;
   }

   @Implementation
   protected static void seadRelease(long handle, boolean update) {
      streams.remove(handle);
   }

   @Implementation
   protected static void seadPlay(long handle, float volume) {
      Stream s = stream(handle);
      s.playing = true;
      s.paused = false;
      s.volume = volume;
   }

   @Implementation
   protected static int seadIsExist(long handle) {
      return stream(handle).playing ? 1 : 0;
   }

   @Implementation
   protected static void seadPause(long handle, int pause) {
      stream(handle).paused = pause != 0;
   }

   @Implementation
   protected static void seadStop(long handle) {
      Stream s = stream(handle);
      s.playing = false;
      s.paused = false;
   }

   @Implementation
   protected static void seadSetVolume(long handle, float volume, int milliSec) {
      stream(handle).volume = volume;
   }

   @Implementation
   protected static int seadIsPaused(long handle) {
      return stream(handle).paused ? 1 : 0;
   }
}
