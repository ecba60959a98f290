// Stand-in for Cobblemon's PokemonEntity: its Pokemon, its battle if any, and its age.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public class PokemonEntity extends class_1297 {
    private final Pokemon pokemon;
    public Object battle;

    public PokemonEntity(class_3218 world, Pokemon pokemon) {
        super(world);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public Object getBattle() {
        return battle;
    }

    public int getTicksLived() {
        return age;
    }
}
