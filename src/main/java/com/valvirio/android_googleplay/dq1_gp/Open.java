/*
 * Runs the opening screen as a state machine that the caller steps once per frame through sync(),
 * with proc[0] as the main state and proc[1] and proc[2] as sub-steps. The states cover the
 * save-slot scan, the top menu, the file list, creating a file (name entry, speed page, volume
 * page), deleting a file, the license page and the closing mask fade. Each screen is rebuilt
 * rather than updated: setBackSize releases every mpUi slot and recreates the panel mpBackUi, the
 * draw methods refill the slots, and checkSelect turns a touched slot into miSelect for the next
 * sync. setApp must come before set(), and set() builds the base views through initUi only the
 * first time. sync returns 1 while running, 0 once the closing fade has finished, and 2 to leave
 * with no fade.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;

public class Open {
    /**
     * Number of mpUi slots. The largest index any draw method writes is 16 (drawNeiro's labels),
     * and file rows use 10 to 15, so the size must stay above 16.
     */
    public static final int OPEN_UI = 20;

    /**
     * Heading indices for GetTitleStr. drawLog adds miMode to T_STR_BOUKEN, so modes 0, 1 and 2
     * pick BOUKEN, TUKURU and DELETE; the first three values must stay consecutive.
     */
    private static class title_num {
        public static final int T_STR_BOUKEN = 0;
        public static final int T_STR_TUKURU = 1;
        public static final int T_STR_DELETE = 2;
        public static final int T_STR_UTSUSU = 3;
        public static final int T_STR_BATTLE = 4;
        public static final int T_STR_NEIRO = 5;
        public static final int T_STR_THUDAN = 6;
        public static final int T_STR_AUTO = 7;
        public static final int T_STR_OTOKO = 8;
        public static final int T_STR_ONNA = 9;
        public static final int T_STR_SPEED = 10;
        public static final int T_STR_HAYAI = 11;
        public static final int T_STR_OSOI = 12;
        public static final int T_STR_LICENSE = 13;
    };
    private static final int TYTLE_LOG = 2;
    /**
     * menutype is always set to this value, and it is also the row index 4 into open_cmd_tbl, so
     * changing it means changing that table too.
     */
    private static final int TYTLE_MENU = 4;
    private static final int TYTLE_LICENSE = 5;
    private static final int TYTLE_OFFICIAL = 6;

    private static class sizetype {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_LARGE = 1;
        public static final int TYPE_SETTING = 2;
        public static final int TYPE_UPPER = 3;
        public static final int TYPE_SETTING2 = 4;
        public static final int TYPE_LICENSE = 5;
    };

    /**
     * Indexed by the title_num values. GetTitleStr reads only entry 13 (T_STR_LICENSE) from here;
     * every other heading it returns comes from gamedata text.
     */
    private static final String[] titleStr = {
        "",
        "冒険の書をつくる",
        "冒険の書を消す",
        "冒険の書を移す",
        "バトルメッセージのはやさ",
        "たびのねいろ",
        "中断した冒険をする",
        "オートセーブから再開する",
        "",
        "",
        "ひょうじそくど",
        "",
        "",
        "Copyright (c) 2002-2008 Xiph.org Foundation\n"+
            "\n"+
            "Redistribution and use in source and binary forms, with or without\n"+
            "modification, are permitted provided that the following conditions\n"+
            "are met:\n"+
            "\n"+
            "- Redistributions of source code must retain the above copyright\n"+
            "notice, this list of conditions and the following disclaimer.\n"+
            "\n"+
            "- Redistributions in binary form must reproduce the above copyright\n"+
            "notice, this list of conditions and the following disclaimer in the\n"+
            "documentation and/or other materials provided with the distribution.\n"+
            "\n"+
            "- Neither the name of the Xiph.org Foundation nor the names of its\n"+
            "contributors may be used to endorse or promote products derived from\n"+
            "this software without specific prior written permission.\n",
        "THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS\n"+
            "``AS IS'' AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT\n"+
            "LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR\n"+
            "A PARTICULAR PURPOSE ARE DISCLAIMED.  IN NO EVENT SHALL THE FOUNDATION\n"+
            "OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL,\n"+
            "SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT\n"+
            "LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE,\n"+
            "DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY\n"+
            "THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT\n"+
            "(INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE\n"+
            "OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };

    /**
     * Each row is {"type/y/color", text}. initUi splits the first string on '/', converts each
     * part with GameSys.strtoval, and adds the text to the license view; color 0 gives 0xFFFFFFFF
     * and any other value 0x3333FFFF. For example, "12/1/0" becomes type 12, y 1, white. The loop
     * stops only at the "<END" row, so that row must remain last or the read runs past the array.
     */
    private static final String[][] licenseStr = {
        { "14/1/0","Android Support Library" },
        { "14/1/0","/ Android SDK Terms and Conditions," },
        { "14/1/0","Apache License 2.0" },
        { "14/1/0","-----------------------------------------" },
        { "14/1/0","Support Library" },
        { "12/1/0","http://developer.android.com" },
        { "12/1/0","/tools/support-library/index.html" },
        { "14/1/0","" },
        { "14/1/0","Android SDK" },
        { "12/1/0","http://developer.android.com" },
        { "12/1/0","/sdk/index.html" },
        { "14/1/0","" },
        { "14/1/0","Terms and Conditions" },
        { "12/1/0","http://developer.android.com" },
        { "12/1/0","/sdk/terms.html" },
        { "14/1/0","" },
        { "14/1/0","" },
        { "14/1/0","Copyright (c) 2005-2008, The Android Open Source Project" },
        { "14/1/0","" },
        { "14/1/0","Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License." },
        { "14/1/0","You may obtain a copy of the License at" },
        { "14/1/0","" },
        { "12/1/0","http://www.apache.org/licenses" },
        { "12/1/0","/LICENSE-2.0" },
        { "14/1/0","" },
        { "14/1/0","Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied." },
        { "14/1/0","See the License for the specific language governing permissions and limitations under the License." },
        { "14/1/0","" },
        { "14/1/0","" },
        { "14/1/0","Google Cloud Messaging for Android Library" },
        { "14/1/0"," / Android SDK Terms and Conditions, Apache License 2.0" },
        { "14/1/0","-----------------------------------------" },
        { "14/1/0","Google Cloud Messaging for Android Library" },
        { "12/1/0","http://developer.android.com" },
        { "12/1/0","/google/gcm/index.html" },
        { "14/1/0","" },
        { "14/1/0","Android SDK" },
        { "12/1/0","http://developer.android.com" },
        { "12/1/0","/sdk/index.html" },
        { "14/1/0","" },
        { "14/1/0","Terms and Conditions" },
        { "12/1/0","http://developer.android.com" },
        { "12/1/0","/sdk/terms.html" },
        { "14/1/0","" },
        { "14/1/0","" },
        { "14/1/0","Copyright 2012 Google Inc." },
        { "14/1/0","" },
        { "14/1/0","Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License." },
        { "14/1/0","You may obtain a copy of the License at" },
        { "14/1/0","" },
        { "12/1/0","http://www.apache.org/licenses" },
        { "12/1/0","/LICENSE-2.0" },
        { "14/1/0","" },
        { "14/1/0","Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied." },
        { "14/1/0","See the License for the specific language governing permissions and limitations under the License." },
        { "14/1/0","" },
        { "14/1/0","" },
        { "14/1/0","Google Play Billing Library" },
        { "14/1/0"," / Android SDK Terms and Conditions, Apache License 2.0" },
        { "14/1/0","-----------------------------------------" },
        { "14/1/0","Google Play In-app Billing" },
        { "12/1/0","http://developer.android.com" },
        { "12/1/0","/google/play/billing/index.html" },
        { "14/1/0","" },
        { "14/1/0","Android SDK" },
        { "12/1/0","http://developer.android.com" },
        { "12/1/0","/sdk/index.html" },
        { "14/1/0","" },
        { "14/1/0","Terms and Conditions" },
        { "12/1/0","http://developer.android.com" },
        { "12/1/0","/sdk/terms.html" },
        { "14/1/0","" },
        { "14/1/0","" },
        { "14/1/0","Copyright (C) 2012 The Android Open Source Project" },
        { "14/1/0","Copyright (C) 2012 Google Inc. All Rights Reserved." },
        { "14/1/0","" },
        { "14/1/0","Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at" },
        { "14/1/0","" },
        { "12/1/0","http://www.apache.org/licenses" },
        { "12/1/0","/LICENSE-2.0" },
        { "14/1/0","" },
        { "14/1/0","Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License." },
        { "14/1/0","" },
        { "14/1/0","" },
        { "14/1/0","Google Play Billing Library SubComponent:" },
        { "14/1/0","-----------------------------------------" },
        { "14/1/0","Base64.java (Google) / Apache License 2.0" },
        { "14/1/0","-----------------------------------------" },
        { "14/1/0","Copyright 2002, Google, Inc." },
        { "14/1/0","" },
        { "14/1/0","Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at" },
        { "14/1/0","" },
        { "12/1/0","http://www.apache.org/licenses" },
        { "12/1/0","/LICENSE-2.0" },
        { "14/1/0","" },
        { "14/1/0","Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License." },
        { "14/1/0","-----------------------------------------" },
        { "14/1/0","" },
        { "14/1/0","<END" },
    };


    private static final int BACK_H2_HOSEI = 30;
    /**
     * Used only by setBackSize case 3, which moves the title-menu panel 75 units above the case 0
     * position while keeping the same height.
     */
    private static final int BACK_TITLE_Y = -75;

    /**
     * Buttons are centered with x = panelWidth/2 - 130. On the 320-wide panel this gives 30, the
     * same x that drawSubMenu writes as a literal.
     */
    private static final int T_UI_WIDTH = 260;
    /**
     * checkNgName rejects a name only when it equals one of these entries exactly (String.equals,
     * whole string, case-sensitive).
     */
    private static final String[] ng_sName = {"","","","",
            "","","","","",
            "","","",};
    /**
     * File row i uses slot FILEBASE_OFS+i (10 to 12), and its name label uses slot FILENAME_OFS+i
     * (13 to 15) as a child of that row. State 200 subtracts 10 from miSelect to get the file
     * number.
     */
    private static final int FILENAME_OFS = 13;
    private static final int FILELEVEL_OFS = 16;
    private static final int FILEBASE_OFS = 10;
    /**
     * Shared with the title object; set() takes it from app.title.message, and most states wait
     * while its flg is set.
     */
    public Message	message;
    public Dq1 app;
    /**
     * Slot array filled by the draw methods; the meaning of each index depends on the screen that
     * was last drawn (menu, file list, speed or volume page).
     */
    public CCtrlView	mpUi[];
    public CNameInput	mpNameInput;
    public CCtrlView	mpNameBase;
    public CCtrlView	mpKetteiUi;

    public String name;
    public String namechar;
    public String sName;
    public int id[];
    /**
     * Filled by setFileMenu with the numbers of the files that exist, packed from the front, with
     * -1 in unused entries. State 300 reads tbl[miSelect].
     */
    public int tbl[];
    /**
     * Filled by setClearFileMenu with the numbers of the empty files, packed the same way as tbl;
     * tblcnt2 holds the count.
     */
    public int tbl2[];
    /**
     * proc[0] is the main state, proc[1] the step within that state, and proc[2] the countdown
     * used only during the save scan in state 10.
     */
    public int proc[];
    public int flg;
    /**
     * file[i] is true when checkfile(i) returned 1. Four entries, because state 10 checks slots 0
     * to 3; state 100 refreshes only 0 to 2.
     */
    public boolean		file[];
    /**
     * 0 is the file list, 1 is creating a file, 2 is deleting a file. It picks the drawLog
     * heading, whether drawFile adds the submenu, and whether empty rows stay touchable.
     */
    public int			miMode;
    public int			miActive;
    /**
     * Slot index of the last selection found by checkSelect, or -1 for none. Each state resets it
     * to -1 after acting on it, so one touch is handled only once.
     */
    public int			miSelect;
    /**
     * Panel type passed last to setBackSize. drawFile and drawLog choose their y offsets from it.
     */
    public int			miBackType;
    public int disp_speed;
    /**
     * Current BGM and SE volumes divided by 25, taken when the new file is confirmed.
     */
    public int tempnum[];
    public int namesel;
    /**
     * Once true, initUi does nothing, so the base views and the name-input pages are built only
     * once for each Open object.
     */
    public boolean initflg;
    public int tblcnt;
    public int tblcnt2;
    /**
     * Row of open_cmd_tbl used by drawMenu and by state 110.
     */
    public int menutype;
    /**
     * Last value given to setSoftLabel. The -1 written by set() ensures the next call always
     * reaches GameSys.
     */
    public int labeldispno;

    public SLImageView mpCancelView;
    public CUIView		mpModoruUi;
    public CUIView		mpBackUi;
    public SLRectView mpRect;
    public CLicenseView	mpLicenseView;
    public CCtrlView	mpLicenseBase;


    /**
     * Only allocates the fixed-size arrays and clears the view references; no view exists until
     * set() runs initUi.
     */
    public Open() {
        id = new int[5];
        tbl = new int[3];
        tbl2 = new int[3];
        proc = new int[5];
        file = new boolean[4];
        tempnum = new int[2];


        mpUi = new CCtrlView[OPEN_UI];
        for( int i = 0; i < OPEN_UI; i++ ) {
            mpUi[i] = null;
        }

        initflg       = false;
        mpModoruUi    = null;
        mpBackUi      = null;
        mpNameBase    = null;
        mpRect        = null;
        mpCancelView        = null;
        mpNameInput   = null;
        mpKetteiUi    = null;
    }

    /**
     * Maps a title_num value to display text. Most entries come from gamedata text ids, three
     * entries give an empty string, T_STR_LICENSE reads titleStr, and any other number gives
     * "error". For example, drawLog(1) asks for 1 + T_STR_BOUKEN = T_STR_TUKURU, which is
     * getTextEx(93).
     */
    private String GetTitleStr( int no )
    {
        String res = "error";
        switch(no) {
            case title_num.T_STR_BOUKEN:       res = APP.gamedata().getTextEx(89); break;
            case title_num.T_STR_TUKURU:       res = APP.gamedata().getTextEx(93); break;
            case title_num.T_STR_DELETE:       res = APP.gamedata().getTextEx(95); break;
            case title_num.T_STR_UTSUSU:       res = APP.gamedata().getTextEx(94); break;
            case title_num.T_STR_BATTLE:       res = ""; break;
            case title_num.T_STR_NEIRO:        res = APP.gamedata().getTextEx(47); break;
            case title_num.T_STR_THUDAN:       res = APP.gamedata().getTextEx(90); break;
            case title_num.T_STR_AUTO:         res = APP.gamedata().getTextEx(91); break;
            case title_num.T_STR_OTOKO:         res = ""; break;
            case title_num.T_STR_ONNA:        res = ""; break;
            case title_num.T_STR_SPEED:        res = APP.gamedata().getTextEx(81); break;
            case title_num.T_STR_HAYAI:        res = APP.gamedata().getTextEx(79); break;
            case title_num.T_STR_OSOI:        res = APP.gamedata().getTextEx(80); break;
            case title_num.T_STR_LICENSE:        res = titleStr[no]; break;
            default: res = "error"; break;
        }

        return res;
    }


    /**
     * Releases each base view and every occupied mpUi slot, and nulls each reference. A second
     * call finds those fields null and releases nothing.
     */
    public void release()			//後始末
    {

        if( mpModoruUi != null ) {
            SLFunc.ObjRelease(mpModoruUi);
            mpModoruUi = null;
        }
        if( mpBackUi != null ) {
            SLFunc.ObjRelease(mpBackUi);
            mpBackUi = null;
        }
        if( mpNameBase != null )
        {
            SLFunc.ObjRelease(mpNameBase);
            mpNameBase = null;
        }
        if( mpRect != null )
        {
            SLFunc.ObjRelease(mpRect);
            mpRect = null;
        }
        if( mpCancelView != null )
        {
            SLFunc.ObjRelease(mpCancelView);
            mpCancelView = null;
        }

        for( int i = 0; i < OPEN_UI; i++ ) {
            if( mpUi[i] != null ) {
                SLFunc.ObjRelease(mpUi[i]);
                mpUi[i] = null;
            }
        }
        if( mpNameInput != null )
        {
            SLFunc.ObjRelease(mpNameInput);
            mpNameInput = null;
        }
        if( mpKetteiUi != null )
        {
            SLFunc.ObjRelease(mpKetteiUi);
            mpKetteiUi = null;
        }
    }

    /**
     * Starts the screen from state 0 with flg 1. app must already be set, because the message
     * object is taken from app.title. mpUi references are dropped here before initUi.
     */
    public void set()			//設定
    {
        flg = 1;
        proc[0] = proc[1] = proc[2] = 0;
        labeldispno = -1;
        message = app.title.message;

        for( int i = 0; i < OPEN_UI; i++ ) {
            mpUi[i] = null;
        }

        initUi();

        // -1 means nothing is selected, so sync acts on no touch until checkSelect reports one.
        miSelect   = -1;
        miActive   = -1;
    }

    /**
     * Called once per frame. Each branch handles one proc[0] state, and most wait while
     * message.flg is set, so a message on screen pauses the state machine. The return value is
     * flg: 1 while running, 0 after state 999 finishes, 2 from state 1000.
     */
    public int sync() {
        int ui_num;

        //メッセージが表示されている時に背景を出す
        if( mpRect != null ) {
            // While a message is showing, the dim rectangle gets priority 1 and is shown;
            // otherwise its priority falls back to 0.
            if( app.mpMessage.flg ) {
                mpRect.setPriority(1);
                mpRect.visible();
            } else {
                mpRect.setPriority(0);
                if( !((proc[0] == 55)||(proc[0] == 65)) ) {
                    if( proc[0] == 55 ) {
                        mpRect.hide();
                    }
                }
            }
        }

        // First frame: clears the 240x240 area, resets the sub-steps, initialises the message and
        // reads the save data before the slot scan in state 10.
        if( proc[0] == 0 ) {
            setSoftLabel(3);
            Window.setBaseColor( false );
            Window.fillRect( 0, 0, 240, 240 );
            proc[0] = 10;
            proc[1] = proc[2] = 0;
            message.init();
            app.datafile.read();
        }
        else if( ( proc[0] == 10 )
          &&( !message.flg ) ) {
            if( proc[2] == 0 ) {
                if( proc[1] == 4 ) {
                    proc[0] = 20;
                    proc[1] = 0;
                } else {
                    // checkfile returns 0 for an empty slot and 1 for a usable one. Any other
                    // value deletes that slot, stores its name for the message, and starts a
                    // 7-frame delay in proc[2].
                    ui_num = app.datafile.checkfile( proc[1] );
                    if( ui_num == 0 ) {
                        file[ proc[1] ] = false;
                    } else if( ui_num == 1 ) {
                        file[ proc[1] ] = true;
                    } else {
                        proc[2]=7;
                        app.datafile.kill( proc[1] );
                        file[ proc[1] ] = false;
                        message.setValueName( app.gamedata.getMessageData( 4, 2, proc[1] ) );
                    }
                    // Incremented even after a deletion, so the scan resumes at the next slot once
                    // the message has closed.
                    proc[1]++;
                }
            } else if( proc[2]==1 ) {
                message.set3( APP.mpData().getMessageData( 4, 0, 0 ) );
                proc[2]=0;
            } else {
            proc[2]--;
        }
        }
        else if( proc[0] == 20 ) {
            proc[0] = 50;
            proc[1] = 0;

            setBackSize(0);
            setMenuType();
            drawMenu( true );
        }
        else if( ( proc[0] == 50 )
          &&( !message.flg ) ) {
            // checkSelect shows the dim rectangle and sets miSelect. At this point proc[0] is
            // still 50, so the next test hides the rectangle again.
            checkSelect();

            if( ( proc[0] != 55 )&&( proc[0] != 65 )&&( proc[0] <=50 ) ) {
                mpRect.hide();
            } else {
                mpRect.visible();
            }

            // Both the on-screen back button and the hardware back key open the finish dialog on
            // the top menu instead of changing state.
            if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() )
            {
                app.showFinishDialog();
            }
            else
            {
                if( miSelect != -1 ) {
                    // On the top menu, a slot index is used directly as the command: 0 opens the
                    // file list through the fade in state 55, 1 and 2 load file 3 or 4, and 5
                    // opens the license page.
                    id[0]     = miSelect;
                    miSelect = -1;

                    if( id[0] == 0 ) {
                        miMode = 0;
                        mpBackUi.hide();
                        proc[0] = 55;
                        proc[1] = 0;
                    }
                    else if( id[0] == 1 ) {
                        deleteUiAll();
                        // Files 3 and 4 are the extra slots that decide whether drawMenu shows
                        // slots 1 and 2, so these choices exist only when checkfile reported them.
                        app.datafile.fileno = 3;
                        app.datafile.loadflg = true;
                        proc[0] = 900;
                    }
                    else if( id[0] == 2 ) {
                        deleteUiAll();
                        app.datafile.fileno = 4;
                        app.datafile.loadflg = true;
                        proc[0] = 900;
                    }
                    else if( id[0] == 5 ) {
                        // Type -1 hits the default case of setBackSize, which clears the slots and
                        // releases the panel without creating a new one. The license page is
                        // registered on layer 1 in its place.
                        setBackSize(-1);
                        APP.S_registView ( 1, mpLicenseBase );
                        proc[0] = 75;
                    }
                }
            }
        }
        else if( proc[0] == 55 ) {
            if( proc[1] == 0 ) {
                app.mpMask.setFade( 500,0,true );
                proc[1] = 1;
            } else if( ( proc[1] == 1 )
              &&( app.mpMask.mbMaskEnd ) ) {
                app.sound.setBgm( 17 );
                app.mpMask.setFade( -500,0,false );
                mpRect.visible();
                mpBackUi.getFrameView().visible();
                // Panel type 1 is the tall file-list panel, 30 units taller than type 0 with the
                // same bottom edge. setFileMenu then fills tbl and draws the rows.
                setBackSize(1);

                setFileMenu( 1 );
                mpBackUi.visible();
                proc[1] = 2;
            } else if( ( proc[1] == 2 )
              &&( app.mpMask.mbMaskComp ) ) {
                proc[0] = 200;
                proc[1] = 0;
            }
        }
        else if( proc[0] == 65 ) {
            if( proc[1] == 0 ) {
                app.mpMask.setFade( 500,0,true );
                proc[1] = 1;
            } else if( ( proc[1] == 1 )
              &&( app.mpMask.mbMaskEnd ) ) {
                app.sound.setBgm( 18 );
                app.mpMask.setFade( -500,0,false );
                setBackSize(0);
                setMenuType();
                drawMenu( false );
                miMode = 0;
                mpRect.hide();
                proc[1] = 2;
            } else if( ( proc[1] == 2 )
              &&( app.mpMask.mbMaskComp ) ) {
                proc[0] = 50;
                proc[1] = 0;
            }
        }
        else if( proc[0] == 75 ) {    //ライセンス
            // Bit 2 of the result means the page was touched (plays SE 32), and bit 1 means the
            // back action, which removes the page and rebuilds the panel before drawMenu, since
            // state 50 needs mpBackUi again.
            ui_num = mpLicenseView.updateCheck( APP.S_getTouchPanel() );
            if( ( ui_num & 2 ) != 0 ) {        //触ったとき
                APP.sound().setSe( 32, 5 );
            } else if( ( ui_num & 1 ) != 0 ) {        //右ﾎﾞﾀﾝ（もどる）
                mpLicenseBase.removeFromParent();
                setBackSize(0);
                proc[0] = 50;
                drawMenu( false );
            }
        }
        else if( ( proc[0] == 100 )
          &&( !message.flg ) ) {
            for( int i = 0; i < 3; i++ ) {
                ui_num = app.datafile.checkfile( i );
                if( ui_num == 1 ) {
                    file[i] = true;
                } else {
                    file[i] = false;
                }
            }
            setBackSize(1);
            setMenuType();
            Window.setBaseColor( false );
            Window.fillRect( 0, 0, 240, 240 );
            drawMenu( true );
            proc[0] = 110;
            proc[1] = 0;
            proc[2] = 0;
            setSoftLabel(0);
        }
        else if( ( proc[0] == 110 )
          &&( !message.flg ) ) {
            checkSelect();
            if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() )
            {
                proc[0] = 1000;
                setBackSize(0);
            }
            else
            {
                if( miSelect != -1 ) {
                    // Turns the touched slot into a command id through open_cmd_tbl's row for
                    // menutype, then clears the slots and shows the panel frame before building
                    // the chosen screen.
                    id[0] = open_cmd_tbl[menutype][miSelect];
                    miSelect = -1;
                    deleteUiAll();
                    mpBackUi.getFrameView().visible();

                    if( id[0] == 0 ) {
                        setFileMenu( 1 );
                        proc[0] = 200;
                    }
                    else if( id[0] == 1 )
                    {
                        setFileMenu( 1 );
                        proc[0] = 300;
                        proc[1] = 0;
                    }
                    else if( id[0] == 2 )
                    {
                        // Command 2 lists the empty files through tbl2 instead of the existing
                        // files.
                        setClearFileMenu( 1 );
                        proc[0] = 400;
                    } else if( id[0] == 3 )
                    {
                        setFileMenu( 1 );
                        proc[0] = 500;
                        proc[1] = 0;
                    } else if( id[0] == 4 )
                    {
                        setFileMenu( 1 );
                        proc[0] = 600;
                        proc[1] = 0;
                    } else
                    {
                        setFileMenu( 1 );
                        proc[0] = 700;
                        proc[1] = 0;
                    }
                }
            }
        }
        else if( ( proc[0] == 200 )
          &&( !message.flg ) ) {
            checkSelect();
            if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() )
            {
                proc[0] = 65;
            }
            else
            {
                // Slots 10 to 12 are file rows, so miSelect - 10 is the file number to load; for
                // example slot 11 loads file 1. Slot 10 is caught here first, so the next branch
                // handles only slots below 10.
                if( ( miSelect != -1 )
                  &&( miSelect >= 10 ) ) {
                    app.datafile.fileno = miSelect - 10;
                    app.datafile.loadflg = true;
                    proc[0] = 900;
                    miSelect = -1;
                }
                else if( ( miSelect != -1 )
                  &&( miSelect <= 10 )) {
                    switch (miSelect)
                    {
                        // Slot 0 is the create button from drawSubMenu: panel type 0, mode 1, and
                        // the file list redrawn with empty rows touchable.
                        case 0:
                            proc[0] = 400;
                            proc[1] = 0;
                            setBackSize(0);
                            miMode = 1;
                            deleteUiAll();
                            drawFile( false );
                            break;
                        // Slot 1 is the delete button: mode 2, so drawFile grays the empty rows.
                        case 1:
                            proc[0] = 600;
                            proc[1] = 0;
                            setBackSize(0);
                            miMode = 2;
                            deleteUiAll();
                            drawFile( false );
                            miSelect = -1;
                            break;
                    }
                    miSelect = -1;
                }
            }
        }
        else if( ( proc[0] == 300 )
          &&( !message.flg ) ) {
            if( proc[1] == 0 ) {
                if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() )
                {
                    proc[0] = 100;
                } else
                {
                    if( miSelect != -1 ) {
                        drawFile( false );
                        proc[1] = 10;
                    }
                }
            } else if( proc[1] == 10 ) {
                if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() )
                {
                    drawMenu( false );
                    drawFile( true );
                    proc[1] = 0;
                } else
                {
                    if( miSelect != -1 ) {
                        app.datafile.setspeed( tbl[miSelect], miSelect );
                        app.datafile.write();
                        message.set3( APP.mpData().getMessageData( 4, 0, 5 ) );
                        proc[0] = 100;
                    }
                }
            }
        }
        else if( ( proc[0] == 400 )
          &&( !message.flg ) ) {
            checkSelect();

            if( proc[1] == 0 ) {
                if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() )
                {
                    proc[0] = 200;
                    miMode = 0;
                    setBackSize(1);
                    drawFile( false );
                }
                else
                {
                    if( miSelect != -1 ) {
                        // Rows sit at slots 10 to 12, so miSelect - 10 is the file number. A file
                        // that already exists needs the overwrite prompt first.
                        ui_num = app.datafile.checkfile( miSelect- 10 );
                        if( ui_num == 1 ) {    //重ね書き
                            message.set3( APP.mpData().getMessageData( 4, 0, 8 ) );
                            proc[1] = 5;
                            message.mbHideText = false;
                            // Grays every slot and turns off their touch so that no other row can
                            // be picked while the prompt is open.
                            setGrayAll( true );
                            app.datafile.fileno = miSelect - 10;
                        } else {  //名前入力へ
                            namesel = 0;
                            setSoftLabel(namesel+1);
                            proc[1] = 10;
                            app.registView ( 1, mpNameBase );
                            app.datafile.fileno= miSelect - 10;
                            mpBackUi.hide();
                        }
                    }
                }
            } else if( ( proc[1] == 5 )     //重ね書き確認
              &&( !message.flg ) ) {
                // val[0] == 1 declines the overwrite and redraws the list; any other answer goes
                // to name entry with fileno already set in step 0.
                if ( message.val[0] == 1 )
                {
                    proc[0] = 400;
                    proc[1] = 0;
                    setGrayAll( false );
                    setBackSize(0);
                    drawFile( false );
                    miSelect = -1;
                }
                else {
                    namesel = 0;
                    setSoftLabel(namesel+1);
                    proc[1] = 10;
                    app.registView ( 1, mpNameBase );
                    mpBackUi.hide();
                    setGrayAll( false );
                }
            } else if( proc[1] == 10 ) {
                // Bit 2 means a key was touched (plays SE 32) and bit 1 means entry is finished.
                // An empty name is ignored and entry stays open.
                ui_num = mpNameInput.updateCheck( APP.S_getTouchPanel() );
                if( ( ui_num & 2 ) != 0 ) {        //触ったとき
                    APP.sound().setSe( 32, 5 );
                } else if( ( ui_num & 1 ) != 0 )
                {
                    sName   = mpNameInput.getName(false);
                    if( sName.length() > 0 ) {
                        // An accepted name removes the entry view and opens the speed page on
                        // panel type 2; a rejected name hides the entry and shows message (4,0,2),
                        // and step 20 then reopens it.
                        if( checkNgName(sName) ) {
                            mpNameBase.removeFromParent();
                            proc[1] = 30;
                            miSelect = -1;
                            mpBackUi.visible();
                            setBackSize(2);
                            drawSpeed();
                        } else {
                            mpNameBase.hide();
                            message.set3( app.gamedata.getMessageData( 4, 0, 2 ) );
                            proc[1] = 20;
                        }
                    }
                } else if( ( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() ) ) //右ﾎﾞﾀﾝ（もどる）
                {
                    proc[0] = 400;
                    proc[1] = 0;
                    // The entry is reset with 4 when LANGAUGE is 0 and 8 otherwise, the same pair
                    // initUi uses, so a canceled name does not carry over.
                    if( APP.v().LANGAUGE == 0 )
                    {
                        mpNameInput.initialize( 4 );
                    }
                    else
                    {
                        mpNameInput.initialize( 8 );
                    }
                    mpNameBase.removeFromParent();
                    miSelect = -1;
                    mpBackUi.visible();
                    setBackSize(0);
                    miMode = 1;
                    drawFile( false );
                }
            } else if( ( proc[1] == 20 )     //「名前に使用できません」
              &&( !message.flg ) ) {
                // After the rejection message, the entry is reset and shown again, and control
                // returns to step 10.
                proc[1] = 10;
                if( APP.v().LANGAUGE == 0 )
                {
                    mpNameInput.initialize( 4 );
                }
                else
                {
                    mpNameInput.initialize( 8 );
                }
                mpNameBase.visible();
            } else if( ( proc[1] == 30 )     //速度
              &&( !message.flg ) ){
                // Speed page. mpKetteiUi is not in mpUi, so checkSelect never reports it, and this
                // step polls its touch trigger and selection itself.
                if( mpKetteiUi.getCtrlView().isTouchTrig() )
                {
                    app.sound.setSe( 32,5 );
                }

                if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() )      //右ﾎﾞﾀﾝ（もどる）
                {
                    proc[1] = 10;
                    app.registView ( 1, mpNameBase );
                    mpBackUi.hide();
                } else
                {
                    if( miSelect != -1 ) {
                        // A number button (slots 0 to 7) stores the choice in
                        // app.gamedata.disp_speed and redraws the page so that the active mark
                        // moves.
                        Window.drawSpeed( false );
                        Window.drawVolume( true );
                        app.gamedata.disp_speed=miSelect;
                        drawSpeed();
                        miSelect = -1;
                    } else if( mpKetteiUi.getCtrlView().isSelect() )
                    {
                        // On confirm, the first active button among slots 0 to 7 becomes
                        // disp_speed. If none is active, the step stays at 30.
                        for( int i = 0; i < 8; i++ )
                        {
                            if( mpUi[i].getCtrlView().isActive() )
                            {
                                disp_speed = i; //保存
                                app.gamedata.disp_speed = disp_speed;
                                proc[1] = 40;
                                miSelect = -1;
                                drawNeiro();
                                break;
                            }
                        }
                    }
                }
            } else if( ( proc[1] == 40 )     //音量
              &&( !message.flg ) ){
                if( mpKetteiUi.getCtrlView().isTouchTrig() )
                {
                    app.sound.setSe( 32,5 );
                }

                // Back from the volume page restores the speed page on panel type 2 instead of
                // returning to name entry.
                if( ( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() ) )      //右ﾎﾞﾀﾝ（もどる）
                {
                    Window.drawSpeed( true );
                    proc[1] = 30;
                    setBackSize(2);
                    drawSpeed();
                } else
                {
                    if( miSelect != -1 )
                    {
                        // Slots 0 to 4 set the BGM volume and slots 5 to 9 the SE volume, each in
                        // steps of 25. For example, slot 7 sets SE volume 50. The page is then
                        // redrawn so that the active marks follow.
                        if( miSelect < 5 )
                        {
                            APP.sound().setBgmVolume( miSelect * 25 );
                        } else
                        {
                            APP.sound().setSeVolume( (miSelect-5) * 25 );
                        }

                        deleteUiAll();
                        drawNeiro();
                        miSelect = -1;
                    } else if( mpKetteiUi.getCtrlView().isSelect() )
                    {
                        // On confirm, miSelect becomes the first active BGM button (0 to 4). If
                        // none is active, it keeps its -1 from the previous step.
                        for( int i = 0; i < 5; i++ )
                        {
                            if( mpUi[i].getCtrlView().isActive() )
                            {
                                miSelect = i;
                                break;
                            }
                        }

                        // Current volumes stored as step counts, for example volume 75 stored as
                        // 3.
                        tempnum[0] = APP.sound().getBgmVolume() / 25;
                        tempnum[1] = APP.sound().getSeVolume() / 25;

                        //データ設定
                        mpNameBase.removeFromParent();
                        sName   = mpNameInput.getName(false);
                        app.playerdata.nameStr = mpNameInput.getName(false);
                        int num;
                        // nametype comes from the name: a 4-character name sums checkNameNum for
                        // each character, with '？', '…' and '！' counting 0. Any other length gives
                        // 15, and a negative sum also gives 15. Only the low 4 bits are kept, so
                        // "かきくけ" gives 0+1+2+3 = 6, and a sum of 20 gives 4.
                        if( sName.length() == 4 ) {
                            num = 0;
                            for( int i = 0; i < 4; i++ ) {
                                char	str;
                                str = sName.charAt(i);
                                if( ( str == '？' )		//全角みかいもじは0とする
                                        ||( str == '…' )
                                        ||( str == '！' ) ) {
                                    num += 0;
                                } else {
                                    num += checkNameNum(str);
                                }
                            }
                        } else {
                            num = 15;
                        }
                        if( num < 0 ) {
                            num = 15;
                        }
                        app.playerdata.nametype = num & 0x0f;
                        app.datafile.player.nametype = num & 0x0f;
                        // The data file is initialised after nametype is stored on its player. The
                        // speed and volumes chosen on the two pages are then applied, and saveflg
                        // asks for a save before state 900 loads the game.
                        app.datafile.init();

                        //表示速度
                        app.gamedata.disp_speed = disp_speed;
                        //音色
                        app.sound.setBgmVolume( miSelect * 25 );
                        app.sound.setSeVolume( tempnum[1] * 25 );
                        app.gamedata.eventflg[23] = true;

                        app.datafile.saveflg = true;

                        app.gamedata.key_pos = 1;
                        app.gamedata.key_scale = 1;

                        APP.mpPlayerData().addItem( 1 );

                        app.mpMessage.clearText();
                        proc[0] = 900;
                    }
                }
            }
        } else if( ( proc[0] == 600 )
          &&( !message.flg ) ) {
            checkSelect();
            if( proc[1] == 0 ) {
                if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() )
                {
                    proc[0] = 200;
                    miMode = 0;
                    setBackSize(1);
                    drawFile( false );
                }
                else
                {
                    if( ( miSelect != -1 )
                      &&( miSelect-10 != -1 ) ) {
                        // The row's file name fills the confirmation message (4,0,3), and every
                        // slot is grayed while it is shown.
                        message.setValueName(app.gamedata.getMessageData( 4, 2, miSelect - 10 ));
                        message.set3( app.gamedata.getMessageData( 4, 0, 3 ) );
                        proc[1] = 10;
                        setGrayAll( true );
                    }
                }
            } else if( ( proc[1] == 10 )
              &&( !message.flg ) ) {
                Window.setBaseColor( false );
                Window.fillRect( 0, 0, 240, 240 );

                // val[0] == 0 confirms: the file is deleted and message (4,0,4) is shown. Any
                // other answer restores the list without deleting.
                if( message.val[0] == 0 ) {
                    app.datafile.kill( miSelect - 10 );
                    message.setContinuelocal ( app.gamedata.getMessageData( 4, 0, 4 ) ,true);
                    proc[1] = 20;
                } else {
                    setGrayAll( false );
                    setBackSize(0);
                    drawFile( true );
                    proc[1] = 0;
                    message.mpTextView.hide();
                    miSelect = -1;
                }
            } else if( ( proc[1] == 20 )
              &&( !message.flg ) ) {
                // Back in the file list in mode 0, on panel type 1, with the text view hidden so
                // the old message does not stay on screen.
                proc[0] = 200;
                proc[1] = 0;
                miMode = 0;
                setGrayAll( false );
                setBackSize(1);
                drawFile( true );
                message.mpTextView.hide();
                miSelect = -1;
            }
        }
        else if( ( proc[0] == 700 )
          &&( !message.flg ) ) {
            if( proc[1] == 0 ) {
                if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() )
                {
                    proc[0] = 100;
                } else
                {
                    if( miSelect != -1 ) {
                        drawFile( false );
                        Window.drawVolume( true );
                        proc[1] = 10;
                    }
                } }
            else if( proc[1] == 10 ) {
                if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() )
                {
                    Window.setBaseColor( false );
                    Window.fillRect( 0, 0, 240, 240 );
                    drawMenu( false );
                    drawFile( true );
                    proc[1] = 0;
                } else
                {
                    if( miSelect != -1 ) {
                        Window.drawVolume( false );

                        app.datafile.setvolume( miSelect, miSelect );
                        app.datafile.write();
                        message.set3( app.gamedata.getMessageData( 4, 0, 7 ) );
                        proc[0] = 100;
                    }
                }
            }
        }
        else if( ( proc[0] == 900 )
          &&( !message.flg ) ) {
            APP.mpMask().setFade(300,0,true);
            mpRect.visible();
            proc[0] = 999;
        } else if( ( proc[0] == 999 )	// マスク→終了
          &&( !message.flg ) ){
            // Only once the mask reports mbMaskEnd does flg become 0 and all views get released,
            // so the caller sees 0 after the screen is fully covered.
            if( app.mpMask.mbMaskEnd )
            {
                flg = 0;
                deleteUiAll();
                deleteBaseUi();
            }
        } else if( ( proc[0] == 1000 )	// No mask→終了
          &&( !message.flg ) ){
            flg = 2;
        }

        return flg;
    }

    /**
     * Sets menutype to TYTLE_MENU, the row that drawMenu and state 110 read from open_cmd_tbl.
     */
    public void setMenuType() {
        int cnt = 0;
        for( int i = 0; i < 3; i++ ) {
            if( app.datafile.checkfile( i ) == 1 ) {
                cnt++;
            }
        }
        menutype = TYTLE_MENU;
    }

    /**
     * Packs the numbers of existing files into tbl. For example, file = {true,false,true} gives
     * tbl = {0,2,-1} and tblcnt = 2; the list is then drawn.
     */
    public void setFileMenu( int no ) {
        int i,p;

        for( i=0; i<3; i++ ) {
            tbl[i]=-1;
        }

        p=0;
        for( i=0; i<3; i++ ) {
            if( file[i] == true ) {
                tbl[p++]=i;
            }
        }

        tblcnt=p;
        drawFile( true );
    }

    /**
     * The complement of setFileMenu: file = {true,false,true} gives tbl2 = {1,-1,-1} and tblcnt2 =
     * 1, and the box is drawn through drawClearFile.
     */
    public void setClearFileMenu( int no ) {
        int i,p;

        for( i=0; i<3; i++ ) {
            tbl2[i]=-1;
        }

        p=0;
        for( i=0; i<3; i++ ) {
            if( file[i] == false ) {
                tbl2[p++]=i;
            }
        }
        tblcnt2=p;
        drawClearFile( true );
    }

    public boolean checkNgName( String name )
    {
        //-------------------------------------------
        // Feature   : 禁止語チェック
        //
        // In/ name : 入力された名前
        //
        // Out. TRUE : OK
        //       FALSE: NG
        //-------------------------------------------
        for(int i = 0; i < ng_sName.length; i++) {
            // Exact whole-string match; a name that only contains a listed entry still passes.
            if( ng_sName[i].equals(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches both kana tables in order and returns the flg of the first entry whose characters
     * include the given one, or 0 when nothing matches. For example, 'ぱ' returns 4 and 'パ' returns
     * 6.
     */
    public int checkNameNum( char str )
    {
        for( int j = 0; j < nametbl.length; j++ ) {
            for( int k = 0; k < nametbl[j].length; k++ ) {
                for( int p = 0; p < nametbl[j][k].moji.length; p++ ) {
                    if( str == nametbl[j][k].moji[p] ) {
                        return nametbl[j][k].flg;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * One row per menutype, six cells each. A value of -1 means no command: drawMenu skips such
     * cells, and state 110 maps a touched slot to the command id in its cell.
     */
    private static final int open_cmd_tbl[][] = {
            { 2,-1,-1,-1,-1,-1 },
            { 0,1,5,4,-1,-1 },
            { 0,3,4,-1,-1,-1 },
            { 4,-1,-1,-1,-1,-1 },
            { 0,-1,-1,-1,-1,-1 },
    };

    private static final int open_cmd_size[] = { 1,4,6 };

    /**
     * On the title menu, the panel is rebuilt as type 3, and slot 0 always holds the getTextEx(89)
     * entry. Slots 1 and 2 appear only when checkfile(3) or checkfile(4) is nonzero, slot 5 is the
     * license button, and the back button is hidden.
     */
    public void drawMenu( boolean flg ) {
        float buff = APP.v().BATTLE_CMD_H;

        if ( menutype == TYTLE_MENU ) setBackSize(3);

        if( menutype == TYTLE_MENU ) {
            mpBackUi.getFrameView().hide();
        } else {
            mpBackUi.getFrameView().hide();
        }

        //各種コマンド用
        for( int i = 0; i < 6; i++ ) {
            // Rows step by buff + 12 on the title menu (y = 12 + i*(buff+12)) but by buff alone in
            // other menus (y = 24 + i*buff).
            if( open_cmd_tbl[menutype][i] >= 0 ) {
                if( menutype != TYTLE_MENU )  {
                    mpUi[i] = createCtrlUi( 2,0,
                            mpBackUi.getSize().x/2-T_UI_WIDTH/2,
                            12 + (buff) * i + 12,
                            T_UI_WIDTH,buff,
                            app.gamedata.getMessageData( 4, 1, open_cmd_tbl[menutype][i] ),
                            true,true );
                }
                if( ( menutype == TYTLE_MENU ) && ( i == 0 ) ) {
                    mpUi[i] = createCtrlUi( 2,0,
                            mpBackUi.getSize().x/2-T_UI_WIDTH/2,
                            12 + (buff)*i + 12 * i,
                            T_UI_WIDTH,buff,
                            app.gamedata.getTextEx(89),
                            true,true );
                }
            }

            if( ( menutype == TYTLE_MENU ) && ( i != 0 ) ) {
                // Slot numbers are kept even when a row is missing, so state 50 can keep treating
                // slot 1 and slot 2 as fixed commands.
                if( (i==1) && (app.datafile.checkfile(3) != 0) )  {
                    mpUi[i] = createCtrlUi( 2,0,
                            mpBackUi.getSize().x/2-T_UI_WIDTH/2,
                            12 + (buff)*i + 12 * i,
                            T_UI_WIDTH,buff,
                            GetTitleStr(title_num.T_STR_THUDAN),
                            true,true );
                } else if( (i==2) && (app.datafile.checkfile(4) != 0) )  {
                    mpUi[i] = createCtrlUi( 2,0,
                            mpBackUi.getSize().x/2-T_UI_WIDTH/2,
                            12 + (buff)*i + 12 * i,
                            T_UI_WIDTH,buff,
                            GetTitleStr(title_num.T_STR_AUTO),
                            true,true );
                }
            }
        }


        if( menutype == TYTLE_MENU ) {
            // Indexed by LANGAUGE; only index 1 has text, so LANGAUGE must stay within 0 to 4.
            String[] menu_license_str = {"", "License", "", "", ""};
            mpUi[5] = createCtrlUi( 2,0,
                    mpBackUi.getSize().x/2-T_UI_WIDTH/2,
                    480 - APP.v().BACK_VIEW_H*3 + APP.v().DISP_Y,
                    APP.v().BACK_VIEW_W,APP.v().BACK_VIEW_H,
                    menu_license_str[APP.v().LANGAUGE],false,true );
            // The license button is registered directly on layer 0 rather than added to mpBackUi.
            app.registView ( 0, mpUi[5] );
            mpModoruUi.hide();
        } else {
            mpModoruUi.visible();
        }
    }

    /**
     * Draws file rows 0 to 2. The base y is 15 for panel type 0, 110 for type 1 and 0 otherwise,
     * and row i is at 18 + y + i*(12 + ofset); on type 1, row 2 is at 152 + 2*ofset. Existing
     * files get a touchable row with a name label, and empty ones get a placeholder row.
     */
    public void drawFile( boolean flg ) {
        final String str[] =
                {
                        APP.gamedata().getMessageData( 4, 2, 0 ),
                        APP.gamedata().getMessageData( 4, 2, 1 ),
                        APP.gamedata().getMessageData( 4, 2, 2 )
                };
        final String numstr[] = { "", "", "" };
        String filename;
        String levstr;
        int level;
        float y = 0;
        float ofset = APP.v().BATTLE_CMD_H;

        if ( miBackType == 0 )			y=15;
        if ( miBackType == 1 )			y=110;

        for( int i = 0; i < 3; i++ ) {
            if( app.datafile.checkfile( i ) != 0 ) {
                filename = numstr[i] + app.datafile.getNameString( i );
                level    = app.datafile.getlevel( i );
                levstr   = String.format( "", level );

                mpUi[i+FILEBASE_OFS] = createCtrlUi( 2,1,
                        mpBackUi.getSize().x/2-T_UI_WIDTH/2,
                        18+y + (12 + ofset) * i,
                        T_UI_WIDTH,ofset,"",1,true );


                // The name label goes in slot 13+i and is attached to its row, with the level set
                // as the label's subtext.
                mpUi[i+FILENAME_OFS] = createCtrlUi( 1,0,
                        8+32,
                        10,
                        0,0,
                        filename,false,false );

                mpUi[i+FILENAME_OFS].setAutoDelete( false );
                mpUi[i+FILENAME_OFS].setSubText( levstr, 150, 0, 17, 0 );
                mpUi[i+FILEBASE_OFS].addChildSub(mpUi[i+FILENAME_OFS]);
            } else {
                mpUi[i+FILEBASE_OFS] = createCtrlUi( 2,1,
                        mpBackUi.getSize().x/2-T_UI_WIDTH/2,
                        18+y + (12 + ofset) * i,
                        T_UI_WIDTH,ofset,str[i],1,false );
                // Empty rows are touchable only in create mode (miMode 1); in the list and delete
                // modes they are grayed.
                if( miMode != 1 ) {
                    mpUi[i+FILEBASE_OFS].setGray( true );
                } else {
                    mpUi[i+FILEBASE_OFS].setTouchActionChild(true);
                }
            }
        }
        // The create and delete buttons exist only in the list mode, and the heading always
        // follows the current mode.
        if ( miMode == 0 )	drawSubMenu();
        drawLog( miMode );

        // On the tall panel, a 2-unit white line is drawn 15 units above the first row.
        if ( miBackType == 1 ) {
            SLRectView rect = new SLRectView(
                    0,
                    -15 + y,
                    319, 2,
            SLColor.RGB( 255, 255, 255 ) );
            mpBackUi.addChild( rect );
        }

        mpModoruUi.visible();
    }

    /**
     * Draws the mode heading centered on the panel in slot 2, releasing whatever slot 2 held
     * first. Its y is 12 for panel type 0 and 107 for any other type.
     */
    public void drawLog( int num ) {
        float	y;

        if ( miBackType == 0 )			y=12;
        else							y=107;

        if( mpUi[2] != null ) {
            SLFunc.ObjRelease(mpUi[2]);
            mpUi[2] = null;
        }

        mpUi[2] = createCtrlUi( 1,1,
                mpBackUi.getSize().x/2,
                y,
                0,0,
                GetTitleStr(num+title_num.T_STR_BOUKEN),1,false );
    }


    /**
     * Rebuilds slot 0 (create) and slot 1 (delete). The loop stops at the first of files 0 to 2
     * that exists, so flg ends true only if at least one file exists, and only then is delete
     * touchable and not grayed.
     */
    public void drawSubMenu() {
        float height = APP.v().BATTLE_CMD_H;

        if( mpUi[0] != null ) {
            SLFunc.ObjRelease(mpUi[0]);
            mpUi[0] = null;
        }
        if( mpUi[1] != null ) {
            SLFunc.ObjRelease(mpUi[1]);
            mpUi[1] = null;
        }

        boolean flg = false;

        mpUi[0] = createCtrlUi( 2,0,
                30,
                15,
                T_UI_WIDTH,height,
                GetTitleStr( title_num.T_STR_TUKURU ),
                1,true );

        for( int i = 0; i < 3; i++ ) {
            if( app.datafile.checkfile( i ) != 0 ) {
                flg = true;
            } else {
                flg = false;
            }

            if( flg ) {
                break;
            }
        }

        mpUi[1] = createCtrlUi( 2,0,
                30,
                15+(height+10),
                T_UI_WIDTH,height,
                GetTitleStr( title_num.T_STR_DELETE ),
                1,flg );

        mpUi[1].setGray( !flg );
    }

    /**
     * Draws a box sized for the empty-file list and each file number plus one. For example,
     * tblcnt2 = 2 gives a box 48 high with numbers at y 108 and 126.
     */
    public void drawClearFile( boolean flg ) {

        Window.draw( 74, 88, 140, tblcnt2 * 18 + 12, flg );

        for( int i = 0; i < tblcnt2; i++ ) {
            if( tbl2[i] >= 0 ) {
                GameSys.drawValue( tbl2[i]+1, 192, i * 18 + 108 );
            }
        }
    }

    /**
     * Calls GameSys only when the label number changes. 3 sets both soft labels to 0, and 0, 1 and
     * 2 set label 0 to 2 and label 2 to 0, 5 or 6.
     */
    public void setSoftLabel( int no ) {
        if( labeldispno != no ) {
            labeldispno = no;

            if( no == 3 ) {
                GameSys.setSoftLabel( 0, 0 );
                GameSys.setSoftLabel( 2, 0 );
            } else {
                GameSys.setSoftLabel( 0, 2 );
                if( no == 0 ) {
                    GameSys.setSoftLabel( 2, 0 );
                } else if( no == 1 ) {
                    GameSys.setSoftLabel( 2, 5 );
                } else if( no == 2 ) {
                    GameSys.setSoftLabel( 2, 6 );
                }
            }
        }
    }

    public CCtrlView createCtrlUi( int type, int flg,
                                   float x, float y, float w, float h, String text, boolean disp, boolean touchaction ){
        // Boolean form of disp: true becomes 1 (child of mpBackUi) and false becomes 0 (not
        // attached).
        return createCtrlUi( type, flg, x, y, w, h, text, disp ? 1: 0, touchaction );
    }

    /**
     * disp picks the parent: 1 adds the view to mpBackUi, 2 to its scroll area, 3 to the message
     * text view, and any other value leaves it unattached for the caller to register. touchaction
     * turns on child touch handling.
     */
    public CCtrlView createCtrlUi( int type, int flg,
                                   float x, float y, float w, float h, String text, int disp, boolean touchaction )
    {
        CCtrlView	pView;

        pView = new CCtrlView();
        pView.setParam( type, x,y,w,h, text, flg );
        if ( disp ==1 ) {
            mpBackUi.addChild( pView );
        } else if ( disp ==2 ) {
            mpBackUi.addScrollChild( pView );
        } else if ( disp ==3 ) {
            app.mpMessage.mpTextView.addChild( pView );
        }
        if( touchaction ) {
            pView.setTouchActionChild(true);
        }
        return pView;
    }

    /**
     * One-time setup, guarded by initflg: back button, first panel, name entry, license page, dim
     * rectangle, and the name-entry pages read from a resource file. Old base views are released
     * first.
     */
    public void initUi() {
        int i;


        if( !initflg ) {
            deleteBaseUi();
            float	halfW,halfH;
            // The back button sits in the bottom-right corner of the 320x480 layout: x = 320 -
            // BACK_VIEW_W and y = 480 - BACK_VIEW_H, shifted by DISP_Y.
            halfW = 320 - APP.v().BACK_VIEW_W;
            halfH = 480 - APP.v().BACK_VIEW_H;

            mpModoruUi = createUi(
                    halfW,
                    halfH+APP.v().DISP_Y,
                    APP.v().BACK_VIEW_W, APP.v().BACK_VIEW_H,
                    "",false,1 );
            mpModoruUi.setPriority( 2 );

            mpCancelView = new SLImageView();
            // Uses the left half of the cancel image, placed at the back button's midpoint.
            mpCancelView.setImage(app.mpCommand.mpCancel, 0,0,app.mpCommand.mpCancel.getWidth()/2,app.mpCommand.mpCancel.getHeight());
            mpCancelView.setOffsetType(0);
            mpCancelView.setPos( mpModoruUi.getSize().x/2, mpModoruUi.getSize().y/2 );
            mpModoruUi.addChild( mpCancelView );


            mpBackUi = createUi(
                    0, 480-APP.v().BACK_VIEW_H-APP.v().BACK_H2,
                    320, APP.v().BACK_H2,
                    "",false,0 );
            mpBackUi.setPageMax( 2, 0, 0 );
            mpBackUi.setPageMax( 1, 0, 0 );
            // The panel just created is released and replaced by the type 0 panel, which is why
            // setPageMax and the later calls act on the replacement only from this line on.
            setBackSize(0);

            app.registView ( 0, mpModoruUi );
            app.registView ( 0, mpBackUi );

            mpModoruUi.hide();
            mpBackUi.setTouchAction(false);
            mpBackUi.getFrameView().hide();

            mpNameInput = new CNameInput();
            if( APP.v().LANGAUGE == 0 )
            {
                mpNameInput.initialize( 4 );
            }
            else
            {
                mpNameInput.initialize( 8 );
            }


            mpNameBase = new CCtrlView();
            // Replaced at once by an unattached view (disp 0); state 400 puts it on screen with
            // registView on layer 1.
            mpNameBase = createCtrlUi( 1,0, 0, APP.v().DISP_Y, 0,0, "" ,0,true );
            mpNameBase.addChildSub( mpNameInput );

            mpLicenseView = new CLicenseView();
            mpLicenseView.initialize( 4 );

            int licensecount = 0;
            // Reads rows until the "<END" sentinel.
            while( !licenseStr[licensecount][1].equals("<END") )
            {
                String str[] = licenseStr[licensecount][0].split( "/" );
                int type = GameSys.strtoval( str[0] );
                int y = GameSys.strtoval( str[1] );
                int color = GameSys.strtoval( str[2] );
                // Each text passes through Main_Function.getConvLFString with the default font and
                // 240 before it is added, with the type, y and color parsed from the first field.
                mpLicenseView.addTextEx(Main_Function.getConvLFString(licenseStr[licensecount][1],
                        APP.DefaultFont(), 240),
                        type, y, color==0 ? 0xFFFFFFFF : 0x3333FFFF );
                licensecount++;
            }

            mpLicenseBase = new CCtrlView();
            mpLicenseBase = createCtrlUi( 1,0, 0, APP.v().DISP_Y, 0,0, "" ,0,true );
            mpLicenseBase.addChildSub( mpLicenseView );

            mpRect = new SLRectView( 0,0,
                    320, APP.v().DISP_HEIGHT,
                    SLColor.RGBA( 0,0,0,128 ) );
            app.registView ( 0, mpRect );


            SLBinary bin;
            if( APP.v().LANGAUGE == 0 ){
                bin = app.mpRes.getData( "nameJa.bin" );
            }
            else {
                bin = app.mpRes.getData( "nameEn.bin" );
            }


            // Layout: a short page count, then that many zero-terminated UTF-8 key-type names,
            // then for each page a short string count followed by that many zero-terminated UTF-8
            // strings, which are joined into one string per page. keyType holds 3 names, so the
            // count must not exceed 3.
            byte buf[] = bin.getBuffer();
            //キータイプ数読み込み
            int page_num = bin.getShort();
            String keyType[] = new String[3];

            for( i=0; i < page_num; i++ ) {
                //キータイプ文字列読み込み
                int len;
                // Counts bytes up to the 0 terminator from the current read position; skip(len +
                // 1) then passes the terminator as well. For example, "ab" followed by 0 gives len
                // 2 and skip 3.
                for( len=0; buf[bin.getPtrIdx() + len]!=0; len++ );
                try {
                    final String _str = new String(buf, bin.getPtrIdx(), len, "UTF-8");
                    keyType[i] = _str;
                }
                catch(UnsupportedEncodingException e) { }
                bin.skip( len + 1 );
            }

            //文字数データ取得
            for( int idx=0; idx < page_num; idx++ ) {
                int txtNum = bin.getShort();
                String str = "";
                //文字読み込み
                for( i=0; i < txtNum; i++ ) {
                    int len;
                    for( len=0; buf[bin.getPtrIdx() + len]!=0; len++ );
                    try {
                        str = str + new String(buf, bin.getPtrIdx(), len, "UTF-8");
                    }
                    catch(UnsupportedEncodingException e) { }
                    bin.skip( len + 1 );
                }
                mpNameInput.addPage(keyType[idx], str);
            }
            // For LANGAUGE other than 0, the entry's button captions are replaced with text ids
            // 131 to 134 before initialize(8).
            if( APP.v().LANGAUGE == 0 )
            {
                mpNameInput.initialize( 4 );
            }
            else
            {
                mpNameInput.changeTextLittle( APP.gamedata().getTextEx(131), APP.gamedata().getTextEx(132) );
                mpNameInput.changeTextDelete( APP.gamedata().getTextEx(133) );
                mpNameInput.changeTextfinish( APP.gamedata().getTextEx(134) );
                mpNameInput.initialize( 8 );
            }

            initflg		  = true;
        }
    }

    /**
     * Builds a framed view with position, size and text. Callers in this class pass disp false, so
     * creating a panel never depends on mpBackUi existing.
     */
    public CUIView createUi( float x, float y, float w, float h, String text, boolean disp, int frametype )
    {
        CUIView	pView;

        pView = new CUIView();
        pView.setFrameType( frametype );
        pView.setPos( x,y );
        pView.setSize( w,h );
        pView.setText( text );
        if( disp ) {
            mpBackUi.addChild( pView );
        }
        return pView;
    }

    /**
     * Rebuilds the panel as type 4 and lays out 8 speed buttons in two rows of four: x = 72 + (i
     * mod 4)*45 and y = 71 or 116. For example, i = 5 is at (117, 116). The button matching the
     * current disp_speed starts active. Labels use slots 8 to 10, and the confirm button is kept
     * outside mpUi.
     */
    public void drawSpeed() {
        SLVec2 pos = new SLVec2();
        final String[] str = new String[3];
        str[0] = APP.gamedata().getTextEx(81);
        str[1] = APP.gamedata().getTextEx(79);
        str[2] = APP.gamedata().getTextEx(80);

        setBackSize(4);
        deleteUiAll();
        int i = 0;
        for( ; i < 8; i++ ) {
            pos.x = 72 + ( (i >= 4)?i - 4:i ) * 45;
            pos.y = 71 + ( (i >= 4)?1:0 ) * 45;
            mpUi[i] = new CCtrlView();
            mpUi[i].setParam( 7, pos.x, pos.y, 40, 40, String.format( "", i+1 ), 1 );
            mpBackUi.addChild( mpUi[i] );
            mpUi[i].setTouchActionChild(true);
            if( i == app.mpData.disp_speed )
            {
                mpUi[i].setTouchActive();
            }
        }
        mpUi[i++] = createCtrlUi( 1,1, 160, 14,0,0, str[0] ,1, false );
        mpUi[i++] = createCtrlUi( 1,0, 32,71, 0,0, str[1], 1, false );
        mpUi[i++] = createCtrlUi( 1,0, 250,143, 0,0, str[2], 1, false );

        mpKetteiUi = new CCtrlView();
        mpKetteiUi.setParam(2,mpBackUi.getSize().x/2-APP.v().KETTEI_W/2, mpBackUi.getSize().y-APP.v().KETTEI_H-14 , APP.v().KETTEI_W,APP.v().KETTEI_H,APP.gamedata().getTextEx(85),1);
        mpKetteiUi.setTouchActionChild(true);
        mpBackUi.addChild( mpKetteiUi );
    }

    /**
     * Volume page on the current panel: BGM buttons in slots 0 to 4 at y 58 and SE buttons in
     * slots 5 to 9 at y 138, with x = 53 + 43*i. The active button is volume/25, so volume 50
     * marks button 2. Slot 10 is the title, slots 11 to 13 and 14 to 16 hold each row's end and
     * row labels, and the previous confirm button is released before a new one is made.
     */
    public void drawNeiro() {
        SLVec2 pos = new SLVec2();

        final String[] str = new String[5];
        str[0] = APP.gamedata().getTextEx(47);
        str[1] = APP.gamedata().getTextEx(76);
        str[2] = APP.gamedata().getTextEx(77);
        str[3] = APP.gamedata().getTextEx(100);
        str[4] = APP.gamedata().getTextEx(101);

        int len   = 2;
        int len2  = 5;
        final float[] posy = { 58, 138 };

        deleteUiAll();
        int j = 0;

        for( j = 0; j < len; j++ ) {
            int uiofs;
            if( j == 0 ) {
                uiofs = 0;
            } else {
                uiofs = 5;
            }

            for( int i = 0; i < len2; i++ ) {
                pos.x = 51 + 43 * i;
                pos.y = posy[j];
                mpUi[uiofs+i] = new CCtrlView();
                mpUi[uiofs+i].setParam( 7, 2+pos.x, pos.y, 40, 40, String.format( "", i+1 ), 1 );
                mpBackUi.addChild( mpUi[uiofs+i] );
                mpUi[uiofs+i].setTouchActionChild(true);

                if( j==0 )
                {
                    if( app.sound.getBgmVolume()/25 == i )
                    {
                        mpUi[uiofs+i].setTouchActive();
                    }
                } else
                {
                    if( app.sound.getSeVolume()/25 == i )
                    {
                        mpUi[uiofs+i].setTouchActive();
                    }
                }
            }
        }
        j = 10;
        mpUi[j++] = createCtrlUi( 1,1, 160, 14,0,0, str[0]  ,1, false );

        for( int i = 0; i < 2; i++ ) {
            int	uiofs;

            if( i == 0 ) {
                uiofs = 11;
            } else {
                uiofs = 14;
            }
            mpUi[uiofs+0] = createCtrlUi( 1,1, 31,	posy[i], 0,0, str[1]  ,1, false );
            mpUi[uiofs+1] = createCtrlUi( 1,1, 288,	posy[i], 0,0, str[2]  ,1, false );
            mpUi[uiofs+2] = createCtrlUi( 1,1,
                    mpBackUi.getSize().x/2,
                    posy[i]-20,
                    0,0, str[i + 3]  ,1, false );
        }
        if( mpKetteiUi != null )
        {
            SLFunc.ObjRelease(mpKetteiUi);
            mpKetteiUi = null;
        }
        mpKetteiUi = new CCtrlView();
        mpKetteiUi.setParam(2,mpBackUi.getSize().x/2-APP.v().KETTEI_W/2, mpBackUi.getSize().y-APP.v().KETTEI_H-14 , APP.v().KETTEI_W,APP.v().KETTEI_H,APP.gamedata().getTextEx(85),1);
        mpKetteiUi.setTouchActionChild(true);
        mpBackUi.addChild( mpKetteiUi );
    }

    /**
     * Always clears every slot and releases the panel first, so each caller must redraw
     * afterwards. Types 0, 1, 2 and 4 all end at y = 480 - BACK_VIEW_H (before DISP_Y) and differ
     * only in height. For example, type 0 starts at 480 - BACK_VIEW_H - (BACK_H2 - 65) with height
     * BACK_H2 - 65. An unknown type returns with mpBackUi left null.
     */
    public void setBackSize( int type ) {
        float	sizey=0,posy=0,ofsy=APP.v().DISP_Y;

        deleteUiAll();

        if( mpBackUi != null ) {
            SLFunc.ObjRelease(mpBackUi);
            mpBackUi = null;
        }

        miBackType = type;

        switch( type ) {
            case 0:
                posy = 480 - APP.v().BACK_VIEW_H - (APP.v().BACK_H2 - 65 );
                sizey = APP.v().BACK_H2 - 65;
                break;
            case 1:
                posy =  480 - APP.v().BACK_VIEW_H - APP.v().BACK_H2 - 30 ;
                sizey = 30 + APP.v().BACK_H2;
                break;
            case 2:
                posy = 480 - APP.v().BACK_VIEW_H - (APP.v().BACK_H2 - 48);
                sizey = APP.v().BACK_H2 - 48;
                break;
            case 3:
                // Same height as type 0 but moved up by BACK_TITLE_Y (75) for the title menu.
                posy = 480 - APP.v().BACK_VIEW_H - (APP.v().BACK_H2 - 65) +BACK_TITLE_Y;
                sizey = APP.v().BACK_H2 - 65;
                break;
            case 4:
                posy = 480 - APP.v().BACK_VIEW_H - APP.v().BACK_H2 - 15;
                sizey = 15 + APP.v().BACK_H2;
                break;
            case 5:
                // 画面中央に配置するため DISP_Y は足さない
                posy = ( APP.v().DISP_HEIGHT - (APP.v().BACK_H2 + 110) )/2;
                sizey = 110 + APP.v().BACK_H2;
                ofsy = 0;
                break;
            default:
                return;
        }

        // The new panel is full width, has its own touch turned off, and is registered on layer 0.
        mpBackUi = createUi(
                0,
                posy+ofsy,
                320, sizey,
                "",false,0 );

        mpBackUi.setTouchAction(false);
        app.registView ( 0, mpBackUi );
    }

    /**
     * Shows the dim rectangle, then scans the slots in index order, playing SE 32 on each touch
     * trigger, and stores the first selected slot in miSelect. The lowest selected index wins, and
     * slots after it are not checked in this frame.
     */
    public void checkSelect() {
        mpRect.visible();
        for( int i = 0; i < OPEN_UI; i++ ) {
            if( mpUi[i] != null ) {
                if( mpUi[i].getCtrlView().isTouchTrig() )
                {
                    app.sound.setSe( 32,5 );
                }
                if( ( mpUi[i].getCtrlView().isSelect() ) ) {	//ヒット
                    miSelect = i;
                    break;
                }
                if( ( mpUi[i].getCtrlView().isSelect() ) )
                { //触ってる
                    miActive = i;
                    break;
                }
            }
        }
    }

    /**
     * Releases and nulls every occupied slot, the step every rebuild depends on so that no old
     * control keeps reporting touches.
     */
    public void deleteUiAll() {
        for( int i = 0; i < OPEN_UI; i++ ) {
            if( mpUi[i] != null ) {
                SLFunc.ObjRelease(mpUi[i]);
                mpUi[i] = null;
            }
        }
    }

    /**
     * Releases the persistent views (panel, back button, name entry, dim rectangle, confirm
     * button, license page). It runs at the start of initUi and when state 999 ends the screen.
     */
    public void deleteBaseUi()
    {
        if( mpBackUi != null )
        {
            SLFunc.ObjRelease	( mpBackUi );
            mpBackUi = null;
        }
        if( mpModoruUi != null )
        {
            SLFunc.ObjRelease	( mpModoruUi );
            mpModoruUi = null;
        }
        if( mpNameBase != null )
        {
            SLFunc.ObjRelease(mpNameBase);
            mpNameBase = null;
        }

        if( mpRect != null )
        {
            SLFunc.ObjRelease(mpRect);
            mpRect = null;
        }
        if( mpCancelView != null )
        {
            SLFunc.ObjRelease(mpCancelView);
            mpCancelView = null;
        }
        if( mpNameInput != null )
        {
            SLFunc.ObjRelease(mpNameInput);
            mpNameInput = null;
        }
        if( mpKetteiUi != null )
        {
            SLFunc.ObjRelease(mpKetteiUi);
            mpKetteiUi = null;
        }
        if( mpLicenseBase != null )
        {
            SLFunc.ObjRelease	( mpLicenseBase );
            mpLicenseBase = null;
        }
        if( mpLicenseView != null )
        {
            SLFunc.ObjRelease	( mpLicenseView );
            mpLicenseView = null;
        }
    }

    /**
     * Grays the panel, the back button and every slot, and turns slot touch off while grayed and
     * back on when cleared. mpBackUi and mpModoruUi must exist when this is called.
     */
    public void setGrayAll( boolean flg ) {

        mpBackUi.setGray( flg );
        mpModoruUi.setGray( flg );

        for( int i = 0; i < OPEN_UI; i++ ) {
            if( mpUi[i] != null ) {
                mpUi[i].setGray( flg );
                if( flg ) mpUi[i].setTouchActionChild(false);
                else mpUi[i].setTouchActionChild(true);
            }
        }
    }
    /**
     * One lookup entry: the characters it covers and the value checkNameNum returns for any of
     * them.
     */
    private static class NameTable {
        public char[] moji;
        public int flg;

        public NameTable(char[] moji, int flg) {
            this.moji = moji;
            this.flg = flg;
        }
    }

    /**
     * Two tables searched in order by checkNameNum; the search stops at the first entry containing
     * the character, and entries with no characters never match.
     */
    private static NameTable nametbl[][] =
            {
                    {	new NameTable(new char[] {}                     , 11 ),
                            new NameTable(new char[] {}                         , 12 ),
                            new NameTable(new char[] {}                  	, 13 ),
                            new NameTable(new char[] {}                 	, 14 ),
                            new NameTable(new char[] {}                  	, 15 ),
                            new NameTable(new char[] {'は','ば','ぱ' }  	,  4 ),
                            new NameTable(new char[] {'ひ','び','ぴ' }      ,  5 ),
                            new NameTable(new char[] {'ふ','ぶ','ぷ' }  	,  6 ),
                            new NameTable(new char[] {'へ','べ','ぺ' }  	,  7 ),
                            new NameTable(new char[] {'ほ','ぼ','ぽ' }      ,  8 ),
                            new NameTable(new char[] {}                     , 11 ),
                            new NameTable(new char[] {}                 	, 12 ),
                            new NameTable(new char[] {}                  	, 13 ),
                            new NameTable(new char[] {}                 	, 14 ),
                            new NameTable(new char[] {}                 	, 15 ),
                            new NameTable(new char[] {'か','が'}         	,  0 ),
                            new NameTable(new char[] {'き','ぎ'}         	,  1 ),
                            new NameTable(new char[] {'く','ぐ' }   	    ,  2 ),
                            new NameTable(new char[] {'け','げ' }     	    ,  3 ),
                            new NameTable(new char[] {'こ','ご' }    	    ,  4 ),
                            new NameTable(new char[] {}                 	,  9 ),
                            new NameTable(new char[] {}                 	, 10 ),
                            new NameTable(new char[] {}                 	, 11 ),
                            new NameTable(new char[] {}                 	, 12 ),
                            new NameTable(new char[] {}                 	, 13 ),
                            new NameTable(new char[] {}                 	, 10 ),
                            new NameTable(new char[] {}                 	, 11 ),
                            new NameTable(new char[] {}                 	, 12 ),
                            new NameTable(new char[] {}                 	, -1 ),
                            new NameTable(new char[] {}                 	, -2 ),
                            new NameTable(new char[] {'さ','ざ' }       	,  5 ),
                            new NameTable(new char[] {'し','じ' }       	,  6 ),
                            new NameTable(new char[] {'す','ず' }       	,  7 ),
                            new NameTable(new char[] {'せ','ぜ' }    	    ,  8 ),
                            new NameTable(new char[] {'そ','ぞ' }    	    ,  9 ),
                            new NameTable(new char[] {}                     , 14 ),
                            new NameTable(new char[] {}                     , 15 ),
                            new NameTable(new char[] {}                     , 15 ),
                            new NameTable(new char[] {}                     , 15 ),
                            new NameTable(new char[] {}                     ,  0 ),
                            new NameTable(new char[] {'た','だ' }       	, 10 ),
                            new NameTable(new char[] {'ち','ぢ' }       	, 11 ),
                            new NameTable(new char[] {'つ','づ' }    	    , 12 ),
                            new NameTable(new char[] {'て','で' }    	    , 13 ),
                            new NameTable(new char[] {'と','ど' }    	    , 14 ),
                            new NameTable(new char[] {}                 	,  1 ),
                            new NameTable(new char[] {}                 	,  2 ),
                            new NameTable(new char[] {}                 	,  3 ),
                            new NameTable(new char[] {}                 	,  4 ),
                            new NameTable(new char[] {}                 	,  5 ),
                            new NameTable(new char[] {}                 	, 15 ),
                            new NameTable(new char[] {}                     ,  0 ),
                            new NameTable(new char[] {}                 	,  1 ),
                            new NameTable(new char[] {}                 	,  2 ),
                            new NameTable(new char[] {}                 	,  3 ),
                            new NameTable(new char[] {}                 	,  6 ),
                            new NameTable(new char[] {}                 	,  7 ),
                            new NameTable(new char[] {}                 	,  8 ),
                            new NameTable(new char[] {}                 	,  9 ),
                            new NameTable(new char[] {}                 	,  3 ),
                    },
                    {	new NameTable(new char[] {}                         , 13 ),
                            new NameTable(new char[] {}                         , 14 ),
                            new NameTable(new char[] {}                  	, 15 ),
                            new NameTable(new char[] {}                  	,  0 ),
                            new NameTable(new char[] {}                  	,  1 ),
                            new NameTable(new char[] {'ハ','バ','パ' }  	,  6 ),
                            new NameTable(new char[] {'ヒ','ビ','ピ' }     ,  7 ),
                            new NameTable(new char[] {'フ','ブ','プ' }  	,  8 ),
                            new NameTable(new char[] {'ヘ','ベ','ペ' }  	,  9 ),
                            new NameTable(new char[] {'ホ','ボ','ポ' }     , 10 ),
                            new NameTable(new char[] {}                     , 13 ),
                            new NameTable(new char[] {}                 	, 14 ),
                            new NameTable(new char[] {}                  	, 15 ),
                            new NameTable(new char[] {}                 	,  0 ),
                            new NameTable(new char[] {}                 	,  1 ),
                            new NameTable(new char[] {'カ','ガ'}        	,  2 ),
                            new NameTable(new char[] {'キ','ギ'}        	,  3 ),
                            new NameTable(new char[] {'ク','グ' }    	    ,  4 ),
                            new NameTable(new char[] {'ケ','ゲ' }    	    ,  5 ),
                            new NameTable(new char[] {'コ','ゴ' }   	    ,  6 ),
                            new NameTable(new char[] {}                  	, 11 ),
                            new NameTable(new char[] {}                  	, 12 ),
                            new NameTable(new char[] {}                  	, 13 ),
                            new NameTable(new char[] {}                  	, 14 ),
                            new NameTable(new char[] {}                  	, 15 ),
                            new NameTable(new char[] {}                     	, 12 ),
                            new NameTable(new char[] {}                  	, 13 ),
                            new NameTable(new char[] {}                  	, 14 ),
                            new NameTable(new char[] {}                  	, -1 ),
                            new NameTable(new char[] {}                  	, -2 ),
                            new NameTable(new char[] {'サ','ザ' }       	,  7 ),
                            new NameTable(new char[] {'シ','ジ' }       	,  8 ),
                            new NameTable(new char[] {'ス','ズ' }    	    ,  9 ),
                            new NameTable(new char[] {'セ','ゼ' }    	    , 10 ),
                            new NameTable(new char[] {'ソ','ゾ' }  	        , 11 ),
                            new NameTable(new char[] {}                     ,  0 ),
                            new NameTable(new char[] {}                 	, 15 ),
                            new NameTable(new char[] {}                     ,  1 ),
                            new NameTable(new char[] {}                 	, 15 ),
                            new NameTable(new char[] {}                 	,  2 ),
                            new NameTable(new char[] {'タ','ダ' }       	, 12 ),
                            new NameTable(new char[] {'チ','ヂ' }       	, 13 ),
                            new NameTable(new char[] {'ツ','ヅ' }    	    , 14 ),
                            new NameTable(new char[] {'テ','デ' }           , 15 ),
                            new NameTable(new char[] {'ト','ド' }    	    ,  0 ),
                            new NameTable(new char[] {}                 	,  3 ),
                            new NameTable(new char[] {}                 	,  4 ),
                            new NameTable(new char[] {}                 	,  5 ),
                            new NameTable(new char[] {}                 	,  6 ),
                            new NameTable(new char[] {}                 	,  7 ),
                            new NameTable(new char[] {}                 	,  1 ),
                            new NameTable(new char[] {}                 	,  2 ),
                            new NameTable(new char[] {}                 	,  3 ),
                            new NameTable(new char[] {}                 	,  4 ),
                            new NameTable(new char[] {}                 	,  5 ),
                            new NameTable(new char[] {}                 	,  8 ),
                            new NameTable(new char[] {}                 	,  9 ),
                            new NameTable(new char[] {}                 	, 10 ),
                            new NameTable(new char[] {}                 	, 11 ),
                            new NameTable(new char[] {}                 	,  3 ),
                            new NameTable(new char[] {}                     ,  0 ),
                            new NameTable(new char[] {}                 	,  0 ),
                            new NameTable(new char[] {}                 	,  0 ),
                    }
            };

    /**
     * Must run before set(), which reads app.title.message, and before sync(), which uses app in
     * every state.
     */
    public void setApp( Dq1	app )
    {
        this.app = app;
    }

    /**
     * Starts the portal activity through an explicit intent and then ends this app. If that
     * activity is not installed, ActivityNotFoundException is caught before EndApp runs, so the
     * app keeps running.
     */
    void startPortalApp() {

        Context context = SLFunc.GetContext();
        Intent intent = new Intent();
        intent.setClassName("com.valvirio.android_googleplay.dqportal_gp" ,
                "com.valvirio.android_googleplay.dqportal_gp.PortalActivity");
        try {
            context.startActivity(intent);
            SLSystem.EndApp();
        }catch(ActivityNotFoundException e) {
        }
    }
}
