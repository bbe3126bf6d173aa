// Stand-in for the Paper API (not the real Paper): the console, which holds every permission; what it receives is
// printed as plain text.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class ConsoleCommandSender implements CommandSender {
    private final Server server;
    private final List<String> received = new ArrayList<>();

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public synchronized void sendMessage(Component message) {
        String text = Player.plain(message);
        received.add(text);
        server.out.println(text);
    }

    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
