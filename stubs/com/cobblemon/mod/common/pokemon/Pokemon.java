// Stand-in for Cobblemon's Pokemon: a wild one unless its fields say otherwise.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_5250;

/**
 * Each flag is a free public field here, whereas Cobblemon derives ownership from storage and
 * rarity from species.
 */
public class Pokemon {
    public boolean wild = true;
    public boolean playerOwned;
    public boolean npcOwned;
    public boolean shiny;
    public boolean legendary;
    public boolean ultraBeast;
    public boolean mythical;
    public class_5250 nickname;

    public boolean isWild() {
        return wild;
    }

    public boolean isPlayerOwned() {
        return playerOwned;
    }

    public boolean isNPCOwned() {
        return npcOwned;
    }

    public boolean getShiny() {
        return shiny;
    }

    public boolean isLegendary() {
        return legendary;
    }

    public boolean isUltraBeast() {
        return ultraBeast;
    }

    public boolean isMythical() {
        return mythical;
    }

    public class_5250 getNickname() {
        return nickname;
    }
}
