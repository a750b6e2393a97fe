// Stand-in for a Bukkit server: loads the plug-in named in plugin.yml, keeps the online players,
// dispatches commands and calls the join and quit events. Its main is the console that starts it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    public final CommandSender console = new CommandSender("CONSOLE", null);
    private final List<Player> players = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final JavaPlugin plugin;

    /** Loads and enables the plug-in, its data folder under plugins/ in the given folder. */
    @SuppressWarnings("unchecked")
    public Server(File folder) throws Exception {
        // Each new stub server replaces the static one, whereas Bukkit.setServer throws once a
        // server is set.
        Bukkit.server = this;
        Map<String, Object> yaml;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            yaml = new Yaml().load(in);
        }
        String prefix = yaml.get("name").toString().toLowerCase() + ":";
        ((Map<String, Map<String, Object>>) yaml.get("commands")).forEach((name, entry) -> {
            Command command = new Command((String) entry.get("usage"));
            List<Object> labels = new ArrayList<>(List.of(name));
            labels.addAll((List<Object>) entry.getOrDefault("aliases", List.of()));
            for (Object label : labels) {
                commands.put(label.toString().toLowerCase(), command);
                commands.put(prefix + label.toString().toLowerCase(), command);
            }
        });
        plugin = (JavaPlugin) Class.forName((String) yaml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(yaml), new File(folder, "plugins/" + yaml.get("name")));
        // onLoad is never called here; Bukkit calls it before onEnable.
        plugin.onEnable();
    }

    /**
     * Hands out the live list that join and quit change, where Bukkit gives an unmodifiable view.
     */
    public List<Player> getOnlinePlayers() {
        return players;
    }

    public Player getPlayer(String name) {
        return players.stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Runs a command line, the leading / optional, as the plug-in's command with the label typed. */
    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            // The whole usage goes as one message here; Bukkit sends it a line at a time.
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }

    public Player join(String name, String displayName, String... permissions) {
        Player player = new Player(name, displayName, new HashSet<>(Arrays.asList(permissions)));
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
    }

    /**
     * Reads standard input a line at a time: "join name display-name [permission ...]",
     * "quit name", "as name command line", or a command line that the console runs.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            String[] words = line.trim().split("\\s+", 3);
            Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
            if (words[0].equals("join") && words.length > 2) {
                String[] rest = words[2].split("\\s+");
                server.join(words[1], rest[0], Arrays.copyOfRange(rest, 1, rest.length));
            } else if (words[0].equals("quit") && player != null) {
                server.quit(player);
            } else if (words[0].equals("as") && player != null && words.length > 2) {
                server.dispatchCommand(player, words[2]);
            } else {
                server.dispatchCommand(server.console, line);
            }
        }
    }
}
