/*
 * Runs one three-choice poll at a time on a Bukkit server through the /vote command, with all poll
 * state kept in the plugin's fields. A player with vote.start opens a draft, and then, as its
 * creator, supplies the three choices in order with set1, set2 and set3. The third choice turns
 * the draft into an active poll and schedules its end. While the poll is active, each player name
 * can vote once for 1, 2 or 3. The poll closes through /vote end, the scheduled task or /vote
 * cancel, and each of these clears the tallies, choices and creator list.
 */
package main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The flags pre and active and the counter set form the poll's states: idle (both flags false, set
 * 0), drafting (pre true, set 1 to 3) and running (active true, set 0).
 */
public class VoteSystem extends JavaPlugin implements Listener {

    /**
     * Names of players who chose option 1; the size of this list is the option's tally, and the
     * two lists below do the same for options 2 and 3.
     */
    List<String> vote1 = new ArrayList<String>();
    List<String> vote2 = new ArrayList<String>();
    List<String> vote3 = new ArrayList<String>();
    /**
     * Every name that voted in the current poll, across all three options; it blocks second votes
     * and is the denominator for the percentages.
     */
    List<String> voted = new ArrayList<String>();

    /**
     * True from the moment set3 completes until end, cancel or the timer; voting and list require
     * it.
     */
    boolean active = false;
    /**
     * True only while a draft is being filled in between start and set3.
     */
    boolean pre = false;
    /**
     * The § codes are Minecraft chat formatting codes that colour the text after them.
     */
    String prefix = "§7[§6VoteSystem§7]§r ";
    String noperm = prefix + "§4You do not have permission to perform this command!";
    /**
     * The setN step expected next: 1, 2 or 3 while drafting, 0 when no choice may be set.
     */
    int set = 0;
    /**
     * Holds the name of the player who opened the draft; only a name in this list may fill in
     * choices.
     */
    List<String> create = new ArrayList<String>();
    /**
     * Each of these three lists holds at most one entry, the choice text; printing a list shows it
     * in brackets, e.g. "[Yes]".
     */
    List<String> name1 = new ArrayList<String>();
    List<String> name2 = new ArrayList<String>();
    List<String> name3 = new ArrayList<String>();

    /**
     * Dispatches on the number of arguments and then on the first argument; every handled path
     * returns true so Bukkit prints no usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Senders other than players are refused because votes and the draft creator are tracked
        // by player name.
        if (!(sender instanceof Player)) {
            sender.sendMessage(prefix + "§4That command can only be executed by a player!");
            return true;
        }

        Player p = (Player) sender;

        if (cmd.getName().equalsIgnoreCase("vote")) {
            // With no arguments, only the help text is shown and no state changes.
            if (args.length == 0) {
                p.sendMessage("§7====== §6VoteSystem §7by ExampleDev §7======");
                p.sendMessage("§7/vote ----- Commands\n" +
                        "/vote start ----- Starts a voting\n" +
                        "/vote set1 <Text> ----- Sets the Vote for slot 1\n" +
                        "/vote set2 <Text> ----- Stets the Vote for slot 2\n" +
                        "/vote set3 <Text> ----- Sets the vote for slot 3\n" +
                        "/vote cancel ----- Cancels the active voting\n" +
                        "/vote list ----- Lists the choises for the active voting\n" +
                        "/vote end ----- Stops the voting and shows the results\n" +
                        "356 Lines of code!");
                return true;
            }
            // One-word subcommands; a word that matches none of them falls through to the
            // argument-count check below, so /vote foo gets the missing-name message.
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("start")) {

                    if (!p.hasPermission("vote.start")) {
                        p.sendMessage(noperm);
                        return true;
                    }


                    // A running poll blocks a new draft, so only one poll exists at a time.
                    if (active) {
                        p.sendMessage(prefix + "§4There is already a vote running!");
                        return true;
                    }
                    if (!pre) {
                        // A new draft opens only from the idle state, where pre is false and set
                        // is 0.
                        if (set == 0) {
                            pre = true;
                            create.add(p.getName());

                            p.sendMessage(prefix + "§7You started a voting!\n" +
                                    "First type /vote set1 <Text> to set the first answer!");
                            set = 1;
                            return true;
                        }
                    } else {
                        p.sendMessage(prefix + "§4Somebody is already starting a vote!");
                        return true;
                    }
                }


                // Cancel works only on a running poll, where set3 has already reset set to 0, so
                // afterwards start is accepted again.
                if (args[0].equalsIgnoreCase("cancel")) {
                    if (!active) {
                        p.sendMessage(prefix + "§4There is no voting active right now!");
                        return true;
                    }

                    if (p.hasPermission("vote.cancel")) {
                        p.sendMessage(prefix + "§cYou canceled the voting!");
                        Bukkit.broadcastMessage(prefix + "§6" + p.getName() + " §chas canceled the voting!");
                        // Removes the pending one-minute end task so it cannot fire later and
                        // close a poll started after this one.
                        Bukkit.getScheduler().cancelTasks(this);
                        vote1.clear();
                        vote2.clear();
                        vote3.clear();
                        voted.clear();
                        create.clear();
                        active = false;
                        pre = false;
                        name1.clear();
                        name2.clear();
                        name3.clear();
                        return true;
                    } else {
                        p.sendMessage(noperm);
                        return true;
                    }
                }


                // Votes for 1, 2 and 3 follow the same pattern; only the tally list differs.
                if (args[0].equalsIgnoreCase("1")) {

                    if (!active) {
                        p.sendMessage(prefix + "§4There is no voting active right now!");
                        return true;
                    }

                    // The check uses voted rather than vote1, so a player who already chose any
                    // option is refused here too.
                    if (!voted.contains(p.getName())) {
                        vote1.add(p.getName());
                        voted.add(p.getName());
                        p.sendMessage(prefix + "§2You voted for 1!");
                        return true;
                    } else {
                        p.sendMessage(prefix + "You have already voted!");
                        return true;
                    }


                }

                if (args[0].equalsIgnoreCase("2")) {

                    if (!active) {
                        p.sendMessage(prefix + "§4There is no voting active right now!");
                        return true;
                    }

                    if (!voted.contains(p.getName())) {
                        vote2.add(p.getName());
                        voted.add(p.getName());
                        p.sendMessage(prefix + "§2You voted for 2!");
                        return true;
                    } else {
                        p.sendMessage(prefix + "You have already voted!");
                        return true;
                    }


                }

                if (args[0].equalsIgnoreCase("3")) {

                    if (!active) {
                        p.sendMessage(prefix + "§4There is no voting active right now!");
                        return true;
                    }

                    if (!voted.contains(p.getName())) {
                        vote3.add(p.getName());
                        voted.add(p.getName());
                        p.sendMessage(prefix + "§2You voted for 3!");
                        return true;
                    } else {
                        p.sendMessage(prefix + "You have already voted!");
                        return true;
                    }


                }


                // List shows only the choice texts, not the running tallies.
                if (args[0].equalsIgnoreCase("list")) {

                    if (active) {
                        p.sendMessage("§4Vote with /vote <1|2|3>");
                        p.sendMessage("§61. §7" + name1);
                        p.sendMessage("§62. §7" + name2);
                        p.sendMessage("§63. §7" + name3);
                        return true;
                    } else {
                        p.sendMessage(prefix + "§4There is no voting active right now!");
                        return true;
                    }
                }

                // End does not require a running poll; used during a draft, it also discards the
                // draft and broadcasts empty results.
                if (args[0].equalsIgnoreCase("end")) {
                    if (!p.hasPermission("vote.end")) {
                        p.sendMessage(noperm);
                        return true;
                    }
                    // Setting set to 0 before either branch means that a draft interrupted by end
                    // cannot continue with setN.
                    set = 0;

                    // The zero-vote branch prints fixed zeros, which avoids dividing by
                    // voted.size() when it is 0.
                    if (voted.size() > 0) {

                        active = false;
                        pre = false;
                        Bukkit.broadcastMessage(prefix + "§4Voting has Ended! Results:");
                        // Percentages use integer division and truncate: with votes 2, 1 and 0,
                        // option 1 shows 200/3 = 66% and option 2 shows 100/3 = 33%, so the totals
                        // can sum to less than 100.
                        Bukkit.broadcastMessage("§6§l" + name1 + " §aVotes: " + vote1.size() + "§c (" + (vote1.size() * 100 / voted.size()) + "%)");
                        Bukkit.broadcastMessage("§6§l" + name2 + " §aVotes: " + vote2.size() + "§c (" + (vote2.size() * 100 / voted.size()) + "%)");
                        Bukkit.broadcastMessage("§6§l" + name3 + " §aVotes: " + vote3.size() + "§c (" + (vote3.size() * 100 / voted.size()) + "%)");
                        Bukkit.broadcastMessage("§6Total votes: " + voted.size());

                        // Cancels the scheduled end task so it does not announce results a second
                        // time after this manual end.
                        Bukkit.getScheduler().cancelTasks(this);
                        vote1.clear();
                        vote2.clear();
                        vote3.clear();
                        voted.clear();
                        create.clear();

                        name1.clear();
                        name2.clear();
                        name3.clear();

                        return true;
                    } else {
                        active = false;
                        pre = false;
                        Bukkit.broadcastMessage(prefix + "§4Voting has Ended! Results:");
                        Bukkit.broadcastMessage("§6§l" + name1 + " §aVotes: 0 §c(0%)");
                        Bukkit.broadcastMessage("§6§l" + name2 + " §aVotes: 0 §c(0%)");
                        Bukkit.broadcastMessage("§6§l" + name3 + " §aVotes: 0 §c(0%)");
                        Bukkit.broadcastMessage("§6Total votes: 0");

                        Bukkit.getScheduler().cancelTasks(this);
                        vote1.clear();
                        vote2.clear();
                        vote3.clear();
                        voted.clear();
                        create.clear();

                        name1.clear();
                        name2.clear();
                        name3.clear();

                        return true;

                    }


                }

            }

            // Reached by unmatched one-word commands and by more than two words, so a choice must
            // be a single word: /vote set1 Red Blue has three arguments and is rejected.
            if (args.length != 2) {
                p.sendMessage(prefix + "§4You did not enter a name for your choise!");
                return true;
            }

            if (args[0].equalsIgnoreCase("set1")) {
                // The counter enforces the order set1, set2, set3; repeating set1 after it has
                // succeeded is refused because set is then 2.
                if (set != 1) {
                    p.sendMessage(prefix + "§4You have to type /vote start  first!");
                    return true;
                }

                // A player other than the draft creator gets no reply; the command just returns
                // true.
                if (create.contains(p.getName())) {

                    if (active) {
                        p.sendMessage(prefix + "§4There is already a vote running!");
                        return true;
                    }

                    if (pre) {
                        // Clearing before adding keeps exactly one text in the list.
                        name1.clear();
                        name1.add(args[1]);

                        p.sendMessage(prefix + "§aYou have set the first choise to §6" + name1 + "§a!");
                        // Advancing set to 2 unlocks set2 and locks set1.
                        set = 2;
                        return true;
                    } else {
                        p.sendMessage(prefix + "§4You have to type /vote start  first!");
                        return true;
                    }

                } else return true;

            }

            // Set2 mirrors set1, moving set from 2 to 3.
            if (args[0].equalsIgnoreCase("set2")) {
                if (set != 2) {
                    p.sendMessage(prefix + "§4You have to type /vote start  first!");
                    return true;
                }
                if (create.contains(p.getName())) {

                    if (active) {
                        p.sendMessage(prefix + "§4There is already a vote running!");
                        return true;
                    }

                    if (pre) {
                        name2.clear();
                        name2.add(args[1]);

                        p.sendMessage(prefix + "§aYou have set the second choise to §6" + name2 + "§a!");
                        set = 3;
                        return true;
                    } else {
                        p.sendMessage(prefix + "§4You have to type /vote start  first!");
                        return true;
                    }

                }
            }

            // Set3 stores the last choice and also launches the poll.
            if (args[0].equalsIgnoreCase("set3")) {
                if (set != 3) {
                    p.sendMessage(prefix + "§4You have to type /vote start  first!");
                    return true;
                }
                if (create.contains(p.getName())) {

                    if (active) {
                        p.sendMessage(prefix + "§4There is already a vote running!");
                        return true;
                    }

                    if (pre) {
                        name3.clear();
                        name3.add(args[1]);

                        p.sendMessage(prefix + "§aYou have set the third choise to §6" + name3 + "§a!\n" +
                                "§6Starting vote...");
                        // Leaves the draft state for the running state; with set at 0, no setN
                        // command can change the choices during the poll.
                        set = 0;
                        pre = false;
                        active = true;

                        // Uses the display name for the announcement, while the creator check
                        // above uses getName.
                        Bukkit.broadcastMessage("§6" + p.getDisplayName() + " §2Has started a voting! Vote with /vote <1|2|3>");
                        Bukkit.broadcastMessage("§61. §7" + name1);
                        Bukkit.broadcastMessage("§62. §7" + name2);
                        Bukkit.broadcastMessage("§63. §7" + name3);
                        Bukkit.broadcastMessage("§7Voting will end in 1 minute!");


                        // Ends the voting after 1200 ticks (one minute)
                        Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                            // As a sync delayed task, this runs on the main server thread, so it
                            // reads and clears the same lists as onCommand without locking.
                            @Override
                            public void run() {

                                // Produces the same tally and reset as /vote end, including the
                                // truncated percentages.
                                if (voted.size() > 0) {

                                    active = false;
                                    pre = false;
                                    Bukkit.broadcastMessage(prefix + "§4Voting has Ended! Results:");
                                    Bukkit.broadcastMessage("§6§l" + name1 + " §aVotes: " + vote1.size() + "§c (" + (vote1.size() * 100 / voted.size()) + "%)");
                                    Bukkit.broadcastMessage("§6§l" + name2 + " §aVotes: " + vote2.size() + "§c (" + (vote2.size() * 100 / voted.size()) + "%)");
                                    Bukkit.broadcastMessage("§6§l" + name3 + " §aVotes: " + vote3.size() + "§c (" + (vote3.size() * 100 / voted.size()) + "%)");
                                    Bukkit.broadcastMessage("§6Total votes: " + voted.size());
                                    vote1.clear();
                                    vote2.clear();
                                    vote3.clear();
                                    voted.clear();
                                    create.clear();

                                    name1.clear();
                                    name2.clear();
                                    name3.clear();


                                } else {
                                    active = false;
                                    pre = false;
                                    Bukkit.broadcastMessage(prefix + "§4Voting has Ended! Results:");
                                    Bukkit.broadcastMessage("§6§l" + name1 + " §aVotes: 0 §c(0%)");
                                    Bukkit.broadcastMessage("§6§l" + name2 + " §aVotes: 0 §c(0%)");
                                    Bukkit.broadcastMessage("§6§l" + name3 + " §aVotes: 0 §c(0%)");
                                    Bukkit.broadcastMessage("§6Total votes: 0");

                                    // Cancels this plugin's remaining scheduled tasks, the same
                                    // step the end and cancel commands take.
                                    Bukkit.getScheduler().cancelTasks(VoteSystem.this);
                                    vote1.clear();
                                    vote2.clear();
                                    vote3.clear();
                                    voted.clear();
                                    create.clear();

                                    name1.clear();
                                    name2.clear();
                                    name3.clear();


                                }

                            }
                        }, 1200L);
                        // The scheduled end runs independently of this return, unless end or
                        // cancel removes it first.
                        return true;

                    } else {
                        p.sendMessage(prefix + "§4You have to type /vote start  first!");
                        return true;
                    }

                }
            }

        }

        // Reached for a two-word subcommand that matches none of set1 to set3, e.g. /vote foo bar;
        // returning false makes Bukkit show the command's usage text.
        return false;
    }

}
