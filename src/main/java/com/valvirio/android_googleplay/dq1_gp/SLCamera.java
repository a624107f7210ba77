/*
 * Stores a camera's position and rotation vectors plus its near plane, far plane and vertical
 * field of view. The defaults are 1, 100 and 40. Setters copy values into vectors the camera owns,
 * and the getters return new copies, so a caller's vector never aliases the camera's state.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLCamera extends SLObject
{
	/**
	 * Allocated once and changed in place by every setter.
	 */
	private SLVec3		mPos = new SLVec3(), mRotate = new SLVec3();
	private float		mNear, mFar;
	private float		mFovy;

	//--------------------------------------------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------------------------------------------
	public SLCamera()
	{
		init();
	}
	private void init()
	{
		mNear = 1.0f;
		mFar = 100.0f;
		mFovy = 40.0f;
	}
	
	//--------------------------------------------------------------------------------------
	//	カメラ位置指定
	//--------------------------------------------------------------------------------------
	public void setPos( SLVec3 pos )
	{
		// Copies the components into mPos, so later changes to pos do not move the camera.
		mPos.set( pos );
	}
	public void setPos( float x, float y, float z )
	{
		mPos.set( x, y, z );
	}
	public void setPosX( float x ){ mPos.x = x; }
	public void setPosY( float y ){ mPos.y = y; }
	public void setPosZ( float z ){ mPos.z = z; }
	/**
	 * Returns a new vector; editing it does not change the camera.
	 */
	public SLVec3 getPos(){ return( new SLVec3( mPos ) ); }
	
	//--------------------------------------------------------------------------------------
	//	カメラ回転指定
	//--------------------------------------------------------------------------------------
	public void setRotate( SLVec3 rotate )
	{
		mRotate.set( rotate );
	}
	public void setRotate( float x, float y, float z )
	{
		mRotate.set( x, y, z );
	}
	public void setRotateX( float x ){ mRotate.x = x; }
	public void setRotateY( float y ){ mRotate.y = y; }
	public void setRotateZ( float z ){ mRotate.z = z; }
	public SLVec3 getRotate(){ return( new SLVec3( mRotate ) ); }
	
	//--------------------------------------------------------------------------------------
	//	カメラプロジェクション
	//--------------------------------------------------------------------------------------
	public void setNear( float near ){ mNear = near; }
	public float getNear(){ return( mNear ); }
	public void setFar( float far ){ mFar = far; }
	public float getFar(){ return( mFar ); }
	public void setFovy( float fovy ){ mFovy = fovy; }
	public float getFovy(){ return( mFovy ); }
}
