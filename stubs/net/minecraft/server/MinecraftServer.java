// Stand-in for Minecraft's dedicated server: it runs the server entrypoints, registers commands and ticks.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    public final List<class_3218> worlds = new ArrayList<>(List.of(new class_3218()));
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_3324 players = new class_3324();
    private int ticks;

    public void start() throws ReflectiveOperationException {
        FabricLoader.getInstance().getEntrypoints("server", DedicatedServerModInitializer.class).forEach(DedicatedServerModInitializer::onInitializeServer);
        // Runs after entrypoints so their listeners exist; passes null where Fabric gives registry
        // access and environment.
        CommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null, null));
    }

    public void tick() {
        ServerTickEvents.START_SERVER_TICK.listeners.forEach(listener -> listener.onStartTick(this));
        // Only entity ages advance here.
        worlds.forEach(world -> world.method_27909().forEach(entity -> entity.age++));
        ticks++;
    }

    public int method_3780() {
        return ticks;
    }

    public Iterable<class_3218> method_3738() {
        return worlds;
    }

    public class_3324 method_3760() {
        return players;
    }
}
