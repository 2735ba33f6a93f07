// Stand-in for the Bukkit API (not the real one): a player online.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    String getDisplayName();
}
