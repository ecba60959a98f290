// Example start: a server with one op player runs one cleanup interval, the command and a crop's random tick.
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.valredor.cobblelagclear.CobbleLagClearMod;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.class_1542;
import net.minecraft.class_2168;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4970;
import net.minecraft.server.MinecraftServer;

public class CobbleLagClearExample {
    public static void main(String[] args) throws ReflectiveOperationException {
        MinecraftServer server = new MinecraftServer();
        class_3218 world = server.worlds.get(0);
        class_3222 player = new class_3222(server);
        server.start();

        // Two plain wild Pokémon and ten that each carry one of the protections the tests check,
        // so the interval's report shows what is kept.
        List<Consumer<PokemonEntity>> kinds = List.of(entity -> { }, entity -> { },
                entity -> entity.getPokemon().wild = false, entity -> entity.getPokemon().playerOwned = true,
                entity -> entity.getPokemon().npcOwned = true, entity -> entity.getPokemon().shiny = true,
                entity -> entity.getPokemon().legendary = true, entity -> entity.getPokemon().ultraBeast = true,
                entity -> entity.getPokemon().mythical = true, entity -> entity.battle = "battle",
                entity -> entity.customName = true, entity -> entity.getPokemon().nickname = class_2561.method_43470("Sparky"));
        kinds.forEach(kind -> kind.accept(new PokemonEntity(world, new Pokemon())));
        new class_1542(world);
        new class_1542(world);
        // '<=' runs intervalTicks + 1 ticks, reaching the tick after the interval on which the
        // tests see the cleanup; show prints each tick's messages as they arrive.
        for (long tick = 0; tick <= CobbleLagClearMod.getConfig().getIntervalTicks(); tick++) {
            server.tick();
            show("tick " + tick, player);
        }

        new PokemonEntity(world, new Pokemon());
        new class_1542(world);
        // 'maybe' is not a bool, so that command lands in the catch instead of printing a return
        // value.
        for (String command : List.of("lagclear clean", "lagclear clean true", "lagclear clean maybe")) {
            try {
                // Level 4 passes the permission check; the return value is the number of entities
                // removed, as the tests read it.
                System.out.println("/" + command + " returned " + server.dispatcher.execute(command, new class_2168(server, 4, player)));
            } catch (CommandSyntaxException e) {
                System.out.println("/" + command + " failed: " + e.getMessage());
            }
            show("/" + command, player);
        }

        System.out.println("blockCropGrowth: " + CobbleLagClearMod.getConfig().blockCropGrowth);
        for (class_2248 block : List.of(new class_2302(), new class_2248())) {
            class_4970.class_4971 state = new class_4970.class_4971(block);
            // As in the tests, the first block is the crop, whose random tick should not run while
            // blockCropGrowth is on, while the second block's tick runs; the nulls fill the
            // remaining arguments.
            state.method_26199(world, null, null);
            System.out.println(block.getClass().getSimpleName() + " random tick ran: " + (state.randomTicks > 0));
        }
    }

    /**
     * Prints the player's messages tagged with when and clears them, so each label shows only what
     * arrived since the last call.
     */
    private static void show(String when, class_3222 player) {
        player.messages.forEach(message -> System.out.println(when + ": " + message));
        player.messages.clear();
    }
}
