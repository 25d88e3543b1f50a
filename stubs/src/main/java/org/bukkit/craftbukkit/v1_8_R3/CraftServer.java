// Stand-in for a Minecraft server: loads each plugin.yml on the class path, keeps one flat world
// with its entities, runs the scheduler's ticks, passes events to @EventHandler methods and reads
// console commands from standard input.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.*;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.*;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server, PluginManager, BukkitScheduler, World {

    private record PluginCommand(JavaPlugin plugin, Command command, String usage) {
    }

    private final File pluginsFolder;
    private final PrintStream out;
    private final CommandSender console;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    // Each task's next tick and period
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private final List<CraftEntity> entities = new ArrayList<>();
    private long currentTick;
    private int lastId;

    public CraftServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.console = out::println;
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File("plugins"),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && server.dispatch(line); line = in.readLine()) {
        }
        server.stop();
    }

    /** Loads and enables each plug-in whose plugin.yml is on the class path. */
    @SuppressWarnings("unchecked")
    public void start() throws IOException, ReflectiveOperationException {
        Bukkit.setServer(this);
        // Plug-ins come from each plugin.yml on the class path here, not from jar files in a
        // plugins folder as on Bukkit; the folder only holds their data folders.
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            Map<String, Object> yaml;
            try (InputStream in = url.openStream()) {
                yaml = new Yaml().load(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) yaml.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, new PluginDescriptionFile(String.valueOf(yaml.get("version"))), new File(pluginsFolder, (String) yaml.get("name")));
            ((Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of())).forEach((name, settings) -> {
                PluginCommand command = new PluginCommand(plugin, new Command(), (String) settings.get("usage"));
                commands.put(name.toLowerCase(), command);
                for (Object alias : (List<Object>) settings.getOrDefault("aliases", List.of())) {
                    commands.put(alias.toString().toLowerCase(), command);
                }
            });
            plugins.add(plugin);
            plugin.onEnable();
        }
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Runs one console line; false once it is `stop`. */
    public boolean dispatch(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command != null) {
            if (!command.plugin().onCommand(console, command.command(), words[0], args)) {
                out.println(command.usage().replace("<command>", words[0]));
            }
            return true;
        }
        switch (words[0]) {
            case "spawn" -> out.println(spawn(EntityType.valueOf(args[0].toUpperCase()), location(args)).id);
            case "tp" -> entity(args[0]).location = location(args);
            case "damage" -> damage(entity(args[0]), Double.parseDouble(args[1]), args.length > 2 ? entity(args[2]) : null);
            case "tick" -> {
                for (int i = args.length > 0 ? Integer.parseInt(args[0]) : 1; i > 0; i--) {
                    tick();
                }
            }
            case "list" -> entities.forEach(out::println);
            case "stop" -> {
                return false;
            }
            default -> out.println("Unknown command: " + words[0]);
        }
        return true;
    }

    private static double[] location(String[] args) {
        return new double[] {Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3])};
    }

    private CraftEntity entity(String id) {
        return entities.stream().filter(entity -> entity.id == Integer.parseInt(id)).findFirst().orElseThrow();
    }

    private CraftEntity spawn(EntityType type, double[] location) throws ReflectiveOperationException {
        CraftEntity entity = switch (type) {
            case PLAYER -> new CraftEntity.CraftPlayer();
            case ARROW -> new CraftEntity();
            default -> new CraftEntity.CraftLivingEntity();
        };
        entity.id = ++lastId;
        entity.type = type;
        entity.location = location;
        entity.world = entities;
        entity.health = entity.maxHealth = switch (type) {
            case SPIDER -> 16;
            case COW -> 10;
            default -> 20;
        };
        entities.add(entity);
        callEvent(new EntitySpawnEvent(entity));
        return entity;
    }

    private void damage(CraftEntity entity, double amount, CraftEntity damager) throws ReflectiveOperationException {
        EntityDamageEvent event = damager == null ? new EntityDamageEvent(entity) : new EntityDamageByEntityEvent(damager, entity);
        callEvent(event);
        entity.lastDamageCause = event;
        entity.health = Math.max(0, entity.health - amount);
        if (entity.health == 0) {
            entities.remove(entity);
            if (entity instanceof Player player) {
                PlayerDeathEvent death = new PlayerDeathEvent(player, player.getDisplayName() + " died");
                callEvent(death);
                out.println(death.getDeathMessage());
            }
        }
    }

    private void tick() {
        currentTick++;
        for (Runnable task : new ArrayList<>(tasks.keySet())) {
            long[] times = tasks.get(task);
            if (times[0] == currentTick) {
                task.run();
                times[0] += times[1];
            }
            // A task cancelled outside its own run still runs once more here when due, since this
            // check follows the run; on Bukkit a cancelled task never runs again.
            if (task instanceof BukkitRunnable runnable && runnable.isCancelled()) {
                tasks.remove(task);
            }
        }
    }

    /**
     * Runs every handler whose parameter accepts the event, in registration order, ignoring the
     * priority that Bukkit orders handlers by.
     */
    private void callEvent(Object event) throws ReflectiveOperationException {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public List<World> getWorlds() {
        return List.of(this);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // Scheduling a runnable again replaces its entry here; Bukkit refuses to schedule a
        // BukkitRunnable twice.
        tasks.put(task, new long[] {currentTick + Math.max(1, delay), period});
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
