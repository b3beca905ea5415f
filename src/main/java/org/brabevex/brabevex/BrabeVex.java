/*
 * Copies the plugin's dp/datapacks directory tree into the datapacks folder of either one named
 * world or every loaded world except the one named "world". onEnable binds both commands to this
 * class and makes sure the dp folder exists. onCommand checks its input on the main thread, then
 * schedules copyFolder as asynchronous tasks. copyFolder walks the source tree and hands each path
 * to copy. Failures inside the walk travel as unchecked exceptions and come back as IOException,
 * so each task can report them to the sender.
 */
package org.brabevex.brabevex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class BrabeVex extends JavaPlugin implements CommandExecutor {

    @Override
    public void onEnable() {
        // Register the commands
        getLogger().info("BrabeVex plugin has been enabled!");
        // Both commands share one executor, and onCommand tells them apart by cmd.getName().
        getCommand("DoDatapacks").setExecutor(this);
        getCommand("DoAlldatapacks").setExecutor(this);

        // Create 'dp' folder in the plugin data folder if it doesn't exist
        File pluginFolder = getDataFolder();
        File dpFolder = new File(pluginFolder, "dp");
        // Only dp is created here, not dp/datapacks, so both commands keep answering "No datapacks
        // found" until that subfolder is added by hand.
        if (!dpFolder.exists()) {
            dpFolder.mkdirs();
            getLogger().info("Created 'dp' folder in the plugin data folder.");
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("BrabeVex plugin has been disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("DoDatapacks")) {
            // Handle /DoDatapacks command
            if (args.length != 1) {
                sender.sendMessage("Usage: /DoDatapacks [worldname]");
                return true;
            }

            final String worldName = args[0];
            final File worldContainer = getServer().getWorldContainer();
            final File worldFolder = new File(worldContainer, worldName);
            // Both paths are made absolute and normalized so that startsWith compares real
            // locations; for example "../plugins" normalizes to a sibling of the container and is
            // refused.
            Path containerPath = worldContainer.toPath().toAbsolutePath().normalize();
            Path worldPath = worldFolder.toPath().toAbsolutePath().normalize();

            // The check only looks for the folder on disk, so a world that exists but is not
            // loaded is still accepted.
            if (!worldPath.startsWith(containerPath) || !worldFolder.exists()) {
                sender.sendMessage("World '" + worldName + "' does not exist.");
                return true;
            }

            // Check if 'dp/datapacks' folder exists in the plugin data folder
            File pluginFolder = getDataFolder();
            final File dpFolder = new File(pluginFolder, "dp/datapacks");

            if (!dpFolder.exists()) {
                sender.sendMessage("No datapacks found in the 'dp' folder.");
                return true;
            }

            // Run copy operation asynchronously to avoid blocking the server
            final File targetFolder = new File(worldFolder, "datapacks");
            // The copy runs off the main thread, so onCommand returns at once and the success or
            // error message reaches the sender later from the task.
            new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        copyFolder(dpFolder.toPath(), targetFolder.toPath());
                        sender.sendMessage("Datapacks copied to world '" + worldName + "'.");
                    } catch (IOException e) {
                        sender.sendMessage("Error copying datapacks: " + e.getMessage());
                    }
                }
            }.runTaskAsynchronously(this);

            return true;
        }

        if (cmd.getName().equalsIgnoreCase("DoAlldatapacks")) {
            // Handle /DoAlldatapacks command
            File pluginFolder = getDataFolder();
            File dpFolder = new File(pluginFolder, "dp/datapacks");

            if (!dpFolder.exists()) {
                sender.sendMessage("No datapacks found in the 'dp' folder.");
                return true;
            }

            // Copy datapacks to all loaded worlds except the one named 'world'
            for (World world : getServer().getWorlds()) {
                // The comparison ignores case, so a world named "World" is skipped too.
                if (world.getName().equalsIgnoreCase("world")) {
                    continue; // Skip the world named 'world'
                }

                File worldFolder = world.getWorldFolder();
                File targetFolder = new File(worldFolder, "datapacks");

                // Run copy operation asynchronously for each world
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        try {
                            copyFolder(dpFolder.toPath(), targetFolder.toPath());
                            sender.sendMessage("Datapacks copied to world '" + world.getName() + "'.");
                        } catch (IOException e) {
                            sender.sendMessage("Error copying datapacks to world '" + world.getName() + "': " + e.getMessage());
                        }
                    }
                }.runTaskAsynchronously(this);
            }

            return true;
        }

        return false;
    }

    private void copyFolder(Path src, Path dest) throws IOException {
        // Files.walk yields src itself first; it relativizes to an empty path, so dest itself is
        // created. Parents are visited before their children, so each directory exists before any
        // file inside it is copied.
        try (Stream<Path> paths = Files.walk(src)) {
            paths.forEach(source -> copy(source, dest.resolve(src.relativize(source))));
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private void copy(Path source, Path dest) {
        try {
            // Files already in the target are overwritten, and files that exist only in the target
            // are left untouched.
            if (Files.isDirectory(source)) {
                // Create directory if it doesn't exist
                if (Files.notExists(dest)) {
                    Files.createDirectories(dest);
                }
            } else {
                // Copy file
                Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            // The forEach lambda in copyFolder cannot throw a checked IOException, so any failure
            // is rethrown as an unchecked exception, which copyFolder turns back into an IOException.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
