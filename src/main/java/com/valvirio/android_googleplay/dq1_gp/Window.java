/*
 * Holds shop-type and storage-limit constants together with the item-use logic for the field menu.
 * useItem reads the item in a player inventory slot, applies its effect to the player, map and
 * character state reached through APP, and reports the outcome in a three-int array. The key item
 * hands off to useKey, which looks for a door in front of the character.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class Window 
{
    /**
     * Shop types are multiples of 0x1000, for example SHOP_KAGI = 0x3000; the multipliers do not
     * follow declaration order.
     */
    public static final int SHOP_BUKI = 0x1000 * 0x00;
    public static final int SHOP_DOUGU = 0x1000 * 0x01;
    public static final int SHOP_AZUKARI = 0x1000 * 0x02;
    public static final int SHOP_SEISUI = 0x1000 * 0x04;
    public static final int SHOP_KAGI = 0x1000 * 0x03;
    public static final int SHOP_YADO = 0x1000 * 0x05;
    public static final int SHOP_KING = 0x1000 * 0x07;
    public static final int SHOP_MAX = 0x1000 * 0x06;
    public static final int AZUKARI_ITEM_MAX = 99;
    public static final int AZUKARI_GOLD_MAX = 99000;

    public static void fillRect(int x, int y, int wx, int wy){
    }
    public static void drawLine(int x1, int y1, int x2, int y2){
    }
    public static void draw(int wx, int wy, boolean flg){
    }
    public static void draw(int x, int y, int wx, int wy, boolean flg){
    }
    public static void setColor(int r, int g, int b){
    }
    public static void setBaseColor(boolean flg){
    }
    public static void drawBar(int x, int y){
    }
    public static void drawGold(boolean flg){
    }
    public static void drawVolume(boolean flg){
    }

    public static void drawSpeed(boolean flg){
    }

    /**
     * ret[0] and ret[1] receive result codes for the caller. ret[2] receives either the used item
     * id (items 21 and 32) or a door index (item 22), and -1 otherwise.
     */
    public static void useItem( int cur, Message mpMessage, int[] ret, Dq1 app )
    {
        // The low byte of the slot is the item id; bit 8 (0x100) of the same slot marks it as
        // equipped and is tested for items 20, 35, 33 and 34.
        int item = APP.mpPlayerData().item[cur] & 0xFF;
        // These defaults remain for ids with no branch below, and for item 30, whose branch is
        // empty.
        ret[0] = 0;
        ret[1] = 4;
        ret[2] = -1; 

        if( item == 18 )
        {
            ret[0] = 1;
            ret[1] = 13;
            // Heals a random 20–35, consumes the item and puts the new hp into numeric word 0;
            // ret[1] becomes 45 when hp ends at maxhp.
            APP.mpPlayerData().addHp( SLFunc.GetRand( 20, 35 ) );
            APP.mpPlayerData().delItem( cur, true );
            mpMessage.setNumWord( 0, APP.mpPlayerData().hp );
            if( APP.mpPlayerData().hp == APP.mpPlayerData().maxhp )ret[1] = 45;
        }
        else if( item == 19 )
        {
            // Works only when bit 0 of the current map's type is set; there it sets lemira_cnt to
            // 1 << 10 = 1024 and consumes the item.
            if( (GameData.maptbl[APP.mpMap().miCurrentMap].type & (1<<0)) != 0 )
            {
                ret[0] = 14;
                ret[1] = -1;
                APP.mpPlayerData().lemira_cnt = 1 << 10;
                APP.mpPlayerData().delItem( cur, true );
            }
            else
            {
                ret[0] = 1;
                ret[1] = 6;
            }
        }
        else if( (item == 20) || (item == 35) )
        {
            ret[1] = -1;
            // Acts as a toggle: an equipped item is removed (3), an item of the same kind already
            // worn elsewhere gives 43, and otherwise this slot is equipped (2).
            if( (APP.mpPlayerData().item[cur] & (1<<8)) != 0 )
            {
                ret[0] = 3;
                APP.mpPlayerData().removeSoubiItem( item );
            }
            else if( APP.mpPlayerData().checkSoubiItem( item ) )
            {
                ret[0] = 43;
            }
            else
            {
                ret[0] = 2;
                APP.mpPlayerData().equipSoubiItem( cur );
            }
            app.mpCommand.lastuse = -1;
        }
        else if( item == 21 )
        {
            ret[0] = 15;
            // Bit 2 of the map type decides whether the item is consumed with its id passed back
            // in ret[2], or refused with ret[1] = 16.
            if( (GameData.maptbl[APP.mpMap().miCurrentMap].type & (1<<2)) != 0 )
            {
                ret[1] = -1;
                ret[2] = item;
                APP.mpPlayerData().delItem( cur, true );
            }
            else
            {
                ret[1] = 16;
            }
        }
        else if( item == 22 )
        {
            ret[1] = -1;
            // ret[2] gets the door index, or -1 when there is no key or no door in front.
            ret[2] = useKey( cur, app );
            if( ret[2] >= 0 )
            {
                ret[0] = 1;
            }
            else
            {
                ret[0] = 17;
            }
        }
        else if( item == 23 )
        {
            ret[0] = 18;
            ret[1] = -1;
            // The item is consumed on any map, but seisui_cnt is set to 1 << 7 = 128 only on map
            // 0.
            if( APP.mpMap().miCurrentMap == 0 )APP.mpPlayerData().seisui_cnt = 1 << 7;
            APP.mpPlayerData().delItem( cur, true );
        }
        else if( item == 26 )
        {
            ret[0] = 20;
            ret[1] = 5;
        }
        else if( item == 27 )
        {
            ret[0] = 21;
            int n = 1;
            if( n >= 0 )ret[1] = -1;
            else ret[1] = 6;
        }
        else if( item == 28 )
        {
            ret[0] = 22;
            ret[1] = 4;
        }
        else if( item == 29 )
        {
            ret[0] = 23;
            ret[1] = 4;
        }
        else if( item == 30 )
        {
        }
        else if( item == 31 )
        {
            ret[0] = 24;
            ret[1] = 25;
        }
        else if( item == 32 )
        {
            ret[0] = 26;
            // Succeeds only on map 0 at position (69*16, 53*16) = (1104, 848); otherwise ret[1] is
            // 6.
            if( (APP.mpMap().miCurrentMap != 0) || (APP.mpChara().miMapPosX != (69*16)) || (APP.mpChara().miMapPosY != (53*16)) )
            {
                ret[1] = 6;
            }
            else
            {
                ret[1] = -1;
                ret[2] = item;
            }
        }
        else if( (item == 33) || (item == 34) )
        {
            // Items 33 and 34 can be equipped but not removed here: an equipped slot only gives
            // 12, and equipping one also sets noroi.
            if( (APP.mpPlayerData().item[cur] & (1<<8)) != 0 )
            {
                ret[0] = 12;
                ret[1] = -1;
            }
            else if( APP.mpPlayerData().checkSoubiItem( item ) )
            {
                ret[0] = 43;
                ret[1] = -1;
                app.mpCommand.lastuse = -1;
            }
            else
            {
                ret[0] = 28;
                ret[1] = 27;
                APP.mpPlayerData().equipSoubiItem( cur );
                APP.mpPlayerData().noroi = true;
                app.mpCommand.lastuse = -1;
            }
        }
        else if( item == 36 )
        {
            ret[0] = 1;
            ret[1] = 29;
            // Stat items 36 to 40 each add to one stat: random 1–3, 3–5, 4–6 or 1–3, or a fixed 4
            // to minomamori. Each puts the amount into numeric word 0 (not item 40) and is
            // consumed.
            int n = SLFunc.GetRand( 1, 3 );
            mpMessage.setNumWord( 0, n );
            APP.mpPlayerData().subayasa += n;
            APP.mpPlayerData().delItem( cur, true );
        }
        else if( item == 37 )
        {
            ret[0] = 1;
            ret[1] = 30;
            int n = SLFunc.GetRand( 3, 5 );
            mpMessage.setNumWord( 0, n );
            APP.mpPlayerData().maxmp += n;
            APP.mpPlayerData().delItem( cur, true );
        }
        else if( item == 38 )
        {
            ret[0] = 1;
            ret[1] = 31;
            int n = SLFunc.GetRand( 4, 6 );
            mpMessage.setNumWord( 0, n );
            APP.mpPlayerData().maxhp += n;
            APP.mpPlayerData().delItem( cur, true );
        }
        else if( item == 39 )
        {
            ret[0] = 1;
            ret[1] = 32;
            int n = SLFunc.GetRand( 1, 3 );
            mpMessage.setNumWord( 0, n );
            APP.mpPlayerData().tikara += n;
            APP.mpPlayerData().delItem( cur, true );
        }
        else if( item == 40 )
        {
            ret[0] = 1;
            ret[1] = 33;
            APP.mpPlayerData().minomamori += 4;
            APP.mpPlayerData().delItem( cur, true );
        }
    }

    /**
     * Returns the index of the first door of the current map that collides with the point just
     * ahead of the character, consuming the item in slot cur. It returns -1 when item 22 is absent
     * or no door matches.
     */
    public static int useKey( int cur, Dq1 app )
    {
        app.checkKagi();

        if( !APP.mpPlayerData().checkItem( 22 ) )
        {
            return -1;
        }
        else
        {
            // The map position is scaled by 1.25 and moved 8 in the facing direction; for example,
            // x = 160 facing direction 1 gives 200 + 8 = 208. Direction 0 adds to y, 2 subtracts
            // from x, and any other value subtracts from y.
            int posx = (int)(APP.mpChara().miMapPosX * 1.25f);
            int posy = (int)(APP.mpChara().miMapPosY * 1.25f);
            if( APP.mpChara().miDir == 0 )
            {
                posy += 8;
            }
            else if( APP.mpChara().miDir == 1 )
            {
                posx += 8;
            }
            else if( APP.mpChara().miDir == 2 )
            {
                posx -= 8;
            }
            else
            {
                posy -= 8;
            }

            for( int i=0; i<APP.mpData().map[APP.mpMap().miCurrentMap].door_cnt; i++ )
            {
                if( APP.mpData().checkCollisionDoor( APP.mpData().map[APP.mpMap().miCurrentMap].door[i], posx, posy ) )
                {

                    APP.mpPlayerData().delItem( cur, true );
                    return i;
                }
            }

            return -1;
        }
    }
}
