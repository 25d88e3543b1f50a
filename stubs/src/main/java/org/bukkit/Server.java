// Stand-in for the Bukkit API: the server that hosts the plug-in.
package org.bukkit;

import java.util.List;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    List<World> getWorlds();
}
