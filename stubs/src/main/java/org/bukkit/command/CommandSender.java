// Stand-in for the server's API: whoever typed a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
