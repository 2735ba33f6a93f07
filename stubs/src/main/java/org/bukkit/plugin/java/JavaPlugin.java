// Stand-in for the Bukkit API (not the real one): the base class of a plug-in that plugin.yml names as main.
package org.bukkit.plugin.java;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
