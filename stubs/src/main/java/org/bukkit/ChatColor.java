// Stand-in for the Bukkit API: chat colours, each written as § and its code.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), GRAY('7'), RED('c'), WHITE('f'), BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
