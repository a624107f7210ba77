/*
 * Tracks one character's level, experience, HP, MP, points and a ten-slot card inventory, and
 * derives attack and defense from base stats plus equipped cards. The constructor fills per-class
 * tables and then calls init, which reads the column picked by classIndex. levelUp adds per-level
 * growth taken from the static tables. Each slot keeps a card id in its low 8 bits and an equipped
 * marker in bit 0x100. Every method that changes slots re-sorts them, and those that change
 * equipment also call recalculateStats, so the cached attack and defense stay current.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class PlayerStatus extends Disposable {

    /**
     * Bit masks chosen by index in findCardWithFlag and clearFlagged and tested against a card's
     * flags; index 1 selects 4 and index 2 selects 2.
     */
    public static final int[] typeMasks;
    /**
     * Entry [level] is the experience needed to go past that level, so level 1 needs 7 and level
     * 29 needs 70000.
     */
    public static final int[] levelThresholds;
    public static final int[][] hpGrowthTable;  // Attack
    public static final int[][] mpGrowthTable;  // Speed
    public static final int[][] attackGrowthTable;  // Defense
    public static int[][] defenseGrowthTable; // HP
    public static final int[][] speedGrowthTable; // MP
    public float posX;
    public float posY;
    FieldView callback;
    public int classIndex;
    public boolean finished;
    public int maxMp;
    public int maxHp;
    public boolean hasSpecialFlag;
    public int baseSpeed;
    public int baseDefense;
    public int baseAttack;
    public int code18Uses;
    public int speedGrowthIndex;
    public int defenseGrowthIndex;
    public int attackGrowthIndex;
    public int mpGrowthIndex;
    public int hpGrowthIndex;
    public int exp;
    public int turnCount;
    public int defense;
    public int bonusAttack;
    public int bonusDefense;
    public int bonusSpeed;
    public int points;
    public int bonusPoints;
    public int code22Uses;
    public int attack;
    public int mp;
    public int hp;
    public int level;
    /**
     * Rows are read by init, with one column per classIndex value (0 to 15), giving starting
     * attack, speed, defense and max HP.
     */
    public final int[][] baseStatTable;
    /**
     * Each row holds 0 or 1 for each class and picks which of the two rows in the matching growth
     * table that class uses.
     */
    public final int[][] statIndexTable;
    public int[] slots; // max = 10
    /**
     * Indexed from 0 to 40 by hasCounter. init clears it and totalCounters sums it.
     */
    public int[] counters;
    public String label;

    /**
     * Both tables and both arrays must be assigned before init runs, because init reads the tables
     * and clears the arrays.
     */
    public PlayerStatus() {
        baseStatTable = new int[][] {
            {6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7},   // STR
            {6, 5, 6, 5, 6, 5, 6, 5, 6, 5, 6, 5, 6, 5, 6, 5},   // AGI
            {3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2},   // DEF
            {15, 15, 16, 16, 15, 15, 13, 13, 15, 15, 14, 14, 15, 15, 15, 15}    // HP
        };
        statIndexTable = new int[][] {
            { 1,  0,  1,  0,  1,  0,  1,  0,  1,  0,  1,  0,  1,  0,  1,  0},
            { 1,  1,  0,  0,  1,  1,  0,  0,  1,  1,  0,  0,  1,  1,  0,  0},
            { 1,  1,  0,  0,  1,  1,  0,  0,  1,  1,  0,  0,  1,  1,  0,  0},
            { 0,  0,  1,  1,  0,  0,  1,  1,  0,  0,  1,  1,  0,  0,  1,  1},
            { 0,  1,  0,  1,  0,  1,  0,  1,  0,  1,  0,  1,  0,  1,  0,  1}
            };
        slots = new int[10];
        counters = new int[41];
        label = "ゆうしゃ";
        init();
    }

    public void setCallback(FieldView fieldView) {
        callback = fieldView;
    }

    /**
     * classIndex is not reset, so a reinit keeps the current class. With classIndex 0 this gives
     * attack 6, speed 6, defense 3, HP 15 and MP 0. Slots are emptied before recalculateStats, so
     * attack and defense start equal to the base values.
     */
    public void init() {
        level = 1;
        baseAttack = baseStatTable[0][classIndex];
        baseSpeed = baseStatTable[1][classIndex];
        baseDefense = baseStatTable[2][classIndex];
        maxHp = baseStatTable[3][classIndex];
        maxMp = 0;
        exp = 0;
        turnCount = 0;
        hp = maxHp;
        mp = maxMp;
        hpGrowthIndex = statIndexTable[0][classIndex];
        mpGrowthIndex = statIndexTable[1][classIndex];
        attackGrowthIndex = statIndexTable[2][classIndex];
        defenseGrowthIndex = statIndexTable[3][classIndex];
        speedGrowthIndex = statIndexTable[4][classIndex];
        hasSpecialFlag = false;
        finished = false;

        int i;
        for(i = 0; i < slots.length; i++)
            slots[i] = 0;

        for(i = 0; i < counters.length; i++)
            counters[i] = 0;

        code22Uses = code18Uses = 0;

        points = bonusPoints = 0;

        posX = 760F;
        posY = 752F;
        bonusAttack = bonusDefense = bonusSpeed = 0;
        recalculateStats();
    }

    /**
     * Reports whether a level-up is due and changes nothing except clamping level to 30. For
     * example, level 1 with exp 7 returns true because levelThresholds[1] is 7.
     */
    public boolean clearText() {
        boolean flag = false;
        if(level >= 30)
            level = 30;
        else if(exp >= levelThresholds[level])
            flag = true;
        return flag;
    }

    /**
     * Growth is read at the current level before the increment. For example, a level-1 character
     * with hpGrowthIndex 1 gains hpGrowthTable[1][1] = 2 baseAttack. At level 30 and above,
     * nothing grows.
     */
    public void levelUp() {
        if(level >= 30)
            level = 30;
        else {
            baseAttack += hpGrowthTable[hpGrowthIndex][level];
            baseSpeed += mpGrowthTable[mpGrowthIndex][level];
            baseDefense += attackGrowthTable[attackGrowthIndex][level];
            maxHp += defenseGrowthTable[defenseGrowthIndex][level];
            maxMp += speedGrowthTable[speedGrowthIndex][level];
            level++;
            recalculateStats();
        }
    }

    /**
     * The upper limit 0x11170 equals 70000, the last threshold, so exp never grows past the point
     * needed for the final level.
     */
    public void addExp(int i) {
        exp += i;
        if(exp < 0)
            exp = 0;
        if(exp > 0x11170)
            exp = 0x11170;
    }

    public void subtractPoints(int i) {
        addPoints(-i);
    }

    public void addPoints(int i) {
        points += i;
        if(points < 0)
            points = 0;
        if(points > 99999)
            points = 99999;
    }

    public void subtractHp(int i) {
        addHp(-i);
    }

    /**
     * Clamps to the range 0 to maxHp, so healing can never push HP above the maximum.
     */
    public void addHp(int i) {
        hp += i;
        if(hp < 0)
            hp = 0;
        if(hp > maxHp)
            hp = maxHp;
    }

    public void subtractMp(int i) {
        addMp(-i);
    }

    public void addMp(int i) {
        mp += i;
        if(mp < 0)
            mp = 0;
        if(mp > maxMp)
            mp = maxMp;
    }

    /**
     * Removes only the first slot whose low byte matches. removeSlot is called with flag false, so
     * the card's 0x80 flag is not required.
     */
    public boolean removeCard(int i) {
        boolean flag;
        label0:
        {
            flag = false;
            int j = 0;
            do {
                if(j >= 10)
                    break;
                if(slots[j] > 0 && (0xff & slots[j]) == i) {
                    flag = removeSlot(j, false);
                    break label0;
                }
                j++;
            } while(true);
        }
        return flag;
    }

    /**
     * Cards 22 and 18 stack. Each removal decrements their counter, and the slot is emptied only
     * when the counter reaches zero. When flag is true, the slot is cleared only if the card's
     * stats carry 0x80. Returns true if the slot was emptied or if one stacked copy was taken.
     */
    public boolean removeSlot(int id, boolean flag) {
        boolean flag1 = false;
        int cardid = 0xff & slots[id];
        if(cardid > 0) {
            if(cardid == 22 && code22Uses != 0) {
                code22Uses--;
                if(code22Uses != 0)
                    return true;
            } else
            if(cardid == 18 && code18Uses != 0) {
                code18Uses--;
                if(code18Uses != 0)
                    return true;
            }
            // Sorting after the slot is emptied moves the gap to the end. That keeps slots[9]
            // empty whenever there is space, which addCard and canAddCard depend on.
            if(!flag || (SpriteTables.monsterStats[cardid].flags & 0x80) != 0) {
                slots[id] = 0;
                sortSlots();
                recalculateStats();
                flag1 = true;
            }
        }
        return flag1;
    }

    /**
     * The callback is invoked for card 22 before any capacity check, so it must be set first, and
     * it fires even when the card is refused.
     */
    public boolean addCard(int i) {
        boolean flag;
        flag = false;
        if(i == 22) {
            callback.onCode22Card();
            // Refuses a first copy when the last slot is already taken, or any copy once six are
            // stacked. Later copies only raise the counter and take no slot.
            if(slots[9] > 0 && code22Uses == 0 || code22Uses >= 6)
                return flag;
            code22Uses++;
            if(code22Uses != 1)
                return true;
        } else
        if(i == 18) {
            if(slots[9] > 0 && code18Uses == 0 || code18Uses >= 6)
                return flag;
            code18Uses++;
            if(code18Uses != 1)
                return true;
        }
        // The raw value is stored without the equipped bit, so a new card always starts
        // unequipped.
        for(int j = 0; j < 10; j++)
            if(slots[j] <= 0) {
                slots[j] = i;
                sortSlots();
                flag = true;
                break;
            }
        return flag;
    }

    // Selection sort: equipped cards first, then stacked cards 22/18, then the rest, empty slots last
    public void sortSlots() {
        // Sort keys work as follows: an equipped card uses its id, an unequipped 22 or 18 uses
        // id+1000, any other unequipped card uses id+3000, and an empty slot uses 8000. For
        // example, an equipped 5 sorts before an unequipped 18 (1018), which sorts before an
        // unequipped 3 (3003).
        for(int j = 0; j < 9; j++) {
            int k = j;
            int i = 9999;
            for(int l = j; l < 10; l++) {
                int i1 = 0xff & slots[l];
                if(slots[l] <= 0)
                    i1 = 5000;
                if((slots[l] & 0x100) == 0) {
                    i1 += 1000;
                    if(slots[l] != 22 && slots[l] != 18)
                        i1 += 2000;
                }
                if(i > i1) {
                    i = i1;
                    k = l;
                }
            }

            int j1 = slots[j];
            slots[j] = slots[k];
            slots[k] = j1;
        }
    }

    public boolean hasCard(int i) {
        boolean flag = false;
        for(int j = 0; j < 10; j++)
            if(slots[j] > 0 && (0xff & slots[j]) == i) {
                flag = true;
                break;
            }
        return flag;
    }

    public boolean hasCounter(int id) {
        return counters[id] != 0;
    }

    /**
     * A stacked card already held is accepted until six copies are held. Otherwise the card is
     * accepted only if the last slot is empty, which after sorting means at least one slot is
     * free.
     */
    public boolean canAddCard(int i) {
        boolean flag = false;
        if(i == 18) {
            if(code18Uses >= 6)
                return flag;
            if(code18Uses >= 1)
                return true;
        } else
        if(i == 22) {
            if(code22Uses >= 6)
                return flag;
            if(code22Uses >= 1)
                return true;
        }
        if(slots[9] == 0)
            flag = true;
        return flag;
    }

    /**
     * Returns the id of the first equipped card whose flags match typeMasks[j], or 0 if there is
     * none.
     */
    public int findCardWithFlag(int j) {
        int cardId = 0;
        for(int i = 0; i < 10; i++)
        {
            if(slots[i] <= 0 || (slots[i] & 0x100) == 0 || (SpriteTables.monsterStats[0xff & slots[i]].flags & typeMasks[j]) == 0)
                continue;
            cardId = 0xff & slots[i];
            break;
        }

        return cardId;
    }

    /**
     * True only when a card with id i is present and equipped.
     */
    public boolean hasCardWithFlag(int i) {
        boolean flag;
        flag = false;
        for(int j = 0; j < 10; j++)
            if(slots[j] > 0 && (slots[j] & 0x100) != 0 && (0xff & slots[j]) == i) 
            {
                flag = true;
                break;
            }

        return flag;
    }

    /**
     * Unequips every card whose flags match the chosen mask, then re-sorts and recomputes stats.
     */
    public void clearFlagged(int i) {
        for(int j = 0; j < 10; j++)
            if((SpriteTables.monsterStats[0xff & slots[j]].flags & typeMasks[i]) != 0)
                slots[j] &= 0xff;

        sortSlots();
        recalculateStats();
    }

    /**
     * Strips the equipped bit from every copy of card i.
     */
    public void clearCard(int i) {
        for(int j = 0; j < 10; j++)
            if((slots[j] & 0xff) == i)
                slots[j] &= 0xff;

        sortSlots();
        recalculateStats();
    }

    /**
     * A card flagged 0x10 first unequips other copies of itself. Any other card unequips every
     * card sharing one of its low three flag bits, so only one card per such category stays
     * equipped; when those bits are zero, nothing else is cleared. Flag 0x20 sets hasSpecialFlag,
     * which only init resets.
     */
    public void equipCard(int i) {
        if(i >= 0 && i < 10) {
            int j = 0xff & slots[i];
            if((SpriteTables.monsterStats[j].flags & 0x10) != 0) {
                for(int l = 0; l < 10; l++)
                    if((slots[l] & 0xff) == j)
                        slots[l] &= 0xff;

            } else {
                int k = (SpriteTables.monsterStats[j].flags & 7);
                for(int i1 = 0; i1 < 10; i1++)
                    if((SpriteTables.monsterStats[0xff & slots[i1]].flags & k) != 0)
                        slots[i1] &= 0xff;

            }
            slots[i] |= 0x100;
            if((SpriteTables.monsterStats[j].flags & 0x20) != 0)
                hasSpecialFlag = true;
            sortSlots();
            recalculateStats();
        }
    }

    public int totalCounters() {
        int total = 0;
        for(int i = 0; i < counters.length; i++)
            total += counters[i];

        return total;
    }

    public void onHook() {}
    /**
     * A bonus goes to attack when the card's flag bit 1 is set and to defense otherwise. Both
     * totals are capped at 999, with no lower bound.
     */
    public void recalculateStats() {
        attack = baseAttack;
        defense = baseDefense;
        for(int i = 0; i < 10; i++) {
            if(slots[i] > 0 && (slots[i] & 0x100) != 0) {
                if((SpriteTables.monsterStats[0xff & slots[i]].flags & 1) != 0)
                    attack += SpriteTables.monsterStats[0xff & slots[i]].bonus;
                else
                    defense += SpriteTables.monsterStats[0xff & slots[i]].bonus;
            }
        }
        if(attack > 999)
            attack = 999;
        if(defense > 999)
            defense = 999;
    }

    /**
     * Runs once at class load, so all growth tables exist before any instance calls init or
     * levelUp. Each growth table has two rows of 30 entries indexed by level, and index 0 is never
     * used because level starts at 1.
     */
    static 
    {
        typeMasks = (new int[] {
            1, 4, 2, 16
        });
        levelThresholds = (new int[] {
            0, 7, 23, 47, 110, 220, 450, 800, 1300, 2000, 
            2900, 4000, 5500, 7500, 10000, 13000, 17000, 21000, 25000, 29000, 
            33000, 37000, 41000, 45000, 49000, 53000, 57000, 61000, 65000, 70000
        });
        hpGrowthTable = (new int[][] {
            {
                0, 2, 2, 1, 4, 4, 5, 4, 4, 5, 
                5, 8, 4, 8, 8, 4, 0, 13, 2, 5, 
                5, 3, 2, 4, 10, 4, 8, 5, 5, 5
            }, {
                0, 2, 2, 1, 3, 4, 5, 3, 4, 4, 
                5, 7, 3, 8, 7, 3, 0, 12, 2, 4, 
                3, 2, 2, 3, 9, 3, 7, 5, 4, 5
            }
        });
        mpGrowthTable = (new int[][] {
            {
                0, 0, 2, 2, 2, 0, 7, 3, 2, 9, 
                4, 5, 8, 7, 9, 6, 8, 6, 2, 2, 
                2, 0, 4, 4, 2, 5, 2, 8, 5, 10
            }, {
                0, 0, 2, 2, 2, 0, 6, 3, 1, 8, 
                4, 5, 7, 6, 8, 6, 7, 5, 2, 2, 
                2, 0, 3, 4, 2, 4, 2, 7, 5, 9
            }
        });
        attackGrowthTable = (new int[][] {
            {
                0, 0, 1, 1, 1, 0, 3, 2, 1, 4, 
                2, 3, 4, 3, 5, 3, 4, 3, 1, 1, 
                1, 0, 2, 2, 1, 2, 1, 4, 3, 5
            }, {
                0, 0, 1, 1, 1, 0, 3, 1, 1, 4, 
                2, 3, 3, 3, 4, 3, 3, 3, 1, 1, 
                1, 0, 2, 2, 1, 2, 1, 3, 2, 5
            }
        });
        defenseGrowthTable = (new int[][] {
            {
                0, 7, 2, 7, 4, 3, 2, 6, 4, 4, 
                8, 1, 7, 8, 8, 6, 8, 15, 15, 8, 
                11, 9, 7, 5, 4, 6, 9, 6, 5, 10
            }, {
                0, 6, 2, 6, 4, 4, 1, 5, 4, 3, 
                7, 1, 7, 7, 7, 5, 8, 13, 14, 7, 
                10, 8, 6, 5, 3, 6, 8, 5, 5, 10
            }
        });
        speedGrowthTable = (new int[][] {
            {
                0, 0, 4, 7, 4, 4, 2, 3, 7, 4, 
                10, 8, 6, 6, 2, 23, 5, 8, 7, 13, 
                7, 9, 7, 8, 0, 7, 7, 5, 10, 10
            }, {
                0, 0, 4, 6, 4, 3, 2, 3, 6, 4, 
                9, 7, 5, 6, 1, 21, 5, 7, 6, 12, 
                7, 10, 6, 7, 0, 7, 6, 5, 9, 10
            }
        });
    }
}
