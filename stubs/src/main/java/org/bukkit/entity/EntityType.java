// Stand-in for the Bukkit API: the entity types the stand-in server can spawn.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SPIDER, COW, ARMOR_STAND, ARROW
}
