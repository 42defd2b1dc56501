// Stand-in for the Paper server (no Paper, Spigot or Bukkit API is served here). It loads the
// plug-in that plugin.yml names, enables it, and turns typed lines into the commands and player
// actions that fire the plug-in's events; `stop` or the end of input disables the plug-in.
// Start: java org.bukkit.Server <server folder> (README.md has the Maven command).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private static final String LINES = """
            join NAME [op] | run NAME|console LINE | tab NAME|console LINE | give NAME ITEM[:N]
            place NAME X Y Z | put X Y Z ITEM[:N]... | loot X Y Z ITEM[:N]... | open NAME X Y Z
            drop NAME ITEM | spawn ITEM[:N] | pickup NAME ID | craft NAME ITEM | inv NAME | inv X Y Z | stop""";

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final World world = new World();
    private JavaPlugin plugin;
    private boolean echo;

    /** Every line the server printed, oldest first. */
    public final List<String> output = new ArrayList<>();

    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            print("[console] " + plain(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"));
        server.echo = true;
        server.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            try {
                server.execute(line);
            } catch (ArrayIndexOutOfBoundsException e) {
                server.print("too few words: " + line);
            } catch (RuntimeException e) {
                server.print("cannot do that: " + e.getMessage());
            }
        }
        server.stop();
    }

    /** Loads the plug-in that plugin.yml names, as a server does, and enables it. */
    public void start() throws IOException, ReflectiveOperationException {
        Bukkit.setServer(this);
        YamlConfiguration description = new YamlConfiguration();
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        ConfigurationSection declared = description.getConfigurationSection("commands");
        for (String name : declared.getKeys(false)) {
            PluginCommand command = new PluginCommand(name);
            commands.put(name, command);
            declared.getStringList(name + ".aliases").forEach(alias -> commands.put(alias, command));
        }
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        String name = description.getString("name", null);
        plugin = (JavaPlugin) Class.forName(description.getString("main", null)).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), logger);
        plugin.onEnable();
    }

    /** Disables the plug-in. */
    public void stop() {
        plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public void print(String line) {
        output.add(line);
        if (echo) System.out.println(line);
    }

    public static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(message);
    }

    public Player join(String name, boolean op) {
        return players.computeIfAbsent(name, joined -> new Player(joined, op, world.getSpawnLocation()));
    }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " has not joined");
        return player;
    }

    /** Runs a command line, such as "ott keep coast", as that sender. */
    public void run(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        command(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of the line's last word; a line ending in a space completes an empty word. */
    public List<String> tab(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        return command(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        PluginCommand command = commands.get(label.toLowerCase(Locale.ROOT));
        if (command == null) throw new IllegalArgumentException("unknown command: " + label);
        return command;
    }

    /** Puts the items into the player's inventory; what does not fit drops at their feet. */
    public void give(Player player, ItemStack item) {
        for (ItemStack rest : player.getInventory().addItem(item).values()) {
            world.dropItemNaturally(player.getLocation(), rest);
        }
    }

    public void place(Player player, int x, int y, int z) {
        if (world.getBlockAt(x, y, z) != null) throw new IllegalArgumentException("a chest stands there");
        Block block = world.setChest(x, y, z);
        BlockPlaceEvent event = new BlockPlaceEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) world.removeBlock(block);
    }

    /** Puts the items into the chest at that place, made there (placed by no player) if none stands. */
    public void put(int x, int y, int z, List<ItemStack> items) {
        Block block = world.getBlockAt(x, y, z);
        if (block == null) block = world.setChest(x, y, z);
        items.forEach(((Container) block.getState()).getInventory()::addItem);
    }

    /** The world generates that loot for the chest at that place; what the listeners leave goes in. */
    public void loot(int x, int y, int z, List<ItemStack> items) {
        LootGenerateEvent event = new LootGenerateEvent(new ArrayList<>(items));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) put(x, y, z, event.getLoot());
    }

    /** What opening the chest at that place shows: with a chest at x-1 or x+1, the double chest. */
    public Inventory containerAt(int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        if (block == null) throw new IllegalArgumentException("no chest stands there");
        Block right = world.getBlockAt(x + 1, y, z);
        Block left = world.getBlockAt(x - 1, y, z);
        if (right != null) return new DoubleChest(block, right).getInventory();
        if (left != null) return new DoubleChest(left, block).getInventory();
        return ((Container) block.getState()).getInventory();
    }

    /** The player opens the container; returns what it shows, or null when the open was cancelled. */
    public Inventory open(Player player, int x, int y, int z) {
        Inventory inventory = containerAt(x, y, z);
        InventoryOpenEvent event = new InventoryOpenEvent(player, inventory);
        pluginManager.callEvent(event);
        return event.isCancelled() ? null : inventory;
    }

    /** The player drops their first stack of that material; returns it on the ground, or null when cancelled. */
    public Item drop(Player player, Material material) {
        Inventory inventory = player.getInventory();
        int slot = inventory.first(material);
        if (slot < 0) throw new IllegalArgumentException(player.getName() + " carries no " + material);
        Item item = new Item(player.getLocation(), inventory.getItem(slot));
        inventory.setItem(slot, null);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            inventory.setItem(slot, item.getItemStack());
            return null;
        }
        world.addItem(item);
        return item;
    }

    public Item spawn(ItemStack stack) {
        return world.dropItemNaturally(world.getSpawnLocation(), stack);
    }

    /** A player or mob picks up the item; returns false when the pickup was cancelled. */
    public boolean pickup(LivingEntity entity, Item item) {
        EntityPickupItemEvent event = new EntityPickupItemEvent(entity, item);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return false;
        item.remove();
        if (entity instanceof Player player) give(player, item.getItemStack());
        return true;
    }

    /** The item on the ground whose id starts with that text. */
    public Item item(String id) {
        List<Item> found = world.getItems().stream()
                .filter(item -> item.getUniqueId().toString().startsWith(id)).toList();
        if (found.size() != 1) throw new IllegalArgumentException(found.size() + " items on the ground match " + id);
        return found.get(0);
    }

    /** The player's crafting grid would make that material; returns what the listeners leave, or null. */
    public ItemStack craft(Player player, Material material) {
        CraftingInventory grid = new CraftingInventory(player);
        grid.setResult(new ItemStack(material));
        pluginManager.callEvent(new PrepareItemCraftEvent(grid, List.<HumanEntity>of(player)));
        return grid.getResult();
    }

    /** Parses one console line into an action and prints its outcome. */
    public void execute(String line) {
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "" -> { }
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "run" -> run(sender(w[1]), line.trim().split(" +", 3)[2]);
            case "tab" -> print("completions: "
                    + String.join(" ", tab(sender(w[1]), line.stripLeading().split(" +", 3)[2])));
            case "give" -> give(getPlayer(w[1]), stack(w[2]));
            case "place" -> place(getPlayer(w[1]), number(w[2]), number(w[3]), number(w[4]));
            case "put" -> put(number(w[1]), number(w[2]), number(w[3]), stacks(w));
            case "loot" -> loot(number(w[1]), number(w[2]), number(w[3]), stacks(w));
            case "open" -> {
                Inventory shown = open(getPlayer(w[1]), number(w[2]), number(w[3]), number(w[4]));
                print(shown == null ? "the open was cancelled" : "the container holds: " + contents(shown));
            }
            case "drop" -> {
                if (drop(getPlayer(w[1]), stack(w[2]).getType()) == null) print("the drop was cancelled");
            }
            case "spawn" -> spawn(stack(w[1]));
            case "pickup" -> print(pickup(getPlayer(w[1]), item(w[2])) ? "picked up" : "the pickup was cancelled");
            case "craft" -> {
                ItemStack result = craft(getPlayer(w[1]), stack(w[2]).getType());
                print("crafting result: " + (result == null ? "none" : result));
            }
            case "inv" -> print("holds: " + contents(w.length == 2 ? getPlayer(w[1]).getInventory()
                    : containerAt(number(w[1]), number(w[2]), number(w[3]))));
            default -> throw new IllegalArgumentException("unknown line; the lines are:\n" + LINES);
        }
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : getPlayer(name);
    }

    private static int number(String text) {
        return Integer.parseInt(text);
    }

    /** ITEM[:N], a material name and an amount, 1 when left out. */
    private static ItemStack stack(String text) {
        String[] parts = text.split(":");
        return new ItemStack(Material.valueOf(parts[0].toUpperCase(Locale.ROOT)),
                parts.length > 1 ? number(parts[1]) : 1);
    }

    /** The stacks from the fifth word on. */
    private static List<ItemStack> stacks(String[] words) {
        return Arrays.stream(words, 4, words.length).map(Server::stack).toList();
    }

    private static String contents(Inventory inventory) {
        List<String> stacks = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) stacks.add(inventory.getItem(slot).toString());
        }
        return stacks.isEmpty() ? "nothing" : String.join(", ", stacks);
    }
}
