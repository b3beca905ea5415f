// Stand-in for the server: started in its folder, it loads the plugins in plugins/ and runs the commands typed at its console.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final Map<String, Command> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public Server(File folder) {
        this.folder = folder;
    }

    public File getWorldContainer() {
        return folder;
    }

    /**
     * Any folder directly in the server folder that holds a level.dat counts as a world, rescanned
     * on each call, unlike Bukkit, which lists the worlds it has loaded.
     */
    public List<World> getWorlds() {
        List<World> worlds = new ArrayList<>();
        for (File file : folder.listFiles()) {
            if (new File(file, "level.dat").exists()) {
                worlds.add(new World(file));
            }
        }
        return worlds;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public void load(URL url) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {url}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) yml.get("commands");
        declared.forEach((name, command) -> commands.put(name.toLowerCase(), new Command(name, command.get("usage"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) yml.get("name"));
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        Command command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(jar.toURI().toURL());
        }
        Scanner console = new Scanner(System.in);
        while (console.hasNextLine()) {
            server.dispatch(System.out::println, console.nextLine());
        }
        for (JavaPlugin plugin : server.plugins) {
            plugin.onDisable();
        }
    }
}
