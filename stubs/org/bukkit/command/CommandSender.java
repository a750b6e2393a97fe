// Stand-in for the Bukkit API: a sender that prints and keeps what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

public class CommandSender {

    private final String name;
    private final Set<String> permissions;
    public final List<String> received = new ArrayList<>();

    /** A null set of permissions grants every permission, as the console has. */
    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public void sendMessage(String message) {
        received.add(message);
        System.out.println(this instanceof Player ? "[" + name + "] " + message : message);
    }

    public boolean hasPermission(String permission) {
        return permissions == null || permissions.contains(permission);
    }

    public String getName() {
        return name;
    }
}
