// Stand-in for the server's API: the base class of a plugin, which the server loads from plugins/.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;

public abstract class JavaPlugin {
    private Server server;
    private String name;

    public void init(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public Command getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public File getDataFolder() {
        return new File(server.getWorldContainer(), "plugins/" + name);
    }

    public Server getServer() {
        return server;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
