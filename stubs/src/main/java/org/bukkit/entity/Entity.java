// Stand-in for the Bukkit API: an entity in a world.
package org.bukkit.entity;

import java.util.List;
import org.bukkit.event.entity.EntityDamageEvent;

public interface Entity {

    EntityType getType();

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);

    List<Entity> getNearbyEntities(double x, double y, double z);

    EntityDamageEvent getLastDamageCause();
}
