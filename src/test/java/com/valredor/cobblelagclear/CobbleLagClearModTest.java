/*
 * Checks the mod against one player's inbox, read back as strings: the timed cleanup and its
 * warnings, the op-only clean command, which Pokémon survive, and the crop random-tick cancel. The
 * settings file is written before the server starts, and every test begins with empty worlds and
 * an empty inbox. Time moves only through tick, and commands go through run at a chosen permission
 * level. received returns the inbox and clears it, so each check sees only the messages since the
 * last read.
 */
package com.valredor.cobblelagclear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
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
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// One server for the class; each test sets an interval of its own, so the countdown restarts.
// The settings give colours as '#hex' (warning3), bare hex (warning1), blank and invalid.
class CobbleLagClearModTest {
    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final class_3218 WORLD = SERVER.worlds.get(0);
    private static final class_3222 PLAYER = new class_3222(SERVER);

    @BeforeAll
    static void startServer() throws Exception {
        Files.createDirectories(Path.of("config"));
        // Written before SERVER.start reads it; test one expects '#000003' and bare '000001' to
        // render alike, and the blank and invalid colours to show as #FF5555 and #00D1FF.
        Files.writeString(Path.of("config", "cobblelagclear.json"), "{\"messages\": {"
                + "\"warning3\": {\"text\": \"in {time}\", \"color\": \"#000003\"},"
                + "\"warning1\": {\"text\": \"in {time}\", \"color\": \"000001\"},"
                + "\"executed\": {\"text\": \"done\", \"color\": \" \"},"
                + "\"manualExecuted\": {\"text\": \"manual\", \"color\": \"zz\"}}}");
        SERVER.start();
    }

    @BeforeEach
    void clearWorlds() {
        SERVER.worlds.forEach(world -> world.entities.clear());
        PLAYER.messages.clear();
    }

    @Test
    void automaticCleanupWarnsThenRemovesEligibleEntitiesFromEveryWorld() {
        CobbleLagClearMod.getConfig().cleanupIntervalMinutes = 5;
        class_3218 nether = new class_3218();
        SERVER.worlds.add(nether);
        new PokemonEntity(WORLD, new Pokemon());
        PokemonEntity shiny = new PokemonEntity(nether, new Pokemon());
        shiny.getPokemon().shiny = true;
        new class_1542(nether);

        // Five minutes is 6000 ticks at 20 per second. By tick 6000 both warnings have come, with
        // {time} giving '3 minutes' and the singular '1 minute', and the cleanup is due on tick
        // 6001.
        tick(6000);
        assertEquals(List.of("[#000003]in 3 minutes", "[#000001]in 1 minute"), received());
        tick(1);
        // One report covers both worlds: the plain Pokémon and the nether item are removed, and
        // the shiny one stays.
        assertEquals(List.of("[#FF5555]done[#AAAAAA] (Pokémon removed: 1 | Items removed: 1)"), received());
        assertEquals(List.of(), WORLD.entities);
        assertEquals(List.of(shiny), nether.entities);
        // The countdown restarts at the cleanup: 2400 ticks later, 3600 ticks (three minutes)
        // remain, so only that warning has come.
        tick(2400);
        assertEquals(List.of("[#000003]in 3 minutes"), received());
    }

    @Test
    void changedIntervalRestartsCountdownAndZeroCountsAsOneMinute() {
        CobbleLagClearMod.getConfig().cleanupIntervalMinutes = 2;
        tick(600);
        CobbleLagClearMod.getConfig().cleanupIntervalMinutes = 0;
        // The old countdown would have warned '1 minute' 600 ticks after the change. Silence for
        // 1200 ticks and a cleanup on the next tick mean that 0 ran a fresh one-minute countdown
        // from the change.
        tick(1200);
        assertEquals(List.of(), received());
        tick(1);
        assertEquals(List.of("[#FF5555]done[#AAAAAA] (Pokémon removed: 0 | Items removed: 0)"), received());
    }

    @Test
    void opCleanCommandRemovesReportsAndRestartsCountdown() throws CommandSyntaxException {
        CobbleLagClearMod.getConfig().cleanupIntervalMinutes = 4;
        tick(1000);
        PokemonEntity old = new PokemonEntity(WORLD, new Pokemon());
        old.age = 2400;
        PokemonEntity young = new PokemonEntity(WORLD, new Pokemon());
        new class_1542(WORLD);

        // The return value is the count removed: the Pokémon of age 2400 and the item make 2,
        // while the one of age 0 stays without 'true'.
        assertEquals(2, run("lagclear clean", 2));
        String report = "[#00D1FF]manual[#AAAAAA] (Pokémon removed: 1 | Items removed: 1)";
        assertEquals(List.of(report, report), received());
        assertEquals(List.of(young), WORLD.entities);
        assertEquals(1, run("lagclear clean true", 2));
        assertEquals(List.of(), WORLD.entities);
        received();
        // Without a restart, 2200 of the 4800 ticks would have passed, and the three-minute
        // warning would have come 200 ticks after the command; silence for 1200 ticks shows the
        // countdown restarted.
        tick(1200);
        assertEquals(List.of(), received());
    }

    @Test
    void cleanupKeepsEveryProtectedPokemon() throws CommandSyntaxException {
        List<Consumer<PokemonEntity>> protections = List.of(entity -> entity.getPokemon().wild = false,
                entity -> entity.getPokemon().playerOwned = true, entity -> entity.getPokemon().npcOwned = true,
                entity -> entity.getPokemon().shiny = true, entity -> entity.getPokemon().legendary = true,
                entity -> entity.getPokemon().ultraBeast = true, entity -> entity.getPokemon().mythical = true,
                entity -> entity.battle = "battle", entity -> entity.customName = true,
                entity -> entity.getPokemon().nickname = class_2561.method_43470("Sparky"));
        protections.forEach(protection -> protection.accept(new PokemonEntity(WORLD, new Pokemon())));
        PokemonEntity eligible = new PokemonEntity(WORLD, new Pokemon());

        // The clean is forced, so age plays no part; only the unprotected Pokémon goes.
        assertEquals(1, run("lagclear clean true", 4));
        assertEquals(protections.size(), WORLD.entities.size());
        assertEquals(false, WORLD.entities.contains(eligible));
    }

    @Test
    void nonOpAndMistypedArgumentAreRefused() {
        // Level 2 works in the other tests; at level 1 the dispatcher matches no node it may use
        // and throws.
        assertThrows(CommandSyntaxException.class, () -> run("lagclear clean", 1));
        assertThrows(CommandSyntaxException.class, () -> run("lagclear clean maybe", 4));
    }

    @Test
    void cropRandomTickIsCancelledWhileBlockCropGrowthIsOn() {
        class_4970.class_4971 crop = new class_4970.class_4971(new class_2302());
        class_4970.class_4971 stone = new class_4970.class_4971(new class_2248());
        crop.method_26199(WORLD, null, null);
        stone.method_26199(WORLD, null, null);
        // blockCropGrowth starts on, so the crop's tick is cancelled while the stone's runs once.
        assertEquals(List.of(0, 1), List.of(crop.randomTicks, stone.randomTicks));

        CobbleLagClearMod.getConfig().blockCropGrowth = false;
        crop.method_26199(WORLD, null, null);
        // Reset before asserting: the config is shared, so a failed assert must not leave growth
        // unblocked for later tests.
        CobbleLagClearMod.getConfig().blockCropGrowth = true;
        assertEquals(1, crop.randomTicks);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            SERVER.tick();
        }
    }

    private static int run(String command, int permissionLevel) throws CommandSyntaxException {
        return SERVER.dispatcher.execute(command, new class_2168(SERVER, permissionLevel, PLAYER));
    }

    private static List<String> received() {
        List<String> messages = PLAYER.messages.stream().map(Object::toString).toList();
        PLAYER.messages.clear();
        return messages;
    }
}
