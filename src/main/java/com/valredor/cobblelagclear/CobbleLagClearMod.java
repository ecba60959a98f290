/*
 * Server-side mod entry that wipes eligible wild Pokémon and every class_1542 entity across all
 * worlds, either on a repeating tick countdown or through the /lagclear clean command. Every
 * server tick, handleServerTick compares the current tick with nextCleanupTick and broadcasts each
 * configured warning once. When the countdown reaches zero it cleans up and calls resetCycle,
 * which sets the next deadline and clears the warningSent flags. The manual command also calls
 * resetCycle, so a manual cleanup restarts the countdown. The static CONFIG is shared with
 * shouldBlockGrowth, which answers false until onInitializeServer has loaded it.
 */
package com.valredor.cobblelagclear;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2195;
import net.minecraft.class_2202;
import net.minecraft.class_2211;
import net.minecraft.class_2248;
import net.minecraft.class_2256;
import net.minecraft.class_2266;
import net.minecraft.class_2279;
import net.minecraft.class_2282;
import net.minecraft.class_2302;
import net.minecraft.class_2391;
import net.minecraft.class_2393;
import net.minecraft.class_2421;
import net.minecraft.class_2473;
import net.minecraft.class_2513;
import net.minecraft.class_2523;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3830;
import net.minecraft.class_4776;
import net.minecraft.class_4777;
import net.minecraft.class_4950;
import net.minecraft.class_4951;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CobbleLagClearMod implements DedicatedServerModInitializer {
    public static final String MOD_ID = "cobblelagclear";
    public static final Logger LOGGER = LoggerFactory.getLogger("CobbleLagClear");
    private static final long TICKS_PER_MINUTE = 20L * 60L;
    /**
     * 2 * 1200 = 2400 ticks; wild Pokémon younger than this survive automatic cleanups.
     */
    private static final long RECENT_PROTECTION_TICKS = 2L * TICKS_PER_MINUTE;
    private static final int DEFAULT_WARNING_COLOR = 0xF2B400;
    private static final int DEFAULT_EXECUTED_COLOR = 0xFF5555;
    private static final int DEFAULT_MANUAL_COLOR = 0x00D1FF;
    /**
     * Index i here matches warningSent[i]; warningMessageFor maps each minute value to its
     * configured message.
     */
    private static final long[] WARNING_MINUTES = new long[]{10, 5, 3, 1};

    /**
     * Static so shouldBlockGrowth can read it without an instance; it stays null until
     * onInitializeServer runs.
     */
    private static CobbleLagClearConfig CONFIG;

    private long cachedIntervalTicks;
    /**
     * -1 marks that no cycle has started yet; the first tick sees it and schedules the first
     * deadline.
     */
    private long nextCleanupTick = -1L;
    /**
     * Reset to all false by resetCycle, so each warning can fire once per cycle.
     */
    private final boolean[] warningSent = new boolean[WARNING_MINUTES.length];

    @Override
    public void onInitializeServer() {
        CONFIG = CobbleLagClearConfig.load(FabricLoader.getInstance().getConfigDir(), LOGGER);
        // Seeding the cache here means the first tick resets the cycle only because
        // nextCleanupTick is still -1, not because of an interval change.
        this.cachedIntervalTicks = CONFIG.getIntervalTicks();

        ServerTickEvents.START_SERVER_TICK.register(this::handleServerTick);
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(buildCommandRoot())
        );

        LOGGER.info("CobbleLagClear initialized with interval of {} minute(s).", CONFIG.cleanupIntervalMinutes);
    }

    public static CobbleLagClearConfig getConfig() {
        return CONFIG;
    }

    /**
     * Only sources for which method_9259(2) is true may run it. Plain "clean" keeps the age
     * protection, and "clean <ignore_recent>" passes the parsed boolean through.
     */
    private LiteralArgumentBuilder<class_2168> buildCommandRoot() {
        return class_2170.method_9247("lagclear")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("clean")
                        .executes(ctx -> runCleanupCommand(ctx.getSource(), false))
                        .then(class_2170.method_9244("ignore_recent", BoolArgumentType.bool())
                                .executes(ctx -> runCleanupCommand(ctx.getSource(), BoolArgumentType.getBool(ctx, "ignore_recent"))))
                );
    }

    private int runCleanupCommand(class_2168 source, boolean ignoreRecentProtection) {
        MinecraftServer server = source.method_9211();
        CleanupSummary summary = performCleanup(server, ignoreRecentProtection);
        // Restarting the cycle after a manual run means the next automatic cleanup is a full
        // interval away and earlier warnings can fire again.
        resetCycle(server);

        class_5250 message = buildMessage(CONFIG.messages.manualExecuted, null, DEFAULT_MANUAL_COLOR);
        class_5250 detailed = attachCounts(message, summary);
        broadcast(server, detailed);
        source.method_9226(() -> detailed, true);
        // The command's result is the combined count of Pokémon and items removed, for example 3 +
        // 40 = 43.
        return summary.totalRemoved();
    }

    /**
     * Reads the interval from CONFIG on every tick, so a changed cleanupIntervalMinutes restarts
     * the countdown on the next tick.
     */
    private void handleServerTick(MinecraftServer server) {
        long interval = CONFIG.getIntervalTicks();
        // Restart the countdown when the configured interval changes or on the first tick
        if (interval != cachedIntervalTicks || nextCleanupTick < 0L) {
            cachedIntervalTicks = interval;
            resetCycle(server);
        }

        // Positive while waiting; zero or negative means the deadline has passed.
        long ticksRemaining = nextCleanupTick - server.method_3780();
        // Warnings are checked before the cleanup, and sendWarnings does nothing once
        // ticksRemaining is zero or less.
        sendWarnings(server, ticksRemaining);

        // Automatic runs never ignore the recent-spawn protection.
        if (ticksRemaining <= 0L) {
            CleanupSummary summary = performCleanup(server, false);
            class_5250 executed = buildMessage(CONFIG.messages.executed, null, DEFAULT_EXECUTED_COLOR);
            class_5250 withCounts = attachCounts(executed, summary);
            broadcast(server, withCounts);
            resetCycle(server);
        }
    }

    private void sendWarnings(MinecraftServer server, long ticksRemaining) {
        if (ticksRemaining <= 0L) {
            return;
        }

        for (int i = 0; i < WARNING_MINUTES.length; i++) {
            long minutes = WARNING_MINUTES[i];
            long warningTicks = minutesToTicks(minutes);
            // Skip warnings that would come before the cycle even starts
            if (warningTicks >= cachedIntervalTicks) {
                continue;
            }

            // Using <= instead of == means a warning still fires if the exact tick was missed, and
            // the flag stops it from repeating.
            if (!warningSent[i] && ticksRemaining <= warningTicks) {
                CobbleLagClearConfig.ChatMessage warningMessage = warningMessageFor(minutes);
                class_5250 component = buildMessage(warningMessage, formatMinutes(minutes), DEFAULT_WARNING_COLOR);
                warningSent[i] = true;
                broadcast(server, component);
            }
        }
    }

    /**
     * Adds up the counts from each world that server.method_3738() yields into one summary and
     * logs the totals once.
     */
    private CleanupSummary performCleanup(MinecraftServer server, boolean ignoreRecentProtection) {
        CleanupSummary summary = new CleanupSummary();
        for (class_3218 world : server.method_3738()) {
            summary.add(cleanupWorld(world, ignoreRecentProtection));
        }

        LOGGER.info("Cleanup finished. Removed {} Pokémon and {} items (ignoreRecentProtection={}).",
                summary.pokemonRemoved, summary.itemsRemoved, ignoreRecentProtection);
        return summary;
    }

    private CleanupSummary cleanupWorld(class_3218 world, boolean ignoreRecentProtection) {
        // Snapshot the entities so removing them doesn't disturb iteration
        List<class_1297> entities = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            entities.add(entity);
        }

        int pokemonRemoved = 0;
        int itemsRemoved = 0;

        // Entities that are neither PokemonEntity nor class_1542 are left untouched.
        for (class_1297 entity : entities) {
            if (entity instanceof PokemonEntity pokemonEntity) {
                if (shouldRemovePokemon(pokemonEntity, ignoreRecentProtection)) {
                    pokemonEntity.method_31472();
                    pokemonRemoved++;
                }
            } else if (entity instanceof class_1542 itemEntity) {
                itemEntity.method_31472();
                itemsRemoved++;
            }
        }

        return new CleanupSummary(pokemonRemoved, itemsRemoved);
    }

    /**
     * Each check that fails keeps the Pokémon. Removal needs a wild, unowned, non-shiny,
     * non-legendary, non-ultra-beast, non-mythical Pokémon with no battle, method_16914() false
     * and no nickname.
     */
    private boolean shouldRemovePokemon(PokemonEntity entity, boolean ignoreRecentProtection) {
        Pokemon pokemon = entity.getPokemon();
        if (!pokemon.isWild() || pokemon.isPlayerOwned() || pokemon.isNPCOwned()) {
            return false;
        }
        if (pokemon.getShiny() || pokemon.isLegendary() || pokemon.isUltraBeast() || pokemon.isMythical()) {
            return false;
        }
        if (entity.getBattle() != null) {
            return false;
        }
        if (entity.method_16914() || pokemon.getNickname() != null) {
            return false;
        }
        // The age rule comes last. With ignoreRecentProtection false, a Pokémon alive for 2399
        // ticks is kept and one alive for 2400 is removed.
        return ignoreRecentProtection || entity.getTicksLived() >= RECENT_PROTECTION_TICKS;
    }

    private void broadcast(MinecraftServer server, class_2561 message) {
        class_3324 manager = server.method_3760();
        // With no class_3324 from method_3760 there is nobody to send to, so the message is
        // dropped.
        if (manager == null) {
            return;
        }
        for (class_3222 player : manager.method_14571()) {
            player.method_7353(message, false);
        }
    }

    private class_5250 buildMessage(CobbleLagClearConfig.ChatMessage message, String timeLabel, int fallbackColor) {
        // A null message or null text becomes an empty string, so the result never contains
        // "null".
        String text = Objects.toString(message != null ? message.text : null, "");
        // Callers without a time, such as the executed messages, pass null, and any {time} in
        // their text is left as written.
        if (timeLabel != null) {
            text = text.replace("{time}", timeLabel);
        }
        class_5251 color = parseColor(message != null ? message.color : null, fallbackColor);
        return class_2561.method_43470(text).method_27694(style -> style.method_27703(color));
    }

    /**
     * Appends the per-type counts as a separate component with a fixed color of its own, so it
     * does not take the message's color.
     */
    private class_5250 attachCounts(class_5250 base, CleanupSummary summary) {
        class_5250 detail = class_2561.method_43470(
                        String.format(" (Pokémon removed: %d | Items removed: %d)", summary.pokemonRemoved, summary.itemsRemoved))
                .method_27694(style -> style.method_27703(class_5251.method_27717(0xAAAAAA)));
        return base.method_10852(detail);
    }

    /**
     * Tries method_27719 first, then a plain hex parse, and falls back to the given default for
     * null, blank or unparseable values.
     */
    private class_5251 parseColor(String value, int fallback) {
        if (value == null || value.isBlank()) {
            return class_5251.method_27717(fallback);
        }

        DataResult<class_5251> parsed = class_5251.method_27719(value);
        if (parsed.result().isPresent()) {
            return parsed.result().get();
        }

        // Fall back to a plain hex value, with or without a leading '#'
        try {
            // For example, if method_27719 rejects "#FF8800", the leading '#' is stripped and
            // "FF8800" is parsed as hex. "orange!" fails both and gets the fallback.
            String sanitized = value.startsWith("#") ? value.substring(1) : value;
            return class_5251.method_27717(Integer.parseInt(sanitized, 16));
        } catch (Exception ignored) {
            return class_5251.method_27717(fallback);
        }
    }

    private long minutesToTicks(long minutes) {
        return minutes * TICKS_PER_MINUTE;
    }

    private String formatMinutes(long minutes) {
        return minutes == 1 ? "1 minute" : minutes + " minutes";
    }

    /**
     * Counts the next deadline from the current tick, so a cycle that fires late does not pull the
     * next one earlier.
     */
    private void resetCycle(MinecraftServer server) {
        this.nextCleanupTick = server.method_3780() + cachedIntervalTicks;
        Arrays.fill(warningSent, false);
        // Integer division with a floor of 1. For example, 24000 ticks logs 20 and 1200 logs 1.
        LOGGER.info("Next automatic cleanup in ~{} minute(s).", Math.max(1,cachedIntervalTicks / TICKS_PER_MINUTE));
    }

    /**
     * Any minute value other than 10, 5 or 3 gets the 1-minute message.
     */
    private CobbleLagClearConfig.ChatMessage warningMessageFor(long minutesBefore) {
        return switch ((int) minutesBefore) {
            case 10 -> CONFIG.messages.warning10;
            case 5 -> CONFIG.messages.warning5;
            case 3 -> CONFIG.messages.warning3;
            default -> CONFIG.messages.warning1;
        };
    }

    /**
     * Mutable so per-world results can be added into one running total.
     */
    private static class CleanupSummary {
        private int pokemonRemoved;
        private int itemsRemoved;

        private CleanupSummary() {
            this(0, 0);
        }

        private CleanupSummary(int pokemonRemoved, int itemsRemoved) {
            this.pokemonRemoved = pokemonRemoved;
            this.itemsRemoved = itemsRemoved;
        }

        private void add(CleanupSummary other) {
            this.pokemonRemoved += other.pokemonRemoved;
            this.itemsRemoved += other.itemsRemoved;
        }

        private int totalRemoved() {
            return pokemonRemoved + itemsRemoved;
        }
    }

    /**
     * The static CONFIG is null before initialization, and this check returns false in that case
     * rather than throwing.
     */
    public static boolean shouldBlockGrowth(class_2248 block) {
        if (CONFIG == null || !CONFIG.blockCropGrowth) {
            return false;
        }
        // True only for instances of one of the block classes listed below, subclasses included.
        return block instanceof class_2256
                || block instanceof class_2302
                || block instanceof class_2513
                || block instanceof class_2195
                || block instanceof class_2421
                || block instanceof class_2523
                || block instanceof class_2266
                || block instanceof class_2393
                || block instanceof class_2391
                || block instanceof class_2279
                || block instanceof class_4777
                || block instanceof class_4950
                || block instanceof class_4776
                || block instanceof class_4951
                || block instanceof class_2211
                || block instanceof class_2202
                || block instanceof class_2282
                || block instanceof class_3830
                || block instanceof class_2473;
    }
}
