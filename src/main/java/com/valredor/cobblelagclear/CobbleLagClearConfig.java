/*
 * Loads and saves the cleanup settings as pretty-printed JSON in cobblelagclear.json, holding the
 * interval, the crop-growth switch and the chat messages. load creates the directory, parses the
 * file over the built-in defaults, replaces any null message objects, then writes the result back.
 * This means the file on disk always ends up in the current layout, with every message object
 * present. getIntervalTicks turns the minute setting into the tick count the scheduler compares
 * against.
 */
package com.valredor.cobblelagclear;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;

public class CobbleLagClearConfig {
    /**
     * One shared instance is used by both load and save, so files are read and written with the
     * same pretty-printed layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Values below 1, including zero and negatives, are treated as 1 by getIntervalTicks rather
     * than rejected here.
     */
    public int cleanupIntervalMinutes = 20;
    public boolean blockCropGrowth = true;
    public Messages messages = new Messages();

    /**
     * Errors never escape. A directory or read failure is logged and the defaults are kept, so
     * callers always get a usable config.
     */
    public static CobbleLagClearConfig load(Path configDir, Logger logger) {
        Path file = configDir.resolve("cobblelagclear.json");
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            logger.error("Failed to create config directory {}", configDir, e);
        }

        // Gson builds the class through its no-arg constructor, so keys missing from the JSON keep
        // these field defaults, while explicit nulls override them.
        CobbleLagClearConfig config = new CobbleLagClearConfig();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                CobbleLagClearConfig loaded = GSON.fromJson(reader, CobbleLagClearConfig.class);
                // An empty file yields null; keep the defaults then
                if (loaded != null) {
                    config = loaded;
                }
            } catch (Exception e) {
                logger.error("Failed to read config file {}, using defaults", file, e);
            }
        }

        // Only whole ChatMessage objects are restored here; a message whose text or color is null
        // stays null and is handled when the message is built.
        config.applyDefaults();
        // Saving after every load adds any missing keys to the file. A file that failed to parse
        // is replaced by the defaults.
        config.save(file, logger);
        return config;
    }

    public void save(Path file, Logger logger) {
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(this, writer);
        } catch (Exception e) {
            logger.error("Failed to write config file {}", file, e);
        }
    }

    /**
     * Assumes 20 ticks per second. For example, the default 20 minutes gives 20 * 60 * 20 = 24000
     * ticks, and 0 gives 1200. Multiplying by long literals keeps large minute values from
     * overflowing int.
     */
    public long getIntervalTicks() {
        int minutes = Math.max(1, cleanupIntervalMinutes);
        return minutes * 60L * 20L;
    }

    /**
     * Needed because a JSON "messages": null would otherwise leave the field null and break every
     * message lookup.
     */
    private void applyDefaults() {
        if (messages == null) {
            messages = new Messages();
        }
        messages.fillDefaults();
    }

    public static class Messages {
        public ChatMessage warning10 = new ChatMessage(
                "[CobbleLagClear] Automatic cleanup in {time}. Wild Pokémon and ground items will be removed.",
                "#F2B400"
        );
        public ChatMessage warning5 = new ChatMessage(
                "[CobbleLagClear] Automatic cleanup in {time}. Wild Pokémon and ground items will be removed.",
                "#FFAA00"
        );
        public ChatMessage warning3 = new ChatMessage(
                "[CobbleLagClear] Automatic cleanup in {time}. Wild Pokémon and ground items will be removed.",
                "#FF8800"
        );
        public ChatMessage warning1 = new ChatMessage(
                "[CobbleLagClear] Automatic cleanup in {time}. Wild Pokémon and ground items will be removed.",
                "#FF5555"
        );
        public ChatMessage executed = new ChatMessage(
                "[CobbleLagClear] Cleanup executed. Eligible wild Pokémon and ground items have been removed.",
                "#FF5555"
        );
        public ChatMessage manualExecuted = new ChatMessage(
                "[CobbleLagClear] Manual cleanup completed. Eligible wild Pokémon and ground items have been removed.",
                "#00D1FF"
        );

        /**
         * Duplicates the field initializers so that messages set to null in the file get the same
         * text and color as a fresh config.
         */
        private void fillDefaults() {
            if (warning10 == null) {
                warning10 = new ChatMessage(
                        "[CobbleLagClear] Automatic cleanup in {time}. Wild Pokémon and ground items will be removed.",
                        "#F2B400"
                );
            }
            if (warning5 == null) {
                warning5 = new ChatMessage(
                        "[CobbleLagClear] Automatic cleanup in {time}. Wild Pokémon and ground items will be removed.",
                        "#FFAA00"
                );
            }
            if (warning3 == null) {
                warning3 = new ChatMessage(
                        "[CobbleLagClear] Automatic cleanup in {time}. Wild Pokémon and ground items will be removed.",
                        "#FF8800"
                );
            }
            if (warning1 == null) {
                warning1 = new ChatMessage(
                        "[CobbleLagClear] Automatic cleanup in {time}. Wild Pokémon and ground items will be removed.",
                        "#FF5555"
                );
            }
            if (executed == null) {
                executed = new ChatMessage(
                        "[CobbleLagClear] Cleanup executed. Eligible wild Pokémon and ground items have been removed.",
                        "#FF5555"
                );
            }
            if (manualExecuted == null) {
                manualExecuted = new ChatMessage(
                        "[CobbleLagClear] Manual cleanup completed. Eligible wild Pokémon and ground items have been removed.",
                        "#00D1FF"
                );
            }
        }
    }

    /**
     * Needs the public no-arg constructor so Gson can create it; text and color may be null after
     * parsing.
     */
    public static class ChatMessage {
        public String text;
        public String color;

        public ChatMessage() {
        }

        public ChatMessage(String text, String color) {
            this.text = text;
            this.color = color;
        }
    }
}
