/*
 * Plays background music on three stacked layers plus one effect player, turning queued requests
 * into playback when playPending runs. Callers queue music with queueBgm or requestBgm and effects
 * with requestFx; these only write pendingPlays and pendingRequest, and playPending later loads,
 * starts, unpauses or stops players. Layer 0 is lowest: starting a layer pauses those below it and
 * stops those above it. The static suspend and resume hooks forward to Sead and record the
 * suspension moment so that per-layer play times leave it out. The live instance is kept in a
 * static field for those hooks and is cleared by release.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.res.AssetManager;

import com.valvirio.android_googleplay.sead.Sead;

public class SoundManager extends Subsystem {
   private AssetManager assets;
   /**
    * Holds -1 while sound is active, otherwise the wall-clock time at which suspendSound ran;
    * accumulatePause and getPlayTime read it under the instance lock.
    */
   private static long resumeTime = -1L;
   /**
    * One player per layer, with index 0 the lowest layer.
    */
   private Sead[] players;
   /**
    * Per-layer start times and accumulated suspended time, which getPlayTime uses.
    */
   private long[] startTimes;
   private long[] pausedDurations;
   /**
    * Set when a layer is launched and cleared by findLayer once the player reports playing, so a
    * layer that was just started still counts as active before isPlaying turns true.
    */
   private boolean[] started;
   /**
    * Slot 0 holds the queued effect id or -1, and slot 1 holds its priority.
    */
   private int[] pendingRequest;
   private int volume;
   private int fxVolume;
   /**
    * Index 0 scales the music layers and index 1 the effect player. With trackVolumes, a value of
    * 100 on both leaves the base volume unchanged.
    */
   private int[] busVolumes;
   private int[] trackVolumes;
   private Sead fxPlayer;
   private int activeChannel;
   private static SoundManager instance = null;
   /**
    * For each layer this holds the pending id (-1 for none), the deferred flag and the force flag;
    * queueBgm writes it and applyPending consumes it.
    */
   private int[][] pendingPlays = new int[3][3];
   /**
    * Id currently loaded on each layer, or -1 once the layer has been cleared.
    */
   private int[] channelTrack;

   public SoundManager() {
      this.channelTrack = new int[3];
      this.pendingRequest = new int[2];
      this.players = new Sead[3];
      this.startTimes = new long[3];
      this.pausedDurations = new long[3];
      this.started = new boolean[3];
      this.volume = 50;
      this.fxVolume = 50;
      this.busVolumes = new int[]{100, 100};
      this.trackVolumes = new int[SoundTable.entries.length];
      java.util.Arrays.fill(this.trackVolumes, 100);
      this.assets = Engine.getContext().getAssets();

      for(int i = 0; i < 3; ++i) {
         this.pendingPlays[i][0] = -1;
      }

      this.pendingRequest[0] = -1;
      this.players[0] = new Sead(3756032);
      this.players[1] = new Sead(3121152);
      this.players[2] = new Sead(262144);
      this.fxPlayer = new Sead(19456);
      // Makes this object the target of the static suspend and resume hooks; a later instance
      // replaces it.
      instance = this;
   }

   public static void initSound() {
      Sead.init();
      resumeTime = -1L;
   }

   public static void suspendSound() {
      Sead.suspend();
      // Recorded after Sead.suspend so that getPlayTime freezes at this moment until resume.
      resumeTime = System.currentTimeMillis();
      if (instance != null) {
         instance.onResume();
      }

   }

   public static void resumeSound() {
      Sead.resume();
      if (instance != null) {
         // This must run before resumeTime is cleared, because it reads the suspension time from
         // that field.
         instance.accumulatePause();
      }

      resumeTime = -1L;
   }

   public static void terminateSound() {
      Sead.terminate();
      resumeTime = -1L;
   }

   @Override
   public void release() {
      // Players are set to null here, so no playback method may be called after release.
      for(int i = 0; i < 3; ++i) {
         this.players[i].release();
         this.players[i] = null;
      }

      this.fxPlayer.release();
      this.fxPlayer = null;
      instance = null;
   }

   public void onPause() {
   }

   public void onResume() {
   }

   // Adds the time spent suspended to every layer so play times exclude it.
   public void accumulatePause() {
      synchronized(this) {
         long pausedAt = resumeTime;
         if (pausedAt >= 0L) {
            long elapsed = System.currentTimeMillis() - pausedAt;

            for(int i = 0; i < 3; ++i) {
               this.pausedDurations[i] += elapsed;
            }
         }

      }
   }

   /**
    * Pauses every layer, drops queued music and effects, marks all layers empty, then resets
    * SoundState.
    */
   public void resetAll() {
      this.reset();

      for(int i = 0; i < 3; ++i) {
         this.pendingPlays[i][0] = -1;
         this.channelTrack[i] = -1;
      }

      this.pendingRequest[0] = -1;
      this.activeChannel = -1;
      SoundState.reset();
   }

   public void playPending() {
      // Music requests are applied before the queued effect.
      this.applyPending();
      this.playFx();
   }

   private void playFx() {
      int reqId = this.pendingRequest[0];
      // The slot is cleared before playing, so each request plays once and a repeat needs a new
      // request.
      this.pendingRequest[0] = -1;
      if (reqId >= 0) {
         this.fxPlayer.load(this.assets, SoundTable.entries[reqId].name + "", SoundTable.entries[reqId].data);
         // Example: fxVolume 50, bus 100 and track 100 give 50*100*100/10000 = 50.
         this.fxPlayer.play(this.fxVolume * this.busVolumes[1] * this.trackVolumes[reqId] / 10000);
      }
   }

   // Starts the first pending layer; lower layers are faded out and paused, higher ones stopped.
   private void applyPending() {
      for(int mapIdx = 0; mapIdx < 3; ++mapIdx) {
         int reqId = this.pendingPlays[mapIdx][0];
         // Only requests queued with this flag set are acted on below; any other request is
         // consumed and still ends the scan.
         boolean deferred = this.pendingPlays[mapIdx][1] != 0;
         boolean force = this.pendingPlays[mapIdx][2] != 0;
         // Clearing before the check empties every slot that is scanned, up to and including the
         // first valid one.
         this.pendingPlays[mapIdx][0] = -1;
         if (reqId >= 0 && GameData.soundLayers[reqId][mapIdx] >= 0) {
            int trackIdx = GameData.soundLayers[reqId][mapIdx];
            if (deferred) {
               // The same track is already held and paused, so it is resumed rather than reloaded,
               // and its start time is kept.
               if (this.channelTrack[mapIdx] == trackIdx && this.players[mapIdx].isPlaying() && this.players[mapIdx].isPaused()) {
                  // With force, the layer restarts silent and ramps up to the target level over
                  // 1000; otherwise it jumps straight to that level.
                  if (force) {
                     this.players[mapIdx].setVolume(0, 0);
                     this.players[mapIdx].unpause();
                     this.players[mapIdx].setVolume(this.volume * this.busVolumes[0] * this.trackVolumes[trackIdx] / 10000, 1000);
                  } else {
                     this.players[mapIdx].unpause();
                     this.players[mapIdx].setVolume(this.volume * this.busVolumes[0] * this.trackVolumes[trackIdx] / 10000, 0);
                  }
               } else {
                  boolean slot = false;

                  // Occupied lower layers and this layer are faded out so the switch is not
                  // abrupt.
                  for(int prevIdx = 0; prevIdx < mapIdx; ++prevIdx) {
                     if (this.channelTrack[prevIdx] >= 0) {
                        this.players[prevIdx].setVolume(0, 90);
                        slot = true;
                     }
                  }

                  if (this.channelTrack[mapIdx] >= 0) {
                     this.players[mapIdx].setVolume(0, 90);
                     slot = true;
                  }

                  // This blocks the calling thread for 100 ms so the fades can run before the
                  // load; it is skipped when no layer was occupied.
                  if (slot) {
                     try {
                        Thread.sleep(100L);
                     } catch (InterruptedException e) {
                        e.printStackTrace();
                     }
                  }

                  this.players[mapIdx].load(this.assets, SoundTable.entries[trackIdx].name + "", SoundTable.entries[trackIdx].data);
                  this.players[mapIdx].play(this.volume * this.busVolumes[0] * this.trackVolumes[trackIdx] / 10000);
                  // Timing is reset so that getPlayTime counts from this start.
                  this.startTimes[mapIdx] = System.currentTimeMillis();
                  this.pausedDurations[mapIdx] = 0L;
                  this.started[mapIdx] = true;
                  this.channelTrack[mapIdx] = trackIdx;

                  // Lower layers are paused rather than stopped, so a later deferred request for
                  // the same track can resume them.
                  for(int prevIdx = 0; prevIdx < mapIdx; ++prevIdx) {
                     this.players[prevIdx].pause();
                  }
               }

               // Every layer above the chosen one is discarded, including its pending request.
               for(int nextIdx = mapIdx + 1; nextIdx < 3; ++nextIdx) {
                  this.pendingPlays[nextIdx][0] = -1;
                  this.channelTrack[nextIdx] = -1;
                  this.players[nextIdx].stop();
               }
            }
            break;
         }
      }

   }

   public int findActiveLayer(int trackId) {
      return this.findLayer(trackId, true);
   }

   /**
    * Checks only the first layer the track maps to. It returns that layer if the layer holds the
    * track and is playing (a paused layer counts only when checkPaused is true) or was just
    * started; otherwise it returns -1.
    */
   public int findLayer(int trackId, boolean checkPaused) {
      for(int mapIdx = 0; mapIdx < 3; ++mapIdx) {
         if (GameData.soundLayers[trackId][mapIdx] >= 0) {
            int channelId = GameData.soundLayers[trackId][mapIdx];
            if (this.channelTrack[mapIdx] == channelId) {
               if (this.players[mapIdx].isPlaying()) {
                  // The started flag covers only the gap until the player reports playing; after
                  // that, isPlaying decides.
                  this.started[mapIdx] = false;
                  if (checkPaused || !this.players[mapIdx].isPaused()) {
                     return mapIdx;
                  }
               }

               if (this.started[mapIdx]) {
                  return mapIdx;
               }

               return -1;
            }

            return -1;
         }
      }

      return -1;
   }

   /**
    * Returns milliseconds since the layer started, minus suspended time, frozen at the suspension
    * moment while suspended. Example: start 10000, now 25000 and 3000 suspended give 12000.
    * Returns -1 if the track's first layer holds something else.
    */
   public long getPlayTime(int trackId) {
      for(int mapIdx = 0; mapIdx < 3; ++mapIdx) {
         if (GameData.soundLayers[trackId][mapIdx] >= 0) {
            int channelId = GameData.soundLayers[trackId][mapIdx];
            if (this.channelTrack[mapIdx] == channelId) {
               synchronized(this) {
                  long pausedAt = resumeTime;
                  if (pausedAt >= 0L) {
                     return pausedAt - this.startTimes[mapIdx] - this.pausedDurations[mapIdx];
                  } else {
                     return System.currentTimeMillis() - this.startTimes[mapIdx] - this.pausedDurations[mapIdx];
                  }
               }
            }
            break;
         }
      }

      return -1L;
   }

   public int requestBgm(int channelId) {
      return this.queueBgm(channelId, true, false);
   }

   public int queueBgm(int trackId, boolean checkPaused, boolean force) {
      // A negative id pauses all layers instead of queuing anything.
      if (trackId >= 0) {
         for(int mapIdx = 0; mapIdx < 3; ++mapIdx) {
            if (GameData.soundLayers[trackId][mapIdx] >= 0) {
               int channelId = GameData.soundLayers[trackId][mapIdx];
               // Only the first layer the track maps to is queued, overwriting any earlier request
               // there; the return value is always 0.
               this.pendingPlays[mapIdx][0] = channelId;
               this.pendingPlays[mapIdx][1] = checkPaused ? 1 : 0;
               this.pendingPlays[mapIdx][2] = force ? 1 : 0;
               return 0;
            }
         }

         return 0;
      } else {
         this.stopAllPlayers();
         return 0;
      }
   }

   public int getPlayingTrack() {
      // Scans from the top layer down so that the highest audible layer wins.
      for(int mapIdx = 2; mapIdx >= 0; --mapIdx) {
         if (this.players[mapIdx].isPlaying() && !this.players[mapIdx].isPaused()) {
            return this.channelTrack[mapIdx];
         }
      }

      return -1;
   }

   public void stopAllPlayers() {
      // Pausing rather than stopping leaves channelTrack unchanged.
      for(int i = 0; i < 3; ++i) {
         this.players[i].pause();
      }

   }

   public void setVolume(int newVol) {
      this.volume = newVol;

      for(int i = 0; i < 3; ++i) {
         if (this.channelTrack[i] >= 0) {
            this.players[i].setVolume(this.volume * this.busVolumes[0] * this.trackVolumes[this.channelTrack[i]] / 10000, 0);
         }
      }

   }

   public int getVolume() {
      return this.volume;
   }

   public int requestFx(int fxId, int priority) {
      if (fxId < 0) {
         this.cancelFx();
      } else if (this.pendingRequest[0] < 0 || this.pendingRequest[1] >= priority) {
         this.pendingRequest[0] = fxId;
         this.pendingRequest[1] = priority;
      }

      return 0;
   }

   public void cancelFx() {
      this.activeChannel = -1;
      this.pendingRequest[0] = -1;
   }

   public boolean isTransitioning() {
      return false;
   }

   public void setFxVolume(int newVol) {
      this.fxVolume = newVol;
   }

   public int getFxVolume() {
      return this.fxVolume;
   }

   public void setBusVolume(int bus, int volume) {
      // Bus 1 takes effect only on the next effect play, while bus 0 is pushed to every occupied
      // layer at once.
      this.busVolumes[bus] = volume;
      if (bus == 0) {
         for(int i = 0; i < 3; ++i) {
            if (this.channelTrack[i] >= 0) {
               this.players[i].setVolume(this.volume * this.busVolumes[0] * this.trackVolumes[this.channelTrack[i]] / 10000, 0);
            }
         }
      }

   }

   public void setTrackVolume(int channelId, int volume) {
      // Only layers currently holding this id are updated; other layers pick up the new value when
      // the id is next loaded.
      this.trackVolumes[channelId] = volume;

      for(int i = 0; i < 3; ++i) {
         if (this.channelTrack[i] == channelId) {
            this.players[i].setVolume(this.volume * this.busVolumes[0] * this.trackVolumes[channelId] / 10000, 0);
         }
      }

   }

   public void reset() {
      this.stopAllPlayers();
      this.cancelFx();
   }
}
