// Stand-in for the Bukkit API: the plug-in base class, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Copies the jar's config.yml into the data folder only when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * A failed write throws here, while Bukkit's saveConfig logs the error.
     */
    public void saveConfig() {
        getConfig().save(new File(dataFolder, "config.yml"));
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        Yaml yaml = new Yaml();
        try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
            Map<String, Object> values = null;
            if (file.exists()) {
                // A file that cannot be read or parsed throws here; Bukkit's loadConfiguration
                // logs the error and goes on with an empty configuration.
                try (Reader reader = Files.newBufferedReader(file.toPath())) {
                    values = yaml.load(reader);
                }
            }
            config = new FileConfiguration(values, yaml.load(defaults));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }
}
