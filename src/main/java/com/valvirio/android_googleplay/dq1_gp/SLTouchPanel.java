/*
 * Tracks up to five touch pointers for a game loop. onTouchEvent writes scaled positions and press
 * and release times into the live points array. Each update call turns these into per-frame bit
 * masks (held, newly pressed, released, tap, swipe, flick) and pushes a snapshot onto a ten-frame
 * history. Queries read those masks and snapshots, so their answers change only when update runs.
 * Bit i of every mask stands for pointer id i, and ids 5 and above are dropped. Back-key flags
 * from setKeyPush are latched the same way.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

class SLTouchPanel extends View
{
	//--------------------------------------------------------------
	public SLTouchPanel( Context context )
	{
		super( context );
		reset();
	}
	
	//--------------------------------------------------------------
	public void reset()
	{
		touched = false;
		// Taps are presses shorter than 200 ms, and a pointer's tap count resets once it has been
		// up for longer than 500 ms.
		tapMaxMs = 200;
		idleMs = 500;
		
		// ヒストリーデータを構築
		for( int i = 0 ; i < 10 ; ++i )
		{
			// 作成
			SLTouchData []dps = SLTouchData.CreateArray( 5 );
			
			// 登録
			history.add( dps );
		}
		
		// 現在データを構築
		points = SLTouchData.CreateArray( 5 );
		
		// データを初期化
		currentMask = 0;
		previousMask = -1;
		tapMask = 0;
		pendingMask = 0;
		origin = new SLVec2( 0, 0 );
		updateRatio = 1.0f;
		inputScale.set( 1.0f, 1.0f );
	}
	
	//--------------------------------------------------------------
	public void setInputScale( float scale )
	{
		inputScale.set( scale, scale );
	}
	
	//--------------------------------------------------------------
	public void update()
	{
		long now = SLFunc.GetSysTime();
		// previousMask takes last frame's held pointers before currentMask is rebuilt, which the
		// trigger and release tests depend on.
		previousMask = currentMask;
		currentMask = 0;
		tapMask = 0;
		swipeMask = 0;
		flickMask = 0;
		// Flags pushed since the last update move into prevPending and are cleared, so pushBackKey
		// sees each push for exactly one update.
		prevPending = pendingMask;
		pendingMask = 0;
		
		for( int i = 0; i < points.length; ++i )
		{
			SLTouchData curp = points[ i ];
			
			if( curp.touch )
			{
				currentMask |= ( 1 << i );
			}
			else
			{
				// Example: touched at 1000 ms and released at 1150 gives 150, which is under 200,
				// so this is a tap. A release at 1300 gives 300 and no tap. A delta of 0 means
				// this release was already counted.
				long timeDelta = ( timeSpans[ i ].releaseTime - timeSpans[ i ].touchTime );
				// A release that ends a short press counts as a tap. Moving touchTime up to
				// releaseTime stops the same tap from counting again on later frames.
				if( timeDelta > 0 && timeDelta < tapMaxMs )
				{
					tapMask |= ( 1 << i );
					timeSpans[ i ].tapCnt += 1;
					timeSpans[ i ].touchTime = timeSpans[ i ].releaseTime;
				}
				else if( now - timeSpans[ i ].releaseTime > idleMs )
				{
					timeSpans[ i ].tapCnt = 0;
				}
			}
			
			// Held pointers record motion. The first held frame saves the start point and a zero
			// delta. Later frames insert the change since the previous snapshot at the front, so
			// the list runs newest first.
			if( isTouch( i ) )
			{
				// 位置情報をコピー
				SLVec2 pos = new SLVec2( curp.pos );
				
				// 起動点か判定
				if( isTouchTrig( i ) )
				{
					// 起動点座標を保存
					dragOffsets[ i ].set( pos );
					
					// スワイプ座標を保存
					swipeLists[ i ].pos.add( new SLVec2( 0, 0 ) );
				}
				else
				{
					// 差分ベクトルを算出
					pos.sub( getPositionCopy( 0, i ) );
					
					// スワイプ座標を保存
					swipeLists[ i ].pos.add( 0, pos );
				}
			}
			else if ( isTouchRelease( i ) )
			{
				// 平均スワイプを検証
				{
					// フレーム倍率を取得
					float inv_scale = updateRatio;
					// The average is taken as a sum over at most 5 samples divided by 5 × the frame ratio.
					// So fewer samples give a smaller length, not a true mean.
					float avg_scale = 5.0f * inv_scale;
					
					// 平均距離を算出
					SLVec2 avg_acc = new SLVec2( 0, 0 );
					int swipe_size = swipeLists[ i ].pos.size();
					// Only the five newest deltas are summed. Example: five deltas of (2,0) sum to
					// (10,0), and with updateRatio 1 the divisor is 5, giving (2,0).
					int micros = swipe_size > 5 ? 5 : swipe_size;
					for( int j = 0 ; j < micros ; ++j )
					{
						// 加算平均を算出
						{
							avg_acc.add( swipeLists[ i ].pos.get( j ) );
						}
					}
					avg_acc.x /= avg_scale;
					avg_acc.y /= avg_scale;
					
					// スワイプ判定
					int dir = 0;
					float len = SLMath.length( avg_acc );
					// A length of 8.8 or more counts as a swipe and records its direction and
					// speed; above 17.6, twice that, it is also a flick. Shorter releases leave
					// state 0 and keep the old speed.
					if( len >= 8.8f )
					{
						// 方向を算出
						{
							// 方向を算出
							float deg = SLMath.angleDegrees( avg_acc.x, -avg_acc.y );
							
							// 判定値をずらす
							deg += 45;
							// After the 45 degree shift, each 90 degree band maps to one code:
							// 0–90 gives 1, 90–180 gives 8, 180–270 gives 2 and 270–360 gives 4. A
							// raw angle of 30 becomes 75 and gives 1, while 330 becomes 15 after
							// wrapping and also gives 1.
							if( deg >= 360.0f ) deg -= 360.0f;
							
							// 90度ごとに方向値を設定
							if( deg < 90 )
							{
								dir = 1;
							}
							else if( deg < 180 )
							{
								dir = 8;
							}
							else if( deg < 270 )
							{
								dir = 2;
							}
							else
							{
								dir = 4;
							}
						}
						
						// フラグを設定
						swipeMask |= ( 1 << i );
						if( len > 17.6f )
						{
							flickMask |= ( 1 << i );
						}
						
						// 重み付け
						swipeLists[ i ].speed = len;
					}
					
					// 現在のスワイプを保存
					swipeLists[ i ].state = dir;
				}
				
				// スワイプ座標を初期化
				swipeLists[ i ].pos.clear();
			}
		}
		
		{
			// 次に使うヒストリーを取得
			int last = history.size() - 1;
			// The oldest snapshot array is reused: the live array becomes history[0], and the
			// reused array receives a copy of it and becomes the new live array. This way
			// onTouchEvent writes to a separate array and update allocates nothing new.
			SLTouchData []dps = history.get( last );
			
			// 先頭に移動
			history.remove( last );
			history.add( 0, points );
			
			// 最新データをコピー
			for( int i = 0 ; i < dps.length ; ++i )
			{
				// 座標情報をコピー
				dps[ i ].copy( points[ i ] );
			}
			
			// 次に使うヒストリーを割り当てる
			points = dps;
		}
	}
	
	//--------------------------------------------------------------
	public SLTouchData getPoint( int i, int point_id )
	{
		// ポイントを設定
		return history.get( i )[ point_id ];
	}
	
	//--------------------------------------------------------------
	public boolean isTouch( int point_id )
	{
		return ( currentMask & ( 1 << point_id ) ) != 0;
	}
	
	//--------------------------------------------------------------
	public boolean isTouch()
	{
		return isTouch( 0 );
	}
	
	//--------------------------------------------------------------
	public boolean isTouchTrig( int point_id )
	{
		// True only on the update where the pointer changed from up to held.
		return ( previousMask & ( 1 << point_id ) ) == 0 && isTouch( point_id );
	}
	
	//--------------------------------------------------------------
	public boolean isTouchTrig()
	{
		return isTouchTrig( 0 );
	}
	
	//--------------------------------------------------------------
	public boolean isTouchRelease( int point_id )
	{
		// True only on the update where the pointer changed from held to up.
		return ( previousMask & ( 1 << point_id ) ) != 0 && !isTouch( point_id );
	}
	
	//--------------------------------------------------------------
	public boolean isTap( int point_id )
	{
		return ( tapMask & ( 1 << point_id ) ) != 0;
	}
	
	//--------------------------------------------------------------
	public boolean isTap()
	{
		return isTap( 0 );
	}

	//--------------------------------------------------------------
	public int getSlideState( int point_id )
	{
		return swipeLists[ point_id ].state;
	}

	//--------------------------------------------------------------
	public float getSlideSpeed( int point_id )
	{
		return swipeLists[ point_id ].speed;
	}

	//--------------------------------------------------------------
	public boolean isSlide( int point_id )
	{
		return ( swipeMask & ( 1 << point_id ) ) != 0;
	}

	//--------------------------------------------------------------
	public boolean isFlick( int point_id )
	{
		return ( flickMask & ( 1 << point_id ) ) != 0;
	}

	//--------------------------------------------------------------
	public void setKeyPush( int flags )
	{
		// Flags are ORed, so several pushes before one update merge into one.
		pendingMask |= flags;
	}

	//--------------------------------------------------------------
	public boolean pushBackKey()
	{
		// Bit 0 of the flags latched at the last update.
		return ( prevPending & 1 ) != 0;
	}

	//--------------------------------------------------------------
	public SLVec2 getPositionCopy( int i, int pointId )
	{
		// Returns a new vector that callers may change. Here i picks a history snapshot, 0 being
		// the latest update and 9 the oldest.
		SLTouchData dp = getPoint( i, pointId );
		return new SLVec2( dp.pos.x, dp.pos.y );
	}
	
	//--------------------------------------------------------------
	public SLVec2 getPos( int pointId )
	{
		return getPositionCopy( 0, pointId );
	}
	
	//--------------------------------------------------------------
	public SLVec2 getMoveDist( int pointId )
	{
		// Distance from the point saved on the first held frame of the current press.
		SLVec2 pos = getPositionCopy( 0, pointId );
		pos.sub( dragOffsets[ pointId ] );
		return pos;
	}
	
	//--------------------------------------------------------------
	public SLVec2 getLatestPosition( int pointId )
	{
		return getPos( pointId );
	}
	
	//--------------------------------------------------------------
	public SLVec2 getPrimaryPosition()
	{
		return getLatestPosition( 0 );
	}
	
	//--------------------------------------------------------------
	public long getTimeMs( int i, int pointId )
	{
		return getPoint( i, pointId ).time;
	}

	//--------------------------------------------------------------
	public long getNowTime( int pointId )
	{
		return getTimeMs( 0, pointId );
	}
	
	//--------------------------------------------------------------
	public void setScale( float value )
	{
		setInputScale( value );
	}

	//--------------------------------------------------------------
	public void setUpdateRatio( float ratio )
	{
		// The ratio scales the swipe-average divisor: a ratio of 2 halves the measured length, so
		// twice the per-frame motion is needed to reach the same thresholds.
		updateRatio = ratio;
	}

	//--------------------------------------------------------------
	public void setOffset( int x, int y )
	{
		// The origin is subtracted from raw event coordinates before they are divided by the input
		// scale.
		origin.set( x, y );
	}

	//--------------------------------------------------------------
	public boolean isTouchEvent()
	{
		return touched;
	}
	
	//--------------------------------------------------------------
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		switch( event.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			// Pointer-down actions carry the pointer index in their upper bits. The masked action
			// is used here, so an indexed down on any pointer matches ACTION_POINTER_DOWN.
			case MotionEvent.ACTION_POINTER_2_DOWN:
			case MotionEvent.ACTION_POINTER_3_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				{
					long now = System.currentTimeMillis();
					// getAction keeps the pointer-index bits, so only a plain first-finger down
					// equals ACTION_DOWN. Press times are recorded only then, and moves and extra
					// pointers leave them unchanged.
					int action = event.getAction();
					int count = event.getPointerCount();
					for( int i = 0; i < count; ++i )
					{
						int pointId = event.getPointerId( i );
						
						if( pointId >= 5 ) continue;
						
						points[ pointId ].touch = true;
						
						// Example: raw x 300, origin x 60 and input scale 2 give a stored x of
						// 120.
						points[ pointId ].pos.x = ( event.getX( i ) - origin.x ) / inputScale.x;
						points[ pointId ].pos.y = ( event.getY( i ) - origin.y ) / inputScale.y;

						if( action == MotionEvent.ACTION_DOWN )
						{
							// タッチした時間です。
							points[ pointId ].time = now;
							timeSpans[ pointId ].touchTime = now;
						}
					}
					
					touched = true;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
			case MotionEvent.ACTION_POINTER_3_UP:
			case MotionEvent.ACTION_POINTER_UP:
				{
					long now = System.currentTimeMillis();
					int count = event.getPointerCount();
					// On a pointer-up only the pointer that lifted is marked released; otherwise every pointer is.
					for( int i = 0; i < count; ++i )
					{
						if( event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && i != event.getActionIndex() ) continue;
						
						int pointId = event.getPointerId( i );
						
						if( pointId >= 5 ) continue;
						
						points[ pointId ].touch = false;
						
						// 離した時間です。
						timeSpans[ pointId ].releaseTime = now;
					}
					
					touched = true;
				}
				break;
		}
		
		// Returns true for every action, so this view takes all touch events.
		return true;
	}
	
	//--------------------------------------------------------------
	public void resume()
	{
		for( int i = 0; i < points.length; ++i )
		{
			// Resets only the live entries; masks and history keep their values until later
			// updates overwrite them.
			points[ i ].init();
		}
	}
	
	//--------------------------------------------------------------
	private boolean touched;

	private int tapMaxMs;
	private int idleMs;
	
	private int currentMask;
	private int previousMask;
	private int tapMask;
	private int swipeMask;
	private int flickMask;
	private int prevPending;
	private int pendingMask;
	
	private float updateRatio;
	
	/**
	 * Ten snapshot arrays of five entries each, filled by reset, with index 0 the most recent.
	 */
	private ArrayList<SLTouchData []> history = new ArrayList<SLTouchData []>( 10 );
	/**
	 * Per-pointer press and release times plus tap counts, indexed by pointer id.
	 */
	private SLTapData []timeSpans = SLTapData.CreateArray( 5 );
	private SLTouchData []points = SLTouchData.CreateArray( 5 );
	private SLVec2 []dragOffsets = SLVec2.CreateArray( 5 );
	private SLSlideData []swipeLists = SLSlideData.CreateArray( 5 );
	private SLVec2 origin = new SLVec2();
	private SLVec2 inputScale = new SLVec2( 1, 1 );
}
