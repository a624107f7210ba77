/*
 * Wraps a native sound-effect library. Static methods drive the whole native engine through init,
 * suspend, resume and terminate. Each instance holds a native handle from seadAlloc and forwards
 * its load, play, stop, pause and volume calls with that handle. All calls share one static lock,
 * and the suspended flag is set by suspend and cleared by the other three static methods. While it
 * is set, isExist and isPaused return cached fields instead of asking the native side, and release
 * and load pass false for their last native argument.
 */
package com.valvirio.android_googleplay.sead;

import android.content.res.AssetManager;

/**
 * 効果音を管理します。
 */
public class Sead {
	
	static {
		// Runs when the class loads, so the library is in place before any native method below is
		// called.
		System.loadLibrary("sead");
	}
	
	private static native void seadInit();
	private static native void seadSuspend();
	private static native void seadResume();
	private static native void seadTerminate();
	private static native long seadAlloc(int maxStream);
	private static native void seadLoad(long handle, AssetManager mgr, String path, byte[] data, boolean loop);
	private static native void seadRelease(long handle, boolean update);
	private static native void seadPlay(long handle, float volume);
	private static native int seadIsExist(long handle);
	private static native void seadPause(long handle, int pause);
	private static native void seadStop(long handle);
	private static native void seadSetVolume(long handle, float volume, int milliSec);
	private static native int seadIsPaused(long handle);

	// サスペンド期間中の処理を対策
	private static Object lock = new Object();
	/**
	 * Every read and write of this flag happens inside the lock.
	 */
	private static volatile boolean suspended = false;

	/**
	 * SEADを初期化する。
	 * アプリケーション起動時に1度だけ実行するように。
	 *
	 */
	public synchronized static void init() {
		synchronized (lock) {
			seadInit();
			suspended = false;
		}
	}

	/**
	 * SEADのすべての処理を停止する。
	 * ほかの処理を実行しないように即時かつ慎重に同期して行う。
	 */
	public synchronized static void suspend() {
		synchronized (lock) {
			seadSuspend();
			suspended = true;
		}
	}

	/**
	 * SEADのすべての処理を再開する。
	 */
	public static void resume() {
		synchronized (lock) {
			seadResume();
			suspended = false;
		}
	}

	/**
	 * SEADを終了する。
	 */
	public static void terminate() {
		synchronized (lock) {
			seadTerminate();
			suspended = false;
		}
	}

	private long handle; /** ハンドル */
	private boolean playing; /** 再生中か */
	private boolean paused; /** 一時停止中か */

	/**
	 * 指定サイズでインスタンスを生成する。
	 * @param maxStream 最大再生数
	 */
	public Sead(int maxStream){
		this.handle = seadAlloc(maxStream);
		this.playing = false;
		this.paused = false;
	}

	/**
	 * すべて停止して、洋ソースを解放する。
	 */
	public void release() {
		synchronized (lock) {
			// Afterwards the handle is zeroed, so any later call on this instance passes 0 to the
			// native side.
			seadRelease(this.handle, !suspended);
			this.handle = 0;
		}
	}

	/**
	 * ファイルを読み込む。
	 * @param mgr AssetManager
	 * @param path ファイルパス
	 * @param data ファイルバイトデータ
	 */
	public void load(AssetManager mgr, String path, byte[] data) {
		synchronized (lock) {
			seadLoad(this.handle, mgr, path, data, !suspended);
			// A new load clears both cached flags until play or pause sets them again.
			this.playing = false;
			this.paused = false;
		}
	}

	/**
	 * 再生する。
	 * @param volume ボリューム 0〜100
	 */
	public void play(float volume) {
		synchronized (lock) {
			// Scales the 0 to 100 range to 0 to 1, so a volume of 50 is sent as 0.5.
			seadPlay(this.handle, volume / 100f);
			this.playing = true;
			this.paused = false;
		}
	}

	/**
	 * 再生中か？
	 * @return true=再生中
	 */
	public boolean isExist() {
		synchronized (lock) {
			if (!suspended) {
				// Only asks the native side while the engine is not suspended; otherwise the last
				// cached value is returned.
				this.playing = seadIsExist(this.handle) != 0;
			}
			return this.playing;
		}
	}

	/**
	 * 停止する。
	 */
	public void stop() {
		synchronized (lock) {
			seadStop(this.handle);
			this.playing = false;
			this.paused = false;
		}
	}

	/**
	 * 一時停止する。
	 */
	public void pauseOn() {
		synchronized (lock) {
			// Asks the native side first, so a second pauseOn while already paused does nothing.
			if (seadIsPaused(this.handle) == 0) {
				seadPause(this.handle, 1);
				this.paused = true;
			}
		}
	}

	/**
	 * 再開する。
	 */
	public void pauseOff() {
		synchronized (lock) {
			if (seadIsPaused(this.handle) != 0) {
				seadPause(this.handle, 0);
				this.paused = false;
			}
		}
	}

	/**
	 * 一時停止中か？
	 * @return true=一時停止中
	 */
	public boolean isPaused() {
		synchronized (lock) {
			// Same rule as isExist: suspended returns the last cached pause state.
			if (!suspended) {
				this.paused = seadIsPaused(this.handle) != 0;
			}
			return this.paused;
		}
	}

	/**
	 * ボリュームを設定する。
	 * @param volume ボリューム 0〜100
	 * @param milliSec フェードアウトの場合の時間
	 */
	public void setVolume(int volume, int milliSec){
		synchronized (lock) {
			// Casts to float before dividing, so 75 becomes 0.75 rather than the integer result 0.
			seadSetVolume(this.handle, ((float)volume / 100f), milliSec);
		}
	}
}
