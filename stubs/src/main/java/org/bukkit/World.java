// Stand-in for the Bukkit API: a world and its entities.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Entity;

public interface World {

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type);
}
