// Stand-in for a Minecraft server's internal entity: what CraftEntity.getHandle() returns.
package net.minecraft.server.v1_8_R3;

import org.bukkit.entity.EntityType;

public class Entity {

    final EntityType type;

    public Entity(EntityType type) {
        this.type = type;
    }
}
