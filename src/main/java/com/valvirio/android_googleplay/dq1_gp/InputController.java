package com.valvirio.android_googleplay.dq1_gp;

/**
 * Turns touch pad directions into hero moves when no menu, dialogue, event, fade, warp, battle or
 * pause is active.
 */
public class InputController {
   public MapScene controller;
   public int pendingInput = -1;

   public void onScreenEvent(FieldWalker walker) {
   }

   public void onTapEvent(FieldMap map) {
   }

   public void onDragEvent(FadeEffect effect) {
   }

   public void setController(MapScene controller) {
      this.controller = controller;
   }

   public InputController(int mode) {
   }

   public void onPointerInput(int x, int y) {
      // All these checks must be false; otherwise input is ignored and pendingInput keeps its old
      // value.
      if (!GameContext.getMenu().open && !GameContext.getWorld().inConversation && !GameContext.getWorld().eventRunning && !GameContext.getFader().active && !GameContext.getWorld().warping && !GameContext.getBattle().active && !GameContext.getEvent().running && !GameContext.getMessageWindow().busy && !GameContext.getWorld().paused) {
         int direction = this.controller.touchPad.getDirection();
         // Only the single-bit directions 1, 2, 4 and 8 are accepted; any other value, including
         // diagonals, clears pendingInput.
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

   /**
    * Maps pad bits to walker directions: 1 to 2, 2 to 3, 4 to 1, 8 to 0; any other value does
    * nothing.
    */
   public void applyPendingInput() {
      switch(this.pendingInput) {
      case 1:
         this.controller.walker.move(2, 1);
         break;
      case 2:
         this.controller.walker.move(3, 1);
         break;
      case 4:
         this.controller.walker.move(1, 1);
         break;
      case 8:
         this.controller.walker.move(0, 1);
      }

   }
}
