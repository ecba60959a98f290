package com.valredor.cobblelagclear;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

// Runs the tests in the loader stand-in's game class loader, so BlockStateBaseMixin is woven.
public class WovenGameSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        FabricLoader.launch();
    }
}
