package com.selvitro;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs SelviTro on the example host in-process, from target/classes, as the README's start does from the jar.
 */
public abstract class HostTest {
    @TempDir
    protected Path serverDir;
    protected Host host;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Loads the named stand-in plug-ins, then SelviTro, and enables them all. */
    protected SelviTro start(String... standIns) throws Exception {
        stopHost();
        host = new Host(serverDir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        for (String name : standIns) host.loadStandIn(name);
        host.loadPlugin(new File("target/classes"));
        host.enablePlugins();
        return SelviTro.getInstance();
    }

    /** Runs one console line and returns what the host printed for it. */
    protected String run(String line) {
        int mark = out.size();
        host.exec(line);
        byte[] all = out.toByteArray();
        return new String(all, mark, all.length - mark, StandardCharsets.UTF_8);
    }

    protected File dataFile(String name) {
        return serverDir.resolve("plugins/SelviTro/" + name).toFile();
    }

    /** Moves the shared cooldown's end, as if that much time had passed. */
    protected void cooldownEndsIn(SelviTro plugin, long millis) throws Exception {
        Field next = plugin.getCommand("selvitro").getExecutor().getClass().getDeclaredField("hardCooldown_nextUseTime");
        next.setAccessible(true);
        next.setLong(plugin.getCommand("selvitro").getExecutor(), System.currentTimeMillis() + millis);
    }

    protected Player player(String name) {
        return host.player(name);
    }

    @AfterEach
    void stopHost() {
        if (host != null) host.stop();
    }
}
