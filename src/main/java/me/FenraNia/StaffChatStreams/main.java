/*
 * Runs a Bukkit plugin that gives staff three private chat channels (main, admin and mod), plus a
 * reload command, an online staff list, a help page and staff join and quit notices. onEnable
 * loads config.yml and registers this same object as the event listener. onCommand routes each
 * command by its typed alias to a handler. Every handler reads its settings through getConfig() on
 * each call, so values reread by /scsreload apply to the next message. Each channel handler
 * resolves a sender name, checks permission, the channel's disabled flag and the arguments, then
 * builds one formatted line that it sends to each online player holding the channel's see
 * permission and writes to the server log.
 */
package me.FenraNia.StaffChatStreams;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener {

    FileConfiguration config;
    File cfile;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when the data folder has none, so an edited file is
        // never overwritten here.
        saveDefaultConfig();
        config = getConfig();
        // Flagging defaults for copying before saveConfig makes the save add any key found in the
        // bundled defaults but missing from the file on disk, while keeping the values already
        // there.
        this.config.options().copyDefaults(true);
        saveConfig();
        cfile = new File(getDataFolder(), "config.yml");
        getServer().getPluginManager().registerEvents(this, this);
    }

    /**
     * Every handler returns true on all of its paths, so false, and with it Bukkit's usage text,
     * only comes from an unmatched alias; the stripped label is passed on and shows up in the
     * handlers' usage hints.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Dispatch uses the alias that was typed, less any plugin prefix, not cmd.getName(). Every
        // alias registered for these commands has to appear here, or the command falls through
        // to false and Bukkit shows its usage text.
        label = label.substring(label.indexOf(':') + 1);
        // With no colon, indexOf gives -1 and substring(0) keeps the whole label, so "sc" stays
        // "sc" while "x:sc" becomes "sc"; matching ignores case.
        if (label.equalsIgnoreCase("sc") || (label.equalsIgnoreCase("staffchat"))) {
            return mainChat(sender, cmd, label, args);

        } else if (label.equalsIgnoreCase("ac") || (label.equalsIgnoreCase("adminchat"))) {
            return adminChat(sender, cmd, label, args);

        } else if (label.equalsIgnoreCase("mc") || (label.equalsIgnoreCase("modchat"))) {
            return modChat(sender, cmd, label, args);

        } else if ((label.equalsIgnoreCase("scsreload"))) {
            return reloadConfig(sender, cmd, label, args);

        } else if ((label.equalsIgnoreCase("stafflist"))) {
            return listStaff(sender, cmd, label, args);

        } else if ((label.equalsIgnoreCase("scshelp"))) {
            return help(sender, cmd, label, args);

        } else {
            return false;
        }
    }

    /**
     * Shared refusal reply for every handler whose permission check fails.
     */
    public void noPerm(CommandSender sender) {
        sender.sendMessage(ChatColor.RED + "You don't have permissions to run this command!");
    }

    /**
     * The command argument is a config section name such as "mod-chat", so the text comes from
     * "mod-chat.disable-message", with & colour codes turned into section-sign codes.
     */
    public void disabled(CommandSender sender, String command) {
        String disableMessage = getConfig().getString(command + ".disable-message");
        // Allow use of color codes
        disableMessage = ChatColor.translateAlternateColorCodes('&', disableMessage);
        sender.sendMessage(disableMessage.trim());
    }

    /**
     * Checks the permission node exactly as written, lists the commands, and shows the version
     * read from the plugin's description file.
     */
    public boolean help(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender.hasPermission("staffchat.helsender")) {
            PluginDescriptionFile pdf = this.getDescription();
            sender.sendMessage("" + ChatColor.GOLD + ChatColor.STRIKETHROUGH + "-----------------------------------------------");
            sender.sendMessage(ChatColor.RED + "/sc <message>" + ChatColor.GREEN + " - send a message to the main staff chat");
            sender.sendMessage(ChatColor.RED + "/ac <message>" + ChatColor.GREEN + " - send a message to the admin chat");
            sender.sendMessage(ChatColor.RED + "/mc <message>" + ChatColor.GREEN + " - send a message to the mod chat");
            sender.sendMessage(ChatColor.RED + "/scsreload" + ChatColor.GREEN + " - reload the config");
            sender.sendMessage(ChatColor.RED + "/stafflist" + ChatColor.GREEN + " - shows the staff list");
            sender.sendMessage(ChatColor.RED + "/scshelp" + ChatColor.GREEN + " - shows this screen");
            sender.sendMessage(ChatColor.RED + "plugin version: " + ChatColor.GREEN + pdf.getVersion());
            sender.sendMessage("" + ChatColor.GOLD + ChatColor.STRIKETHROUGH + "-----------------------------------------------");
        } else {
            noPerm(sender);
        }
        return true;
    }

    /**
     * Overloads the command signature and calls JavaPlugin's no-argument reloadConfig, which
     * rereads config.yml from disk; handlers calling getConfig() afterwards see the new values.
     */
    public boolean reloadConfig(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender.hasPermission("staffchat.reload")) {
            reloadConfig();
            sender.sendMessage(ChatColor.GREEN + "Configuration file reloaded!");
        } else {
            noPerm(sender);
        }
        return true;
    }
    /**
     * Staff are online players holding staffchat.staffmember, the sender included if it qualifies;
     * the header is sent lazily on the first match, so with no staff online the sender gets no
     * output at all.
     */
    public boolean listStaff(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender.hasPermission("staffchat.list")) {
            if (getConfig().getBoolean("staff-list.disabled")) {
                disabled(sender, "staff-list");
                return true;
            } else {
                boolean headerSent = false;
                for(Player player : Bukkit.getOnlinePlayers()){
                    if(player.hasPermission("staffchat.staffmember")){
                        if (!headerSent) {
                            sender.sendMessage(ChatColor.GREEN + "The online staff members are:");
                            headerSent = true;
                        }
                        sender.sendMessage(ChatColor.RED + player.getDisplayName());
                    }
                }
                return true;
            }
        } else {
            noPerm(sender);
        }
        return true;
    }
    /**
     * Shares its structure with adminChat and mainChat, differing only in the config section and
     * permission nodes, so a change to one channel's flow needs the same change in the other two.
     */
    public boolean modChat(CommandSender sender, Command cmd, String label, String[] args) {
        String senderName = "";
        // Any non-player sender, such as the console, is named by mod-chat.console-name; players
        // get their display name or plain name depending on mod-chat.use-displayname.
        if (sender instanceof Player) {
            if (getConfig().getBoolean("mod-chat.use-displayname")) {
                senderName = ((Player) sender).getDisplayName();
            } else {
                senderName = sender.getName();
            }
        } else {
            senderName = getConfig().getString("mod-chat.console-name");
        }
        // Checks run in this order: permission, then the disabled flag, then arguments, so a
        // sender without permission sees the refusal even when the channel is disabled.
        if (sender.hasPermission("staffchat.modchat.send")) {
            if (getConfig().getBoolean("mod-chat.disabled")) {
                disabled(sender, "mod-chat");
                return true;
            } else {
                if (args.length != 0) {
                    // Arguments are rejoined with single spaces, so ["hello","team"] becomes
                    // "hello team".
                    String message = String.join(" ", args);
                    String prefixMod = getConfig().getString("mod-chat.prefix");
                    // Allow use of color codes
                    prefixMod = ChatColor.translateAlternateColorCodes('&', prefixMod);
                    String nameMod = getConfig().getString("mod-chat.name-color");
                    // Allow use of color codes
                    nameMod = ChatColor.translateAlternateColorCodes('&', nameMod);
                    String color = getConfig().getString("mod-chat.chat-color");
                    // Allow use of color codes
                    color = ChatColor.translateAlternateColorCodes('&', color);
                    // Each part is then trimmed and joined as prefix, space, reset, name colour,
                    // sender name, colon, chat colour, space, message; with prefix "[Mod]", name
                    // colour "&b", colon ":", chat colour "&f", sender "Alex" and message "hi",
                    // the result is "[Mod] §r§bAlex:§f hi", and the reset stops the prefix colours
                    // from running into the name.
                    String colon = getConfig().getString("mod-chat.colon-symbol");
                    // Allow use of color codes
                    colon = ChatColor.translateAlternateColorCodes('&', colon);
                    //Put the parts together.
                    String preparedMessage = prefixMod.trim() + " " + ChatColor.RESET + nameMod.trim() + senderName + colon.trim() + color.trim() + " " + message;
                    //Send the message to every player allowed to see it.
                    for(Player player : Bukkit.getServer().getOnlinePlayers()){
                        // The sender is not messaged separately and only sees their own line if
                        // they also hold the see permission.
                        if(player.hasPermission("staffchat.modchat.see")){
                            player.sendMessage(preparedMessage);
                        }
                    }
                    // Logging the finished line lets the console follow the channel; the colour
                    // codes are left in the logged text.
                    Bukkit.getLogger().info(preparedMessage);
                    return true;
                } else {
                    // Uses the alias that was typed, so "/mc" with no text gets a hint naming /mc;
                    // true is still returned, so Bukkit shows no usage text.
                    sender.sendMessage(ChatColor.RED + "Requires at least one argument: /" + label + " <message>");
                }
            }
        } else {
            noPerm(sender);
        }
        return true;
    }
    /**
     * Same flow as modChat, driven by the admin-chat config section and the
     * staffchat.adminchat.send and staffchat.adminchat.see nodes.
     */
    public boolean adminChat(CommandSender sender, Command cmd, String label, String[] args) {
        String senderName = "";
        if (sender instanceof Player) {
            if (getConfig().getBoolean("admin-chat.use-displayname")) {
                senderName = ((Player) sender).getDisplayName();
            } else {
                senderName = sender.getName();
            }
        } else {
            senderName = getConfig().getString("admin-chat.console-name");
        }
        // A sender without staffchat.adminchat.send is refused before the disabled flag or the
        // arguments are looked at.
        if (sender.hasPermission("staffchat.adminchat.send")) {
            if (getConfig().getBoolean("admin-chat.disabled")) {
                disabled(sender, "admin-chat");
                return true;
            } else {
                if (args.length != 0) {
                    String message = String.join(" ", args);
                    String prefixAdmin = getConfig().getString("admin-chat.prefix");
                    // Allow use of color codes
                    prefixAdmin = ChatColor.translateAlternateColorCodes('&', prefixAdmin);
                    String nameAdmin = getConfig().getString("admin-chat.name-color");
                    // Allow use of color codes
                    nameAdmin = ChatColor.translateAlternateColorCodes('&', nameAdmin);
                    String color = getConfig().getString("admin-chat.chat-color");
                    // Allow use of color codes
                    color = ChatColor.translateAlternateColorCodes('&', color);
                    String colon = getConfig().getString("admin-chat.colon-symbol");
                    // Allow use of color codes
                    colon = ChatColor.translateAlternateColorCodes('&', colon);
                    //Put the parts together.
                    String preparedMessage = prefixAdmin.trim() + " " + ChatColor.RESET + nameAdmin.trim() + senderName + colon.trim() + color.trim() + " " + message;
                    //Send the message to every player allowed to see it.
                    for(Player player : Bukkit.getServer().getOnlinePlayers()){
                        if(player.hasPermission("staffchat.adminchat.see")){
                            player.sendMessage(preparedMessage);
                        }
                    }
                    Bukkit.getLogger().info(preparedMessage);
                    return true;
                } else {
                    sender.sendMessage(ChatColor.RED + "Requires at least one argument: /" + label + " <message>");
                }
            }
        } else {
            noPerm(sender);
        }
        return true;
    }
    /**
     * Same flow as modChat, driven by the main-chat section and the staffchat.mainchat.* nodes;
     * these nodes differ from staffchat.main.send and staffchat.main.see, which the join and quit
     * notices check.
     */
    public boolean mainChat(CommandSender sender, Command cmd, String label, String[] args) {
        String senderName = "";
        if (sender instanceof Player) {
            if (getConfig().getBoolean("main-chat.use-displayname")) {
                senderName = ((Player) sender).getDisplayName();
            } else {
                senderName = sender.getName();
            }
        } else {
            senderName = getConfig().getString("main-chat.console-name");
        }
        // A sender without staffchat.mainchat.send is refused before the disabled flag or the
        // arguments are looked at.
        if (sender.hasPermission("staffchat.mainchat.send")) {
            if (getConfig().getBoolean("main-chat.disabled")) {
                disabled(sender, "main-chat");
                return true;
            } else {
                if (args.length != 0) {
                    String message = String.join(" ", args);
                    String prefixMain = getConfig().getString("main-chat.prefix");
                    // Allow use of color codes
                    prefixMain = ChatColor.translateAlternateColorCodes('&', prefixMain);
                    String nameMain = getConfig().getString("main-chat.name-color");
                    // Allow use of color codes
                    nameMain = ChatColor.translateAlternateColorCodes('&', nameMain);
                    String color = getConfig().getString("main-chat.chat-color");
                    // Allow use of color codes
                    color = ChatColor.translateAlternateColorCodes('&', color);
                    String colon = getConfig().getString("main-chat.colon-symbol");
                    // Allow use of color codes
                    colon = ChatColor.translateAlternateColorCodes('&', colon);
                    //Put the parts together.
                    String preparedMessage = prefixMain.trim() + " " + ChatColor.RESET + nameMain.trim() + senderName + colon.trim() + color.trim() + " " + message;
                    //Send the message to every player allowed to see it.
                    for(Player player : Bukkit.getServer().getOnlinePlayers()){
                        if(player.hasPermission("staffchat.mainchat.see")){
                            player.sendMessage(preparedMessage);
                        }
                    }
                    Bukkit.getLogger().info(preparedMessage);
                    return true;
                } else {
                    sender.sendMessage(ChatColor.RED + "Requires at least one argument: /" + label + " <message>");
                }
            }
        } else {
            noPerm(sender);
        }
        return true;
    }
    /**
     * Announces a joining player to the main channel's audience unless login.disabled is true;
     * whether the notice is sent depends on the joining player holding staffchat.main.send.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (getConfig().getBoolean("login.disabled")) {
            return;
        }
        Player p = event.getPlayer();
        if (p.hasPermission("staffchat.main.send")) {
            for (Player x : Bukkit.getOnlinePlayers()) {
                if (x.hasPermission("staffchat.main.see")) {
                    // The main-chat prefix is reread and translated once for each recipient, so
                    // the notice always carries the current main-chat prefix.
                    String prefixMain = getConfig().getString("main-chat.prefix");
                    // Allow use of color codes
                    prefixMain = ChatColor.translateAlternateColorCodes('&', prefixMain);
                    x.sendMessage(prefixMain+" "+ChatColor.RED + p.getDisplayName() + ChatColor.YELLOW + " has joined the server.");
                }
            }
        }
    }
    /**
     * Mirrors onJoin for players leaving, switched off by quit.disabled and worded as having left
     * the server.
     */
    @EventHandler
    public void onLeave(PlayerQuitEvent event) {

        if (getConfig().getBoolean("quit.disabled")) {
            return;
        }
        Player p = event.getPlayer();
        if (p.hasPermission("staffchat.main.send")) {
            for (Player x : Bukkit.getOnlinePlayers()) {
                if (x.hasPermission("staffchat.main.see")) {
                    // Like the join notice, this reuses the main-chat prefix rather than a
                    // separate setting.
                    String prefixMain = getConfig().getString("main-chat.prefix");
                    // Allow use of color codes
                    prefixMain = ChatColor.translateAlternateColorCodes('&', prefixMain);
                    x.sendMessage(prefixMain+" "+ChatColor.RED + p.getDisplayName() + ChatColor.YELLOW + " has left the server.");
                }
            }
        }
    }
}
