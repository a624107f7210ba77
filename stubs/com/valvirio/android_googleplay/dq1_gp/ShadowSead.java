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
 * playing, paused, volume), so Sead and Sound answer as they would. As the engine ends a sound
 * when its file has played, a sound here ends by itself LENGTH after it starts, counted in the
 * game's running time (SLFunc.GetSysTime), paused and suspended time left out. Use with
 * {@code @Config(shadows = ShadowSead.class, instrumentedPackages = "com.valvirio.android_googleplay.sead")}.
 */
@Implements(Sead.class)
public class ShadowSead {
   /**
    * How long every sound plays: 30 s (the files' lengths can't be had here). Sound.check takes a
    * tune that it has not seen playing yet as about to start, and the title first checks its tune
    * when its menu opens, some 19 s in (Title's INTRO_TIME and INTRO_TIME2): a tune lasts longer
    * than that.
    */
   static final long LENGTH = 30000;

   /** The state of one handle. */
   public static class Stream {
      public String path;
      /** Loaded and started, not yet stopped or ended (seadIsExist). */
      public boolean playing;
      public boolean paused;
      /** 0.0 to 1.0 */
      public float volume;
      /** Play time left, as of since; since is when the clock last ran on (-1: stopped). */
      long left, since = -1;
   }

   private static final Map<Long, Stream> streams = new ConcurrentHashMap<>();
   private static long nextHandle = 1;
   private static boolean suspended;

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

   /** The handle's state, with its clock brought up to now: a sound whose time is up has ended. */
   private static Stream stream(long handle) {
      return tick(streams.computeIfAbsent(handle, h -> new Stream()));
   }

   /** Counts the time since the last call, then runs the clock on while the sound plays unpaused. */
   private static Stream tick(Stream s) {
      long now = SLFunc.GetSysTime();
      if (s.since >= 0) s.left -= now - s.since;
      if (s.playing && s.left <= 0) {
         s.playing = false;
         s.paused = false;
      }
      s.since = s.playing && !s.paused && !suspended ? now : -1;
      return s;
   }

   @Implementation
   protected static void seadSuspend() {
      suspended = true;
      streams.values().forEach(ShadowSead::tick);
   }

   @Implementation
   protected static void seadResume() {
      suspended = false;
      streams.values().forEach(ShadowSead::tick);
   }

   @Implementation
   protected static void seadInit() {
      seadResume();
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
      s.left = LENGTH;
      tick(s);
   }

   @Implementation
   protected static int seadIsExist(long handle) {
      return stream(handle).playing ? 1 : 0;
   }

   @Implementation
   protected static void seadPause(long handle, int pause) {
      Stream s = stream(handle);
      s.paused = pause != 0;
      tick(s);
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
