// Stand-in for the Bukkit API (not the real one): a plug-in, as the scheduler takes it.
package org.bukkit.plugin;

public interface Plugin {
}
