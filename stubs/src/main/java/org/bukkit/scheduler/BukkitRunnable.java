// Stand-in for the server's API: a task that a plugin runs.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTaskAsynchronously(JavaPlugin plugin) {
        new Thread(this).start();
    }
}
