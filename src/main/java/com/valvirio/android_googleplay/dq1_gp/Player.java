/*
 * Keeps the player sprite's state and queues its drawing each frame, including an optional
 * following sprite and an optional companion sprite. Position is held in several linked forms: a
 * screen position (mfPosX/mfPosY) used for drawing, a fractional position (mfPosNumX/mfPosNumY),
 * integer map units (miMapPosX/miMapPosY, equal to the fractional position times 16), and the last
 * position seen on map 0 (miWmPosX/miWmPosY). The setPos, addPos and setPosByMap methods keep the
 * last three of these in step. Control runs once per frame: it advances the animation counter,
 * calls Draw, refreshes the roof flag, then copies the fractional position into the integer x/y
 * that checkCollision tests. UpDateHistory keeps a ten-slot trail of past positions and
 * directions, and Draw takes the following sprite's position from the last slot.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class Player extends SLObject {
    /**
     * Control adds CHARA_ANIM_SPEED (6) to the counter each frame, and Draw flips the frame once
     * the counter reaches CHARA_ANIM_NUM (60), so the walk frame changes every 10 frames.
     */
    public static final int CHARA_ANIM_NUM = 60 ;
    public static final int CHARA_ANIM_SPEED = 6 ;
    public static final int CHARA_ANIM_SPEED_F = 20 ;

    public Dq1                        			  app;
    public int                       			  cnt ;
    /**
     * Cooldown for the blocked-move sound in MoveChara, counted down once per call.
     */
    public int                       			  wait ;
    public int                       			  butukaricnt ;
    public int                        			  move_x ;
    public int                        			  move_y ;
    public boolean                              yaneflg ;
    public boolean                              moveflg ;
    /**
     * Six rows of {x, y, muki}: setPosbuf pushes the current values into row 0 and moves the older
     * rows down.
     */
    public int[][]                      		  posbuf = new int[6][3] ;
    public int                        			  x ;
    public int                        			  y ;
    public int                        			  muki ;
    public int                        			  old_x ;
    public int                        			  old_y ;
    public boolean                              disp ;
    public int                        			  disp_x ;
    public int                        			  disp_y ;
    public int                        			  evtmove_x ;
    public int                        			  evtmove_y ;
    public int                        			  pri ;
    // per direction: {dir, unused, x offset, y offset, extra y offset} of the companion sprite
    private static final int[][]                       		muki_tbl2 ={
            {0 ,0 ,4 ,0 ,0 } ,
            {1 ,0 ,4 ,0 ,-1} ,
            {2 ,0 ,-4,0 ,0 } ,
            {3 ,0 ,-4 ,-4 ,-1} ,
    } ;

    public Map mpMap;
    public SLImage mpImage;
    public SLImage mpStalk;
    public SLImage mpRora;
    public SLRender3D render;

    /**
     * Screen position used as the draw origin; SetPosFloat and the history trail work in these
     * units.
     */
    public float mfPosX;
    public float mfPosY;

    /**
     * Fractional position; multiplying it by 16 and truncating gives miMapPosX/miMapPosY.
     */
    public float mfPosNumX;
    public float mfPosNumY;
    public int miMapPosX;
    public int miMapPosY;

    public float mfNextPosX;
    public float mfNextPosY;
    /**
     * Counts Move calls during a step; it is reset to 0 when it reaches 4.
     */
    public int miStep;
    public int hosuu;
    public int miNextLenX;
    public int miNextLenY;

    public int miDir;
    public int miOldDir;

    public int miType;

    public int miAnimNum;
    public int miAnimCount;

    /**
     * Position in map units recorded while map 0 is current, or taken from a map-0 link by
     * setWmPos.
     */
    public int miWmPosX;
    public int miWmPosY;
    public boolean mbMove;
    public boolean mbShip;
    public boolean mbDrawShip;
    public boolean mbHit;
    public boolean mbHitPuppet;
    public boolean mbMapMove;
    /**
     * The six most recent previous directions, with the newest at index 0.
     */
    public int[] miOldDirArray = new int[6];
    public boolean mbRoof;
    /**
     * A value of -1 on either axis means no booked position; CheckHitPuppet tests the booked
     * position only when both axes differ from -1.
     */
    public int mfBookingPosX;
    public int mfBookingPosY;

    public int mfShipPosNumX;
    public int mfShipPosNumY;
    public int miShipAnim;
    public int miShipDir;
    public int miShipDrawX;
    public int miShipDrawY;

    /**
     * Trail of past positions, with slot 0 the newest; Draw places the following sprite at slot 9.
     */
    public MoveHistory[] mHistory;

    /**
     * Guards CreateImage so that the images are loaded only on the first call.
     */
    private boolean mbCreateImage;
    /**
     * Starts with animation, step and movement flags cleared, the display at (110, 97), no booked
     * position, and draw priority 3.
     */
    public Player(int Type){

        miType = Type;
        mfPosX = 160.0f;
        // Vertically centred on the display; horizontally fixed at 160.
        mfPosY = APP.v().DISP_HEIGHT / 2.0f ;

        mfPosNumX = 0 ;
        mfPosNumY = 0 ;
        mfNextPosX = 0.0f;
        mfNextPosY = 0.0f;

        miStep = 0;
        hosuu = 0;
        miDir = 0;
        miAnimNum = 0;
        miAnimCount = 0;
        mbMove = false;
        mbShip = false;
        mbDrawShip = false;
        mbRoof = false;



        // Each of the ten slots gets its own object, because UpDateHistory writes to every slot
        // separately.
        mHistory = new MoveHistory[10];

        for(int i = 0;i < 10;i++){
            mHistory[i] = new MoveHistory();

            mHistory[i].posx = 0;
            mHistory[i].posy = 0;
            mHistory[i].Dir = 0;
        }

        mbCreateImage = false;
        x = y = muki = 0 ;
        old_x = old_y = 0 ;
        disp = true ;
        disp_x = 110;
        disp_y = 97;
        evtmove_x = 0;
        evtmove_y = 0;
        // -1 marks that no position is booked yet.
        mfBookingPosX = -1;
        mfBookingPosY = -1;
        pri = 3;
    }

    public void SetDir(int dir){
        miDir = dir;
    }



    public void setMap(final Map p){ mpMap = p;}

    public void SetGame(final Dq1 p){ app = p;}


    /**
     * Frees each image that is present and nulls its field, so calling release again does nothing.
     */
    @Override
    public void release(){
        if(mpImage != null){
            SLFunc.ObjRelease(mpImage);
            mpImage = null;
        }

        if(mpStalk != null){
            SLFunc.ObjRelease(mpStalk);
            mpStalk = null;
        }

        if(mpRora != null){
            SLFunc.ObjRelease(mpRora);
            mpRora = null;
        }

    }

    /**
     * Lazy loader called from Draw; each image is divided into 4 and set to nearest-neighbour
     * filtering.
     */
    public void CreateImage(){
        if(!mbCreateImage){
            mbCreateImage = true;
            mpImage = SLImage.CreateImage(APP.mpRes().getData("sd_00.png"), 4);
            mpImage.setNearest(true);
            mpStalk = SLImage.CreateImage(APP.mpRes().getData("sd_0e.png"), 4);
            mpStalk.setNearest(true);
            mpRora = SLImage.CreateImage(APP.mpRes().getData("sd_15.png"), 4);
            mpRora.setNearest(true);
        }
    }

    /**
     * Per-frame update: animation timing first, then drawing, then roof detection, and finally the
     * integer position copy used by checkCollision.
     */
    public void Control(){
        miAnimCount += CHARA_ANIM_SPEED;

        Draw();

        // The roof check is skipped on map 0 and during a map change, so mbRoof keeps its previous
        // value in those cases.
        if(mpMap.miCurrentMap != 0 && !mpMap.mbChanging)
            mbRoof = mpMap.CheckRoof(miMapPosX, miMapPosY, mHistory[0].Dir);

        // Truncates toward zero, so a position of 3.9 gives 3.
        x = (int)mfPosNumX;
        y = (int)mfPosNumY;

    }

    /**
     * Steps is not read here; the result of MapHit drives the sound, the move attempt, and mbHit.
     */
    public void MoveChara(int Dir,int Steps){
        boolean hit;

        hit = mpMap.MapHit(mfPosNumX,mfPosNumY,Dir,-1);

        miDir = Dir;

        // When MapHit is false, mbHitPuppet is clear and the cooldown is 0, sound 28 plays and the
        // cooldown is set to 5, so while this holds the sound repeats every sixth call. In the
        // other cases wait only counts down, and it can fall below zero.
        if(hit || app.mpMap.mbHitPuppet || wait > 0){
            wait--;
        }else{
            app.sound.setSe(28,5);
            wait = 5;
        }
        // A move is attempted only when no move is in progress and MapHit returned true.
        if(!mbMove){
            if(hit)
                mpMap.CheckMove(miDir);
        }
        mbHit = hit;
    }
    /**
     * Ends a step after four calls, because miStep is compared as a float with 3.25 and 4 is the
     * first count that is not below it. The reset clears the pending offsets, the move flags and
     * the booked position.
     */
    public void Move(){

        miStep ++;

        if(miStep >= 4 * 0.8125f){
            miStep = 0;
            mfNextPosX = 0;
            mfNextPosY = 0;

            miNextLenX = 0;
            miNextLenY = 0;

            mbMapMove = false;
            mbMove = false;
            mfBookingPosX = -1;
            mfBookingPosY = -1;
        }
    }

    /**
     * Every sprite is 20 by 31 pixels, is drawn one pixel below its position, and is queued
     * through app.AddDrawData; nothing is drawn while disp is false.
     */
    public void Draw(){
        CreateImage();

        final int CHARA_WIDTH_HALF 		= 10;
        final int CHARA_HEIGHT_HALF 		= 16;




        if(disp){
            // The walk animation alternates between frames 0 and 1.
            if((miAnimCount) >= CHARA_ANIM_NUM){

                if(miAnimNum == 0)		miAnimNum = 1;
                else					miAnimNum = 0;
                miAnimCount = 0;
            }

            int     Steps = miDir;
            // Each direction has two 20-pixel-wide frames side by side: direction 3 on frame 1
            // reads from x = (3*2+1)*20 = 140.
            float         texX1 = (Steps * 2 + miAnimNum) * CHARA_WIDTH_HALF * 2;
            float         texY1 = 0;

            // When event flag 31 is set, the following sprite is drawn at history slot 9 using the
            // direction recorded there, so it trails the player by the length of the history.
            if(app.mpData.eventflg[31]){
                final float         stalkx = mHistory[9].posx;
                final float         stalky = mHistory[9].posy;
                final float         texx = (mHistory[9].Dir * 2 + miAnimNum) * CHARA_WIDTH_HALF * 2;

                app.AddDrawData(mpStalk,stalkx,stalky,texx,0,CHARA_WIDTH_HALF * 2,CHARA_HEIGHT_HALF * 2 - 1,3);
            }

            // The companion is drawn when flag 29 is set, or when flag 0 is set and flags 4 and 13
            // are both clear; in every other case only the player is drawn.
            if(app.mpData.eventflg[29] || (app.mpData.eventflg[0] && !app.mpData.eventflg[4] && !app.mpData.eventflg[13])){
                // The table offsets are scaled by 1.25: for direction 3 the companion sits at x−5
                // and y+(−4−1)×1.25 = y−6.25.
                float rolax = mfPosX + muki_tbl2[miDir][2] * 1.25f;
                float rolay = mfPosY + (muki_tbl2[miDir][3] + muki_tbl2[miDir][4]) * 1.25f;
                int rolapri = 3;
                // For directions 0 and 2 the player is queued before the companion, and for the
                // other directions the companion comes first; both use priority 3, so only the
                // queue order differs.
                if(miDir == 0 || miDir == 2){
                    app.AddDrawData(mpImage,mfPosX,mfPosY+1,texX1,texY1,CHARA_WIDTH_HALF * 2,CHARA_HEIGHT_HALF * 2 - 1,3);
                    app.AddDrawData(mpRora,rolax,rolay+1,texX1,texY1,CHARA_WIDTH_HALF * 2,CHARA_HEIGHT_HALF * 2 - 1,rolapri);
                }else{
                    app.AddDrawData(mpRora,rolax,rolay+1,texX1,texY1,CHARA_WIDTH_HALF * 2,CHARA_HEIGHT_HALF * 2 - 1,rolapri);
                    app.AddDrawData(mpImage,mfPosX,mfPosY+1,texX1,texY1,CHARA_WIDTH_HALF * 2,CHARA_HEIGHT_HALF * 2 - 1,3);
                }
            }else{
                // In this branch flag 29 is always clear, so the player is drawn alone.
                if(!app.mpData.eventflg[29]){
                    app.AddDrawData(mpImage,mfPosX,mfPosY+1,texX1,texY1,CHARA_WIDTH_HALF * 2,CHARA_HEIGHT_HALF * 2 - 1,3);
                }
            }
        }
    }


    // shifts the trail back one slot, offsetting every older entry by (x, y)
    public void UpDateHistory(float x,float newX,float y,float newY,int dir){


        // The shift runs from slot 9 down to slot 1, so each slot reads its neighbour before that
        // neighbour is overwritten; running it upward would copy slot 0 into every slot.
        mHistory[9].posx = mHistory[8].posx + x;
        mHistory[8].posx = mHistory[7].posx + x;
        mHistory[7].posx = mHistory[6].posx + x;
        mHistory[6].posx = mHistory[5].posx + x;
        mHistory[5].posx = mHistory[4].posx + x;
        mHistory[4].posx = mHistory[3].posx + x;
        mHistory[3].posx = mHistory[2].posx + x;
        mHistory[2].posx = mHistory[1].posx + x;
        mHistory[1].posx = mHistory[0].posx + x;
        mHistory[0].posx = newX;

        mHistory[9].posy = mHistory[8].posy + y;
        mHistory[8].posy = mHistory[7].posy + y;
        mHistory[7].posy = mHistory[6].posy + y;
        mHistory[6].posy = mHistory[5].posy + y;
        mHistory[5].posy = mHistory[4].posy + y;
        mHistory[4].posy = mHistory[3].posy + y;
        mHistory[3].posy = mHistory[2].posy + y;
        mHistory[2].posy = mHistory[1].posy + y;
        mHistory[1].posy = mHistory[0].posy + y;
        mHistory[0].posy = newY;

        // Recomputes each slot's fractional position from its screen offset to the player, at 0.1
        // of that offset: with mfPosX 160, posx 140 and mfPosNumX 5, posnumx is 5 − 20×0.1 = 3.
        for(int i = 0;i < 10;i++){
            final float tempx = mfPosX - mHistory[i].posx;
            final float tempy = mfPosY - mHistory[i].posy;
            mHistory[i].posnumx = mfPosNumX - tempx * 0.1f;
            mHistory[i].posnumy = mfPosNumY - tempy * 0.1f;
        }


        // Directions shift the same way but without any offset, and the new direction goes into
        // slot 0.
        mHistory[9].Dir = mHistory[8].Dir;
        mHistory[8].Dir = mHistory[7].Dir;
        mHistory[7].Dir = mHistory[6].Dir;
        mHistory[6].Dir = mHistory[5].Dir;
        mHistory[5].Dir = mHistory[4].Dir;
        mHistory[4].Dir = mHistory[3].Dir;
        mHistory[3].Dir = mHistory[2].Dir;
        mHistory[2].Dir = mHistory[1].Dir;

        mHistory[1].Dir = mHistory[0].Dir;

        mHistory[0].Dir = dir;
    }

    /**
     * Pushes the current direction into the six-slot list, dropping the oldest, before it is
     * replaced by newDir.
     */
    public void UpDateOldDir(int newDir){
        miOldDirArray[5] = miOldDirArray[4];
        miOldDirArray[4] = miOldDirArray[3];
        miOldDirArray[3] = miOldDirArray[2];
        miOldDirArray[2] = miOldDirArray[1];
        miOldDirArray[1] = miOldDirArray[0];
        miOldDirArray[0] = miDir;

        miDir = newDir;
    }

    /**
     * Clears only the screen positions and directions; posnumx and posnumy keep their previous
     * values.
     */
    public void ResetHistory(){
        for(int i = 0; i < mHistory.length;i++){
            mHistory[i].posx = 0;
            mHistory[i].posy = 0;
            mHistory[i].Dir = 0;
        }
    }

    /**
     * Turns a reference point into the sprite's top-left corner: (173, 139) becomes (160, 100).
     */
    public void SetPosFloat(float x,float y){
        mfPosX = x - 10.0f - 3.0f;
        mfPosY = y - 32.0f - 7.0f;
    }

    /**
     * Returns true when (px, py) lies strictly within 20 units of the player's map position scaled
     * by 1.25, or of the booked position.
     */
    boolean CheckHitPuppet(int px,int py){
        boolean hit = false;
        // With miMapPosX at 32 the scaled position is 40, so px 55 gives lx 15, which is inside
        // the box.
        float lx = px - miMapPosX * 1.25f;
        float ly = py - miMapPosY * 1.25f;
        if(lx > -20.0f && lx < 20.0f && ly > -20.0f && ly < 20.0f){
            hit = true;
        }else if(mfBookingPosX != -1 && mfBookingPosY != -1){
            // also test the tile the player is about to move onto
            lx = px - mfBookingPosX;
            // The booked position is compared without the 1.25 scale.
            ly = py - mfBookingPosY;
            if(lx > -20.0f && lx < 20.0f && ly > -20.0f && ly < 20.0f){
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Returns a new vector on each call, so changing it does not move the player.
     */
    public SLVec2 getPos(){
        SLVec2 ret = new SLVec2();
        ret.x = mfPosNumX;
        ret.y = mfPosNumY;
        return ret;
    }

    /**
     * Places the player with no movement history: the old position equals the new one, the display
     * is reset to (110, 97), and posbuf rows 0 to 4 are filled with the same entry.
     */
    public void set(int x,int y,int muki){
        this.x = x;
        this.y = y;
        this.muki = muki;
        old_x = x;
        old_y = y;
        disp_x = 110;
        disp_y = 97;
        // Row 5 is left with its previous contents.
        for(int i = 0;i < 5;i++){
            posbuf[i][0] = x;
            posbuf[i][1] = y;
            posbuf[i][2] = muki;
        }
    }

    /**
     * Box test against the integer x/y that Control copies each frame; offsets of ±16 or more do
     * not count as a hit.
     */
    public boolean checkCollision(int px,int py){
        int lx = px - x;
        int ly = py - y;
        return lx > -16 && lx < 16 && ly > -16 && ly < 16;
    }

    public int allCollision(int x,int y){
        return 0;
    }

    public void setPosbuf(){
        // Runs from row 5 down to row 1 so that each row is copied before it is overwritten.
        for(int i = 5;i >= 1;i--){
            posbuf[i][0] = posbuf[i - 1][0];
            posbuf[i][1] = posbuf[i - 1][1];
            posbuf[i][2] = posbuf[i - 1][2];
        }
        posbuf[0][0] = x;
        posbuf[0][1] = y;
        posbuf[0][2] = muki;
    }

    /**
     * The integer map position is the truncated product with 16: 2.5 gives 40.
     */
    public void setPos(float x,float y){
        mfPosNumX = x;
        mfPosNumY = y;
        miMapPosX = (int)(mfPosNumX * 16.0f);
        miMapPosY = (int)(mfPosNumY * 16.0f);
        // Reads the current map through APP.mpMap() and not through the mpMap field; the world-map
        // position is updated only while map 0 is current.
        if(APP.mpMap().miCurrentMap == 0){
            miWmPosX = miMapPosX;
            miWmPosY = miMapPosY;
        }
    }

    public void addPos(float x,float y){
        mfPosNumX += x;
        mfPosNumY += y;
        miMapPosX = (int)(mfPosNumX * 16.0f);
        miMapPosY = (int)(mfPosNumY * 16.0f);
        if(APP.mpMap().miCurrentMap == 0){
            miWmPosX = miMapPosX;
            miWmPosY = miMapPosY;
        }
    }

    /**
     * The inverse of setPos: a map position of 40 gives a fractional position of 2.5, and the
     * world-map position is updated only while map 0 is current.
     */
    public void setPosByMap(int x,int y){
        miMapPosX = x;
        miMapPosY = y;
        mfPosNumX = x / 16.0f;
        mfPosNumY = y / 16.0f;
        if(APP.mpMap().miCurrentMap == 0){
            miWmPosX = miMapPosX;
            miWmPosY = miMapPosY;
        }
    }

    // maps a sub-map to the map whose entrance lies on the world map, then takes that entrance's position
    public void setWmPos(int mapnum){
        switch(mapnum){
            case 2:
            case 3:
            case 4:
            case 34:
                mapnum = 1;
                break;
            case 10:
            case 11:
                mapnum = 9;
                break;
            case 14:
                mapnum = 13;
                break;
            case 16:
                mapnum = 15;
                break;
            case 18:
                mapnum = 17;
                break;
            case 20:
                mapnum = 19;
                break;
            case 23:
            case 24:
            case 25:
                mapnum = 7;
                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                mapnum = 26;
                break;
            default:
                break;
        }
        // The loop has no break, so if several links of map 0 lead to the same map the last one
        // wins; if none match, the world-map position is left unchanged.
        for(int i = 0;i < APP.mpData().map[0].link_cnt;i++){
            if(APP.mpData().map[0].link[i].next == mapnum){
                miWmPosX = APP.mpData().map[0].link[i].x;
                miWmPosY = APP.mpData().map[0].link[i].y;
            }
        }
    }

    /**
     * Fills slots 1 to 9 with separate copies of slot 0, so the whole trail starts at one point
     * without the slots sharing an object.
     */
    public void initHistory(){
        for(int i = 1;i < mHistory.length;i++){
            mHistory[i] = new MoveHistory(mHistory[0]);
        }
    }

    /**
     * One trail entry: a screen position, the matching fractional position, and a direction.
     */
    static class MoveHistory implements Cloneable{

        public MoveHistory(){;}
        /**
         * Copies every field, so the new entry is independent of v.
         */
        public MoveHistory(final MoveHistory v){

            this.posx = v.posx;
            this.posy = v.posy;
            this.posnumx = v.posnumx;
            this.posnumy = v.posnumy;
            this.Dir = v.Dir;
        }
        public float posx;
        public float posy;
        public float posnumx;
        public float posnumy;
        public int      Dir;
    }
}
