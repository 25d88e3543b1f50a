package me.jalriza.healthbar;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

/**
 * Reaches the server internals of the running server version by reflection
 */
public class Reflection {

    /**
     * Loads a net.minecraft.server class of the version in the running server class's package
     */
    public static Class<?> getNMSClass(String name) throws ClassNotFoundException {
        String serverPackage = Bukkit.getServer().getClass().getPackage().getName();
        String version = serverPackage.substring(serverPackage.lastIndexOf('.') + 1);
        return Class.forName("net.minecraft.server." + version + "." + name);
    }

    /**
     * Finds a public method of a class by its name and parameter types
     */
    public static Method getMethod(Class<?> cl, String name, Class<?>... args) throws NoSuchMethodException {
        return cl.getMethod(name, args);
    }

    /**
     * Gives the server's internal entity behind a Bukkit entity
     */
    public static Object getNMSHandler(Entity entity) throws ReflectiveOperationException {
        return entity.getClass().getMethod("getHandle").invoke(entity);
    }
}
