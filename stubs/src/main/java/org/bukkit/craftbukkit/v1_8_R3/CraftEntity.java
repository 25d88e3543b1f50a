// Stand-in for a Minecraft server's entities: id, type, location, health, custom name and the
// last damage cause, in the stand-in server's one flat world.
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;

public class CraftEntity implements Entity {

    int id;
    EntityType type;
    List<CraftEntity> world;
    double[] location;
    double health, maxHealth;
    String customName;
    boolean customNameVisible;
    EntityDamageEvent lastDamageCause;

    /**
     * Gives a new object on each call, unlike CraftBukkit, which returns the one server entity
     * behind it.
     */
    public net.minecraft.server.v1_8_R3.Entity getHandle() {
        return new net.minecraft.server.v1_8_R3.Entity(type);
    }

    public EntityType getType() {
        return type;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        double[] box = {x, y, z};
        return world.stream()
                .filter(other -> other != this && IntStream.range(0, 3).allMatch(i -> Math.abs(other.location[i] - location[i]) <= box[i]))
                .map(Entity.class::cast).toList();
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    @Override
    public String toString() {
        return id + " " + type + " " + health + "/" + maxHealth + " " + Arrays.toString(location) + " " + customName + " " + customNameVisible;
    }

    public static class CraftLivingEntity extends CraftEntity implements LivingEntity {

        public double getHealth() {
            return health;
        }

        public double getMaxHealth() {
            return maxHealth;
        }

        // The ground is solid below y = 0: nothing below it sees or is seen.
        public boolean hasLineOfSight(Entity other) {
            return location[1] >= 0 && ((CraftEntity) other).location[1] >= 0;
        }
    }

    public static class CraftPlayer extends CraftLivingEntity implements Player {

        /**
         * Built from the id here; Bukkit gives the player's name unless a plug-in sets another.
         */
        public String getDisplayName() {
            return "Player" + id;
        }
    }
}
