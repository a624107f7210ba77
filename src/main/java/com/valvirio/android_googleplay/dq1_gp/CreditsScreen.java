/*
 * Runs the ending credits as a state machine that update() advances once per call, after start()
 * has set the first phase and the font. Each call first empties the sprite and text queues and
 * then queues again whatever the current step shows, so nothing carries over from one update to
 * the next. The phases go from a title card, through staff cards and a logo screen, to a text roll
 * whose position follows the credits music. A closing page and a final image come after the roll,
 * and the last phase stops the music and switches scene. A shared timer, counted down by 25 per
 * update, and the global fader decide when each step moves on. Keep-screen-on is set on the first
 * update and cleared at the end, through tasks posted to the UI thread.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;

import java.util.ArrayList;

/**
 * state[0] selects the phase (0, 10, 20, 30, 40, 50 or 999), state[1] the step within that phase,
 * and state[2] the card index used to read message group 13 in phases 0 and 10.
 */
public class CreditsScreen
{
    // Region: Constants

    private static final RgbaColor highlightColor = new RgbaColor( 0, 152, 212);
    private static final RgbaColor whiteColor = new RgbaColor(255, 255, 255);
    /**
     * Base list of logo images; getSubtitleFiles copies it and replaces entry 3 with a subtitle
     * image for the current language.
     */
    private static final String[] logoFileNames = {
        "DQ1_dragon.png", "DQ1_rogo.png", "DQ1_kira.png", "DQ1_sub.png", "DQ1_TM.png"
    };
    /**
     * Per-language caches that getSubtitleFiles fills on first use; they are static, so each list
     * is built once and shared by every instance.
     */
    private static ArrayList<String> subtitleFilesEn = null;
    private static ArrayList<String> subtitleFilesKo = null;
    private static ArrayList<String> subtitleFilesZh1 = null;
    private static ArrayList<String> subtitleFilesZh2 = null;

    // Region: Data

    private static final String[] subtitleFileNames = {
        "DQ1_sub_jp.png",
        "DQ1_sub_English.png",
        "DQ1_sub_Korea.png",
        "DQ1_sub_China1.png",
        "DQ1_sub_China2.png"
    };

    /**
     * Offsets for each logo, indexed like logoImages; update adds 20 to x and yOffset to y before
     * queueing.
     */
    private static final Vec2[] iconPositions = {
        new Vec2(0F, 0F), new Vec2(19F, 37F), new Vec2(0F, 0F), new Vec2(163F, 27F), new Vec2(440F, 155F)
    };

    public static final String[][] staffNamesJa = {
        {"8ドラゴンクエスト Ⅰ", "8スタッフ"},
        {"0", "1シナリオ＆ゲームデザイナー", "1ゼネラルディレクター", "2山田　太郎"},
        {"1キャラクター＆モンスターデザイン", "2田中　一郎"},
        {"1音楽", "2さとう　じろう"},
    };

    public static final String[][] staffNamesEn = {
        {"8DRAGON QUEST", "8STAFF"},
        {"0", "1SCENARIO & GAME DESIGN", "1GENERAL DIRECTOR", "2TARO YAMADA"},
        {"1CHARACTER & MONSTER DESIGN", "2ICHIRO TANAKA"},
        {"1MUSIC", "2JIRO SATO"},
    };

    public static final String[] creditLines = {
        "1ＤＲＡＧＯＮＱＵＥＳＴ Ｉ",
        "0",
        "0",
        "0＠1986,2013 ＡＬＰＨＡ ＷＯＲＫＳ",
        "0＠1986,2013 ＢＥＴＡ ＧＲＡＰＨＩＣＳ",
        "0＠1986,2013 ＧＡＭＭＡ ＳＯＵＮＤ",
        "0＠1986,2013 ＤＥＬＴＡ ＧＡＭＥＳ",
        "0＠1986,2013 ＯＭＥＧＡ ＰＵＢＬＩＳＨＩＮＧ",
        null
    };

    // Region: Fields

    public int[] state = new int[3];

    private long lastTickStamp;

    private int minLeft;

    /**
     * Countdown decremented by 25 on every update and clamped at 0, so a value of 3000 reaches 0
     * after 120 updates; the steps poll it for zero.
     */
    public int timer;

    public int scrollFrame;

    /**
     * Top of the roll before any progress, set to the screen height so that the first line starts
     * just outside the drawn band.
     */
    public float scrollBase;

    public GameFont font;

    /**
     * Distance the roll travels: the summed line height from calcScrollLength plus one screen
     * height.
     */
    private float scrollLength;

    /**
     * Fraction of the roll done; it only ever grows, so a music position that steps back does not
     * move the text back.
     */
    private float scrollProgress;

    /**
     * Music position used to scale progress; progress reaches 1 when playback is 15000 short of
     * this value.
     */
    private int scrollEnd;

    /**
     * Music position read when the roll begins; progress is measured from here.
     */
    private long rollStartTick;

    private long tickStamp;

    /**
     * Textures for the logo phase; slot 0 is reused for the closing image, and each phase releases
     * and nulls its textures when it ends.
     */
    public BmpTexture[] logoImages = new BmpTexture[5];

    // Queued sprites
    public BmpTexture[] sprites = new BmpTexture[10];
    /**
     * Ten sprite slots that queueSprite fills in order; an entry lives only until the next reset.
     */
    public Vec2[] spritePositions = new Vec2[10];
    public Vec2[] spriteScales = new Vec2[10];
    public boolean[] spriteUsed = new boolean[10];

    // Queued text
    public char[][] textLines = new char[100][];
    /**
     * textX and textY hold the start and end character indices passed to queueText, not
     * coordinates; the position is stored in textPositions.
     */
    public int[] textX = new int[100];
    public int[] textY = new int[100];
    public Vec2[] textPositions = new Vec2[100];
    public int[] textColorIndex = new int[100];
    public boolean[] textUsed = new boolean[100];

    // Region: Constructors

    public CreditsScreen()
    {
        // The Vec2 objects are allocated once here and afterwards only overwritten with set, so
        // reset and the queue methods rely on them being non-null.
        for (int i = 0; i < 10; i++)
        {
            spritePositions[i] = new Vec2();
            spriteScales[i] = new Vec2();
        }
        for (int i = 0; i < 100; i++)
        {
            textPositions[i] = new Vec2();
        }
        // This only clears the queues; the phase state and the font still need start() before the
        // first update.
        reset();
    }

    /**
     * Returns the five logo file names for the current language: 2, 3 and 4 select the Korean and
     * the two Chinese lists, and any other value selects English. For example, language 3 yields
     * the base list with entry 3 replaced by the China1 subtitle.
     */
    private static ArrayList<String> getSubtitleFiles()
    {
        ArrayList<String> result;
        switch (GameEngine.getSettings().language)
        {
        case 2:
            result = subtitleFilesKo;
            break;
        case 3:
            result = subtitleFilesZh1;
            break;
        case 4:
            result = subtitleFilesZh2;
            break;
        default:
            result = subtitleFilesEn;
            break;
        }
        // First request for this language: copy logoFileNames, swap the subtitle image in at index
        // 3, then cache the list.
        if (result == null)
        {
            result = new ArrayList<String>();
            for (String fileName : logoFileNames)
            {
                result.add(fileName);
            }

            switch (GameEngine.getSettings().language)
            {
            case 2:
                result.set(3, "DQ1_sub_Korea.png");
                subtitleFilesKo = result;
                break;
            case 3:
                result.set(3, "DQ1_sub_China1.png");
                subtitleFilesZh1 = result;
                break;
            case 4:
                result.set(3, "DQ1_sub_China2.png");
                subtitleFilesZh2 = result;
                break;
            default:
                result.set(3, "DQ1_sub_English.png");
                subtitleFilesEn = result;
                break;
            }
        }
        return result;
    }

    /**
     * Must run before the first update, because drawCredit centres text with the font set here.
     */
    public void start()
    {
        state[0] = 0;
        state[1] = 0;
        state[2] = 0;
        MapEventHandler.setColor(0, 0, 0);
        MapEventHandler.setClipRect(0, 0, 240, 240);
        GameEngine.getFader().setActive(true);
        font = GameEngine.getAssets().fontSets[0].getFont();
    }

    public void update()
    {
    	// Vertical anchor for the logo phase: half the screen height plus 60, or plus 80 when
    	// screenOffset is non-zero; a height of 480 with no offset gives 300.
    	int yOffset = (int) (GameEngine.getSettings().screenHeight / 2F);
        if (GameEngine.getSettings().screenOffset == 0F)
            yOffset += 60;
        else
            yOffset += 80;
        // The queues are emptied at the start of every update, which is why each step below queues
        // its images and text again even when nothing changes.
        reset();
        timer -= 25;
        if (timer < 0)
            timer = 0;

        // A suspended lifecycle is handled before this update queues anything.
        if (GameEngine.getLifecycle().isSuspended())
            GameEngine.handleSuspend();
        
        if (state[0] == 0)
        {
            // Runs once: it asks the UI thread to keep the screen on, then starts the fade and a
            // 3000 timer, which lasts 120 updates.
            if (state[1] == 0)
            {
                System.gc();

                final Context ctx = GameUtil.getContext();
                // The task is posted only when the context is a Game; with any other context the
                // window flag is left as it is.
                if (ctx instanceof Game) {
                    ((Game)ctx).postUiTask(new KeepScreenOnTask(this, (Game)ctx));
                }

                ActionPicker.fade(-500);
                GameEngine.getFader().start(-500, 0, false);
                state[1] = 10;
                timer = 3000;
            }
            else if (state[1] == 10)
            {
                drawCredit(GameEngine.getMessages().get(13, state[2], 0), GameEngine.getSettings().screenHeight / 2F - 12F);
                drawCredit(GameEngine.getMessages().get(13, state[2], 1), GameEngine.getSettings().screenHeight / 2F + 24F);
                if (GameEngine.getFader().finished && timer == 0)
                {
                    MapEventHandler.setColor(0, 0, 0);
                    MapEventHandler.setClipRect(0, 0, 240, 240);
                    state[1] = 20;
                    GameEngine.getFader().start(500, 0, true);
                }
            }
            else if (state[1] == 20 && GameEngine.isFading())
            {
                drawCredit(GameEngine.getMessages().get(13, state[2], 0), GameEngine.getSettings().screenHeight / 2F - 12F);
                drawCredit(GameEngine.getMessages().get(13, state[2], 1), GameEngine.getSettings().screenHeight / 2F + 24F);
            }
            else if (state[1] == 20 && GameEngine.isFading() == false)
            {
                // Fade-out done: move on to the staff cards, starting at card 1.
                state[0] = 10;
                state[1] = 0;
                state[2] = 1;
            }
        }
        else if (state[0] == 10)
        {
            // Phase 10 shows cards 1 to 3 in turn, each with a fade-in at step 5, a hold on a 3000
            // timer at step 10 and a fade-out at step 20.
            if (state[1] == 0)
            {
                MapEventHandler.setColor(0, 0, 0);
                MapEventHandler.setClipRect(0, 0, 240, 240);
                drawCredits();
                state[1] = 5;
                timer = 3500;
                GameEngine.getFader().start(-500, 0, true);
            }
            else if (state[1] == 5 && GameEngine.isFading())
            {
                drawCredits();
            }
            else if (state[1] == 5 && GameEngine.isFading() == false)
            {
                drawCredits();
                timer = 3000;
                System.gc();
                state[1] = 10;
            }
            else if (state[1] == 10 && timer != 0)
            {
                drawCredits();
            }
            else if (state[1] == 10 && timer == 0)
            {
                MapEventHandler.setColor(0, 0, 0);
                MapEventHandler.setClipRect(0, 0, 240, 240);
                state[1] = 20;
                drawCredits();
                GameEngine.getFader().start(500, 0, true);
            }
            else if (state[1] == 20 && GameEngine.isFading())
            {
                drawCredits();
            }
            else if (state[1] == 20 && GameEngine.isFading() == false)
            {
                // After card 3 fades out the logo phase begins; otherwise the next card starts
                // again from step 0.
                if (state[2] >= 3)
                {
                    state[0] = 20;
                    state[1] = 0;
                    state[2] = 0;
                }
                else
                {
                    state[2]++;
                    state[1] = 0;
                }
            }
        }
        else if (state[0] == 20)
        {
            if (state[1] == 0)
            {
                // Loads the five language-specific logo files as textures with smoothing off.
                for (int i = 0; i < 5; i++)
                {
                    logoImages[i] = BmpTexture.load(GameEngine.getFileLoader().read(getSubtitleFiles().get(i)), 4);
                    logoImages[i].setSmooth(false);
                }
                if (logoImages[1] != null)
                {
                }
                ActionPicker.fade(-500);
                GameEngine.getFader().start(-500, 0, true);
                state[1] = 20;
            }
            else if (state[1] == 20)
            {
                // Entries 0, 1, 4 and 3 are queued in that order, each at its offset plus (20,
                // yOffset) and scaled to 0.55; entry 4 at (440, 155) with a yOffset of 300 lands
                // at (460, 455).
                queueSprite(logoImages[0], (int)(iconPositions[0].x + 20F), (int)(iconPositions[0].y + yOffset), 0.55F, 0.55F);
                queueSprite(logoImages[1], (int)(iconPositions[1].x + 20F), (int)(iconPositions[1].y + yOffset), 0.55F, 0.55F);
                queueSprite(logoImages[4], (int)(iconPositions[4].x + 20F), (int)(iconPositions[4].y + yOffset), 0.55F, 0.55F);
                queueSprite(logoImages[3], (int)(iconPositions[3].x + 20F), (int)(iconPositions[3].y + yOffset), 0.55F, 0.55F);
                if (GameEngine.getFader().finished)
                {
                    System.gc();
                    // Once the fade-in has finished, the logos are held for 4500, or 180 updates.
                    timer = 4500;
                    state[1] = 30;
                }
            }
            else if (state[1] == 30 && timer != 0)
            {
                queueSprite(logoImages[0], (int)(iconPositions[0].x + 20F), (int)(iconPositions[0].y + yOffset), 0.55F, 0.55F);
                queueSprite(logoImages[1], (int)(iconPositions[1].x + 20F), (int)(iconPositions[1].y + yOffset), 0.55F, 0.55F);
                queueSprite(logoImages[4], (int)(iconPositions[4].x + 20F), (int)(iconPositions[4].y + yOffset), 0.55F, 0.55F);
                queueSprite(logoImages[3], (int)(iconPositions[3].x + 20F), (int)(iconPositions[3].y + yOffset), 0.55F, 0.55F);
            }
            else if (state[1] == 30 && timer == 0)
            {
                ActionPicker.fade(500);
                GameEngine.getFader().start(500, 0, true);
                state[1] = 40;
                queueSprite(logoImages[0], (int)(iconPositions[0].x + 20F), (int)(iconPositions[0].y + yOffset), 0.55F, 0.55F);
                queueSprite(logoImages[1], (int)(iconPositions[1].x + 20F), (int)(iconPositions[1].y + yOffset), 0.55F, 0.55F);
                queueSprite(logoImages[4], (int)(iconPositions[4].x + 20F), (int)(iconPositions[4].y + yOffset), 0.55F, 0.55F);
                queueSprite(logoImages[3], (int)(iconPositions[3].x + 20F), (int)(iconPositions[3].y + yOffset), 0.55F, 0.55F);
            }
            else if (state[1] == 40)
            {
                if (GameEngine.isFading() == false)
                {
                    // Fade-out done: release every logo texture that was loaded, then set up the
                    // roll.
                    for (int i = 0; i < 5; i++)
                    {
                        if (logoImages[i] != null)
                        {
                            GameUtil.release(logoImages[i]);
                            logoImages[i] = null;
                        }
                    }
                    MapEventHandler.setColor(0, 0, 0);
                    MapEventHandler.setClipRect(0, 0, 240, 240);
                    ActionPicker.clear();
                    state[0] = 30;
                    state[1] = 260;
                    // The roll starts one screen height down and travels its full length plus one
                    // screen, with progress measured from the music position read now.
                    scrollBase = GameEngine.getSettings().screenHeight;
                    scrollFrame = 0;
                    GameEngine.getFader().effect.reset();
                    scrollLength = calcScrollLength() + GameEngine.getSettings().screenHeight;
                    scrollEnd = 146000;
                    rollStartTick = GameEngine.getMusic().getPosition(25);
                    lastTickStamp = tickStamp = GameUtil.currentTime();
                    scrollProgress = 0F;
                }
                else
                {
                    queueSprite(logoImages[0], (int)(iconPositions[0].x + 20F), (int)(iconPositions[0].y + yOffset), 0.55F, 0.55F);
                    queueSprite(logoImages[1], (int)(iconPositions[1].x + 20F), (int)(iconPositions[1].y + yOffset), 0.55F, 0.55F);
                    queueSprite(logoImages[4], (int)(iconPositions[4].x + 20F), (int)(iconPositions[4].y + yOffset), 0.55F, 0.55F);
                    queueSprite(logoImages[3], (int)(iconPositions[3].x + 20F), (int)(iconPositions[3].y + yOffset), 0.55F, 0.55F);
                }
            }
        }
        else if (state[0] == 30)
        {
            // Scroll position follows the playback position of the credits music
            float progress = (float) (GameEngine.getMusic().getPosition(25) - rollStartTick) / (scrollEnd - rollStartTick - 15000L);
            // With a rollStartTick of 1000 and a scrollEnd of 146000 the divisor is 130000, so a
            // music position of 66000 gives progress 0.5.
            if (scrollProgress < progress)
            {
                scrollProgress = progress;
            }
            // Top of the first line. Each line adds 18, a line starting with '2' adds 16 more and
            // one starting with '3' takes back 6, the same sums calcScrollLength uses. Lines
            // starting with '2' or '3' only add space and are never drawn.
            float y = scrollBase - scrollLength * scrollProgress;
            for (int i = 0; i < 333; i++)
            {
                String text = GameEngine.getMessages().get(14, i, 0);
                if (text.charAt(0) == '2')
                {
                    y += 16F;
                }
                else if (text.charAt(0) == '3')
                {
                    y -= 6F;
                }
                else if (y > -20F && y < GameEngine.getSettings().screenHeight)
                {
                    // Only lines inside the band from -20 up to the screen height are queued, so
                    // lines outside it take no text slots.
                    drawCredit(text, y);
                }
                y += 18F;
            }
            // The loop adds exactly calcScrollLength, so the final y equals (total + screenHeight)
            // * (1 - progress). It drops below -20 only once progress has passed 1 by a little,
            // and the closing page then starts.
            if (y < -20F)
            {
                state[0] = 40;
                state[1] = 0;
            }
            else
            {
                scrollFrame++;
                if ((scrollFrame & 1) == 1)
                {
                }
            }
        }
        else if (state[0] == 40)
        {
            if (state[1] == 0)
            {
                MapEventHandler.setColor(0, 0, 0);
                MapEventHandler.setClipRect(0, 0, 240, 240);
                minLeft = 320;
                for (int i = 2; i < 8; i++)
                {
                    MapEventHandler.setColor(255, 255, 255);
                    int x = measureCenteredX(GameEngine.getMessages().get(15, 0, i), font);
                    if (x < minLeft)
                    {
                        minLeft = x;
                    }
                }
                ActionPicker.fade(-500);
                GameEngine.getFader().start(-500, 0, true);
                state[1] = 10;
                // Hold the closing page for 4500 (180 updates) once the fade-in has finished.
                timer = 4500;
            }
            else if (state[1] == 10)
            {
                drawCredit(GameEngine.getMessages().get(15, 0, 0), GameEngine.getSettings().screenHeight / 2F - 54F);
                drawCredit(GameEngine.getMessages().get(15, 0, 1), GameEngine.getSettings().screenHeight / 2F - 72F);
                for (int i = 2; i < 8; i++)
                {
                    MapEventHandler.setColor(255, 255, 255);
                    drawCreditAt(GameEngine.getMessages().get(15, 0, i), minLeft, (int)(GameEngine.getSettings().screenHeight / 2F - 76F + i * 20));
                }
                if (GameEngine.getFader().finished && timer == 0)
                {
                    GameEngine.getFader().start(500, 0, true);
                    ActionPicker.fade(500);
                    state[1] = 20;
                }
            }
            else if (state[1] == 20)
            {
                drawCredit(GameEngine.getMessages().get(15, 0, 0), GameEngine.getSettings().screenHeight / 2F - 54F);
                drawCredit(GameEngine.getMessages().get(15, 0, 1), GameEngine.getSettings().screenHeight / 2F - 72F);
                for (int i = 2; i < 8; i++)
                {
                    MapEventHandler.setColor(255, 255, 255);
                    drawCreditAt(GameEngine.getMessages().get(15, 0, i), minLeft, (int)(GameEngine.getSettings().screenHeight / 2F - 76F + i * 20));
                }
                if (state[1] == 20 && GameEngine.getFader().closed)
                {
                    drawCredit(GameEngine.getMessages().get(15, 0, 0), GameEngine.getSettings().screenHeight / 2F - 54F);
                    drawCredit(GameEngine.getMessages().get(15, 0, 1), GameEngine.getSettings().screenHeight / 2F - 72F);
                    for (int i = 2; i < 7; i++)
                    {
                        MapEventHandler.setColor(255, 255, 255);
                        drawCreditAt(GameEngine.getMessages().get(15, 0, i), minLeft, (int)(GameEngine.getSettings().screenHeight / 2F - 76F + i * 20)); 
                    }
                    // state[2] was set back to 0 when the staff cards ended, so this goes straight
                    // to the closing image.
                    if (state[2] >= 0)
                    {
                        MapEventHandler.setColor(0, 0, 0);
                        MapEventHandler.setClipRect(0, 0, 240, 240);
                        state[0] = 50;
                        state[1] = 0;
                    }
                    else
                    {
                        state[2]++;
                        state[1] = 0;
                    }
                }
            }
        }
        else if (state[0] == 50)
        {
            if (state[1] == 0)
            {
                // Loads the closing image into slot 0 and centres it on x 160 and half the screen
                // height at full scale; this fade uses 3000 in place of 500.
                logoImages[0] = BmpTexture.load(GameEngine.getFileLoader().read("the_end.png"), 4);
                ActionPicker.fade(-3000);
                GameEngine.getFader().start(-3000, 0, true);
                state[1] = 10;
                queueSprite(logoImages[0], 160 - logoImages[0].getWidth() / 2, (int)(GameEngine.getSettings().screenHeight / 2F - logoImages[0].getHeight() / 2), 1F, 1F);
                // 29500 lasts 1180 updates; once the fade-in has finished, a press ends the hold
                // early.
                timer = 29500;
            }
            else if (state[1] == 10)
            {
                queueSprite(logoImages[0], 160 - logoImages[0].getWidth() / 2, (int)(GameEngine.getSettings().screenHeight / 2F - logoImages[0].getHeight() / 2), 1F, 1F);
                if (GameEngine.getFader().finished && (timer == 0 || GameEngine.getInput().isPressed()))
                {
                    ActionPicker.fade(500);
                    GameEngine.getFader().start(500, 0, true);
                    state[1] = 30;
                }
            }
            else if (state[1] == 30)
            {
                if (GameEngine.isFading() == false)
                {
                    // Fade-out done; the next update runs the cleanup.
                    state[0] = 999;
                    state[1] = 0;
                    state[2] = 0;
                }
                else
                {
                    queueSprite(logoImages[0], 160 - logoImages[0].getWidth() / 2, (int)(GameEngine.getSettings().screenHeight / 2F - logoImages[0].getHeight() / 2), 1F, 1F);
                }
            }
        }
        else if (state[0] == 999)
        {
            // Cleanup: free the closing image, stop the music, post the task that clears
            // keep-screen-on and switch to scene 1.
            if (logoImages[0] != null)
            {
                GameUtil.release(logoImages[0]);
                logoImages[0] = null;
            }
            GameEngine.getMusic().stop();
            final Context ctx = GameUtil.getContext();
            if (ctx instanceof Game) {
                ((Game)ctx).postUiTask(new ClearScreenOnTask(this, (Game)ctx));
            }
            GameEngine.setScene(1);
        }
        // The fader advances once per update, after the step logic, so the finished and closed
        // flags read above reflect the previous update.
        GameEngine.getFader().update();
    }

    /**
     * Total roll height, built with the same per-line steps as phase 30: 18 per line, plus 16 for
     * a '2' line and minus 6 for a '3' line. Three plain lines, one '2' line and one '3' line give
     * 18*5+16-6 = 100. Every one of the 333 entries of group 14 must be non-empty, because its
     * first character is read.
     */
    private int calcScrollLength()
    {
        int total = 0;
        for (int i = 0; i < 333; i++)
        {
            total += 18;
            String text = GameEngine.getMessages().get(14, i, 0);
            if (text.charAt(0) == '2')
            {
                total += 16;
            }
            else if (text.charAt(0) == '3')
            {
                total -= 6;
            }
        }
        return total;
    }

    /**
     * Centred x of a string whose first character is a style flag, the same x that drawCredit
     * would use.
     */
    private int measureCenteredX(String str, GameFont tex)
    {
        return measureCenteredLine(str.toCharArray(), 1, str.length() - 1, tex);
    }

    /**
     * Centres on x 160, so a measured width of 100 gives 110; measuring begins at index 1, past
     * the style flag.
     */
    private int measureCenteredLine(char[] text, int start, int end, GameFont tex)
    {
        return (int)(160F - GameUtil.measureText(text, 1, end, tex) / 2F);
    }

    // The first character of a credit line is a style flag, the rest is the text
    public void drawCredit(String text, float y)
    {
        char[] chars = text.toCharArray();
        char colorFlag = chars[0];
        int cx = measureCenteredLine(chars, 1, text.length() - 1, font);
        drawCharLine(chars, 1, text.length() - 1, colorFlag, cx, y);
    }

    public void drawCreditAt(String text, int x, float y)
    {
        char[] chars = text.toCharArray();
        char colorFlag = chars[0];
        drawCharLine(chars, 1, text.length() - 1, colorFlag, x, y);
    }

    /**
     * Maps the style flag to a colour: '1' selects highlightColor and any other character selects
     * white.
     */
    public void drawCharLine(char[] text, int start, int end, char colorFlag, int x, float y)
    {
        RgbaColor color = (colorFlag == '1') ? highlightColor : whiteColor;
        drawTextLine(text, start, end, x, y, color);
    }

    public void drawTextLine(char[] text, int start, int end, int x, float y, RgbaColor color)
    {
        // A leading full-width at sign is shown as the copyright sign
        if (end > 0 && text[start] == '＠')
        {
            // The array is changed in place, and queueText then stores a reference to this same
            // array.
            text[start] = '©';
        }
        // Text is queued one unit right of the given x, with the colour's packed value stored as
        // its colour index.
        queueText(text, start, end, x + 1, y, color.packed);
    }

    public void reset()
    {
        // Every slot is freed: sprite and text references are dropped, positions go to zero and
        // scales go back to 1.
        for (int i = 0; i < 10; i++)
        {
            sprites[i] = null;
            spritePositions[i].set(0F, 0F);
            spriteScales[i].set(1F, 1F);
            spriteUsed[i] = false;
        }
        for (int i = 0; i < 100; i++)
        {
            textLines[i] = null;
            textPositions[i].set(0F, 0F);
            textColorIndex[i] = 0;
            textUsed[i] = false;
        }
    }

    public void queueSprite(BmpTexture tex, int x, int y, float sx, float sy)
    {
        // Takes the first free slot; when all 10 slots are in use the sprite is dropped without
        // notice.
        for (int i = 0; i < 10; i++)
        {
            if (spriteUsed[i])
            {
                continue;
            }
            sprites[i] = tex;
            spritePositions[i].set(x, y);
            spriteScales[i].set(sx, sy);
            spriteUsed[i] = true;
            return;
        }
    }

    public void queueText(char[] text, int startIndex, int halfWidth12, float x, float y, int colorIndex)
    {
        // Same first-free-slot scheme as queueSprite, over 100 slots; once all are taken, further
        // text is dropped.
        for (int i = 0; i < 100; i++)
        {
            if (textUsed[i])
            {
                continue;
            }
            textLines[i] = text;
            textX[i] = startIndex;
            textY[i] = halfWidth12;
            textPositions[i].set(x, y);
            textColorIndex[i] = colorIndex;
            textUsed[i] = true;
            return;
        }
    }

    public void drawCredits()
    {
        if (state[2] >= 2)
        {
            drawCredit(GameEngine.getMessages().get(13, state[2], 0), GameEngine.getSettings().screenHeight / 2F - 24F);
            drawCredit(GameEngine.getMessages().get(13, state[2], 1), GameEngine.getSettings().screenHeight / 2F + 6F);
        }
        else
        {
            drawCredit(GameEngine.getMessages().get(13, state[2], 0), GameEngine.getSettings().screenHeight / 2F - 56F);
            drawCredit(GameEngine.getMessages().get(13, state[2], 1), GameEngine.getSettings().screenHeight / 2F - 40F);
            drawCredit(GameEngine.getMessages().get(13, state[2], 2), GameEngine.getSettings().screenHeight / 2F - 24F);
            drawCredit(GameEngine.getMessages().get(13, state[2], 3), GameEngine.getSettings().screenHeight / 2F + 6F);
        }
    }

}
