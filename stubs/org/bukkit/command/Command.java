// Stand-in for the Bukkit API: what the server knows of a command from plugin.yml.
package org.bukkit.command;

public class Command {

    private final String usage;

    public Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
