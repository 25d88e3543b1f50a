// Stand-in for a Minecraft server's entity registry: b gives an entity's type key, such as
// "Zombie" or "ArmorStand".
package net.minecraft.server.v1_8_R3;

public class EntityTypes {

    public static String b(Entity entity) {
        StringBuilder key = new StringBuilder();
        for (String word : entity.type.name().split("_")) {
            key.append(word.charAt(0)).append(word.substring(1).toLowerCase());
        }
        return key.toString();
    }
}
