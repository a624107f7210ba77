/*
 * Drives the title sequence as a per-frame state machine. phase[0] picks the stage: 0 start, 5
 * opening logo, 10 three credit images, 20 title and menu, 999 hand over to game mode 2. phase[1]
 * is the step within a stage, and phase[2] is a sub-step or credit index. Each update clears
 * sprite visibility, then the current step loads or frees textures in the five image slots and
 * marks which slots to show, and where, through showSprite. Touch or button input skips forward to
 * the menu at several points.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;

public class TitleScreen {
   /**
    * Base asset names for the five image slots. getSubtitleNames copies this list and swaps entry
    * 3 for the current language's subtitle image.
    */
   private static final String[] titleImages = new String[]{"DQ1_dragon.png", "DQ1_rogo.png", "DQ1_kira.png", "DQ1_sub.png", "DQ1_TM.png"};
   /**
    * Per-language caches, shared by all instances, that stay null until getSubtitleNames first
    * builds that language's list.
    */
   private static ArrayList<String> englishSubtitleNames = null;
   private static ArrayList<String> koreanSubtitleNames = null;
   private static ArrayList<String> chinaSimplifiedSubtitleNames = null;
   private static ArrayList<String> chinaTraditionalSubtitleNames = null;
   private static final String[] subtitleImages = new String[]{"DQ1_sub_jp.png", "DQ1_sub_English.png", "DQ1_sub_Korea.png", "DQ1_sub_China1.png", "DQ1_sub_China2.png"};
   /**
    * Base positions for the five slots. Callers add 20 to x and 184 to y, so slot 1 at (19, 37) is
    * shown at (39, 221).
    */
   private static final Vec2[] logoPositions = new Vec2[]{new Vec2(0.0F, 0.0F), new Vec2(19.0F, 37.0F), new Vec2(0.0F, 0.0F), new Vec2(163.0F, 27.0F), new Vec2(440.0F, 155.0F)};
   private static String[] copyrightLines = new String[]{"NORTHWIND WORKS/RIVERSIDE ARTS/LANTERN GAMES/MAPLE PUBLISHING", "All Rights Reserved.", "HARBOR SOUNDS"};
   /**
    * Countdown reduced by game.frameTicks on each update and clamped at 0. Several steps wait for
    * it to reach 0.
    */
   public int timer;
   public int delay;
   /**
    * Millisecond timestamp for the current step. In stage 20, a value of 0 also marks the 11500 ms
    * wait as over.
    */
   public long startTime;
   public int scrollOffset;
   public Texture pendingImage;
   public GameContext2 game;
   /**
    * Stage, step within stage and sub-step, in that order. All three are reset together whenever a
    * stage changes.
    */
   public int[] phase = new int[3];
   public AdventureBookScreen titleMenu = new AdventureBookScreen();
   public Texture[] images = new Texture[5];
   public boolean[] buttonFlags = new boolean[2];
   public String[] labels = new String[2];
   public Vec2[] menuPositions = new Vec2[2];
   public int[] counters = new int[2];
   public boolean[] spriteVisible = new boolean[5];
   public Vec2[] spritePositions = new Vec2[5];
   private final String[] logoFiles = new String[]{"STAFF_1.png", "STAFF_2.png", "STAFF_3.png"};
   public MessageWindow textWindow;
   public boolean started;
   float animTime;
   /**
    * Set when input has skipped ahead, so the skip checks do not fire again. reset and several
    * step starts clear it.
    */
   public boolean skipped;

   /**
    * The sprite and menu position arrays are left holding nulls here. reset must run before update
    * or showSprite, because showSprite calls set on a position object.
    */
   public TitleScreen(GameContext2 game) {
      this.setGame(game);
      this.titleMenu.setGame(game);
      this.textWindow = GameContext.getMessageWindow();
      this.started = false;

      for(int index = 0; index < 5; ++index) {
         this.images[index] = null;
         this.spriteVisible[index] = false;
      }

      this.animTime = 0.0F;
      this.skipped = false;
   }

   /**
    * Returns the five asset names for the current language, building each language's list once and
    * caching it in a static field. Languages 2, 3 and 4 have their own lists. Any other value,
    * including unknown ones, shares the English list.
    */
   private static ArrayList<String> getSubtitleNames() {
      ArrayList<String> names;
      switch(GameContext.getSettings().language) {
      case 2:
         names = koreanSubtitleNames;
         break;
      case 3:
         names = chinaSimplifiedSubtitleNames;
         break;
      case 4:
         names = chinaTraditionalSubtitleNames;
         break;
      default:
         names = englishSubtitleNames;
      }

      if (names == null) {
         names = new ArrayList<>();

         for(String name : titleImages) {
            names.add(name);
         }

         switch(GameContext.getSettings().language) {
         case 2:
            names.set(3, "DQ1_sub_Korea.png");
            koreanSubtitleNames = names;
            break;
         case 3:
            names.set(3, "DQ1_sub_China1.png");
            chinaSimplifiedSubtitleNames = names;
            break;
         case 4:
            names.set(3, "DQ1_sub_China2.png");
            chinaTraditionalSubtitleNames = names;
            break;
         default:
            names.set(3, "DQ1_sub_English.png");
            englishSubtitleNames = names;
         }
      }

      return names;
   }

   public void setGame(GameContext2 game) {
      this.game = game;
   }

   /**
    * Restarts the sequence at stage 0 and releases every loaded texture. It also creates fresh
    * Vec2 objects for all sprite and menu positions, which showSprite depends on.
    */
   public void reset() {
      Camera.reset();
      this.phase[0] = 0;
      this.phase[1] = 0;
      this.phase[2] = 0;

      for(int index = 0; index < 5; ++index) {
         if (this.images[index] != null) {
            Engine.releaseTexture(this.images[index]);
         }

         this.images[index] = null;
      }

      MapEventHandler.setColor(0, 0, 0);
      MapEventHandler.setClipRect(0, 0, 240, 240);
      this.timer = 0;
      this.scrollOffset = 0;
      this.pendingImage = null;
      this.skipped = false;

      for(int index = 0; index < 5; ++index) {
         this.spritePositions[index] = new Vec2();
      }

      for(int index = 0; index < 2; ++index) {
         this.menuPositions[index] = new Vec2();
      }

      this.clearFlags();
   }

   public void clearFlags() {
      for(int index = 0; index < 5; ++index) {
         this.spriteVisible[index] = false;
      }

      for(int index = 0; index < 2; ++index) {
         this.buttonFlags[index] = false;
      }

   }

   /**
    * Visibility lasts one frame only, because update calls clearFlags first.
    */
   public void showSprite(int index, float x, float y) {
      if (index <= 5) {
         this.spriteVisible[index] = true;
         this.spritePositions[index].set(x, y);
      }

   }

   public void update() {
      // Visibility is rebuilt every frame, so each step must call showSprite again to keep
      // anything on screen.
      this.clearFlags();
      this.timer -= this.game.frameTicks;
      if (this.timer < 0) {
         this.timer = 0;
      }

      // Stage 0 shows script text once if started is set, then moves straight to stage 5 on the
      // same frame.
      if (this.phase[0] == 0) {
         if (this.started) {
            this.textWindow.showScriptText(0, 6, 0, false);
            this.started = false;
         }

         this.phase[0] = 5;
      } else if (this.phase[0] == 5 && !this.textWindow.busy) {
         // Vertical logo position is screen height minus 26.95, halved, minus offsetY, then
         // divided by 0.55. For example, height 480 and offsetY 0 give 411 after truncation.
         int logoY = (int)(((GameContext.getSettings().screenHeight - 26.95F) / 2.0F - GameContext.getSettings().offsetY) / 0.55F);
         boolean quickSkip = false;
         // Input before step 30 jumps straight to step 30 and starts a fade. The skipped flag
         // keeps this from firing twice.
         if ((this.game.getInput().isTouched() || this.game.getInput().isButtonPressed()) && !this.skipped && this.phase[1] <= 20) {
            // Loads the logo if it is not loaded yet, so the skip has one to show.
            if (this.images[0] == null) {
               this.images[0] = Texture.load(this.game.assets.open("squeni_logo.png"), 4);
               this.images[0].setVisible(true);
            }

            quickSkip = this.phase[1] < 10;
            this.skipped = true;
            this.startTime = 0L;
            this.showSprite(0, 60.0F, logoY);
            this.phase[1] = 30;
            GameContext.getFader().start(75, 0, true);
         }

         // Step 0 only arms step 10 with a zero timer, so the logo loads on the next frame.
         if (this.phase[1] == 0) {
            this.phase[1] = 10;
            this.timer = 0;
         } else if (this.phase[1] == 10 && this.timer == 0) {
            this.images[0] = Texture.load(this.game.assets.open("squeni_logo.png"), 4);
            this.images[0].setVisible(true);
            GameContext.getFader().start(-500, 0, true);
            this.phase[1] = 20;
            this.startTime = Engine.currentTimeMillis();
         } else if (this.phase[1] == 20) {
            this.showSprite(0, 60.0F, logoY);
            // Step 20 ends once the fader has finished and either 3500 ms have passed since the
            // logo loaded or a skip happened.
            if ((GameContext.getFader().finished || quickSkip) && (Engine.currentTimeMillis() - this.startTime >= 3500L || this.skipped)) {
               this.startTime = 0L;
               this.timer = 0;
               this.phase[1] = 25;
            }
         } else if (this.phase[1] == 25) {
            this.showSprite(0, 60.0F, logoY);
            if (this.timer == 0) {
               GameContext.getFader().start(500, 0, true);
               this.phase[1] = 30;
            }
         } else if (this.phase[1] == 30) {
            // Step 30 keeps the logo on screen while game.loading is true. Afterwards it frees the
            // logo and moves to the credits stage.
            if (!this.game.loading) {
               if (this.images[0] != null) {
                  Engine.releaseTexture(this.images[0]);
                  this.images[0] = null;
               }

               this.phase[0] = 10;
               this.phase[1] = 0;
               this.phase[2] = 0;
            } else {
               this.showSprite(0, 60.0F, logoY);
            }
         }
      } else if (this.phase[0] == 10) {
         // Input during the credits jumps to title step 40 and plays music 18. Before step 20 it
         // also frees every credit texture and starts a fade. From step 20 on, it only zeroes the
         // fader's elapsed time.
         if ((this.game.getInput().isTouched() || this.game.getInput().isButtonPressed()) && !this.skipped) {
            if (this.phase[1] < 20) {
               this.phase[0] = 20;
               this.phase[1] = 40;
               this.phase[2] = 0;

               for(int index = 0; index < 5; ++index) {
                  if (this.images[index] != null) {
                     Engine.releaseTexture(this.images[index]);
                     this.images[index] = null;
                  }
               }

               this.game.music.play(18);
               GameContext.getFader().start(75, 0, true);
            } else {
               this.phase[0] = 20;
               this.phase[1] = 40;
               this.phase[2] = 0;
               this.game.music.play(18);
               GameContext.getFader().elapsed = 0;
            }

            this.skipped = true;
            return;
         }

         // Each credit image starts here: it resets colour, clip and both faders and stamps
         // startTime for the 2700 ms hold.
         if (this.phase[1] == 0) {
            MapEventHandler.setColor(0, 0, 0);
            MapEventHandler.setClipRect(0, 0, 240, 240);
            Camera.fade(-500);
            this.game.screenFader.reset(false);
            GameContext.getFader().start(-500, 0, true);
            this.phase[1] = 10;
            this.timer = 0;
            this.startTime = Engine.currentTimeMillis();
            this.skipped = false;
         } else if (this.phase[1] == 10) {
            MapEventHandler.setColor(255, 255, 255);
            if (this.images[0] != null) {
               Engine.releaseTexture(this.images[0]);
            }

            // phase[2] selects credit image 0, 1 or 2 from logoFiles, and the previous texture is
            // released first.
            this.images[0] = Texture.load(this.game.assets.open(this.logoFiles[this.phase[2]]), 4);
            this.images[0].setVisible(true);
            // Centres the credit vertically by its height times 0.55 and horizontally within
            // 581.8182. For example, an image 200 wide gets x 190.9.
            int creditY = (int)(((GameContext.getSettings().screenHeight - this.images[0].getHeight() * 0.55F) / 2.0F - GameContext.getSettings().offsetY) / 0.55F);
            this.showSprite(0, (581.8182F - this.images[0].getWidth()) / 2.0F, creditY);
            this.phase[1] = 15;
         } else if (this.phase[1] == 15) {
            int creditY = (int)(((GameContext.getSettings().screenHeight - this.images[0].getHeight() * 0.55F) / 2.0F - GameContext.getSettings().offsetY) / 0.55F);
            this.showSprite(0, (581.8182F - this.images[0].getWidth()) / 2.0F, creditY);
            // Each credit stays for 2700 ms, counted from step 0, before it fades out.
            if (Engine.currentTimeMillis() - this.startTime >= 2700L) {
               Camera.fade(500);
               GameContext.getFader().start(500, 0, true);
               this.phase[1] = 20;
            }
         } else if (this.phase[1] == 20) {
            MapEventHandler.setColor(255, 255, 255);
            // Once the screen fader finishes, the next credit starts until phase[2] reaches 2.
            // Then the title stage begins, going straight to the menu step if a skip happened.
            if (this.phase[1] == 20 && this.game.screenFader.finished) {
               if (this.phase[2] < 2 && !this.skipped) {
                  this.phase[2]++;
                  this.phase[1] = 0;
               } else {
                  this.phase[0] = 20;
                  this.phase[1] = 0;
                  this.phase[2] = 0;
                  if (this.skipped) {
                     this.phase[1] = 40;
                  }
               }
            } else {
               int creditY = (int)(((GameContext.getSettings().screenHeight - this.images[0].getHeight() * 0.55F) / 2.0F - GameContext.getSettings().offsetY) / 0.55F);
               this.showSprite(0, (581.8182F - this.images[0].getWidth()) / 2.0F, creditY);
            }
         }
      } else if (this.phase[0] == 20) {
         // Input before step 40 jumps to step 40 with phase[2] 0. The step-40 branch below then
         // reloads images and resets the menu in this same update.
         if (this.phase[1] < 40 && (this.game.getInput().isTouched() || this.game.getInput().isButtonPressed()) && !this.skipped) {
            this.phase[0] = 20;
            this.phase[1] = 40;
            this.phase[2] = 0;
            this.titleMenu.initialized = false;
            this.game.screenFader.reset(false);
            this.skipped = false;
         }

         if (this.phase[1] == 0) {
            this.game.music.play(18);
            // Plays music 18 and stamps startTime. Step 10 then waits 11500 ms before any title
            // image loads.
            this.timer = 1;
            this.startTime = Engine.currentTimeMillis();
            this.phase[1] = 10;
            this.game.screenFader.reset(false);
            this.skipped = false;
         } else if (this.phase[1] == 10 && this.startTime != 0L) {
            if (Engine.currentTimeMillis() - this.startTime >= 11500L) {
               this.timer = 0;
               this.startTime = 0L;
            }
         } else if (this.phase[1] == 10 && this.startTime == 0L) {
            for(int index = 0; index < 5; ++index) {
               if (this.images[index] != null) {
                  Engine.releaseTexture(this.images[index]);
               }

               this.images[index] = Texture.load(this.game.assets.open(getSubtitleNames().get(index)), 4);
               this.images[index].setVisible(true);
            }

            Camera.fade(-1000);
            this.game.screenFader.start(-1000, 0, false);
            this.phase[1] = 20;
         } else if (this.phase[1] == 20) {
            this.phase[1] = 30;
            this.startTime = Engine.currentTimeMillis();
            this.delay = 0;
         } else if (this.phase[1] == 30) {
            this.updateLayout(0);
            if (Engine.currentTimeMillis() - this.startTime >= 7800L) {
               this.showSprite(0, logoPositions[0].x + 20.0F, logoPositions[0].y + 184.0F);
               this.showSprite(3, logoPositions[3].x + 20.0F, logoPositions[3].y + 184.0F);
               this.phase[1] = 40;
               this.titleMenu.initialized = false;
               this.titleMenu.reset();
               this.titleMenu.backdrop.restart();
               this.phase[2] = 10;
            }
         } else if (this.phase[1] == 40) {
            // phase[2] 0 is the skip path: it reloads the images, resets the menu and its
            // backdrop, and lays out at stage 1 before running the menu.
            if (this.phase[2] == 0) {
               for(int index = 0; index < 5; ++index) {
                  if (this.images[index] != null) {
                     Engine.releaseTexture(this.images[index]);
                  }

                  this.images[index] = Texture.load(this.game.assets.open(getSubtitleNames().get(index)), 4);
                  this.images[index].setVisible(true);
               }

               this.titleMenu.initialized = false;
               this.titleMenu.reset();
               this.updateLayout(1);
               if (this.titleMenu.backdrop != null) {
                  this.titleMenu.backdrop.restart();
               }

               this.titleMenu.update();
               this.phase[2] = 10;
               this.game.screenFader.reset(false);
               this.updateLayout(1);
            } else if (this.phase[2] == 10) {
               this.updateLayout(2);
               // Choice 0 leaves the title through stage 999, and choice 2 restarts the whole
               // sequence through reset. Any other value keeps the menu running.
               int choice = this.titleMenu.update();
               if (choice == 0) {
                  this.phase[0] = 999;
               } else if (choice == 2) {
                  this.reset();
               }
            }

            // Checked on every frame of step 40. When neither track 18 nor track 17 is playing,
            // the title ends through step 50 with a 1000 ms fade.
            if (GameContext.getSoundPlayer().findPlaying(18) < 0 && GameContext.getSoundPlayer().findPlaying(17) < 0) {
               this.phase[1] = 50;
               GameContext.getFader().start(1000, 0, true);
            }
         } else if (this.phase[1] == 50) {
            // After the fade, the sequence loops back to the credits stage, stopping all sound and
            // releasing the menu's images and text.
            if (this.game.screenFader.finished) {
               this.phase[0] = 10;
               this.phase[1] = 0;
               this.phase[2] = 0;
               GameContext.getSoundPlayer().stopAll();
               this.titleMenu.releaseImages();
               this.titleMenu.releaseText();
            } else {
               this.updateLayout(1);
            }
         }
      } else if (this.phase[0] == 999) {
         // Stage 999 frees the title textures, closes the message window and switches the game to
         // mode 2.
         for(int index = 0; index < 5; ++index) {
            if (this.images[index] != null) {
               Engine.releaseTexture(this.images[index]);
               this.images[index] = null;
            }
         }

         GameContext.getMessageWindow().close();
         this.game.mode = 2;
         GameContext.getFader().start(-300, 0, true);
      }

      // The fader and message window are ticked on every frame, whatever the stage.
      GameContext.getFader().update();
      this.textWindow.refresh(true, true);
      this.textWindow.tick();
   }

   /**
    * Shows slots 1 and 4 at their base positions offset by (20, 184), and adds slots 0 and 3 from
    * stage 1 on. animTime advances by 0.75 per call, and a negative delay is re-rolled from
    * nextRandomInRange(20, 139).
    */
   public void updateLayout(int stage) {
      String[] frameNames = new String[]{"title_2_01.png", "title_2_02.png", "title_2_03.png", "title_2_04.png", "title_2_05.png"};
      int remaining = 12 - this.delay;
      this.animTime += 0.75F;
      this.showSprite(1, logoPositions[1].x + 20.0F, logoPositions[1].y + 184.0F);
      this.showSprite(4, logoPositions[4].x + 20.0F, logoPositions[4].y + 184.0F);
      if (stage >= 1) {
         this.showSprite(0, logoPositions[0].x + 20.0F, logoPositions[0].y + 184.0F);
         this.showSprite(3, logoPositions[3].x + 20.0F, logoPositions[3].y + 184.0F);
      }

      if (stage == 2 && this.titleMenu.backdrop != null && !this.titleMenu.backdrop.isFinished()) {
      }

      if (this.delay < 0) {
         this.delay = Engine.nextRandomInRange(20, 139);
      }

   }

   public void drawCopyright() {
      int lineY = (int)(GameContext.getSettings().screenHeight - 59.0F);
      RenderHelper.setTextSize(9.0F);
      TextFont font = new TextFont(9.0F);
      float lineWidth = Engine.measureText2(copyrightLines[0], font);
      float markWidth = Engine.measureText2("\u00a9", font);
      float left = 320.0F - lineWidth - markWidth;
      left /= 2.0F;
      RenderHelper.drawText("\u00a9", left, lineY);
      RenderHelper.drawText("\u00a9", left, lineY + 30);
      RenderHelper.drawText(copyrightLines[0], left + markWidth, lineY);
      RenderHelper.drawText(copyrightLines[1], left + markWidth, lineY + 15);
      RenderHelper.drawText(copyrightLines[2], left + markWidth, lineY + 30);
      // The font is created only for measuring and is released at the end of each call.
      Engine.releaseFont(font);
   }
}
