/*
 * Each touch that passes the gate in TouchJudg reads the key view's state; a single direction bit
 * (1, 2, 4 or 8) is stored in pendingInput and applied at once as a one-step hero move, and any
 * other state clears it. Only setGame stores anything, so it must run before the first TouchJudg
 * call.
 */
package com.valvirio.android_googleplay.dq1_gp;

/**
 * Turns touch pad directions into hero moves when no menu, message, event, fade, map change,
 * battle, shop or roof slide is active.
 */
public class Button {
   public GameMain controller;
   /**
    * -1 means no direction; applyPendingInput acts only on 1, 2, 4 and 8.
    */
   public int pendingInput = -1;

   public void setChara(Player walker) {
   }

   public void setMap(Map map) {
   }

   public void setMask(Mask effect) {
   }

   public void setGame(GameMain controller) {
      this.controller = controller;
   }

   public Button(int mode) {
   }

   public void TouchJudg(int x, int y) {
      if (!APP.mpCommand().flg && !APP.mpMessage().flg && !APP.mpMap().changedemoflg && !APP.mpMask().mbEnable && !APP.mpMap().mbChanging && !APP.battle().flg && !APP.event().flg && !APP.shopwin().flg && !APP.mpMap().mbRoofAnim) {
         int direction = this.controller.mpCKeyView.getKeyState();
         // Combined bits such as 3 reach default and clear pendingInput.
         switch(direction) {
         case 1:
         case 2:
         case 4:
         case 8:
            this.pendingInput = direction;
            this.applyPendingInput();
            break;
         default:
            this.pendingInput = -1;
         }
      }

   }

   public void applyPendingInput() {
      // Maps key bit to the MoveChara direction: 1 to 2, 2 to 3, 4 to 1 and 8 to 0, each with a
      // step of 1.
      switch(this.pendingInput) {
      case 1:
         this.controller.mpChara.MoveChara(2, 1);
         break;
      case 2:
         this.controller.mpChara.MoveChara(3, 1);
         break;
      case 4:
         this.controller.mpChara.MoveChara(1, 1);
         break;
      case 8:
         this.controller.mpChara.MoveChara(0, 1);
      }

   }
}
