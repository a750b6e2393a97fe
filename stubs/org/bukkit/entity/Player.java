// Stand-in for the Bukkit API: an online player.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    /**
     * Fixed at creation; Bukkit's Player can change it with setDisplayName.
     */
    private final String displayName;

    public Player(String name, String displayName, Set<String> permissions) {
        super(name, permissions);
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
