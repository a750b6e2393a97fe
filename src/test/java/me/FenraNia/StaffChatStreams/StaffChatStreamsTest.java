/*
 * Runs the plug-in end to end. Each test may write config.yml into a JUnit temporary folder, then
 * starts a Server on that folder and joins players with chosen permission sets. It then runs
 * command lines or quits players and compares the exact strings each sender collected in its
 * received list. Because the Server constructor enables the plug-in, a config written by start is
 * in place before onEnable reads it. Expected strings carry § colour codes, so any change to a
 * prefix, colour or spacing in the plug-in's output breaks these assertions.
 */
package me.FenraNia.StaffChatStreams;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.yaml.snakeyaml.Yaml;

/** Each test starts the stand-in server, which loads the plug-in from plugin.yml. */
class StaffChatStreamsTest {

    /**
     * Each string is one CSV row: the label typed, the config.yml section, the word used in the
     * staffchat.<word>.see and .send permissions, and the expected prefix after colour
     * translation.
     */
    static final String MAIN = "sc, main-chat, mainchat, §c[Staff]", ADMIN = "ac, admin-chat, adminchat, §4[Admin]", MOD = "mc, mod-chat, modchat, §9[Mod]";
    static final List<String> STAFF = List.of("staffchat.mainchat.see", "staffchat.adminchat.see", "staffchat.modchat.see", "staffchat.staffmember");

    @TempDir
    Path dir;

    /**
     * Has to match the data folder the server hands the plug-in, plugins/ plus the name in
     * plugin.yml, or tests would edit a file the plug-in never reads.
     */
    private Path config() {
        return dir.resolve("plugins/StaffChatStreams/config.yml");
    }

    /**
     * A null config leaves the folder empty so the plug-in writes its defaults; a string becomes
     * the whole file, written before the server exists.
     */
    private Server start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), config);
        }
        return new Server(dir.toFile());
    }

    /**
     * Bob holds all of STAFF minus the given permissions, so he still sees every other channel;
     * with nothing passed he holds all four.
     */
    private Player watcher(Server server, String... without) {
        List<String> permissions = new ArrayList<>(STAFF);
        permissions.removeAll(List.of(without));
        return server.join("bob", "Bobby", permissions.toArray(new String[0]));
    }

    @Test
    void enableWritesDefaultsAndAddsOnlyMissingKeys() throws Exception {
        start(null);
        Map<String, Map<String, Object>> defaults = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
        assertEquals(defaults, new Yaml().load(Files.readString(config())));
        // The file now exists, so the second start must keep this changed prefix and add back
        // every key the line leaves out.
        Files.writeString(config(), "main-chat: {prefix: '&2[S]'}");
        start(null);
        defaults.get("main-chat").put("prefix", "&2[S]");
        assertEquals(defaults, new Yaml().load(Files.readString(config())));
    }

    /**
     * Rows with an empty key cover the long aliases and a label prefixed with the plug-in name,
     * which the server also registers.
     */
    @ParameterizedTest
    @CsvSource({MAIN, ADMIN, MOD, "staffchat, , mainchat, §c[Staff]", "adminchat, , adminchat, §4[Admin]", "modchat, , modchat, §9[Mod]", "staffchatstreams:sc, , mainchat, §c[Staff]"})
    void chatReachesEveryoneWhoSeesItAndNoOneElse(String label, String key, String channel, String prefix) throws Exception {
        Server server = start(null);
        Player alice = server.join("alice", "Ally", "staffchat." + channel + ".send");
        Player bob = watcher(server, "staffchat." + channel + ".see");
        Player carl = server.join("carl", "Carl", "staffchat." + channel + ".see");
        // The server splits on runs of whitespace, so the plug-in gets hello and all, and the
        // expected line has one space.
        server.dispatchCommand(alice, "/" + label + " hello  all");
        // Carl holds only the see permission; Alice holds only send and gets no echo; Bob lacks
        // just this channel's see, so no other permission lets the message through.
        assertEquals(List.of(prefix + " §r§eAlly§7:§f hello all"), carl.received);
        assertEquals(List.of(), alice.received);
        assertEquals(List.of(), bob.received);
    }

    @Test
    void staffListNamesOnlineStaff() throws Exception {
        Server server = start(null);
        server.join("alice", "Ally", "staffchat.staffmember");
        server.join("carl", "Carl");
        server.dispatchCommand(server.console, "stafflist");
        assertEquals(List.of("§aThe online staff members are:", "§cAlly"), server.console.received);
    }

    @Test
    void reloadUsesTheFileOnDisk() throws Exception {
        Server server = start(null);
        Player alice = server.join("alice", "Ally", "staffchat.reload", "staffchat.mainchat.send", "staffchat.mainchat.see");
        // Rewrites the file after enable, so the new prefix can only come from scsreload reading
        // the disk again.
        Files.writeString(config(), Files.readString(config()).replace("&c[Staff]", "&2[S]"));
        server.dispatchCommand(alice, "scsreload");
        server.dispatchCommand(alice, "sc hi");
        assertEquals(List.of("§aConfiguration file reloaded!", "§2[S] §r§eAlly§7:§f hi"), alice.received);
    }

    @Test
    void helpShowsTheVersionFromPluginYml() throws Exception {
        Server server = start(null);
        server.dispatchCommand(server.console, "scshelp");
        assertEquals(9, server.console.received.size());
        assertEquals("§cplugin version: §a1.0", server.console.received.get(7));
    }

    @Test
    void joinIsAnnouncedToThoseWhoSeeIt() throws Exception {
        Server server = start(null);
        // Join notices use staffchat.main.see and staffchat.main.send, not the mainchat names:
        // Dave, holding neither, is not announced, and Carl, lacking see, gets nothing.
        Player alice = server.join("alice", "Ally", "staffchat.main.see");
        Player carl = server.join("carl", "Carl", "staffchat.main.send");
        server.join("dave", "Dave");
        assertEquals(List.of("§c[Staff] §cCarl§e has joined the server."), alice.received);
        assertEquals(List.of(), carl.received);
    }

    @Test
    void quitIsAnnouncedToThoseWhoSeeIt() throws Exception {
        Server server = start(null);
        Player carl = server.join("carl", "Carl", "staffchat.main.send");
        Player alice = server.join("alice", "Ally", "staffchat.main.see");
        server.quit(server.join("dave", "Dave"));
        server.quit(carl);
        assertEquals(List.of("§c[Staff] §cCarl§e has left the server."), alice.received);
    }

    @ParameterizedTest
    @CsvSource({"login, has left", "quit, has joined"})
    void eachNoticeHasItsOwnSwitch(String key, String still) throws Exception {
        Server server = start("{" + key + ": {disabled: true}}");
        Player alice = server.join("alice", "Ally", "staffchat.main.see");
        server.quit(server.join("carl", "Carl", "staffchat.main.send"));
        assertEquals(List.of("§c[Staff] §cCarl§e " + still + " the server."), alice.received);
    }

    @Test
    void senderWithoutPermissionIsRefused() throws Exception {
        Server server = start(null);
        // Staffmember alone permits none of the six commands, and Bob seeing every channel shows a
        // refused chat is not relayed.
        Player bob = watcher(server);
        Player alice = server.join("alice", "Ally", "staffchat.staffmember");
        for (String line : List.of("sc hi", "ac hi", "mc hi", "stafflist", "scsreload", "scshelp")) {
            server.dispatchCommand(alice, line);
        }
        assertEquals(Collections.nCopies(6, "§cYou don't have permissions to run this command!"), alice.received);
        assertEquals(List.of(), bob.received);
    }

    @ParameterizedTest
    @CsvSource({"sc hi, main-chat", "ac hi, admin-chat", "mc hi, mod-chat", "stafflist, staff-list"})
    void disabledJobSendsItsMessage(String line, String key) throws Exception {
        // Only &2 becomes §2, &x stays as typed, and the trailing space is gone from the expected
        // line; the console sends, so permission never decides.
        Server server = start("{" + key + ": {disabled: true, disable-message: '&2No &xway '}}");
        Player bob = watcher(server);
        server.dispatchCommand(server.console, line);
        assertEquals(List.of("§2No &xway"), server.console.received);
        assertEquals(List.of(), bob.received);
    }

    @Test
    void chatWithoutWordsNamesTheLabelTyped() throws Exception {
        Server server = start(null);
        for (String label : List.of("staffchat", "adminchat", "modchat")) {
            server.dispatchCommand(server.console, label);
        }
        assertEquals(List.of("§cRequires at least one argument: /staffchat <message>", "§cRequires at least one argument: /adminchat <message>",
                "§cRequires at least one argument: /modchat <message>"), server.console.received);
    }

    @ParameterizedTest
    @CsvSource({MAIN, ADMIN, MOD})
    void senderNameFollowsUseDisplaynameAndConsoleName(String label, String key, String channel, String prefix) throws Exception {
        // With use-displayname false the login name alice shows instead of Ally, and console-name
        // replaces the console's own name.
        Server server = start("{" + key + ": {use-displayname: false, console-name: Server}}");
        Player alice = server.join("alice", "Ally", "staffchat." + channel + ".send", "staffchat." + channel + ".see");
        server.dispatchCommand(alice, label + " hi");
        server.dispatchCommand(server.console, label + " hi");
        assertEquals(List.of(prefix + " §r§ealice§7:§f hi", prefix + " §r§eServer§7:§f hi"), alice.received);
    }
}
