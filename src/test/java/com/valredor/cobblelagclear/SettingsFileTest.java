/*
 * Checks the settings file by itself. With no file, a server start writes the defaults as
 * pretty-printed Gson JSON of a new config, and a later start reads edited values back. load turns
 * a malformed file, a null entry or a missing key into defaults and rewrites the file.
 * CobbleLagClearModTest writes the same file, so each test here deletes or overwrites it first.
 */
package com.valredor.cobblelagclear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class SettingsFileTest {
    private static final Path FILE = Path.of("config", "cobblelagclear.json");

    @Test
    void firstStartWritesDefaultsAndLaterStartReadsTheFile() throws Exception {
        Files.deleteIfExists(FILE);
        new MinecraftServer().start();
        String defaults = Files.readString(FILE);
        assertEquals(new GsonBuilder().setPrettyPrinting().create().toJson(new CobbleLagClearConfig()), defaults);

        // The edit only takes effect if the defaults contain '"cleanupIntervalMinutes": 20'
        // exactly; otherwise the file is unchanged and 7 is not read.
        Files.writeString(FILE, defaults.replace("\"cleanupIntervalMinutes\": 20", "\"cleanupIntervalMinutes\": 7"));
        new MinecraftServer().start();
        assertEquals(7, CobbleLagClearMod.getConfig().cleanupIntervalMinutes);
    }

    @Test
    void malformedFileNullEntryAndMissingKeyGiveDefaultsAndAreRewritten() throws Exception {
        Files.writeString(FILE, "{ not json");
        assertEquals(20, CobbleLagClearConfig.load(FILE.getParent(), CobbleLagClearMod.LOGGER).cleanupIntervalMinutes);
        assertTrue(Files.readString(FILE).contains("\"cleanupIntervalMinutes\": 20"));

        Files.writeString(FILE, "{\"cleanupIntervalMinutes\": 3, \"messages\": {\"executed\": null}}");
        CobbleLagClearConfig config = CobbleLagClearConfig.load(FILE.getParent(), CobbleLagClearMod.LOGGER);
        assertEquals(3, config.cleanupIntervalMinutes);
        assertTrue(config.blockCropGrowth);
        assertEquals("#FF5555", config.messages.executed.color);
        assertTrue(Files.readString(FILE).contains("\"manualExecuted\""));
    }
}
