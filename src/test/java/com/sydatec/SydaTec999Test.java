/*
 * Each test gets a fresh Server in a temporary folder, which loads the plug-in named by
 * plugin.yml, enables it and has two players join: Alex as an op and Sam not. Tests drive commands
 * and world actions as console lines through say, which returns only the lines printed by that one
 * call, then check messages, trim status and the files under plugins/SydaTec999. Some tests edit
 * config.yml or data.yml in place and reload through the console, so they check that both files
 * are read again. The persistence test stops the server and starts another on the same folder.
 */
package com.sydatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plug-in, run through the stand-in server that enables it from plugin.yml.
 */
class SydaTec999Test {

    /**
     * FLOW is the template that several tests stop tracking, by deleting its "  - flow" line from
     * config.yml.
     */
    private static final Material COAST = Material.COAST_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material DUNE = Material.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE;
    private static final Material FLOW = Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE;

    /**
     * JUnit supplies an empty directory per test, so every test starts from the shipped config.yml
     * and an empty history.
     */
    @TempDir
    File folder;
    private Server server;
    private Player alex;
    private Player sam;

    /**
     * The second join argument is the op flag; reloadNeedsAdminAndRereadsBothFiles relies on Alex
     * being allowed to reload and Sam not.
     */
    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        server.start();
        alex = server.join("Alex", true);
        sam = server.join("Sam", false);
    }

    /** Everything that the console line printed. */
    private String say(String line) {
        // Only lines added after this index belong to this call: with 5 lines already printed and
        // 2 new ones, subList(5, 7) is returned.
        int from = server.output.size();
        server.execute(line);
        return String.join("\n", server.output.subList(from, server.output.size()));
    }

    private File file(String name) {
        // Server.start gives the plug-in the folder plugins/<name from plugin.yml>.
        return new File(folder, "plugins/SydaTec999/" + name);
    }

    /** Replaces text in a file of the data folder, then has the console reload. */
    private void editAndReload(String name, String from, String to) throws IOException {
        // String.replace is literal, not a regex; text that is not found leaves the file
        // unchanged, and the reload assertion still passes.
        Files.writeString(file(name).toPath(), Files.readString(file(name).toPath()).replace(from, to));
        assertTrue(say("run console ott reload").contains("reloaded"));
    }

    /** The player picks up a freshly spawned template; returns whether the pickup went through. */
    private boolean pickup(Player player, Material template) {
        // The item is spawned at the world's spawn point, and Server.pickup only adds it to the
        // inventory when the pickup event is not cancelled.
        return server.pickup(player, server.spawn(new ItemStack(template)));
    }

    @Test
    void enable() throws IOException {
        // 18 is the length of the shipped tracked-trims list.
        assertTrue(server.output.contains("[INFO] SydaTec999 enabled! Tracking 18 armor trims."));
        try (InputStream shipped = getClass().getResourceAsStream("/config.yml")) {
            // On first start the data folder's config.yml must match the bundled resource exactly.
            assertEquals(new String(shipped.readAllBytes()), Files.readString(file("config.yml").toPath()));
        }
        assertTrue(file("data.yml").isFile());
        assertTrue(say("run console sydatec").contains("SydaTec999 Help"));
    }

    @Test
    void persistence() throws Exception {
        pickup(alex, COAST);
        pickup(alex, DUNE);
        say("run Alex ott release dune");
        server.pickup(sam, server.drop(alex, COAST));
        server.stop();

        server = new Server(folder);
        server.start();
        // The new Server has an empty player map, so Alex has to join again before he can run
        // keep.
        server.join("Alex", false);
        String coast = say("run console ott status coast");
        assertTrue(coast.contains("Status: EXCLUSIVE") && coast.contains("Discoverer: Alex"), coast);
        assertTrue(coast.contains("Allowed Players: Sam"), coast);
        assertTrue(say("run console ott status dune").contains("Status: PUBLIC"));
        // Keep succeeding shows that Alex is still recorded as dune's discoverer after the
        // restart.
        assertTrue(say("run Alex ott keep dune").contains("exclusive to you again"));
    }

    @Test
    void help() {
        assertTrue(say("run Sam ott").contains("═══ SydaTec999 Help ═══"));
        assertTrue(say("run Sam ott bogus").contains("/ott release <trim>"));
    }

    @Test
    void reloadNeedsAdminAndRereadsBothFiles() throws IOException {
        // assertEquals on the whole output proves the refusal prints exactly one line.
        assertEquals("[Sam] You do not have permission to do that.", say("run Sam ott reload"));
        assertTrue(say("run Alex ott reload").contains("[Alex] SydaTec999 configuration and data reloaded."));
        pickup(alex, COAST);
        editAndReload("config.yml", "allow-release: true", "allow-release: false");
        // The console gets the disabled message rather than the players-only refusal, so the
        // allow-release setting is checked before the sender.
        assertEquals("[console] Releasing trims is disabled on this server.", say("run console ott release coast"));
        // data.yml stores the status as the word EXCLUSIVE, so after this edit and reload coast
        // reads as public.
        editAndReload("data.yml", "EXCLUSIVE", "PUBLIC");
        assertTrue(say("run console ott status coast").contains("Status: PUBLIC"));
    }

    @Test
    void statusOfAll() {
        String before = say("run console ott status");
        // The count is case-sensitive, so the "Undiscovered:" summary is not counted: 18 matches
        // split the text into 19 pieces, minus one gives 18.
        assertEquals(18, before.split("UNDISCOVERED").length - 1, before);
        assertTrue(before.contains("Undiscovered: 18 | Exclusive: 0 | Public: 0"), before);
        pickup(alex, COAST);
        server.pickup(sam, server.drop(alex, COAST));
        pickup(alex, DUNE);
        say("run Alex ott release dune");
        String after = say("run console ott status");
        assertTrue(after.contains("• Coast: EXCLUSIVE (by Alex) [+1 allowed]"), after);
        // Of 18 trims, coast is exclusive and dune is public, which leaves 16 undiscovered.
        assertTrue(after.contains("Undiscovered: 16 | Exclusive: 1 | Public: 1"), after);
    }

    @Test
    void statusOfOne() {
        // Trim names are matched regardless of case, and an undiscovered trim shows only its
        // heading and status.
        assertEquals("[Sam] ═══ Eye Armor Trim ═══\n[Sam]   Status: UNDISCOVERED", say("run Sam ott status EYE"));
        assertEquals("[Sam] Unknown trim: nope", say("run Sam ott status nope"));
    }

    @Test
    void keepMakesAPublicTrimExclusiveAgain() {
        pickup(alex, COAST);
        say("run Alex ott release coast");
        String kept = say("run Alex ott keep coast");
        assertTrue(kept.contains("[Alex] The Coast Armor Trim is exclusive to you again."), kept);
        assertTrue(kept.contains("[broadcast] [SydaTec] Alex has made the Coast Armor Trim exclusive again!"), kept);
        assertTrue(say("run console ott status coast").contains("Status: EXCLUSIVE"));
    }

    @Test
    void releaseMakesACarriedTrimPublic() {
        pickup(alex, COAST);
        String released = say("run Alex ott release coast");
        assertTrue(released.contains("[Alex] You released the Coast Armor Trim to the public."), released);
        assertTrue(released.contains("[broadcast] [SydaTec] Alex has released the Coast Armor Trim to the public!"));
        assertTrue(pickup(sam, COAST));
    }

    @Test
    void keepRefusals() throws IOException {
        pickup(alex, COAST);
        // With flow removed from the list it is still a known trim name but untracked, so it gets
        // "not being tracked" instead of "Unknown trim".
        editAndReload("config.yml", "  - flow\n", "");
        assertEquals("[console] This command can only be used by players!", say("run console ott keep coast"));
        assertEquals("[Alex] Usage: /ott keep <trim>", say("run Alex ott keep"));
        assertEquals("[Alex] Unknown trim: nope", say("run Alex ott keep nope"));
        assertEquals("[Alex] That trim is not being tracked.", say("run Alex ott keep flow"));
        assertEquals("[Sam] Only the discoverer of this trim can do that.", say("run Sam ott keep coast"));
        assertEquals("[Alex] The Coast Armor Trim is already exclusive to you.", say("run Alex ott keep coast"));
        editAndReload("data.yml", "EXCLUSIVE", "UNDISCOVERED");
        // Each refusal is checked after the ones above it, so the undiscovered check only shows
        // once data.yml is edited.
        assertEquals("[Alex] This trim hasn't been discovered yet!", say("run Alex ott keep coast"));
    }

    @Test
    void releaseRefusals() throws IOException {
        pickup(alex, COAST);
        pickup(alex, DUNE);
        // Alex still discovered dune but no longer carries its template, which release requires.
        server.drop(alex, DUNE);
        editAndReload("config.yml", "  - flow\n", "");
        assertEquals("[console] This command can only be used by players!", say("run console ott release coast"));
        assertEquals("[Alex] Usage: /ott release <trim>", say("run Alex ott release"));
        assertEquals("[Alex] Unknown trim: nope", say("run Alex ott release nope"));
        assertEquals("[Alex] That trim is not being tracked.", say("run Alex ott release flow"));
        assertEquals("[Sam] Only the discoverer of this trim can do that.", say("run Sam ott release coast"));
        assertEquals("[Alex] You must carry the Dune Armor Trim template to release it.",
                say("run Alex ott release dune"));
        say("run Alex ott release coast");
        assertEquals("[Alex] The Coast Armor Trim is already public.", say("run Alex ott release coast"));
        editAndReload("data.yml", "PUBLIC", "UNDISCOVERED");
        assertEquals("[Alex] This trim hasn't been discovered yet!", say("run Alex ott release coast"));
    }

    @Test
    void tabCompletion() {
        // The subcommand prefix is matched regardless of case, so "RE" offers both reload and
        // release.
        assertEquals("completions: reload release", say("tab Sam ott RE"));
        // The second word of keep completes from the tracked trim names.
        assertEquals("completions: ward wayfinder wild", say("tab console ott keep w"));
        // Server.tab splits with limit -1, so a trailing space yields an empty last word; reload
        // offers nothing for it.
        assertEquals("completions: ", say("tab console ott reload "));
    }

    @Test
    void chestDiscovery() {
        // put makes a chest that no player placed, so it has no placed marker; opening it moves
        // both coast templates to Sam and leaves the diamonds.
        say("put 0 64 0 COAST_ARMOR_TRIM_SMITHING_TEMPLATE:2 DIAMOND:3");
        String opened = say("open Sam 0 64 0");
        assertTrue(opened.contains("[Sam] You discovered the Coast Armor Trim! It is exclusive to you."), opened);
        assertTrue(opened.contains("[broadcast] [SydaTec] Sam has discovered the Coast Armor Trim!"), opened);
        assertTrue(opened.endsWith("the container holds: DIAMOND:3"), opened);
        assertEquals("holds: COAST_ARMOR_TRIM_SMITHING_TEMPLATE:2", say("inv Sam"));

        // The chests at x 5 and 6 are neighbours, so opening either one shows the double chest.
        // Coast, already Sam's, leaves it without reaching Alex, while Alex discovers dune and
        // takes its template.
        say("put 5 64 0 DIAMOND");
        say("put 6 64 0 COAST_ARMOR_TRIM_SMITHING_TEMPLATE DUNE_ARMOR_TRIM_SMITHING_TEMPLATE");
        assertTrue(say("open Alex 6 64 0").endsWith("the container holds: DIAMOND:1"));
        assertEquals("holds: DUNE_ARMOR_TRIM_SMITHING_TEMPLATE:1", say("inv Alex"));
    }

    @Test
    void placedContainersAndDoubleChestsWithAPlacedHalfChangeNothing() {
        // The chests at 0, 5 and 21 carry the placed marker. The unplaced chests at 6 and 20 pair
        // with placed halves at 5 and 21, so neither side of those double chests is touched.
        say("place Alex 0 64 0");
        say("place Alex 5 64 0");
        say("place Alex 21 64 0");
        for (String at : new String[] {"0 64 0", "6 64 0", "20 64 0"}) {
            say("put " + at + " COAST_ARMOR_TRIM_SMITHING_TEMPLATE");
            assertEquals("the container holds: COAST_ARMOR_TRIM_SMITHING_TEMPLATE:1", say("open Sam " + at), at);
        }
        assertTrue(say("run console ott status coast").contains("UNDISCOVERED"));
    }

    @Test
    void pickupDiscoversThenRefusesOthers() {
        assertTrue(pickup(alex, COAST));
        Item copy = server.spawn(new ItemStack(COAST));
        int from = server.output.size();
        // The second player's pickup is refused, and the refusal is the first line printed.
        assertFalse(server.pickup(sam, copy));
        assertEquals("[Sam] The Coast Armor Trim is exclusive to Alex! You cannot pick it up.", server.output.get(from));
        // The refused copy is gone from the ground too; the first copy was removed by
        // Server.pickup.
        assertTrue(server.getWorld().getItems().isEmpty());
        assertTrue(pickup(alex, COAST));
    }

    @Test
    void pickupIsFreeForMobsAllowedPlayersAndPublicTrims() {
        pickup(alex, COAST);
        pickup(alex, DUNE);
        // A mob's pickup is never refused, and since it is not a Player nothing is added to an
        // inventory.
        LivingEntity zombie = new LivingEntity(UUID.randomUUID(), server.getWorld().getSpawnLocation());
        assertTrue(server.pickup(zombie, server.spawn(new ItemStack(COAST))));
        // Sam picking up the template Alex dropped makes Sam an allowed player for coast.
        server.pickup(sam, server.drop(alex, COAST));
        assertTrue(pickup(sam, COAST));
        say("run Alex ott release dune");
        assertTrue(pickup(sam, DUNE));
    }

    @Test
    void sharingByDrop() {
        pickup(alex, COAST);
        Item dropped = server.drop(alex, COAST);
        int from = server.output.size();
        assertTrue(server.pickup(sam, dropped));
        assertTrue(server.output.get(from).contains("The discoverer has shared the Coast Armor Trim with you!"));
        assertTrue(sam.getInventory().contains(COAST));
        assertTrue(say("run console ott status coast").contains("Allowed Players: Sam"));
    }

    @Test
    void aDropRecordGrantsNothingForAnotherTrim() {
        pickup(alex, COAST);
        pickup(alex, DUNE);
        Item dropped = server.drop(alex, COAST);
        // The stack on the dropped entity is swapped after the drop was recorded, so the entity
        // that left Alex's hand now holds a dune template.
        dropped.setItemStack(new ItemStack(DUNE));
        assertFalse(server.pickup(sam, dropped));
        assertFalse(say("run console ott status dune").contains("Allowed"));
    }

    @Test
    void lootLosesExclusiveTemplates() {
        pickup(alex, COAST);
        // Generated loot loses the exclusive coast template but keeps the undiscovered dune
        // template and the diamond.
        say("loot 0 64 0 COAST_ARMOR_TRIM_SMITHING_TEMPLATE DUNE_ARMOR_TRIM_SMITHING_TEMPLATE DIAMOND");
        assertEquals("holds: DUNE_ARMOR_TRIM_SMITHING_TEMPLATE:1, DIAMOND:1", say("inv 0 64 0"));
    }

    @Test
    void craftingKeepsExclusiveTemplatesForDiscovererAndAllowed() {
        pickup(alex, COAST);
        // Sam's crafting result is cleared to null, which craft prints as "none".
        assertEquals("[Sam] The Coast trim is exclusive to Alex and cannot be duplicated.\ncrafting result: none",
                say("craft Sam COAST_ARMOR_TRIM_SMITHING_TEMPLATE"));
        assertEquals(COAST, server.craft(alex, COAST).getType());
        server.pickup(sam, server.drop(alex, COAST));
        assertEquals(COAST, server.craft(sam, COAST).getType());
        assertEquals(DUNE, server.craft(sam, DUNE).getType());
    }

    @Test
    void settingsDecideTrackedTrimsAndMessages() throws IOException {
        String config = Files.readString(file("config.yml").toPath());
        // (?s) lets .*? run across lines up to the first blank line, which replaces the whole
        // tracked list with [coast]; the new message carries & codes and %trim%.
        Files.writeString(file("config.yml").toPath(), config
                .replaceAll("(?s)tracked-trims:.*?\n\n", "tracked-trims: [coast]\n\n")
                .replaceAll("trim-discovered: .*", "trim-discovered: \"&bFound &l%trim%\""));
        say("run console ott reload");
        assertTrue(say("run console ott status").contains("Undiscovered: 1 | Exclusive: 0 | Public: 0"));
        assertTrue(say("run console ott status dune").contains("UNDISCOVERED"));
        assertEquals("completions: coast", say("tab Sam ott keep "));
        // Dune is untracked now, so picking it up discovers nothing.
        pickup(alex, DUNE);
        assertTrue(say("run console ott status dune").contains("UNDISCOVERED"));
        pickup(alex, COAST);
        // The & codes leave no text in the plain output, and %trim% became "Coast".
        assertTrue(server.output.contains("[Alex] Found Coast"));
    }

    @Test
    void fullInventoryDropsTheTemplateAtTheFeet() {
        // 2304 is 36 stacks of 64 stone, enough to fill every inventory slot.
        say("give Alex STONE:2304");
        say("put 0 64 0 COAST_ARMOR_TRIM_SMITHING_TEMPLATE");
        say("open Alex 0 64 0");
        // Server.give drops what does not fit at the player's feet, and the discovery still counts
        // for Alex.
        assertEquals(COAST, server.getWorld().getItems().iterator().next().getItemStack().getType());
        assertTrue(say("run console ott status coast").contains("Discoverer: Alex"));
    }

    @Test
    void untrackedTemplatesAreLeftAloneEverywhere() throws IOException {
        // Alex discovers flow while it is tracked; once untracked, pickup, chest, loot and
        // crafting all leave it alone despite the recorded discoverer.
        pickup(alex, FLOW);
        editAndReload("config.yml", "  - flow\n", "");
        assertTrue(pickup(sam, FLOW));
        say("put 0 64 0 FLOW_ARMOR_TRIM_SMITHING_TEMPLATE");
        assertEquals("the container holds: FLOW_ARMOR_TRIM_SMITHING_TEMPLATE:1", say("open Sam 0 64 0"));
        say("loot 9 64 0 FLOW_ARMOR_TRIM_SMITHING_TEMPLATE");
        assertEquals("holds: FLOW_ARMOR_TRIM_SMITHING_TEMPLATE:1", say("inv 9 64 0"));
        assertEquals(FLOW, server.craft(sam, FLOW).getType());
    }
}
