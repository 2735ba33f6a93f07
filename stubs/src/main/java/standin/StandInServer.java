// Stand-in for a Bukkit server (not a real one): it loads a plug-in from its plugin.yml, runs the
// commands typed on standard input as players or the console, prints what each of them receives
// and runs the plug-in's scheduled tasks on its clock of 20 ticks a second.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements BukkitScheduler {

    private final Map<String, Map<String, Object>> commands;
    private final JavaPlugin plugin;
    private final Sender console = new Sender("console");
    private final Map<String, Sender> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private final Map<Runnable, Plugin> owners = new HashMap<>();
    private long tick;
    private int taskIds;

    /** Reads plugin.yml through the loader and creates the plug-in's main class from it. */
    @SuppressWarnings("unchecked")
    public StandInServer(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        Bukkit.setServer(this);
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
    }

    /** The console, or the player of that name, who joins when first named. */
    public Sender sender(String name) {
        return name.equals("console") ? console : players.computeIfAbsent(name, OnlinePlayer::new);
    }

    /** Runs one typed line: "op player", "player /command args..." or "console /command args...". */
    public void type(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length == 2 && words[0].equals("op")) {
            ops.add(words[1]);
        } else if (words.length < 2 || !words[1].startsWith("/")) {
            System.out.println("Type: op <player>, <player> /<command> [args...], console /<command> [args...] or stop");
        } else {
            CommandSender sender = sender(words[0]);
            String label = words[1].substring(1);
            Map<String, Object> command = commands.get(label.toLowerCase());
            if (command == null) {
                sender.sendMessage("Unknown command: /" + label);
            } else if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 2, words.length))) {
                sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", label));
            }
        }
    }

    public int broadcast(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    /** Advances the clock by one tick and runs the tasks whose delay it reaches. */
    public void tick() {
        tick++;
        List<Runnable> due = new ArrayList<>();
        tasks.forEach((task, at) -> {
            if (at <= tick) due.add(task);
        });
        tasks.keySet().removeAll(due);
        due.forEach(Runnable::run);
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.put(task, tick + delay);
        owners.put(task, plugin);
        return ++taskIds;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.keySet().removeIf(task -> owners.get(task) == plugin);
    }

    public class Sender implements CommandSender {

        private final String name;
        public final List<String> received = new ArrayList<>();

        Sender(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            received.add(message);
            System.out.println("[" + name + "] " + message);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPermission(String permission) {
            return ops.contains(name);
        }
    }

    public class OnlinePlayer extends Sender implements Player {

        OnlinePlayer(String name) {
            super(name);
        }

        @Override
        public String getDisplayName() {
            return getName();
        }
    }

    /** Starts the server with the plug-in's jar: java standin.StandInServer VoteSystem.jar */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // One main thread runs the typed lines and a tick every 50 ms.
        for (long next = System.currentTimeMillis() + 50;;) {
            String line = lines.poll(Math.max(0, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line == null) {
                server.tick();
                next += 50;
            } else if (line.trim().equals("stop")) {
                return;
            } else if (!line.isBlank()) {
                server.type(line);
            }
        }
    }
}
