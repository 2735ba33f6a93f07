// Stand-in for the Bukkit API (not the real one): hands the plug-in's calls to the stand-in server in stubs/.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {

    private static StandInServer server;

    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static int broadcastMessage(String message) {
        return server.broadcast(message);
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }
}
