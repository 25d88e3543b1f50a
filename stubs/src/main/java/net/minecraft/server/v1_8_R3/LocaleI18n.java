// Stand-in for a Minecraft server's translations: looks a key up in the lang table that stubs/
// ships, giving the key back when it is missing.
package net.minecraft.server.v1_8_R3;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LocaleI18n {

    public static String get(String key) throws IOException {
        Properties table = new Properties();
        try (InputStream in = LocaleI18n.class.getResourceAsStream("/lang/en_US.lang")) {
            table.load(in);
        }
        return table.getProperty(key, key);
    }
}
