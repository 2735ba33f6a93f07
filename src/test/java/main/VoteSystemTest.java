/*
 * Drives the vote plug-in end to end. Each test builds a fresh StandInServer, which reads
 * plugin.yml and creates the plug-in, then types command lines as named players or the console and
 * checks the exact messages in each sender's received list. Timed behaviour is checked by calling
 * tick one step at a time. Indexes into a received list count every earlier message, including
 * those from load and setUpVote, so one extra message shifts later indexes.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Loads the plug-in from plugin.yml into the stand-in server and types commands as its players. */
class VoteSystemTest {

    static final String PREFIX = "§7[§6VoteSystem§7]§r ";
    static final String NO_PERMISSION = PREFIX + "§4You do not have permission to perform this command!";
    static final String NO_VOTING = PREFIX + "§4There is no voting active right now!";
    /**
     * Compared character for character, so the two spaces after start must stay.
     */
    static final String START_FIRST = PREFIX + "§4You have to type /vote start  first!";
    static final String ENDED = PREFIX + "§4Voting has Ended! Results:";
    /**
     * StandInServer.type sends this when onCommand returns false: the usage field of plugin.yml
     * with <command> replaced by the typed label.
     */
    static final String USAGE = "/vote [start|set1 <Text>|set2 <Text>|set3 <Text>|1|2|3|list|cancel|end]";

    StandInServer server;

    @BeforeEach
    void load() throws Exception {
        // A new server per test starts with no ops, players, tasks or received messages, and
        // Bukkit.setServer points the static Bukkit calls at it.
        server = new StandInServer(getClass().getClassLoader());
        // alice and carol become ops, which is all hasPermission checks. bob's bare /vote makes
        // him a player and leaves him two messages, so his later messages start at index 2.
        type("op alice", "op carol", "bob /vote");
    }

    void type(String... lines) {
        for (String line : lines) {
            server.type(line);
        }
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /**
     * sender adds a player the first time a name is used, so asking about a new name also makes it
     * receive later broadcasts.
     */
    List<String> got(String name) {
        return server.sender(name).received;
    }

    String last(String name) {
        return got(name).get(got(name).size() - 1);
    }

    void setUpVote() {
        // alice gets three private replies (start, set1, set2), and set3 broadcasts five lines to
        // every player and the console. That is why bob's broadcast sits at indexes 2 to 6 and the
        // console's at 0 to 4.
        type("alice /vote start", "alice /vote set1 Yes", "alice /vote set2 No", "alice /vote set3 Maybe");
    }

    @Test
    void helpListsTheCommands() {
        assertEquals(2, got("bob").size());
        assertTrue(got("bob").get(1).startsWith("§7/vote ----- Commands\n/vote start ----- Starts a voting\n"));
    }

    @Test
    void consoleIsRefused() {
        type("console /vote start");
        assertEquals(List.of(PREFIX + "§4That command can only be executed by a player!"), got("console"));
    }

    @Test
    void startAsksForTheFirstChoice() {
        type("alice /vote start");
        assertEquals(PREFIX + "§7You started a voting!\nFirst type /vote set1 <Text> to set the first answer!", last("alice"));
    }

    @Test
    void startCancelAndEndNeedOperators() {
        type("bob /vote start", "bob /vote cancel", "bob /vote end");
        // For cancel, the no-vote check comes before the permission check, so bob gets NO_VOTING
        // there but NO_PERMISSION for start and end.
        assertEquals(List.of(NO_PERMISSION, NO_VOTING, NO_PERMISSION), got("bob").subList(2, 5));
        setUpVote();
        type("bob /vote cancel");
        assertEquals(NO_PERMISSION, last("bob"));
    }

    @Test
    void startIsRefusedWhileAVoteIsSetUpOrRuns() {
        type("alice /vote start", "carol /vote start");
        assertEquals(List.of(PREFIX + "§4Somebody is already starting a vote!"), got("carol"));
        type("alice /vote set1 Yes", "alice /vote set2 No", "alice /vote set3 Maybe", "carol /vote start");
        assertEquals(PREFIX + "§4There is already a vote running!", last("carol"));
    }

    @Test
    void setThreeChoicesStartsTheVote() {
        setUpVote();
        assertEquals(PREFIX + "§aYou have set the first choise to §6[Yes]§a!", got("alice").get(1));
        assertEquals(PREFIX + "§aYou have set the second choise to §6[No]§a!", got("alice").get(2));
        assertEquals(List.of("§6alice §2Has started a voting! Vote with /vote <1|2|3>", "§61. §7[Yes]", "§62. §7[No]",
                "§63. §7[Maybe]", "§7Voting will end in 1 minute!"), got("bob").subList(2, 7));
        // broadcast sends to each player and then to the console, so both lists hold the same
        // lines.
        assertEquals(got("bob").subList(2, 7), got("console"));
    }

    @Test
    void choicesAreSetInOrderAndWithAText() {
        type("alice /vote set1 Yes", "alice /vote start", "alice /vote set2 No", "alice /vote set1");
        assertEquals(List.of(START_FIRST, START_FIRST), List.of(got("alice").get(0), got("alice").get(2)));
        assertEquals(PREFIX + "§4You did not enter a name for your choise!", last("alice"));
        type("alice /vote set1 Yes", "alice /vote set3 Maybe");
        assertEquals(START_FIRST, last("alice"));
    }

    @Test
    void eachPlayerVotesOnce() {
        type("bob /vote 1");
        assertEquals(NO_VOTING, last("bob"));
        setUpVote();
        type("bob /vote 1", "bob /vote 2");
        // bob has 2 messages from load, 1 NO_VOTING and 5 broadcast lines, so his votes are
        // answered at indexes 8 and 9.
        assertEquals(List.of(PREFIX + "§2You voted for 1!", PREFIX + "You have already voted!"), got("bob").subList(8, got("bob").size()));
        type("alice /vote end");
        assertEquals("§6Total votes: 1", last("bob"));
    }

    @Test
    void listShowsTheChoices() {
        setUpVote();
        type("bob /vote list");
        assertEquals(List.of("§4Vote with /vote <1|2|3>", "§61. §7[Yes]", "§62. §7[No]", "§63. §7[Maybe]"), got("bob").subList(7, 11));
    }

    @Test
    void cancelClearsTheVoteAndItsEnd() {
        setUpVote();
        // This task belongs to another Plugin object, and cancelTasks removes only tasks whose
        // owner is the same object. This one must still run at tick 600.
        Bukkit.getScheduler().scheduleSyncDelayedTask(new Plugin() {}, () -> server.sender("bob").sendMessage("other plug-in"), 600);
        type("alice /vote cancel", "bob /vote list");
        assertEquals(List.of("§7[§6VoteSystem§7]§r §6alice §chas canceled the voting!", NO_VOTING), got("bob").subList(7, 9));
        ticks(600);
        assertEquals("other plug-in", last("bob"));
        // This vote is set up at tick 600, so its end is due at tick 1800. Nothing ends at 1200,
        // which shows the cancelled end was removed.
        setUpVote();
        ticks(600);
        assertFalse(got("console").contains(ENDED));
        ticks(600);
        assertTrue(got("console").contains(ENDED));
    }

    @Test
    void endShowsRoundedDownResults() {
        setUpVote();
        type("bob /vote 1", "carol /vote 1", "alice /vote 2", "alice /vote end");
        // Percentages are rounded down: 2 of 3 votes is 200/3 = 66, and 1 of 3 is 33.
        assertEquals(List.of(ENDED, "§6§l[Yes] §aVotes: 2§c (66%)", "§6§l[No] §aVotes: 1§c (33%)",
                "§6§l[Maybe] §aVotes: 0§c (0%)", "§6Total votes: 3"), got("console").subList(5, 10));
        // A whole minute later the console list still holds 10 lines, so ending by hand also
        // dropped the scheduled end.
        ticks(1200);
        assertEquals(10, got("console").size());
    }

    @Test
    void endWithoutVotesShowsZeros() {
        setUpVote();
        type("alice /vote end");
        assertEquals(List.of("§6§l[Yes] §aVotes: 0 §c(0%)", "§6§l[No] §aVotes: 0 §c(0%)", "§6§l[Maybe] §aVotes: 0 §c(0%)",
                "§6Total votes: 0"), got("console").subList(6, 10));
    }

    @Test
    void voteEndsByItselfAfterAMinute() {
        setUpVote();
        type("bob /vote 3");
        // The end is due at tick 1200, and tick runs a task once its due tick is at or below the
        // clock. After 1199 ticks nothing has run yet.
        ticks(1199);
        assertEquals(5, got("console").size());
        ticks(1);
        assertEquals(List.of(ENDED, "§6§l[Maybe] §aVotes: 1§c (100%)", "§6Total votes: 1"),
                List.of(got("console").get(5), got("console").get(8), got("console").get(9)));
        type("bob /vote list");
        assertEquals(NO_VOTING, last("bob"));
    }

    @Test
    void endDuringASetupLetsANewOneStart() {
        // Ending while the choices are still being set up frees the slot, so carol's start is
        // accepted.
        type("alice /vote start", "alice /vote set1 Yes", "alice /vote end", "carol /vote start");
        assertEquals(PREFIX + "§7You started a voting!\nFirst type /vote set1 <Text> to set the first answer!", last("carol"));
    }

    @Test
    void unknownInputGetsTheUsage() {
        // An unknown sub-command, and bob's set2 while alice sets up, both make onCommand return
        // false, so each gets the usage text.
        type("alice /vote foo bar", "alice /vote start", "alice /vote set1 Yes", "bob /vote set2 No");
        assertEquals(USAGE, got("alice").get(0));
        assertEquals(USAGE, last("bob"));
    }
}
