package me.jalriza.healthbar;

import com.google.common.base.Strings;

import java.lang.reflect.Method;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Main HealthBar plugin class for the Healthbar plugin
 */
public class HealthBar extends JavaPlugin implements Listener {

    private boolean enabled;
    private int maxBars, maxRange;

    /**
     * Called when the plugin is enabled
     */
    @Override
    public void onEnable() {

        // Create the config and load it's values
        saveDefaultConfig();
        // Must follow saveDefaultConfig so the keys exist; a missing key reads as false or 0.
        loadConfiguration();

        // Register events
        getServer().getPluginManager().registerEvents(this, this);

        // Run the repeating task
        runHealthBarDistanceCheck();

        // Print a startup message to the console
        getLogger().info("Version " + getDescription().getVersion() + " has been enabled");

    }

    /**
     * Called when the plugin is disabled
     */
    @Override
    public void onDisable() {

        // Clear all HealthBars
        clearHealthBars();

        // Save the config values
        saveConfiguration();

        // Print a shutdown message to the console
        getLogger().info("Version " + getDescription().getVersion() + " has been disabled");

    }

    /**
     * Removes all currently active Healthbars
     */
    public void clearHealthBars() {
        for (World world : getServer().getWorlds()) {
            for (LivingEntity entity : world.getEntitiesByClass(LivingEntity.class)) {

                // Make sure barebones armor stands do not get targeted
                if (entity.getType() != EntityType.ARMOR_STAND && entity.getCustomName() != null && entity.getCustomName().contains("▌")) {
                    entity.setCustomName(null);
                    entity.setCustomNameVisible(false);
                }

            }
        }
    }

    /**
     * Created a bukkit repeating task which is done every 5 ticks (1/4th of a sec)
     * which calculates the distance between a living entity and everything near it. It
     * also checks if there is line of sight to make sure entities like spiders below the ground
     * do not display if not visible.
     */
    public void runHealthBarDistanceCheck() {

        // Create a task that is run over and over
        getServer().getScheduler().runTaskTimer(this, new Runnable() {
            // Covers the deprecated getMaxHealth call.
            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                // Get all worlds that are loaded
                for (World world : getServer().getWorlds()) {
                    // Runs every 5 ticks on the main thread over every living entity in every
                    // loaded world.
                    for (LivingEntity entity : world.getEntitiesByClass(LivingEntity.class)) {

                        // Make sure barebones armor stands do not get targeted
                        if (entity.getType() != EntityType.ARMOR_STAND) {

                            // Clear ones which plugin has been disabled, or does not meet conditions
                            if (!enabled) {
                                // While disabled, each pass strips any bar name and skips the
                                // range check.
                                if (entity.getCustomName() != null && entity.getCustomName().contains("▌")) {
                                    entity.setCustomName(null);
                                    entity.setCustomNameVisible(false);
                                }
                                continue;
                            }

                            // Counts players in the box, and those of them who see the mob.
                            int players = 0, seen = 0;

                            // Spawn a health bar on any living things within the configured range, hide it if it is further away
                            for (Entity nearby : entity.getNearbyEntities(maxRange, maxRange / 2.0, maxRange)) {
                                if (nearby instanceof Player) {
                                    players++;

                                    // If the player can see the mobs, show the Healthbar
                                    if (((Player) nearby).hasLineOfSight(entity)) {
                                        entity.setCustomName(healthBar(entity.getMaxHealth(), entity.getHealth(), maxBars, false));
                                        entity.setCustomNameVisible(true);
                                        seen++;

                                    } else if (seen == 0) {

                                        // If no one has, hide the name
                                        entity.setCustomNameVisible(false);

                                    }
                                }
                            }

                            // Disables when no players are in the area
                            if (players == 0) {
                                // Only visibility is turned off; the bar text stays as the name.
                                entity.setCustomNameVisible(false);
                            }

                        }

                    }
                }
            }
        }, 0L, 5L);
    }

    /**
     * onCommand method from JavaPlugin which is called when a user executes a Healthbar command
     *
     * @param sender Who sent the command
     * @param cmd    What the command was
     * @param label  The command label
     * @param args   Any arguments supplied
     * @return whether or not it was a valid command
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        ChatColor green = ChatColor.GREEN;
        ChatColor gray = ChatColor.GRAY;
        ChatColor red = ChatColor.RED;

        // Returning false makes Bukkit print the command's usage.
        if (!(label.equalsIgnoreCase("healthbar") || label.equalsIgnoreCase("hb"))) {
            return false;
        }

        // The new state is saved at once. Turning it off lets the timer strip bars on its next
        // pass.
        if (args.length == 1 && args[0].equalsIgnoreCase("toggle")) {

            // Toggles HealthBars
            if (this.enabled) {

                this.enabled = false;
                sender.sendMessage(green + "HealthBar> " + red + ChatColor.BOLD + "OFF");

            } else {

                this.enabled = true;
                sender.sendMessage(green + "HealthBar> " + green + ChatColor.BOLD + "ON");

            }

            saveConfiguration();
            return true;

        }

        if (args.length == 2) {

            if (args[0].equalsIgnoreCase("maxbars")) {

                // Any int is accepted here and for range. 0 bars gives an empty name, and a range
                // of 0 shrinks the search box to a point.
                Integer integer = parseInteger(args[1]);

                if (integer == null) {

                    sender.sendMessage(green + "HealthBar> " + gray + "Please input a valid number");
                    return true;

                }

                sender.sendMessage(green + "HealthBar> " + gray + "Maximum bars set to " + integer);
                this.maxBars = integer;

                saveConfiguration();
                return true;

            }

            if (args[0].equalsIgnoreCase("range")) {

                Integer integer = parseInteger(args[1]);

                if (integer == null) {

                    sender.sendMessage(green + "HealthBar> " + gray + "Please input a valid number");
                    return true;

                }

                sender.sendMessage(green + "HealthBar> " + gray + "Maximum range set to " + integer);
                this.maxRange = integer;

                saveConfiguration();
                return true;

            }

        }

        // Prints help menu
        sender.sendMessage(new String[]{

                green + "HealthBar> Commands",
                gray + "/healthbar toggle - Toggles healthbars",
                gray + "/healthbar maxbars <value> - Set maximum bars",
                gray + "/healthbar range <value> - Set maximum Healthbar view range (Default: 20)",

        });

        return true;
    }


    /**
     * EventHandler for monitoring when a living entity spawns
     *
     * @param event The EntitySpawnEvent called
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntitySpawn(EntitySpawnEvent event) {

        if (this.enabled) {

            Entity entity = event.getEntity();

            // Make sure barebones armour stands do not get targeted
            if (entity instanceof LivingEntity && entity.getType() != EntityType.ARMOR_STAND) {

                // Show the full Healthbar
                entity.setCustomName(healthBar(((LivingEntity) entity).getMaxHealth(), ((LivingEntity) entity).getHealth(), this.maxBars, false));

            }

        }

    }

    /**
     * EventHandler for monitoring when entity damage occurs
     *
     * @param event The EntityDamageEvent called
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityDamage(EntityDamageEvent event) {

        if (this.enabled) {

            // Final so the anonymous task can capture it.
            final Entity entity = event.getEntity();

            // Make sure barebones armour stands do not get targeted
            if (entity instanceof LivingEntity && entity.getType() != EntityType.ARMOR_STAND) {

                // Bukkit repeating task
                new BukkitRunnable() {
                    // count tracks runs. With a 3-tick period, the runs at ticks 0 and 3 paint the
                    // white bar, reading health at run time, and the run at tick 6 cancels. Green
                    // and red return only when the 5-tick task next rewrites the name, which it
                    // does only while a player in range sees the entity.
                    int count = 0;

                    public void run() {

                        // Stops the HealthBar turning white after 6 ticks
                        if (count == 2) {
                            count = 0;
                            cancel();
                            return;
                        }

                        // Sets the flashing HealthBar for 0.3 secs after damage has been taking to indicate the damage
                        entity.setCustomName(healthBar(((LivingEntity) entity).getMaxHealth(), ((LivingEntity) entity).getHealth(), maxBars, true));
                        count++;

                    }
                }.runTaskTimer(this, 0L, 3L);

            }

        }

    }

    /**
     * Handler for when a player dies
     *
     * @param event The PlayerDeathEvent called
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDeath(PlayerDeathEvent event) {

        Player player = event.getEntity();

        // Check if the player was slain
        if (player.getLastDamageCause() instanceof EntityDamageByEntityEvent) {

            // The damager may be a projectile or another non-living entity, in which case the
            // default message is kept.
            Entity damager = ((EntityDamageByEntityEvent) player.getLastDamageCause()).getDamager();

            // Any custom name, bar or not, is replaced by the type's translated name, if found.
            if (damager.getCustomName() != null && damager instanceof LivingEntity) {

                // Edits the death message
                String name = getOriginalName(damager);
                if (name != null) event.setDeathMessage(player.getDisplayName() + " was slain by " + name);

            }

        }

    }

    /**
     * Method for saving values to the config
     */
    public void saveConfiguration() {
        // Writes the in-memory values over the file, so edits made to the config while the server
        // runs are lost on the next command or on disable.
        getConfig().set("enabled", enabled);
        getConfig().set("maxBars", maxBars);
        getConfig().set("maxRange", maxRange);
        saveConfig();
    }

    /**
     * Method for loading values from the config
     */
    public void loadConfiguration() {
        this.enabled = getConfig().getBoolean("enabled");
        this.maxBars = getConfig().getInt("maxBars");
        this.maxRange = getConfig().getInt("maxRange");
    }

    /**
     * EntityTypes.b gives the type key, then LocaleI18n looks up "entity.<key>.name". Any
     * exception in either step prints the trace and returns null.
     */
    public String getOriginalName(Entity entity) {
        String typeKey = null;
        try {

            // EntityTypes.b(nms.Entity entity);
            Class<?> nmsEntity = Reflection.getNMSClass("Entity");
            Class<?> entityTypes = Reflection.getNMSClass("EntityTypes");
            Method getKey = Reflection.getMethod(entityTypes, "b", nmsEntity);
            typeKey = getKey.invoke(entityTypes, Reflection.getNMSHandler(entity)).toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        try {
            Method translate = Reflection.getMethod(Reflection.getNMSClass("LocaleI18n"), "get", String.class);
            return translate.invoke(Reflection.getNMSClass("LocaleI18n"), "entity." + typeKey + ".name").toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a HealthBar in the form of a string of characters
     *
     * @param max       Maximum amount of health for the Enitity
     * @param health    The amount of health left
     * @param barAmount The amount of bars to show
     * @return A String with a length of bars, which shows how much health left
     */
    public static String healthBar(Double max, Double health, int barAmount, boolean flash) {

        // This character is the marker by which clearHealthBars and the disabled branch of the
        // timer recognise names set here. Changing it leaves bars already in the world uncleared.
        String marker = "▌";

        // How much health has been lost?
        double lost = max - health;

        // How much does one bar represent?
        double interval = max / barAmount;

        // How many bars should be red?
        int right = (int) (lost / interval);

        // How many bars should be green?
        int left = (int) Math.ceil(barAmount - (lost / interval));

        // Only health above max makes lost negative. For example, max 20 with 10 bars and health 23
        // gives lost/interval of -1.5, which truncates to -1 and is clamped here. Smaller overshoots
        // already truncate to 0.
        if (right == -1) right = 0;

        // Red bars truncate and green bars round up, so a partly lost bar stays green, and the two
        // counts sum to barAmount while 0 <= health <= max. For example, max 20, health 13 and 10
        // bars give an interval of 2 and 3.5 bars lost, so 3 red and ceil(6.5) = 7 green. A
        // barAmount of 0 makes the interval infinite and returns an empty string.
        String line = "";

        // Work out the HealthBar Left amount
        if (left >= 0) {
            // Strings.repeat rejects a negative count, hence the >= 0 guards on both counts.
            line = flash ? Strings.repeat(ChatColor.WHITE + marker, left) : Strings.repeat(ChatColor.GREEN + marker, left);
        }


        // Work out the HealthBar Damage Taken amount
        if (right >= 0) {
            line = flash ? line + Strings.repeat(ChatColor.WHITE + marker, right) : line + Strings.repeat(ChatColor.RED + marker, right);
        }

        return line;
    }

    /**
     * Method used to parse an Integer from a String
     *
     * @param s String to parse
     * @return Integer if successful, if not, null
     */
    public Integer parseInteger(String s) {

        try {

            // parseInt rejects blanks, decimals and values outside int range, which all come back
            // as null.
            return Integer.parseInt(s);

        } catch (NumberFormatException e) {

            return null;

        }

    }

}
