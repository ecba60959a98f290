// Stand-in for Minecraft's ServerPlayerEntity: it joins the server when made and keeps the messages sent to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3222 {
    public final List<class_2561> messages = new ArrayList<>();

    public class_3222(MinecraftServer server) {
        server.method_3760().method_14571().add(this);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }
}
