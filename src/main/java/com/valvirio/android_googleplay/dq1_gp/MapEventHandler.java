/*
 * Resolves the use of an inventory item chosen from the field menu. resolveEventAction reads the
 * item id from the chosen slot and applies that item's effect to the shared player state: healing,
 * stat raises, equipping or consuming. It reports the outcome as three ints in the caller's array.
 * findTouchedSlot backs one item case by testing the current map's objects at the point in front
 * of the hero. Both methods read and change game state only through GameContext and the passed
 * GameContext2.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class MapEventHandler {
   public static void setClipRect(int x, int y, int width, int height) {
   }

   public static void setScissor(int x, int y, int width, int height, boolean enabled) {
   }

   public static void setColor(int red, int green, int blue) {
   }

   public static void setBlendEnabled(boolean enabled) {
   }

   public static void setLightingEnabled(boolean enabled) {
   }

   public static void setTextureEnabled(boolean enabled) {
   }

   public static void setAlphaTestEnabled(boolean enabled) {
   }

   /**
    * The caller must pass an array of at least three ints and a valid slot. result is first reset
    * to 0, 4 and -1, and each item branch then overwrites some entries. result[2] stays -1 unless
    * a branch stores the item id or a found object index there. Item ids with no branch keep the
    * defaults.
    */
   public static void resolveEventAction(int slot, MessageWindow window, int[] result, GameContext2 game) {
      // The low 8 bits of the slot value hold the item id. Bit 256 of the same value is tested
      // further down to choose between unequip and equip.
      int itemId = GameContext.getPlayer().items[slot] & 255;
      result[0] = 0;
      result[1] = 4;
      result[2] = -1;
      // Heals by a roll from nextRandomInRange(20, 35), consumes the item and writes the new hp
      // into number 0 of the window. result[1] changes from 13 to 45 when hp equals maxHp
      // afterwards.
      if (itemId == 18) {
         result[0] = 1;
         result[1] = 13;
         GameContext.getPlayer().restoreHp(Engine.nextRandomInRange(20, 35));
         GameContext.getPlayer().consumeItem(slot, true);
         window.setNumber(0, GameContext.getPlayer().hp);
         if (GameContext.getPlayer().hp == GameContext.getPlayer().maxHp) {
            result[1] = 45;
         }
      } else if (itemId == 19) {
         // Works only where the current area has flag bit 1. There it sets lightSteps to 1024 and
         // consumes the item. Elsewhere nothing is used and only result changes, to 1 and 6.
         if ((MapData.areas[GameContext.getWorld().mapId].flags & 1) != 0) {
            result[0] = 14;
            result[1] = -1;
            GameContext.getPlayer().lightSteps = 1024;
            GameContext.getPlayer().consumeItem(slot, true);
         } else {
            result[0] = 1;
            result[1] = 6;
         }
      } else if (itemId == 20 || itemId == 35) {
         result[1] = -1;
         // With bit 256 set, this slot is unequipped (code 3). Otherwise, hasEquippedType
         // returning true gives code 43 with no change, and false equips the slot (code 2).
         if ((GameContext.getPlayer().items[slot] & 256) != 0) {
            result[0] = 3;
            GameContext.getPlayer().unequip(itemId);
         } else if (GameContext.getPlayer().hasEquippedType(itemId)) {
            result[0] = 43;
         } else {
            result[0] = 2;
            GameContext.getPlayer().equip(slot);
         }

         // The menu selection is cleared after every one of the three outcomes above.
         game.fieldMenu.selection = -1;
      } else if (itemId == 21) {
         result[0] = 15;
         // Area flag bit 4 decides the outcome. With it, the item is consumed and its id is passed
         // back in result[2]. Without it, result[1] becomes 16 and the item stays in the
         // inventory.
         if ((MapData.areas[GameContext.getWorld().mapId].flags & 4) != 0) {
            result[1] = -1;
            result[2] = itemId;
            GameContext.getPlayer().consumeItem(slot, true);
         } else {
            result[1] = 16;
         }
      } else if (itemId == 22) {
         result[1] = -1;
         // findTouchedSlot consumes the item itself on a hit, so this branch never calls
         // consumeItem. A miss returns -1 and selects code 17.
         result[2] = findTouchedSlot(slot, game);
         if (result[2] >= 0) {
            result[0] = 1;
         } else {
            result[0] = 17;
         }
      } else if (itemId == 23) {
         result[0] = 18;
         result[1] = -1;
         // repelSteps is set only on map 0, but the item is consumed on any map.
         if (GameContext.getWorld().mapId == 0) {
            GameContext.getPlayer().repelSteps = 128;
         }

         GameContext.getPlayer().consumeItem(slot, true);
      } else if (itemId == 26) {
         result[0] = 20;
         result[1] = 5;
      } else if (itemId == 27) {
         result[0] = 21;
         result[1] = -1;
      } else if (itemId == 28) {
         result[0] = 22;
         result[1] = 4;
      } else if (itemId == 29) {
         result[0] = 23;
         result[1] = 4;
      } else if (itemId == 30) {
         // keeps the default result
      } else if (itemId == 31) {
         result[0] = 24;
         result[1] = 25;
      } else if (itemId == 32) {
         result[0] = 26;
         // Succeeds only on map 0 with the hero at exactly (1104, 848). It hands back the item id
         // in result[2] and does not consume anything here.
         if (GameContext.getWorld().mapId == 0 && GameContext.getHero().posX == 1104 && GameContext.getHero().posY == 848) {
            result[1] = -1;
            result[2] = itemId;
         } else {
            result[1] = 6;
         }
      } else if (itemId == 33 || itemId == 34) {
         // Unlike the equip path, the bit-256 branch changes nothing but result and leaves the
         // menu selection as it was.
         if ((GameContext.getPlayer().items[slot] & 256) != 0) {
            result[0] = 12;
            result[1] = -1;
         } else if (GameContext.getPlayer().hasEquippedType(itemId)) {
            result[0] = 43;
            result[1] = -1;
            game.fieldMenu.selection = -1;
         } else {
            result[0] = 28;
            result[1] = 27;
            GameContext.getPlayer().equip(slot);
            // Only a fresh equip raises equipmentChanged.
            GameContext.getPlayer().equipmentChanged = true;
            game.fieldMenu.selection = -1;
         }
      } else if (itemId == 36) {
         result[0] = 1;
         result[1] = 29;
         // Each rolled stat item shows the roll in window number 0, adds it to the stat and then
         // consumes itself. For example, a roll of 2 raises strength by 2.
         int amount = Engine.nextRandomInRange(1, 3);
         window.setNumber(0, amount);
         GameContext.getPlayer().strength += amount;
         GameContext.getPlayer().consumeItem(slot, true);
      } else if (itemId == 37) {
         result[0] = 1;
         result[1] = 30;
         int amount = Engine.nextRandomInRange(3, 5);
         window.setNumber(0, amount);
         GameContext.getPlayer().maxMp += amount;
         GameContext.getPlayer().consumeItem(slot, true);
      } else if (itemId == 38) {
         result[0] = 1;
         result[1] = 31;
         int amount = Engine.nextRandomInRange(4, 6);
         window.setNumber(0, amount);
         GameContext.getPlayer().maxHp += amount;
         GameContext.getPlayer().consumeItem(slot, true);
      } else if (itemId == 39) {
         result[0] = 1;
         result[1] = 32;
         int amount = Engine.nextRandomInRange(1, 3);
         window.setNumber(0, amount);
         GameContext.getPlayer().agility += amount;
         GameContext.getPlayer().consumeItem(slot, true);
      } else if (itemId == 40) {
         result[0] = 1;
         result[1] = 33;
         // Adds a fixed 4 with no roll, and unlike the rolled items it writes no number to the
         // window.
         GameContext.getPlayer().resilience += 4;
         GameContext.getPlayer().consumeItem(slot, true);
      }

   }

   /**
    * Returns the index of the first object on the current map whose area contains the point in
    * front of the hero, consuming the item in slot on a hit. It returns -1 when the player lacks
    * item 22 or no object matches. syncHero runs before any hero coordinate is read.
    */
   public static int findTouchedSlot(int slot, GameContext2 game) {
      game.syncHero();
      if (!GameContext.getPlayer().hasItem(22)) {
         return -1;
      } else {
         // Hero coordinates are scaled by 1.25 and truncated before the offset is applied. For
         // example, posX 400 gives 500, and facing direction 1 then moves it to 508.
         int targetX = (int)(GameContext.getHero().posX * 1.25F);
         int targetY = (int)(GameContext.getHero().posY * 1.25F);
         // look at the spot in front of the hero
         if (GameContext.getHero().direction == 0) {
            targetY += 8;
         } else if (GameContext.getHero().direction == 1) {
            targetX += 8;
         } else if (GameContext.getHero().direction == 2) {
            targetX -= 8;
         } else {
            // Any direction other than 0, 1 or 2 lands here and subtracts 8 from y.
            targetY -= 8;
         }

         // Only the first objectCount entries of the current map are scanned, and the first match
         // wins, so later overlapping objects are never tested.
         for(int index = 0; index < GameContext.getMapObjects().maps[GameContext.getWorld().mapId].objectCount; ++index) {
            if (GameContext.getMapObjects().contains(GameContext.getMapObjects().maps[GameContext.getWorld().mapId].objectIds[index], targetX, targetY)) {
               GameContext.getPlayer().consumeItem(slot, true);
               return index;
            }
         }

         return -1;
      }
   }
}
