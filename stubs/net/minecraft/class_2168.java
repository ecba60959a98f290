// Stand-in for Minecraft's ServerCommandSource: a player's source, with its permission level.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final int level;
    private final class_3222 player;

    public class_2168(MinecraftServer server, int level, class_3222 player) {
        this.server = server;
        this.level = level;
        this.player = player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // Feedback goes only to this source's player, and broadcastToOps is ignored; Minecraft
        // also sends it to other operators when that flag is true.
        player.method_7353(feedback.get(), false);
    }
}
