/*
 * Models one map character: set() loads its placement from a GameData.MapPuppet entry and creates
 * its sprite, and sync() advances it by one step per call and then calls Draw(). Within sync,
 * scripted event motion (evtmove_x/evtmove_y) or a wander or patrol routine chosen by the low four
 * bits of mode sets a 5-pixel step. That step is applied, checked against the player, the map and
 * optionally other puppets, and snapped to a 20-pixel grid. Other code asks about overlap through
 * the three collision methods, and mode bit 0x10 stops movement and drawing and makes those
 * methods report no contact. SetGame and set must run before sync or Draw.
 */
package com.valvirio.android_googleplay.dq1_gp;

/**
 * Positions here are pixels, which are table coordinates times 1.25; one grid cell is 20 pixels.
 */
public class Puppet extends SLObject
{
    public Dq1 app;
    /**
     * Compared with other puppets' id in sync so a puppet never tests against itself, and also
     * picks the special hit widths in checkCollisionEx.
     */
    public int id;						//自分が何番目なのかのID
    public SLImage img = null;
    /**
     * Placement entry given to set(); its x and y times 1.25 are the home point that every wander
     * and patrol limit in sync is measured from, and Draw uses it for the roof and mask lookups.
     */
    public GameData.MapPuppet tbl = null;

    /**
     * Sprite number after the remapping in set(); it indexes GameData.sdTex_Name, and 18 and 20
     * get their own layout in Draw.
     */
    public int no;
    /**
     * Current position in pixels, moved in 5-pixel steps by sync.
     */
    public int x = 0;
    public int y = 0;
    /**
     * Grid cell, i.e. pixels divided by 20; updated only when x or y lands exactly on a multiple
     * of 20.
     */
    public int numx = 0;
    public int numy = 0;
    public int mapX = 0;
    public int mapY = 0;
    /**
     * Facing as sync sets it: 0 for +y, 1 for +x, 2 for -x, 3 for -y; 4 is a pose with wider hit
     * boxes and a single frame.
     */
    public int muki = 0;
    /**
     * Position at the start of the current sync, restored when a step is blocked.
     */
    public int old_x = 0;
    public int old_y = 0;
    /**
     * True while a step is under way between grid cells; a new move is chosen only when this is
     * false and wait is 0.
     */
    public boolean moveflg = false;
    /**
     * Pixel origin of the cell being entered, or -1 when there is none; checkCollision also tests
     * this cell.
     */
    public int move_px = -1;
    public int move_py = -1;
    /**
     * sync only ever sets these to -5, 0 or 5.
     */
    public int move_x;					//移動量
    public int move_y;
    /**
     * Remaining distance: each step is subtracted and that axis stops when it reaches exactly 0,
     * e.g. 20 takes four 5-pixel steps.
     */
    public int evtmove_x;				//イベントでの移動量
    public int evtmove_y;
    /**
     * Lowered by 20 on each sync, so 1000 idles for 50 calls.
     */
    public int wait;					//待ち時間
    /**
     * Index of the current leg in patrol modes 2 to 8.
     */
    public int modework;   			//動作モード用ワーク
    public int evtwait;				//イベント時の待ち時間
    public boolean collision;			//衝突判定をするかどうか
    /**
     * Low four bits pick the routine in sync; bit 0x10 hides and freezes the puppet, and bit 0x20
     * adds the check against other puppets.
     */
    public int mode;					//会話時の動作モード(0＝動かない/1＝自由動作/2＝決まった動作)
    public boolean muki_lock;			//向きを固定する場合に使用（強制的に向かせる時用）
    public boolean mask;
    /**
     * Screen point last passed to AddDrawData for the ordinary sprite layout.
     */
    public int dispx;
    public int dispy;
    /**
     * Screen position before the per-sprite offsets, recorded on each Draw that gets past the
     * hidden check.
     */
    public int mx;
    public int my;
    /**
     * Incremented once per sync and kept within 0..65535; animation frames switch every 10 counts.
     */
    public int cnt;


    /**
     * Stores the game object whose event flag, map, player and puppet list sync and Draw read.
     */
    public void SetGame( Dq1 p )
    {
        app = p;
    }

    /**
     * Frees the sprite image and clears the reference, so a second call does nothing.
     */
    @Override
    public void release()
    {
        if( img != null )
        {
            SLFunc.ObjRelease( img );
            img = null;
        }
    }

    /**
     * Resets the puppet to its table entry: remaps the sprite number, scales the position, clears
     * all motion state and reloads the sprite, freeing any previous image first.
     */
    public void set( int i, GameData.MapPuppet t )
    {
        id = i;
        tbl = t;
        no = t.no;

        // Numbers above 22 fall back to 1. Then 17..22 drop by two and 11..16 by one, e.g. 22 ->
        // 21 -> 20, 20 -> 19 -> 18, 13 -> 12.
        if( no > 22 )
        {
            no = 1;
        }

        if( no > 16 )
        {
            no--;
        }

        if( no > 10 )
        {
            no--;
        }

        // Table coordinates become pixels, e.g. t.x 32 gives x 40 and numx 2.
        x = (int)(t.x*1.25f);
        y = (int)(t.y*1.25f);
        numx = (int)(x/20.0f);
        numy = (int)(y/20.0f);
        muki = t.muki;
        old_x = x;
        old_y = y;
        mode = t.mode;
        modework = 0;
        wait = 0;
        moveflg = false;
        move_x = 0;
        move_y = 0;
        evtmove_x = 0;
        evtmove_y = 0;
        evtwait = 500;

        // The old image is released so that calling set again on the same puppet does not keep it.
        if( img != null )
        {
            SLFunc.ObjRelease(img);
            img = null;
        }

        String name = GameData.sdTex_Name[no];
        img = SLImage.CreateImage( APP.mpRes().getData(name), 4 );
        img.setNearest( true );
        collision = true;
        muki_lock = false;
        move_px = -1;
        move_py = -1;
        mask = false;
    }


    //自分 パペット コリジョン(?)
    public boolean checkCollision( int px, int py )
    {
        // True when px,py lies strictly within cx horizontally and 20 vertically of x,y, or of the
        // target cell while one is set; hidden puppets always return false.
        boolean ret = false;

        if( (mode&0x10)==0 )
        {
            int cx;								//補正値
            // Half-width is 30 for pose 4, else 20. With cx 20, lx 19 counts as a hit and lx 20
            // does not.
            if( muki==4 ) cx=30; else cx=20;	//デスしんぐらー（？

            int lx=px-x;
            int ly=py-y;

            if((lx<=-cx || lx>=cx) || (ly<=-20 || ly>=20)) ret=false;
            else ret=true;

            //移動先の位置でも判定する
            if(!ret && (move_px!=-1) && (move_py!=-1))
            {
                // Testing the cell being entered stops two movers from claiming the same cell part
                // way through a step.
                lx=px-move_px;
                ly=py-move_py;
                if((lx<=-cx || lx>=cx) || (ly<=-20 || ly>=20)) ret=false;
                else ret=true;
            }
        }

        return ret;
    }

    //パペットが自分と衝突したか
    public boolean checkCollision2( int px, int py )
    {
        // Opposite sense to checkCollision: false when px,py is inside the same box around x,y and
        // true otherwise, with no target-cell test; hidden puppets return true.
        boolean ret = true;

        if( (mode&0x10)==0 )
        {
            int cx;								//補正値
            if( muki==4 ) cx=30; else cx=20;	//デスしんぐらー（？
            int lx=px-x;
            int ly=py-y;

            if((lx>-cx && lx<cx) && (ly>-20 && ly<20)) ret=false;
        }

        return ret;
    }

    //	ダンジョンマップのイベントと当たり判定
    public int checkCollisionEx( int px, int py, int pcmuki)
    {
        // Tests eight probe points around px,py, in the order COLLISION_DIR gives for facing
        // pcmuki, against a 10x10 box whose top-left corner is x,y. Returns the loop index 1..8 of
        // the first probe inside, or -1 if none hits or the puppet is hidden.
        if( (mode&0x10)==0 )
        {
            for(int i=1;i<9;i++)
            {
                int cx;
                int cx2;
                // Pose 4 widens the box by 10 on each side, and by 20 on the right for id 7 on map
                // 1 and id 13 on map 34; lx may then range from -10 to 30.
                if( muki==4 )								//デスしんぐらー（？
                {
                    if((APP.mpMap().miCurrentMap==1&&id==7)||(APP.mpMap().miCurrentMap==34&&id==13))
                    {
                        cx=10; cx2=20;
                    }
                    else cx=cx2=10;
                }
                else { cx=cx2=0;}

                int lx=px+GameData.COLLISION_MAP[ GameData.COLLISION_DIR[pcmuki][i] ][0] - x;
                int ly=py+GameData.COLLISION_MAP[ GameData.COLLISION_DIR[pcmuki][i] ][1] - y;
                if((lx>=(-cx) && lx<=10+cx2) && (ly>=0 && ly<=10))	return i;
            }
        }
        return -1;
    }


    public void sync()
    {
        // Saved first so any blocked step below can restore this position.
        old_x=x;
        old_y=y;

        if( (mode&0x10)!=0)
        {
            moveflg=false;
            return;
        }

        //イベント時
        if( app.event.flg )
        {
            // An axis whose event distance is used up stops at once, even mid-cell.
            if(evtmove_x==0) move_x=0;
            if(evtmove_y==0) move_y=0;

            //移動量設定
            if((!moveflg)&&(wait==0))
            {
                // Event steps turn collision off until an idle non-event call sets it back.
                if(evtmove_x>0)			{move_x=5;	collision = false;}
                else if(evtmove_x<0)	{move_x=-5;	collision = false;}
                if(evtmove_y>0)			{move_y=5;	collision = false;}
                else if(evtmove_y<0)	{move_y=-5;	collision = false;}
            }
        }
        else
        {
            //ＲＰＧモードで移動量が０なら
            if((!moveflg)&&(wait==0))
            {
                collision = true;

                switch(mode&0xf)
                {
                    case 1:
                        // For non-negative values rand%=12 gives 0..11. Results 1 to 8 step one
                        // way only if x or y stays within 40 pixels of home, and 9 to 11 just turn
                        // and wait 1000. A result of 0 does nothing, so the choice is made again
                        // on the next call.
                        int rand = GameSys.getRand(app);
                        rand%=12;
                        switch(rand)
                        {
                            case 1: case 2:
                                if((x-tbl.x*1.25f)>-40.0f)	move_x=-5;
                                break;
                            case 3: case 4:
                                if((x-tbl.x*1.25f)<40.0f)	move_x=5;
                                break;
                            case 5: case 6:
                                if((y-tbl.y*1.25f)>-40.0f)	move_y=-5;
                                break;
                            case 7: case 8:
                                if((y-tbl.y*1.25f)<40.0f)	move_y=5;
                                break;
                            case 9:
                                muki=3;
                                wait=1000;
                                break;
                            case 10:
                                muki=0;
                                wait=1000;
                                break;
                            case 11:
                                muki=2;
                                wait=1000;
                                break;
                            case 12:
                                muki=1;
                                wait=1000;
                                break;
                        }
                        break;
                    // Walks a 40-pixel square from home: +x, +y, then -x and -y back to home. The
                    // call that finds a leg's limit only advances modework, and the next idle call
                    // starts the next leg; after leg 3, default resets to 0 without moving.
                    case 2://決められたプログラム動き
                        switch(modework)
                        {
                            case 0:
                                if((x-tbl.x*1.25f)<40.0f)	move_x=5;
                                else modework++;
                                break;
                            case 1:
                                if((y-tbl.y*1.25f)<40.0f)	move_y=5;
                                else modework++;
                                break;
                            case 2:
                                if((x-tbl.x*1.25f)>0)	move_x=-5;
                                else modework++;
                                break;
                            case 3:
                                if((y-tbl.y*1.25f)>0)	move_y=-5;
                                else modework++;
                                break;
                            default:
                                modework=0;
                                break;
                        }
                        break;
                    // Paces 80 pixels to +x, faces muki 0 for 2000 (100 calls), returns to home x
                    // and pauses the same way again.
                    case 3://決められたプログラム動き
                        switch(modework)
                        {
                            case 0:
                                if((x-tbl.x*1.25f)<80.0f)	move_x=5;
                                else modework++;
                                break;
                            case 1:
                                muki=0;
                                wait=2000;
                                modework++;
                                break;
                            case 2:
                                if((x-tbl.x*1.25f)>0)	move_x=-5;
                                else modework++;
                                break;
                            case 3:
                                muki=0;
                                wait=2000;
                                modework=0;
                                break;
                            default:
                                modework=0;
                                break;
                        }
                        break;
                    // Steps to 20 pixels on the -x side of home, then back to home x.
                    case 4://決められたプログラム動き
                        switch(modework)
                        {
                            case 0:
                                if((x-tbl.x*1.25f)>-20.0f)	move_x=-5;
                                else modework++;
                                break;
                            case 1:
                                if((x-tbl.x*1.25f)<00.0f)	move_x=5;
                                else modework++;
                                break;
                            default:
                                modework=0;
                                break;
                        }
                        break;
                    // A 20-pixel square: +x, -y, then back along x and y to home.
                    case 5://決められたプログラム動き
                        switch(modework)
                        {
                            case 0:
                                if((x-tbl.x*1.25f)<20.0f)	move_x=5;
                                else modework++;
                                break;
                            case 1:
                                if((y-tbl.y*1.25f)>-20.0f)	move_y=-5;
                                else modework++;
                                break;
                            case 2:
                                if((x-tbl.x*1.25f)>0.0f)	move_x=-5;
                                else modework++;
                                break;
                            case 3:
                                if((y-tbl.y*1.25f)<0.0f)	move_y=5;
                                else modework++;
                                break;
                            default:
                                modework=0;
                                break;
                        }
                        break;
                    // Goes 20 pixels to +x and back.
                    case 6://決められたプログラム動き
                        switch(modework)
                        {
                            case 0:
                                if((x-tbl.x*1.25f)<20.0f)	move_x=5;
                                else modework++;
                                break;
                            case 1:
                                if((x-tbl.x*1.25f)>0.0f)	move_x=-5;
                                else modework++;
                                break;
                            default:
                                modework=0;
                                break;
                        }
                        break;
                    // Goes 20 to +x and 100 to -y, pauses facing muki 2, returns to home y and
                    // then home x, and pauses facing muki 3 before repeating.
                    case 7://決められたプログラム動き
                        switch(modework)
                        {
                            case 0:
                                if((x-tbl.x*1.25f)<20.0f)	move_x=5;
                                else modework++;
                                break;
                            case 1:
                                if((y-tbl.y*1.25f)>-100.0f)	move_y=-5;
                                else modework++;
                                break;
                            case 2:
                                muki=2;
                                wait=2000;
                                modework++;
                                break;
                            case 3:
                                if((y-tbl.y*1.25f)<0.0f)	move_y=5;
                                else modework++;
                                break;
                            case 4:
                                if((x-tbl.x*1.25f)>0.0f)	move_x=-5;
                                else modework++;
                                break;
                            case 5:
                                muki=3;
                                wait=2000;
                                modework=0;
                                break;
                            default:
                                modework=0;
                                break;
                        }
                        break;
                    // The first pass goes up to 20 on the -y side and then to 20 on the +y side;
                    // after the reset it swings between -20 and +20.
                    case 8://決められたプログラム動き
                        switch(modework)
                        {
                            case 0:
                                if((y-tbl.y*1.25f)>-20.0f)	move_y=-5;
                                else modework++;
                                break;
                            case 1:
                                if((y-tbl.y*1.25f)<20.0f)	move_y=5;
                                else modework++;
                                break;
                            default:
                                modework=0;
                                break;
                        }
                        break;
                    // Same as mode 1, except it may wander 80 pixels on the -x side.
                    case 9:
                        int rand2 = GameSys.getRand(app);
                        rand2%=12;
                        switch(rand2)
                        {
                            case 1: case 2:
                                if((x-tbl.x*1.25f)>-80.0f)	move_x=-5;
                                break;
                            case 3: case 4:
                                if((x-tbl.x*1.25f)<40.0f)	move_x=5;
                                break;
                            case 5: case 6:
                                if((y-tbl.y*1.25f)>-40.0f)	move_y=-5;
                                break;
                            case 7: case 8:
                                if((y-tbl.y*1.25f)<40.0f)	move_y=5;
                                break;
                            case 9:
                                muki=3;
                                wait=1000;
                                break;
                            case 10:
                                muki=0;
                                wait=1000;
                                break;
                            case 11:
                                muki=2;
                                wait=1000;
                                break;
                            case 12:
                                muki=1;
                                wait=1000;
                                break;
                        }
                        break;
                }
            }
        }



        // Captured before the blocking checks, so the event countdown below uses the step as
        // chosen.
        int temp_x=move_x;
        int temp_y=move_y;

        //移動量が０なら
        if((move_x==0)&&(move_y==0)&&moveflg==false) collision=true;
        else
        {

            // Later tests win, so a diagonal step faces along y.
            if(muki_lock==false)
            {
                if(move_x<0) muki=2;
                if(move_x>0) muki=1;
                if(move_y<0) muki=3;
                if(move_y>0) muki=0;
            }

            x+=move_x;
            y+=move_y;


            // The target is the neighbouring cell of the current grid cell in the step direction,
            // in pixels; e.g. numx 3 moving -x gives move_px 40 and move_py numy*20.
            if(move_x<0)
            {
                move_px=(int)((numx-1)*20.0f);
                move_py=(int)((numy)*20.0f);
            }
            if(move_x>0)
            {
                move_px=(int)((numx+1)*20.0f);
                move_py=(int)((numy)*20.0f);
            }
            if(move_y<0)
            {
                move_px=(int)((numx)*20.0f);
                move_py=(int)((numy-1)*20.0f);
            }
            if(move_y>0)
            {
                move_px=(int)((numx)*20.0f);
                move_py=(int)((numy+1)*20.0f);
            }

            //壁判定
            if(collision)
            {
                // A hit reported by CheckHitPuppet undoes the step and clears the target cell.
                if(app.mpChara.CheckHitPuppet(x,y))
                {
                    x=old_x;
                    y=old_y;
                    move_px=-1;
                    move_py=-1;
                }
                else if(app.mpMap.MapHit(numx, numy, muki, id, false)) //目の前何？
                {
                    // Reached when MapHit allowed the step. With bit 0x20 the step is also undone
                    // if the new position overlaps any other enabled puppet on the current map,
                    // while a false from MapHit undoes it in the else branch.
                    if( (mode&0x20)!=0)
                    {
                        //他のパペットとの接触判定
                        for(int i=0;i<app.mpData.map[app.mpMap.miCurrentMap].puppet_cnt;i++)
                        {
                            if(app.mbPuppetEnable[i])
                            {
                                if(id!=app.mpPuppet[i].id)
                                {
                                    if(!app.mpPuppet[i].checkCollision2(x,y))
                                    {
                                        x=old_x;
                                        y=old_y;
                                        move_px=-1;
                                        move_py=-1;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    x=old_x;
                    y=old_y;
                    move_px=-1;
                    move_py=-1;
                }
            }


            //イベントモードなら、移動量をイベントの移動量から引く
            if(app.event.flg)
            {
                // For example, evtmove_x 20 falls to 15, 10, 5 and 0 over four calls, and move_x
                // is cleared at 0.
                evtmove_x-=temp_x;
                evtmove_y-=temp_y;
                if(evtmove_x==0) move_x=0;
                if(evtmove_y==0) move_y=0;
            }

            // With 5-pixel steps starting on a multiple of 20, the fourth step lands on the next
            // boundary, e.g. x 40 -> 45 -> 50 -> 55 -> 60 sets numx 3 and stops x motion.
            if(x%20==0)
            {
                numx=(int)(x/20.0f);
                move_x=0;
            }
            if(y%20==0)
            {
                numy=(int)(y/20.0f);
                move_y=0;
            }

            //ウェイト値を足す
            if((move_x==0)&&(move_y==0))
            {
                // Both axes are done: the target is cleared and a pause begins, evtwait (500 from
                // set) during events and 1000 otherwise.
                moveflg=false;
                move_px=-1;
                move_py=-1;

                if(app.event.flg) wait=evtwait;
                else wait=1000;
            }
            else moveflg=true;
        }



        // The pause is lowered in the same call that set it, so 1000 becomes 980 at once. A value
        // that is not a multiple of 20, such as 10, goes to -10 and is set to 0 on the next call.
        if(wait>0) wait-=20;
        else wait=0;

        cnt = (cnt+1)&0xffff;

        //描画
        Draw();
    }


    /**
     * Queues the sprite for this frame. It adds the map scroll to reach screen space, skips the
     * puppet when it is off screen or hidden by roof masking, and picks the sheet cell from the
     * sprite number, facing and cnt.
     */
    public void Draw()
    {
        if( (mode&0x10)!=0)
        {
            moveflg=false;
            return;
        }

        // The roof is looked up at the home point, not at the current position.
        boolean roof = app.mpMap.CheckRoof( tbl.x, tbl.y, muki, false );

        int tempx, tempy;		//自分自身の描画に使うもの

        tempx=(int)(app.mpMap.miMapPosX+x);
        tempy=(int)(app.mpMap.miMapPosY+y);
        int tmpy2;

        // Vertical offset for the mask-cell probe: on map 9, and on map 5 in pose 4, the probe
        // sits above home (-10 or -17 depending on DISP_Y); elsewhere it sits 12 below.
        if( (APP.mpMap().miCurrentMap==9) )
        {
            if(APP.v().DISP_Y!=0.0f) tmpy2=-10; else tmpy2=-17;
        }
        else if((APP.mpMap().miCurrentMap==5)&&(muki==4))
        {
            if(APP.v().DISP_Y!=0.0f) tmpy2=-10; else tmpy2=-17;
        }
        else tmpy2=12;

        mx=tempx;
        my=tempy;

        int taorex = 0;

        int tempx2,tempx_2;
        int tempy2,tempy_2;

        // Mask cell of the home point on screen, clamped to column 15 and to the last full row;
        // e.g. a display height of 480 gives a row limit of 23.
        tempx2=(int)((app.mpMap.miMapPosX-5.0f+tbl.x*1.25f));
        tempy2=(int)((app.mpMap.miMapPosY+tmpy2+tbl.y*1.25f));

        tempx_2=tempx2/20;
        tempy_2=tempy2/20;
        if(tempx_2>=16) tempx_2=15;

        if( (tempy_2>=(APP.v().DISP_HEIGHT/20.0f)) )
        {
            tempy_2=(int)(APP.v().DISP_HEIGHT/20.0f);
            tempy_2--;
        }

        int tempy_3 = 0;

        // Nothing is drawn when the puppet is more than 19 pixels outside the 0..320 width, or
        // more than 29 pixels above or below the display.
        if( (tempx< -20+1) || (tempx> 320+20-1) ) return;
        if( (tempy<-30+1) || (tempy>APP.v().DISP_HEIGHT+30-1) ) return;

        // With a roof at home, the puppet is hidden when its mask cell disagrees and the roof is
        // either animating or not shown.
        if(roof)//切り替えられてて屋根が出ていたら
        {
            if(APP.mpMap().checkMask( tempx_2, tempy_2+tempy_3 , true) !=roof
                    && (APP.mpMap().mbRoofAnim || !APP.mpMap().mbRoof)) return;
        }
        else
        {
            // Without a roof at home, it is hidden when its mask cell also reads false, or when
            // the roof is shown and not animating.
            if(APP.mpMap().checkMask( tempx_2, tempy_2+tempy_3 , true) ==roof)
            {
                if(!APP.mpMap().mbRoofAnim && APP.mpMap().mbRoof ) return;
                else return;
            }
            else if(APP.mpMap().mbRoof&&!APP.mpMap().mbRoofAnim&&!roof) return;
        }

        // Sprites other than 18 and 20 use 20x30 cells with two frames per facing at u = (muki*2 +
        // frame)*20; e.g. muki 3 with cnt%20 at 12 gives u 140.
        if( (no!=20)&&(no!=18) )
        {
            float u = 0,v = 0;
            int muki2=muki*2;
            if(muki!=4)
            {
                if(no!=255)//普通のキャラなら
                {
                    if((cnt%20)<10)
                    {
                        u = (muki2+0)*20;
                    }
                    else
                    {
                        u = (muki2+1)*20;
                    }
                }
                else
                {
                    if(muki==1)	muki2=0;
                    else
                    {
                        muki2=2;	//方向
                        tempx-=4;		//タイルサイズ違うから
                    }

                    if((cnt%20)<10)
                    {
                        u = (muki2+0)*24;
                    }
                    else
                    {
                        u = (muki2+1)*24;
                    }
                    taorex=4;
                }
            }
            else//上を向く
            {
                // Pose 4 has a single frame at u 160, drawn 15 pixels lower and 25 wide.
                u = muki2*20;
                tempy+=15;
                taorex =5;
            }

            dispx = tempx;
            dispy = tempy;
            app.AddDrawData( img, dispx-3 , dispy+(-18), u, v, 20.0f+taorex, 30.0f, 3 );
        }
        else
        {
            // Sprite 20 uses two 30x30 frames at u 0 and 30, alternating every 10 counts, offset 9
            // to the left and 18 up.
            if( no == 20 )
            {
                float u = 0,v = 0;
                if((cnt%20)<10)
                {
                    u = 0;
                }
                else
                {
                    u = 30;
                }

                app.AddDrawData( img, tempx-9, tempy-13+(-5), u, v, 30.0f, 30.0f, 3 );

                SLRender3D.SetScale( 1, 1 );
            }
            else if( no ==18)
            {
                // Sprite 18 is a single 40x40 frame, offset 18 to the left and 31 up.
                float u = 0,v = 0;
                app.AddDrawData( img, tempx-18, tempy-26+(-5), u, v, 40.0f, 40.0f, 3 );
                SLRender3D.SetScale( 1, 1 );
            }
        }
    }



}
