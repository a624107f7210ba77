/*
 * Holds the UI layout sizes, positions and debug/mode switches as public mutable fields, all
 * written by valiableInit. valiableInit takes the display height and resets the mode and debug
 * flags. It then derives window, button and margin sizes inside a frame 320 units wide and 480
 * tall. The key, command, stage positions and BACK_Y are also offset by the display height. Many
 * fields are computed from fields assigned earlier in the same call, so the assignment order
 * matters. Readers need valiableInit to have run first, because until then floats are zero and the
 * SLVec2 array slots are null.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class Dq1Variable {
// 使用UIのサイズ
    public float USE_UI_WIDTH;
    public float USE_UI_HEIGHT;
// 表示位置（Y位置調整）
    public float DISP_Y;
// メイン描画エリアの高さ
    public float DISP_HEIGHT;
    // 使用言語設定
    public int LANGAUGE;


    // マップでの移動ボタン表示形式
    public boolean MOVE_TYPE;

    public boolean MOVE_TEST;
// コマンドカーソルのマージン
    public float CMD_MARGIN_Y;
// コマンドビューのサイズ
    public float CMD_VIEW_W;
    public float CMD_VIEW_H;
// 戻るビューのサイズ
    public float BACK_VIEW_W;
    public float BACK_VIEW_H;
// 足元ビューのサイズ
    public float MAP_VIEW_W;
    public float MAP_VIEW_H;
    public float MAP_OFSY;
// キーUIサイズ
    public float KEY_SIZE_DEFAULT;

    // 主人公の移動速度のデフォルト値
    public float MOV_DEF_SPE;
    // 名詞タイプ
    public int NOUNTYPE;

    // マップコマンド UI
    public float CMD_ARROW_OFS;
    public float CMD_EQUIP_OFS;
    public float MAP_CMD_CHAR_H;
    public float MAP_CMD_CHAR_W;
    public float MAP_CMD_CHAR_MARGIN;
    public float MAP_CMD_CHAR_OFS_Y;
    public float MAP_CMD_CHAR_OFS_X;
    public float MAP_CMD_BAG_H;
    public float MAP_CMD_CHAR_WINDOW_H;
    public float MAP_CMD_CHAR_WINDOW_W;
    public float MAP_CMD_WINDOW_X;
    public float MAP_CMD_X;
    public float MAP_CMD_Y;
    public float MAP_CMD_Y2;
    public float MAP_CMD_WINDOW_W;
    public float MAP_CMD_WINDOW_H;
    public float MAP_CMD_WINDOW_H2;
    public float MAP_CMD_WINDOW_Y;
    public float MAP_CMD_WINDOW_Y2;
    public float MAP_CMD_SEL_WINDOW_Y;
    public float MAP_CMD_H;
    public float MAP_CMD_MARGIN_W;
    public float MAP_CMD_MARGIN_H;
    public float MAP_CMD_MARGIN_H2;
    public float MAP_CMD_WIDTH;
    public float MAP_CMD_WIDTH2;
    public float MAP_CMD_WIDTH3;
    public float MAP_CMD_X3;
    public float MAP_CMD_W_S;
    public float T_UI_WIDTH;

    public float SEL_CMD_X;
    public float SEL_CMD_Y;
    public float SEL_CMD_H;
    public float MES_CMD_WINDOW_H;

    public float BATTLE_CMD_X;
    public float BATTLE_CMD_X2;
    public float BATTLE_CMD_Y;
    public float BATTLE_CMD_WINDOW_H;
    public float BATTLE_CMD_WINDOW_H2;
    public float BATTLE_CMD_WINDOW_Y;
    public float BATTLE_CMD_WINDOW_Y2;
    public float BATTLE_CMD_WIDTH;
    public float BATTLE_CMD_WIDTH2;
    public float BATTLE_CMD_H;
    public float BATTLE_CMD_H2;
    public float BATTLE_CMD_MARGIN_W;
    public float BATTLE_CMD_MARGIN_H;
    public float TACTICS_CMD_WINDOW_Y;
    public float TACTICS_CMD_WINDOW_H;

    public float WINDOW_NMES_LINE_H;

    public float WINDOW_HP_CMD_W;
    public float WINDOW_HP_CMD_MARGIN;
    public float WINDOW_HP_CMD_H;
    public float WINDOW_HP_CMD_H2;

    public float PARTY_CONTROL_CMD_W;
    public float PARTY_CONTROL_CMD_H;

    public float PARTY_CONTROL2_CMD_W;
    public float PARTY_CONTROL2_CMD_H;
    // コマンド画像用UI表示サイズ
    public float MAINUI_W;

    // コマンド画像用UIウィンドウ表示サイズ
    public float DATAUI_H;
    public float DATAUI_H_ADD;
    public float DATAUI_W;

    // 見出し
    public float BACK_Y;
    public float BACK_W;
    public float BACK_H;
    public float BACK_H2;
    public float TSUYOSA_X1;
    public float TSUYOSA_X2;
    public float TSUYOSA_X3;
    public float TSUYOSA_Y1;
    public float TSUYOSA_Y2;
    public float TSUYOSA_Y3;
    public float TSUYOSA_Y4;
    public float TSUYOSA_Y5;
    public float PAGETEXT_X;
    public float PAGETEXT_Y;
    public float SAKUSEN_X;
    public float SAKUSEN_Y;
    public float SAKUSEN_M_Y;

    public float JUMONUI_Y;
    public float JUMONUI_MERGIN_H;

    // はい　いいえ
    public float KETTEI_Y;
    public float KETTEI_W;
    public float KETTEI_H;

    // 所持金枠
    public float WINDOW_GOLD_W, WINDOW_GOLD_H;
    public float STG_BACK_H;

    public float KEY_X;
    /**
     * Four key positions; entries 1 and 3 are built identically, so both indices give the same
     * point.
     */
    public SLVec2[] KEY_POS = new SLVec2[4];
    /**
     * Three scale steps (0.35, 0.45, 0.65), indexed separately from the four KEY_POS entries.
     */
    public float[] KEY_SIZE = new float[3];
    public SLVec2[] COM_UI_POS = new SLVec2[4];
    public SLVec2[] STG_POS = new SLVec2[4];
    /**
     * Three scale steps (0.1, 0.25, 0.35) for the stage drawing.
     */
    public float[] STG_SCALE = new float[3];
    public SLVec2[] STG_POS2 = new SLVec2[4];

    public boolean LIGHT_MODE;
    public boolean WALLHACK_MODE;
    public boolean PEACEFUL_MODE;
    public boolean ENC_DRAW;
    // デバッグのフラグ群
    public boolean[] DEBUG_FLG = new boolean[5];
    public boolean CHECK_EVENT_EX;
    public int CNT_VALUE;

    public boolean COLLISION_DRAW;
    // UI関連初期化
    public void valiableInit(float disp_h) {
        // 暗視モード
        LIGHT_MODE = false;
        WALLHACK_MODE = false;
        PEACEFUL_MODE = false;
        ENC_DRAW = false;
        // 主人公の移動速度のデフォルト値
        MOV_DEF_SPE = 0.5f;
        // Loops over DEBUG_FLG.length, so every slot is cleared whatever the array size.
        for (int i = 0; i < DEBUG_FLG.length; i++) {
            DEBUG_FLG[i] = false;
        }
        CHECK_EVENT_EX = true;
        COLLISION_DRAW = false;
        CNT_VALUE = 2;
        MOVE_TYPE = true; // マップでの移動ボタン表示形式
        MOVE_TEST = true;
        NOUNTYPE = 0;
        DISP_HEIGHT = disp_h;
        // DISP_Y is the height beyond the 480-unit layout: disp_h 560 gives 80, 480 gives 0, and a
        // shorter display gives a negative value that moves the offset positions up.
        DISP_Y = DISP_HEIGHT - 480;
        // コマンドビューのサイズ
        CMD_VIEW_W = 54;
        CMD_VIEW_H = 54;
        // 戻るビューのサイズ
        BACK_VIEW_W = 100;
        BACK_VIEW_H = 30;
        // 足元ビューのサイズ
        MAP_VIEW_W = 54;
        MAP_VIEW_H = 54;

        // マップコマンド UI
        CMD_ARROW_OFS = 54;
        CMD_EQUIP_OFS = 44;
        // Both derive from CMD_ARROW_OFS (54-8=46, 54-18=36), so changing that offset resizes the
        // character rows and bag area.
        MAP_CMD_CHAR_H = CMD_ARROW_OFS - 8;
        MAP_CMD_CHAR_W = 86;
        MAP_CMD_CHAR_MARGIN = 4;
        MAP_CMD_CHAR_OFS_Y = 8;
        MAP_CMD_CHAR_OFS_X = 6;
        MAP_CMD_BAG_H = CMD_ARROW_OFS - 18;
        // Width 86+2*6=98; height is four rows of 46 plus bag 36 plus padding 16 and margins 16,
        // giving 252.
        MAP_CMD_CHAR_WINDOW_W = MAP_CMD_CHAR_W + MAP_CMD_CHAR_OFS_X * 2;
        MAP_CMD_CHAR_WINDOW_H = MAP_CMD_CHAR_H * 4 + MAP_CMD_BAG_H + MAP_CMD_CHAR_OFS_Y * 2 + MAP_CMD_CHAR_MARGIN * 4;
        // The command window starts 3 units inside the character window's right edge (98-3=95), so
        // the two overlap; its width is 320-95=225.
        MAP_CMD_WINDOW_X = MAP_CMD_CHAR_WINDOW_W - 3;
        MAP_CMD_WINDOW_W = 320 - MAP_CMD_WINDOW_X;
        MAP_CMD_WIDTH2 = 154;
        MAP_CMD_WIDTH3 = 138;
        MAP_CMD_WIDTH = 200;
        // Centres a row inside the 225-wide window: (225-200)/2=12.5 and (225-138)/2=43.5, so
        // results can be fractional.
        MAP_CMD_X = (MAP_CMD_WINDOW_W - MAP_CMD_WIDTH) / 2;
        MAP_CMD_X3 = (MAP_CMD_WINDOW_W - MAP_CMD_WIDTH3) / 2;
        MAP_CMD_Y = 18;
        MAP_CMD_Y2 = 10;
        MAP_CMD_H = 30;
        MAP_CMD_MARGIN_W = 10;
        MAP_CMD_MARGIN_H = 10;
        MAP_CMD_MARGIN_H2 = 6;

        // Two rows of 30, one 10 gap and 18 of padding top and bottom give 106.
        MAP_CMD_WINDOW_H = MAP_CMD_H * 2 + MAP_CMD_MARGIN_H + MAP_CMD_Y * 2;
        MAP_CMD_WINDOW_H2 = MAP_CMD_CHAR_WINDOW_H;
        // Anchored to the bottom of the 480 frame above the back view, without DISP_Y:
        // 480-106-30=344 and 480-252-30=198.
        MAP_CMD_WINDOW_Y = 480 - MAP_CMD_WINDOW_H - BACK_VIEW_H;
        MAP_CMD_WINDOW_Y2 = 480 - MAP_CMD_WINDOW_H2 - BACK_VIEW_H;

        // One command row below the window top: 344+30=374.
        MAP_CMD_SEL_WINDOW_Y = MAP_CMD_WINDOW_Y + MAP_CMD_H;
        // Splits the 200 width into two columns around a 10 gap: (200-10)/2=95;
        // PARTY_CONTROL2_CMD_W repeats this formula.
        MAP_CMD_W_S = (MAP_CMD_WIDTH - MAP_CMD_MARGIN_W) / 2;
        T_UI_WIDTH = 260;
        SEL_CMD_X = MAP_CMD_X;
        SEL_CMD_Y = 25;
        SEL_CMD_H = MAP_CMD_H;
        MES_CMD_WINDOW_H = 100;

        BATTLE_CMD_WINDOW_H = 96;
        BATTLE_CMD_WINDOW_H2 = 144;
        BATTLE_CMD_WIDTH = 210;
        BATTLE_CMD_WIDTH2 = 270;
        BATTLE_CMD_H = 30;
        BATTLE_CMD_H2 = MAP_CMD_H + 6;
        BATTLE_CMD_MARGIN_W = MAP_CMD_MARGIN_W;
        BATTLE_CMD_MARGIN_H = 6;
        // Centres the battle rows in 320: (320-210)/2=55 and (320-270)/2=25.
        BATTLE_CMD_X = (320 - BATTLE_CMD_WIDTH) / 2;
        BATTLE_CMD_X2 = (320 - BATTLE_CMD_WIDTH2) / 2;
        BATTLE_CMD_Y = 14;

        // Same bottom anchoring as the map windows: 480-96-30=354 and 480-144-30=306.
        BATTLE_CMD_WINDOW_Y = 480 - BATTLE_CMD_WINDOW_H - BACK_VIEW_H;
        BATTLE_CMD_WINDOW_Y2 = 480 - BATTLE_CMD_WINDOW_H2 - BACK_VIEW_H;

        // Three character rows instead of four: 138+36+16+12=202, placed at 480-202-30=248.
        TACTICS_CMD_WINDOW_H = MAP_CMD_CHAR_H * 3 + MAP_CMD_BAG_H + (MAP_CMD_CHAR_OFS_Y * 2) + (MAP_CMD_CHAR_MARGIN * 3);
        TACTICS_CMD_WINDOW_Y = 480 - TACTICS_CMD_WINDOW_H - BACK_VIEW_H;

        WINDOW_NMES_LINE_H = 25;

        WINDOW_HP_CMD_H = 80;
        WINDOW_HP_CMD_H2 = 65;
        WINDOW_HP_CMD_W = 62;
        WINDOW_HP_CMD_MARGIN = 4;

        PARTY_CONTROL_CMD_W = 64;
        PARTY_CONTROL_CMD_H = 64;
        PARTY_CONTROL2_CMD_W = (MAP_CMD_WIDTH - MAP_CMD_MARGIN_W) / 2;
        PARTY_CONTROL2_CMD_H = MAP_CMD_H;

        // コマンド画像用UI表示サイズ
        MAINUI_W = MAP_CMD_WIDTH3;
        // コマンド画像用UIウィンドウ表示サイズ
        DATAUI_H_ADD = 15;
        DATAUI_W = MAP_CMD_CHAR_WINDOW_W;
        // One character row plus padding plus the extra 15: 46+16+15=77; DATAUI_W matches the 98
        // character window.
        DATAUI_H = MAP_CMD_CHAR_H + (MAP_CMD_CHAR_OFS_Y * 2) + DATAUI_H_ADD;
        CMD_MARGIN_Y = 5;

        // 見出し
        BACK_W = 320 - DATAUI_W;
        BACK_H = MAP_CMD_WINDOW_H;
        BACK_H2 = 220 + CMD_MARGIN_Y;

        TSUYOSA_X1 = 10;
        TSUYOSA_Y1 = 20;
        // 20 units in from BACK_W's right edge: 202.
        TSUYOSA_X2 = BACK_W - 20;
        TSUYOSA_Y2 = 0;
        TSUYOSA_X3 = 40;
        TSUYOSA_Y3 = TSUYOSA_Y1;
        TSUYOSA_Y4 = 30;
        TSUYOSA_Y5 = 90;

        PAGETEXT_X = BACK_W / 2;
        // 25 units above the bottom of BACK_H2: 225-25=200.
        PAGETEXT_Y = BACK_H2 - (20 + CMD_MARGIN_Y);

        SAKUSEN_X = BACK_W / 2;;
        SAKUSEN_Y = 40;
        SAKUSEN_M_Y = 10;

        // Copies MAINUI_W (138) and BATTLE_CMD_H (30), so this must stay after both are set.
        USE_UI_WIDTH = MAINUI_W;
        USE_UI_HEIGHT = BATTLE_CMD_H;

        // Uses the real DISP_HEIGHT rather than 480: disp_h 480 gives 344, equal to
        // MAP_CMD_WINDOW_Y, while 560 gives 424.
        BACK_Y = DISP_HEIGHT - BACK_VIEW_H - BACK_H;

        JUMONUI_Y = 8;
        JUMONUI_MERGIN_H = 5;

        KETTEI_Y = 40;
        KETTEI_W = 110;
        KETTEI_H = 30;
        WINDOW_GOLD_W = 110;
        WINDOW_GOLD_H = 26;
        STG_BACK_H = 131;
        KEY_X = 22;
        // count is reset before each array so every fill starts at slot 0; each fill writes
        // exactly its array's length, and one more write would throw
        // ArrayIndexOutOfBoundsException.
        int count;
        count = 0;
        // Adding DISP_Y keeps the keys at the same distance from the bottom on taller displays.
        KEY_POS[count++] = new SLVec2(80, 380 + DISP_Y);
        KEY_POS[count++] = new SLVec2(160, 380 + DISP_Y);
        KEY_POS[count++] = new SLVec2(240, 380 + DISP_Y);
        KEY_POS[count++] = new SLVec2(160, 380 + DISP_Y);

        KEY_SIZE_DEFAULT = 1.0f;

        count = 0;
        KEY_SIZE[count++] = 0.35f;
        KEY_SIZE[count++] = 0.45f;
        KEY_SIZE[count++] = 0.65f;

        count = 0;
        // The first pair sits at x 251 and the second at x 11, all on the same shifted row.
        COM_UI_POS[count++] = new SLVec2(251, 299 + DISP_Y);
        COM_UI_POS[count++] = new SLVec2(251, 299 + DISP_Y);
        COM_UI_POS[count++] = new SLVec2(11, 299 + DISP_Y);
        COM_UI_POS[count++] = new SLVec2(11, 299 + DISP_Y);

        count = 0;
        STG_POS[count++] = new SLVec2(50, 65+ DISP_Y);
        // x values follow BACK_W: 222/2=111 for the middle and 222-50=172 for the right entry.
        STG_POS[count++] = new SLVec2(BACK_W / 2, 65+ DISP_Y);
        STG_POS[count++] = new SLVec2(BACK_W - 50, 65+ DISP_Y);
        STG_POS[count++] = new SLVec2(BACK_W / 2, 65+ DISP_Y);

        count = 0;
        STG_SCALE[count++] = 0.1f;
        STG_SCALE[count++] = 0.25f;
        STG_SCALE[count++] = 0.35f;

        count = 0;
        // Like the other position arrays, y is shifted by DISP_Y.
        STG_POS2[count++] = new SLVec2(42, DISP_Y + 80);
        STG_POS2[count++] = new SLVec2(42, DISP_Y + 80);
        STG_POS2[count++] = new SLVec2(212, DISP_Y + 80);
        STG_POS2[count++] = new SLVec2(212, DISP_Y + 80);

    }

}
