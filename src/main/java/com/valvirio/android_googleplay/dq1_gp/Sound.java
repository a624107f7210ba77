/*
 * Plays background music on up to three layered tracks and one sound effect channel through Sead
 * players. Callers queue requests with setBgm and setSe, and store later carries out the queued
 * work, so nothing sounds until store runs. A request on a higher track pauses the tracks below it
 * and stops the tracks above it, and getBgm reports the topmost unpaused track. The static
 * soundSuspend and soundResume calls record how long sound was suspended, so getPosition can leave
 * that time out. Each sound's volume is the master level times the track level times that sound's
 * own level, divided by 10000.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.content.res.AssetManager;

import com.valvirio.android_googleplay.sead.Sead;

import java.lang.reflect.Array;

public class Sound extends SLObject
{
	/** BGM 数 */
	public final static int BGM_NUM = 3;

	/** BGM について参照するもの */
	private int[] bgmno = new int[BGM_NUM];

	/** ＳＥの再生情報 */
	private int[] sework = new int[2];

	/** ＳＥの再生情報 */
	private int seno;

	/** BGM 再生ワーク　[0] :番号, [1] :再生状態, [2] :フェードイン指定 */
	private int bgmwork[][] = new int[BGM_NUM][3];

	/** ＢＧＭ再生ライブラリ */
	private Sead[] mSead = new Sead[BGM_NUM];
	
	/** ステータ復帰時のBGM再生時間計測用． */
	private long[] mStartTime = new long[BGM_NUM];
	
	/** ステータ復帰時のBGM再生オフセット時間． */
	private long[] mDelayTime = new long[BGM_NUM];
	
	/** 再生待ちフラグ． */
	private boolean[] mStandby = new boolean[BGM_NUM];
	
	/** サスペンド時間取得用 */
	private static long mSuspendTime = -1;
	
	/**
	 * The constructor sets this and release clears it, so the static suspend and resume calls
	 * reach the live object.
	 */
	private static Sound mInstance = null;
	
	private int bgmMasterVolume = 50;
	
	private int seMasterVolume = 50;
	
	/**
	 * Index 0 scales music and index 1 scales the effect.
	 */
	private int[] trackVolume = new int[]{100, 100};
	
	/** 各サウンド (0..55) の音量 0..100 */
	private int[] soundVolume = new int[]{
		100, 100, 100, 100, 100, 100, 100, 100,
		100, 100, 100, 100, 100, 100, 100, 100,
		100, 100, 100, 100, 100, 100, 100, 100,
		100, 100, 100, 100, 100, 100, 100, 100,
		100, 100, 100, 100, 100, 100, 100, 100,
		100, 100, 100, 100, 100, 100, 100, 100,
		100, 100, 100, 100, 100, 100, 100, 100,
	};
	
	private AssetManager mAssetManager;
	
	public static void soundInit()
	{
		Sead.init();
		mSuspendTime = -1;
	}
	
	public static void soundSuspend()
	{
		Sead.suspend();
		mSuspendTime = System.currentTimeMillis();
		if (mInstance != null) {
			mInstance.suspend();
		}
	}
	
	public static void soundResume()
	{
		Sead.resume();
		if (mInstance != null) {
			mInstance.resume();
		}
		mSuspendTime = -1;
	}
	
	public static void soundRelease()
	{
		Sead.terminate();
		mSuspendTime = -1;
	}
	
	@Override
	public void release()
	{
		for (int ii = 0; ii < BGM_NUM; ++ii) {
			mSead[ii].release();
			mSead[ii] = null;
		}
		mSeadSe.release();
		mSeadSe = null;
		// Once this is cleared, soundResume no longer shifts the timers of the released object.
		mInstance = null;
	}
	
	public void suspend()
	{
	}
	
	public void resume()
	{
		synchronized(this) {
			// Adds the suspended span to each track's offset so getPosition leaves it out;
			// suspending at 5000 and resuming at 8000 adds 3000.
			if (mSuspendTime >= 0) {
				long diff = System.currentTimeMillis() - mSuspendTime;
				for (int ii = 0; ii < BGM_NUM; ++ii) {
					mDelayTime[ii] += diff;
				}
			}
		}
	}

	/**
	 * コンストラクタ
	 */
	public Sound()
	{
		// アセットマネージャを取得
		Context context = SLFunc.GetContext();
		mAssetManager = context.getAssets();
		
		for (int i=0; i < BGM_NUM; i++)
		{
			bgmwork[i][0] = -1;
		}
		sework[0] = -1;
		// Each music track and the effect player are created with their own constant.
		mSead[0] = new Sead(0x395000);
		mSead[1] = new Sead(0x2fa000);
		mSead[2] = new Sead(0x040000);
		mSeadSe = new Sead(0x004c00);
		mInstance = this;
	}

    public void init()
    {
    	stopAll();
    	
    	for(int i = 0;i < BGM_NUM;i++)
    	{
    		bgmwork[i][0] = -1;
    		bgmno[i] = -1;
    	}
    	sework[0] = -1;
    	seno = -1;
    	
    	Debug.loadVolumes();
    }

	public void sync()
	{
	}

	/**
	 * 実行（保存）
	 */
	public void store()
	{
		// Music is handled before the effect, and each method takes and clears its own pending
		// request.
		storeBgm();
    	storeSe();
	}
	
	private void storeSe()
	{
		int no = sework[0];
		// The request is cleared before playing, so the next store does not replay the same
		// effect.
		sework[0] = -1;
		if( no >= 0 )
		{
			SoundTable.FileInfo info = SoundTable.soundTable[no];
			mSeadSe.load(mAssetManager, "" + info.filename, info.kagi);
			// With master 50 and both other levels at 100, the effect plays at 50*100*100/10000 =
			// 50.
			mSeadSe.play(seMasterVolume * trackVolume[1] * soundVolume[no] / 10000);
		}
	}
	
	private Sead mSeadSe;

    private void storeBgm()
    {
		// The return below ends the pass at the first track whose request maps to a sound, so only
		// one track is acted on per store.
		for(int i = 0;i < BGM_NUM;i++)
		{
			int no = bgmwork[i][0];
    		boolean play = bgmwork[i][1] != 0;
    		boolean fadein = bgmwork[i][2] != 0;
    		bgmwork[i][0] = -1;

    		if( no >= 0 && GameData.sound_tbl[no][i] >= 0 )
    		{
    			no = GameData.sound_tbl[no][i];
    			
    			if( play )
    			{
    				// The same sound is already loaded but paused, so it is resumed instead of
    				// reloaded, ramping up from silence when fadein was requested.
    				if(bgmno[i] == no && mSead[i].isExist() && mSead[i].isPaused())
    				{
    					if (fadein)
    					{
    						mSead[i].setVolume(0, 0);
    						mSead[i].pauseOff();
    						int vol = bgmMasterVolume * trackVolume[0] * soundVolume[no] / 10000;
    						mSead[i].setVolume(vol, 1000);
    					} else {
    						mSead[i].pauseOff();
    						int vol = bgmMasterVolume * trackVolume[0] * soundVolume[no] / 10000;
    						mSead[i].setVolume(vol, 0);
    					}
    				}
    				else
    				{
    					// The lower tracks and this track fade to zero before the new load; the
    					// 100 ms sleep runs only when one of them held a sound.
    					boolean lastflg = false;
    					for (int jj = 0; jj < i; jj++) {
    						if (bgmno[jj] >= 0) {
    							mSead[jj].setVolume(0, 90);
    							lastflg = true;
    						}
    					}
        				if (bgmno[i] >= 0) {
    						mSead[i].setVolume(0, 90);
    						lastflg = true;
    					}
    					if (lastflg) {
    						try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
    					}
    					SoundTable.FileInfo info = SoundTable.soundTable[no];
    					mSead[i].load(mAssetManager, "" + info.filename, info.kagi);
    					int vol = bgmMasterVolume * trackVolume[0] * soundVolume[no] / 10000;
    					mSead[i].play(vol);
        				// The start time and a zero offset feed getPosition; standby makes check
        				// treat the track as playing until the player reports that it exists.
        				mStartTime[i] = System.currentTimeMillis();
        				mDelayTime[i] = 0;
    					mStandby[i] = true;
        				bgmno[i] = no;
    					
    					// The lower tracks are paused after the new sound starts, so only the
    					// highest requested layer is heard.
    					for (int jj = 0; jj < i; jj++) {
    						mSead[jj].pauseOn();
    					}
    				}

    				// 以降のトラックは停止する
    				for(int j = i + 1;j < BGM_NUM;j++)
    				{
    					bgmwork[j][0] = -1;
    					bgmno[j] = -1;
    					mSead[j].stop();
    				}
    			}
    			return;
    		}
		}
    }
    
    public int check(int no)
    {
    	return check(no, true);
    }
    
    /**
     * Returns the track index when that track holds the sound and it is playing, or when it is
     * paused and pausing is true, and -1 otherwise. While the player does not exist yet, the
     * standby flag set by storeBgm still counts the sound as playing.
     */
    public int check(int no, boolean pausing)
    {
    	int i;
		for( i = 0; i < BGM_NUM; i++ )
		{
			if( GameData.sound_tbl[no][i] >= 0 )
			{
				no = GameData.sound_tbl[no][i];
				
				if( bgmno[i] == no ) {
					if (mSead[i].isExist() == true) {
						mStandby[i] = false;
						if (pausing || mSead[i].isPaused() == false) {
							return i;
						}
					}
					if (mStandby[i]) {
						return i;
					}
				}
				return -1;
			}
		}
    	
    	return -1;
    }
    
    /**
     * Gives milliseconds since the sound started minus the time spent suspended, frozen at the
     * suspend moment while suspended, and -1 when the track holds another sound. For example, a
     * start of 1000, an offset of 3000 and a current time of 9000 give 5000.
     */
    public long getPosition(int no)
    {
    	long pos = -1;
    	for (int ii = 0; ii < BGM_NUM; ++ii) {
			if (GameData.sound_tbl[no][ii] >= 0) {
				no = GameData.sound_tbl[no][ii];
				if (bgmno[ii] == no) {
					synchronized (this) {
						if (mSuspendTime >= 0) {
							pos = mSuspendTime - mStartTime[ii] - mDelayTime[ii];
						} else {
							pos = System.currentTimeMillis() - mStartTime[ii] - mDelayTime[ii];
						}
					}
				}
				break;
			}
		}
    	return pos;
    }

	public int setBgm(int no)
	{
		return setBgm( no, true, false );
	}
	
	/**
	 * Only queues the request on the first track with an entry for no; a negative no pauses all
	 * music at once.
	 */
	public int setBgm(int no, boolean play, boolean fadein)
	{
		if( no >= 0 )
		{
			for(int i = 0;i < BGM_NUM;i++)
			{
				if( GameData.sound_tbl[no][i] >= 0 )
				{
					no = GameData.sound_tbl[no][i];
					bgmwork[i][0] = no;
					bgmwork[i][1] = play ? 1 : 0;
					bgmwork[i][2] = fadein ? 1 : 0;
					break;
				}
			}
		}
		else
		{
			stopBgm();
		}
		
		return 0;
	}
	
	public int getBgm()
	{
		// Scans from the highest track down, so an upper layer wins over the paused lower ones.
		for (int ii = BGM_NUM - 1; ii >= 0; --ii) {
			if (mSead[ii].isExist() == true && mSead[ii].isPaused() == false) {
				return bgmno[ii];
			}
		}
		return -1;
	}
	
	public void stopBgm()
	{
		for (int ii = 0; ii < BGM_NUM; ++ii) {
			// Pauses rather than stops, so storeBgm can resume the same sound without reloading
			// it.
			mSead[ii].pauseOn();
		}
	}
	
	/**
	 * BGM 音量設定
	 */
	public void setBgmVolume(int vol) {
		bgmMasterVolume = vol;
		for (int ii = 0; ii < BGM_NUM; ++ii) {
			if (bgmno[ii] >= 0) {
				int volume = bgmMasterVolume * trackVolume[0] * soundVolume[bgmno[ii]] / 10000;
				mSead[ii].setVolume(volume, 0);
			}
		}
	}

	/**
	 * BGM 音量取得
	 */
	public int getBgmVolume()
	{
		return bgmMasterVolume;
	}

	/**
	 * SE の設定
	 */
	public int setSe( int no, int pri )
	{
		if (no < 0) {
			stopSe();
		}
		else if( sework[0] < 0 || sework[1] >= pri )
		{
			sework[0] = no;
			sework[1] = pri;
		}

		return 0;
	}

	/**
	 * SE のストップ
	 */
	public void stopSe() {
		seno = -1;
		sework[0] = -1;
	}

	/**
	 * SE のプレイ中か調べる
	 */
	public boolean isSePlaying() {
		return false;
	}

	/**
	 * SE の音量設定
	 */
	public void setSeVolume(int vol) {
		// Applies from the next effect played; nothing that is already playing is adjusted.
		seMasterVolume = vol;
	}
	
	public int getSeVolume() {
		return seMasterVolume;
	}
	
	public void setTrackVolume(int track, int volume)
	{
		trackVolume[track] = volume;
		// Only the music track is reapplied to sounds now playing; a change to track 1 applies
		// when the next effect plays.
		if (track == 0) {
			for (int ii = 0; ii < BGM_NUM; ++ii) {
				if (bgmno[ii] >= 0) {
					int volume2 = bgmMasterVolume * trackVolume[0] * soundVolume[bgmno[ii]] / 10000;
					mSead[ii].setVolume(volume2, 0);
				}
			}
		}
	}
	
	public int getTrackVolume(int track)
	{
		return trackVolume[track];
	}
	
	public void setResourceVolume(int no, int vol)
	{
		soundVolume[no] = vol;
		// Music now playing this sound is updated at once; effects pick up the new level the next
		// time they play.
		for (int ii = 0; ii < BGM_NUM; ++ii) {
			if (bgmno[ii] == no) {
				int volume = bgmMasterVolume * trackVolume[0] * soundVolume[no] / 10000;
				mSead[ii].setVolume(volume, 0);
			}
		}
	}
	
	public int getResourceVolume(int no)
	{
		return soundVolume[no];
	}
	
	public void stopAll()
	{
		stopBgm();
		stopSe();
	}

	private void setApp(Dq1 app)
	{
	}
}
