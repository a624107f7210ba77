package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Tracks up to 5 pointers as bit masks, one bit per pointer id. Keeps 10 frames of history for
 * tap, swipe and flick detection, with update() called once per frame.
 */
class TouchView extends View
{
	//--------------------------------------------------------------
	public TouchView( Context context )
	{
		super( context );
		reset();
	}
	
	//--------------------------------------------------------------
	public void reset()
	{
		touched = false;
		tapMaxMs = 200;
		// Taps must be shorter than 200 ms. Tap counts reset after 500 ms without a release.
		idleMs = 500;
		
		// ヒストリーデータを構築
		for( int i = 0 ; i < 10 ; ++i )
		{
			// 作成
			TouchPoint []dps = TouchPoint.createArray( 5 );
			
			// 登録
			history.add( dps );
		}
		
		// 現在データを構築
		points = TouchPoint.createArray( 5 );
		
		// データを初期化
		currentMask = 0;
		// All bits start set, so no pointer is reported as newly down on the first update.
		previousMask = -1;
		tapMask = 0;
		pendingMask = 0;
		origin = new Vec2( 0, 0 );
		scale = 1.0f;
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
		long now = Engine.currentTimeMillis();
		previousMask = currentMask;
		currentMask = 0;
		tapMask = 0;
		swipeMask = 0;
		flickMask = 0;
		prevPending = pendingMask;
		pendingMask = 0;
		
		for( int i = 0; i < points.length; ++i )
		{
			TouchPoint curp = points[ i ];
			
			if( curp.pressed )
			{
				currentMask |= ( 1 << i );
			}
			else
			{
				long timeDelta = ( timeSpans[ i ].endTime - timeSpans[ i ].startTime );
				// A release that ends a short press counts as a tap. Moving startTime up to
				// endTime stops the same tap from counting again on later frames.
				if( timeDelta > 0 && timeDelta < tapMaxMs )
				{
					tapMask |= ( 1 << i );
					timeSpans[ i ].flags += 1;
					timeSpans[ i ].startTime = timeSpans[ i ].endTime;
				}
				else if( now - timeSpans[ i ].endTime > idleMs )
				{
					timeSpans[ i ].flags = 0;
				}
			}
			
			if( isDown( i ) )
			{
				// 位置情報をコピー
				Vec2 pos = new Vec2( curp.position );
				
				// 起動点か判定
				if( isNewlyDown( i ) )
				{
					// 起動点座標を保存
					dragOffsets[ i ].set( pos );
					
					// スワイプ座標を保存
					swipeLists[ i ].points.add( new Vec2( 0, 0 ) );
				}
				else
				{
					// 差分ベクトルを算出
					pos.subtract( getPositionCopy( 0, i ) );
					
					// スワイプ座標を保存
					swipeLists[ i ].points.add( 0, pos );
				}
			}
			else if ( isNewlyUp( i ) )
			{
				// 平均スワイプを検証
				{
					// 画面スケールを取得
					float inv_scale = scale;
					// The average is taken as a sum over at most 5 samples divided by 5 × scale.
					// So fewer samples give a smaller length, not a true mean.
					float avg_scale = 5.0f * inv_scale;
					
					// 平均距離を算出
					Vec2 avg_acc = new Vec2( 0, 0 );
					int swipe_size = swipeLists[ i ].points.size();
					int micros = swipe_size > 5 ? 5 : swipe_size;
					for( int j = 0 ; j < micros ; ++j )
					{
						// 加算平均を算出
						{
							avg_acc.add( swipeLists[ i ].points.get( j ) );
						}
					}
					avg_acc.x /= avg_scale;
					avg_acc.y /= avg_scale;
					
					// スワイプ判定
					int dir = 0;
					float len = MathUtil.length( avg_acc );
					// A swipe needs a length of at least 8.8. A flick needs more than 17.6, twice
					// that.
					if( len >= 8.8f )
					{
						// 方向を算出
						{
							// 方向を算出
							float deg = MathUtil.angleDegrees( avg_acc.x, -avg_acc.y );
							
							// 判定値をずらす
							deg += 45;
							// The 45° shift splits directions into quadrants centred on the axes.
							// Y is negated because screen y grows downward.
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
						swipeLists[ i ].weight = len;
					}
					
					// 現在のスワイプを保存
					swipeLists[ i ].id = dir;
				}
				
				// スワイプ座標を初期化
				swipeLists[ i ].points.clear();
			}
		}
		
		{
			// 次に使うヒストリーを取得
			int last = history.size() - 1;
			// The array of the oldest frame is recycled. The live points array becomes history[0],
			// and a copy of it takes the live role.
			TouchPoint []dps = history.get( last );
			
			// 先頭に移動
			history.remove( last );
			history.add( 0, points );
			
			// 最新データをコピー
			for( int i = 0 ; i < dps.length ; ++i )
			{
				// 座標情報をコピー
				dps[ i ].copyFrom( points[ i ] );
			}
			
			// 次に使うヒストリーを割り当てる
			points = dps;
		}
	}
	
	//--------------------------------------------------------------
	public TouchPoint getPoint( int i, int point_id )
	{
		// ポイントを設定
		return history.get( i )[ point_id ];
	}
	
	//--------------------------------------------------------------
	public boolean isDown( int point_id )
	{
		return ( currentMask & ( 1 << point_id ) ) != 0;
	}
	
	//--------------------------------------------------------------
	public boolean isPrimaryDown()
	{
		return isDown( 0 );
	}
	
	//--------------------------------------------------------------
	public boolean isNewlyDown( int point_id )
	{
		return ( previousMask & ( 1 << point_id ) ) == 0 && isDown( point_id );
	}
	
	//--------------------------------------------------------------
	public boolean isPrimaryNewlyDown()
	{
		return isNewlyDown( 0 );
	}
	
	//--------------------------------------------------------------
	public boolean isNewlyUp( int point_id )
	{
		return ( previousMask & ( 1 << point_id ) ) != 0 && !isDown( point_id );
	}
	
	//--------------------------------------------------------------
	public boolean isTapped( int point_id )
	{
		return ( tapMask & ( 1 << point_id ) ) != 0;
	}
	
	//--------------------------------------------------------------
	public boolean isPrimaryTapped()
	{
		return isTapped( 0 );
	}

	//--------------------------------------------------------------
	public int getSwipeDirection( int point_id )
	{
		return swipeLists[ point_id ].id;
	}

	//--------------------------------------------------------------
	public float getSwipeLength( int point_id )
	{
		return swipeLists[ point_id ].weight;
	}

	//--------------------------------------------------------------
	public boolean isSwiping( int point_id )
	{
		return ( swipeMask & ( 1 << point_id ) ) != 0;
	}

	//--------------------------------------------------------------
	public boolean isFlicked( int point_id )
	{
		return ( flickMask & ( 1 << point_id ) ) != 0;
	}

	//--------------------------------------------------------------
	public void addPendingFlags( int flags )
	{
		pendingMask |= flags;
	}

	//--------------------------------------------------------------
	public boolean hasPendingFlag()
	{
		return ( prevPending & 1 ) != 0;
	}

	//--------------------------------------------------------------
	public Vec2 getPositionCopy( int i, int pointId )
	{
		TouchPoint dp = getPoint( i, pointId );
		return new Vec2( dp.position.x, dp.position.y );
	}
	
	//--------------------------------------------------------------
	public Vec2 getCurrentPosition( int pointId )
	{
		return getPositionCopy( 0, pointId );
	}
	
	//--------------------------------------------------------------
	public Vec2 getDragOffset( int pointId )
	{
		Vec2 pos = getPositionCopy( 0, pointId );
		pos.subtract( dragOffsets[ pointId ] );
		return pos;
	}
	
	//--------------------------------------------------------------
	public Vec2 getLatestPosition( int pointId )
	{
		return getCurrentPosition( pointId );
	}
	
	//--------------------------------------------------------------
	public Vec2 getPrimaryPosition()
	{
		return getLatestPosition( 0 );
	}
	
	//--------------------------------------------------------------
	public long getTimeMs( int i, int pointId )
	{
		return getPoint( i, pointId ).time;
	}

	//--------------------------------------------------------------
	public long getTime( int pointId )
	{
		return getTimeMs( 0, pointId );
	}
	
	//--------------------------------------------------------------
	public void setScale( float value )
	{
		scale = value;
	}

	//--------------------------------------------------------------
	public boolean hasTouched()
	{
		return touched;
	}
	
	//--------------------------------------------------------------
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			// Pointer-down actions carry the pointer index in their upper bits. Only the bare
			// constants match here, so an indexed down on another pointer is not handled.
			case MotionEvent.ACTION_POINTER_2_DOWN:
			case MotionEvent.ACTION_POINTER_3_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				{
					long now = System.currentTimeMillis();
					int action = event.getAction();
					int count = event.getPointerCount();
					for( int i = 0; i < count; ++i )
					{
						int pointId = event.getPointerId( i );
						
						// Ids of 5 and above do not fit the fixed 5 slots and are ignored.
						if( pointId >= 5 ) continue;
						
						points[ pointId ].pressed = true;
						
						points[ pointId ].position.x = ( event.getX( i ) - origin.x ) / inputScale.x;
						points[ pointId ].position.y = ( event.getY( i ) - origin.y ) / inputScale.y;

						// Press time is recorded only for the first finger down, not for moves or
						// later pointers.
						if( action == MotionEvent.ACTION_DOWN )
						{
							// タッチした時間です。
							points[ pointId ].time = now;
							timeSpans[ pointId ].startTime = now;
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
					// Every pointer in the event is marked released, not only the one that lifted.
					for( int i = 0; i < count; ++i )
					{
						int pointId = event.getPointerId( i );
						
						if( pointId >= 5 ) continue;
						
						points[ pointId ].pressed = false;
						
						// 離した時間です。
						timeSpans[ pointId ].endTime = now;
					}
					
					touched = true;
				}
				break;
		}
		
		return true;
	}
	
	//--------------------------------------------------------------
	public void releaseAll()
	{
		for( int i = 0; i < points.length; ++i )
		{
			points[ i ].reset();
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
	
	private float scale;
	
	private ArrayList<TouchPoint []> history = new ArrayList<TouchPoint []>( 10 );
	private TimeSpan []timeSpans = TimeSpan.createArray( 5 );
	private TouchPoint []points = TouchPoint.createArray( 5 );
	private Vec2 []dragOffsets = Vec2.createArray( 5 );
	private PointList []swipeLists = PointList.createArray( 5 );
	private Vec2 origin = new Vec2();
	private Vec2 inputScale = new Vec2( 1, 1 );
}
