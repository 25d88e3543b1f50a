// Stand-in for the Bukkit API: runs tasks on the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

    void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period);
}
